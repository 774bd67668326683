/*
 * Tests Ratio on single instances: how it round-trips through a data stream, and how tally updates
 * the average, the counts and the daily count.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import org.junit.Test;

public class RatioTest {

    @Test
    public void writeAndReadKeepAllButTheSessionCount() {
        Ratio a = new Ratio();
        a.count = 3;
        a.sessionCount = 2;
        a.dayCount = 1;
        a.averageTime = 500;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        a.write(new DataOutputStream(bytes));
        Ratio b = new Ratio();
        // Set to 7 so that read is seen to reset it to 0.
        b.sessionCount = 7;
        b.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(3, b.count);
        assertEquals(1, b.dayCount);
        assertEquals(0, b.sessionCount);
        assertEquals(500, b.averageTime);
        assertEquals(a.startTime, b.startTime);
    }

    @Test
    public void tallyAveragesTheTimeAndCountsTheDay() {
        Ratio r = new Ratio();
        r.count = 2;
        r.averageTime = 100;
        r.dayCount = 4;
        // With 2 earlier uses averaging 100 ms and 400 ms now, tally gives (2 × 100 + 400) / 3 =
        // 200; the 20 ms margin covers clock drift.
        r.startTime = System.currentTimeMillis() - 400;
        r.tally();
        assertEquals(200, r.averageTime, 20);
        assertEquals(3, r.count);
        assertEquals(1, r.sessionCount);
        assertEquals(5, r.dayCount);
    }

    @Test
    public void aVisitOneMonthEarlierToTheDayStartsANewDailyCount() {
        Ratio r = new Ratio();
        r.dayCount = 4;
        Calendar c = Calendar.getInstance();
        // The same day of the month one month back is still another day, so the daily count
        // restarts at 1.
        c.add(Calendar.MONTH, -1);
        r.startTime = c.getTime().getTime();
        r.tally();
        assertEquals(1, r.dayCount);
    }
}

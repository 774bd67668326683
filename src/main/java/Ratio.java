import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/** Play count and timing statistics */
public final class Ratio {
    public Ratio() {
        reset();
    }

    /**
     * sessionCount is never saved; read sets it back to zero.
     */
    public int count, sessionCount, dayCount;
    public long averageTime, startTime;


    /** Resets counters and start time */
    public final void reset() {
        count = 0;
        sessionCount = 0;
        dayCount = 0;
        averageTime = 0;

        startTime = (new Date()).getTime();
    }


    /** Write data into stream */
    public final void write (DataOutputStream os) {
        // Field order must match read: count, dayCount, averageTime, startTime; sessionCount is
        // not stored.
        try {
            os.writeInt(count);
            os.writeInt(dayCount);
            os.writeLong(averageTime);
            os.writeLong(startTime);
        } 
        catch (IOException ex) {
            System.out.println("ERR: Ratio.write");
        }
    }
    

    /** Read data from stream */
    public final void read (DataInputStream is) {
        try {
            count = is.readInt();
            dayCount = is.readInt();
            sessionCount = 0;
            averageTime = is.readLong();
            startTime = is.readLong(); 
        } 
        catch (IOException ex) {
            System.out.println("ER: Ratio.read()");
            reset();
        }
    }
    

    /** Updates counters and average time */
    public final void tally() {
        // Running mean that adds the time since startTime as one more sample. Example: count 2,
        // mean 100, elapsed 400 gives (200 + 400) / 3 = 200.
        averageTime = (count * averageTime + ((new Date()).getTime() - startTime)) / (count + 1);
        
        // update daily counters
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(new Date(startTime));

        // The whole date is compared: day, month and year.
        Calendar now = Calendar.getInstance();
        if (tmp.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH) ||
            tmp.get(Calendar.MONTH) != now.get(Calendar.MONTH) ||
            tmp.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {

            // different day than today, reset today's counter
            dayCount = 0;
        }
        ++dayCount;

        count++;
        sessionCount++;
        // Each update closes one timed interval and starts the next from now.
        startTime = (new Date()).getTime();
    }
    
}

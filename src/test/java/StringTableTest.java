import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class StringTableTest {

    @Test
    public void loadsEveryEntryOfTheTable() throws IOException {
        StringTable.load("/lng");
        for (int i = 0; i < StringTable.strings.length; i++) assertNotNull(StringTable.strings[i]);
        assertTrue(StringTable.strings[71].length() > StringTable.strings[0].length());
    }

    @Test
    public void refusesAMissingFileAndAWrongCount() throws Exception {
        try {
            StringTable.load("/none");
            fail();
        } catch (IOException e) {
            assertEquals("/none: File not found", e.getMessage());
        }
        File bad = new File(new File(StringTableTest.class.getResource("/StringTableTest.class").toURI()).getParentFile(), "short");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(bad));
        out.writeUTF("ab");
        out.writeUTF("\u0001\u0001");
        out.close();
        try {
            StringTable.load("/short");
            fail();
        } catch (IOException e) {
            assertEquals("Wrong string count: 2", e.getMessage());
        }
    }
}

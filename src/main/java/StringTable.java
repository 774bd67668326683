/*
 * Fills a fixed table of 179 strings from one resource that holds two modified UTF-8 strings: all
 * texts joined together, then one char per text giving that text's length.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringTable {
    // table
    public static String [] strings = new String[179];

    // instance used for resource lookup
    private static final StringTable loader = new StringTable();

    
    public static final void load (String file) 
    throws IOException
    {
        InputStream is = null;

        if ((is = loader.getClass().getResourceAsStream(file)) == null) {
            throw new IOException(file + ": File not found");
        }

        DataInputStream in = new DataInputStream(is);
        String data = null, sizes = null;

        try {
            data = in.readUTF();
            sizes = in.readUTF();
        }
        finally {
            in.close();
        }

        int num = sizes.length();

        if (num != strings.length) {
            throw new IOException("Wrong string count: " + num);
        }

        int pos = 0;
        // Each char of sizes is one length, so lengths 3 and 5 give strings[0] from data chars 0
        // to 3 and strings[1] from chars 3 to 8.
        for (int len, i = 0; i < strings.length; i++) {
            len = sizes.charAt(i) & 0xFFFF;
            strings [i] = data.substring(pos, pos + len);
            pos += len;
        }
    }

    
}

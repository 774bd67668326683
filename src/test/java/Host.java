import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.media.Player;

import org.microemu.app.Headless;

/** Runs GMidlet in MicroEmulator with no display, as the host does, and presses its keys. */
final class Host {
    /**
     * Key codes as passed to keyPressed: the soft keys, select and the arrows.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2;

    interface Condition { boolean holds(); }

    /** Starts the MIDlet from the suite's descriptor and waits until it has left the splash. */
    static void start(String rms) {
        // West of UTC, where a span of hours read as a date since 1970 falls on December 31
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // With the system class loader, the tests read and set the same static fields the MIDlet
        // uses. The descriptor supplies its properties, the version among them.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "GMidlet",
                "--propertiesjad", "target/GMidlet.jad"});
        waitFor(() -> GMidlet.canvas != null && Sound.instance != null);
    }

    /** Waits until the title takes keys. */
    static void waitForTitle() {
        // A fixed wait, since the title gives no field to poll.
        sleep(3300);
    }

    /** Presses and releases a key, leaving the game loop time to see both. */
    static void press(int code) {
        GMidlet.canvas.keyPressed(code);
        // The key is held, then left released, long enough for the game loop to see the press and
        // the release in separate frames.
        sleep(250);
        GMidlet.canvas.keyReleased(code);
        sleep(150);
    }

    static void waitFor(Condition c) {
        // Polls every 20 ms and fails the test after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !c.holds(); sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the wait short.
            throw new AssertionError(e);
        }
    }

    /** Empties the message bar and its queue. */
    static void clearMessages() {
        GameCanvas.currentMessage = null;
        GameCanvas.pendingMessage = null;
        GameCanvas.messageQueue.removeAllElements();
    }

    /** Every line in the message bar and its queue, joined with spaces. */
    static String messages() {
        Vector v = new Vector();
        if (GameCanvas.currentMessage != null) v.addElement(GameCanvas.currentMessage);
        if (GameCanvas.pendingMessage != null) v.addElement(GameCanvas.pendingMessage);
        for (int i = 0; i < GameCanvas.messageQueue.size(); i++) v.addElement(GameCanvas.messageQueue.elementAt(i));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) sb.append(i > 0 ? " " : "").append(v.elementAt(i));
        return sb.toString();
    }

    /** The text of string-table entry i as the message bar shows it. */
    static String text(int i) {
        // Wrapped at the bar's width and font and joined with spaces, to match messages().
        return String.join(" ", GameCanvas.wrapText(StringTable.strings[i], 156,
                javax.microedition.lcdui.Font.getFont(64, 1, 0)));
    }

    /** Sound's player for track i, or null. */
    static Player player(int i) throws Exception {
        if (Sound.instance == null) return null;
        // players is private, so it is read by reflection.
        Field f = Sound.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((Player[]) f.get(Sound.instance))[i];
    }
}

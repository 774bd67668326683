/*
 * Plays the host's part against a game that keeps its records in files. test1 pauses, resumes,
 * hides and shows the game, mutes, sets the score to 40 and destroys it. test2 then starts it
 * again and checks that this saved state is loaded over planted values. Uncaught exceptions from
 * every thread are collected, and test1 requires there to be none.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** What the host does to the MIDlet: pause, resume and destroy, then a next start from the saved game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostJobsTest {
    static final Vector uncaught = new Vector();

    @BeforeClass
    public static void startMidlet() throws Exception {
        // A new temporary user.home is set before the file-backed start.
        System.setProperty("user.home", Files.createTempDirectory("gmidlet").toString());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.addElement(e));
        Host.start("file");
        Host.waitForTitle();
        // Any key leaves the title for the game.
        Host.press(Host.SELECT);
    }

    /**
     * Looks for a thread with GameCanvas.run on its stack, that is, a still-running game loop.
     */
    static boolean loopRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) if (e.getMethodName().equals("run") && e.getClassName().equals("GameCanvas")) return true;
        }
        return false;
    }

    @Test
    public void test1PauseResumeAndDestroyByTheHost() throws Exception {
        GameCanvas game = GMidlet.canvas;
        Player music = Host.player(0);
        GMidlet.instance.pauseApp();
        assertTrue(game.paused);
        assertNotEquals(Player.STARTED, music.getState());
        GMidlet.instance.startApp();
        assertFalse(game.paused);
        assertEquals(Player.STARTED, music.getState());
        game.hideNotify();
        assertTrue(game.paused);
        game.showNotify();
        assertFalse(game.paused);
        GameJobsTest.option(1);
        assertFalse(Sound.isSoundOn());
        GameCanvas.score = 40;
        // Destroys the game unconditionally through MIDletBridge, as the host does.
        MIDletBridge.getMIDletAccess(GMidlet.instance).destroyApp(true);
        assertNull(GMidlet.instance);
        assertNull(Sound.instance);
        assertFalse(loopRuns());
        assertTrue(uncaught.isEmpty());
    }

    @Test
    public void test2NextStartLoadsTheSavedGame() {
        // Planted values that loading must overwrite.
        GameCanvas.score = 999;
        GameCanvas.playerStats[0].count = 99;
        GameCanvas.playerStats[1].count = 99;
        Host.clearMessages();
        Host.start("file");
        // The saved 40 plus the visit bonus posted as entry 47; either 45 or 47 is accepted.
        assertTrue("score " + GameCanvas.score, GameCanvas.score == 45 || GameCanvas.score == 47);
        // This is the second visit, and today's second too; the action tallied in slot 1 before
        // the first save is back to 0.
        assertEquals(2, GameCanvas.playerStats[0].count);
        assertEquals(2, GameCanvas.playerStats[0].dayCount);
        assertEquals(0, GameCanvas.playerStats[1].count);
        assertFalse(Sound.isSoundOn());
        assertEquals(40, GameCanvas.optionsMenu[1]);
        // The restart falls on the day of the first start, so the counter reads 1.
        assertEquals(1, GameCanvas.dayCounter);
        assertTrue(Host.messages().startsWith(Host.text(47) + " score: +"));
    }
}

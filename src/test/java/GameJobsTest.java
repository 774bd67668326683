import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job of the game, in the order a player meets them, on one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    @BeforeClass
    public static void startMidlet() {
        // The "memory" record store keeps no saves between runs, so the game sees this start as a
        // first visit, as test01 expects.
        Host.start("memory");
        // The title ignores keys for a while; waitForTitle just sleeps 3.3 s.
        Host.waitForTitle();
    }

    /** The saved record: sound flag, score and level. */
    static int[] saved() throws Exception {
        // Passing false makes the open fail if the game has not saved yet; only record 1 is read.
        RecordStore store = RecordStore.openRecordStore("mygirla", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Fields are read in the order they are stored: a boolean, then two ints. This gives
        // {sound 1 or 0, score, level}.
        return new int[] {in.readBoolean() ? 1 : 0, in.readInt(), in.readInt()};
    }

    /** Opens the actions menu, picks a group and then an action in it. */
    static void choose(int group, int action) {
        // SELECT opens the actions menu and each DOWN moves one row from the top, so choose(1, 4)
        // is SELECT, DOWN, SELECT, DOWN four times, SELECT.
        Host.press(Host.SELECT);
        for (int i = 0; i < group; i++) Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        for (int i = 0; i < action; i++) Host.press(Host.DOWN);
        // Messages are cleared just before the last SELECT, so Host.messages() then holds only
        // what the chosen action posted.
        Host.clearMessages();
        Host.press(Host.SELECT);
    }

    /** Picks an item of the options menu. */
    static void option(int item) {
        // SOFT_RIGHT opens the options menu; item is the number of DOWN presses, and item 1 is the
        // sound toggle.
        Host.press(Host.SOFT_RIGHT);
        for (int i = 0; i < item; i++) Host.press(Host.DOWN);
        Host.press(Host.SELECT);
    }

    @Test
    public void test01StartShowsTitleAndScoresFirstVisit() throws Exception {
        // The string table loads with 179 entries.
        assertEquals(179, StringTable.strings.length);
        assertTrue(StringTable.strings[0].length() > 0);
        assertNotNull(GameCanvas.background);
        // The start counts one visit, and its only message is entry 44 with no score suffix.
        assertEquals(1, GameCanvas.playerStats[0].count);
        assertEquals(Host.text(44), Host.messages());
        assertEquals(1, saved()[0]);
        // Options entry 1 reads 41 while sound is on; test10 shows it becomes 40 when muted.
        assertEquals(41, GameCanvas.optionsMenu[1]);
        assertEquals(Player.STARTED, Host.player(0).getState());
    }

    @Test
    public void test02AnyKeyEntersGameAndMessageBarMovesOn() {
        // DOWN serves as the "any key"; the game view is recognised by its 208-pixel-wide
        // background.
        Host.press(Host.DOWN);
        Host.waitFor(() -> GameCanvas.background != null && GameCanvas.background.getWidth() == 208);
        String first = GameCanvas.currentMessage;
        assertNotNull(first);
        // 2.2 s is long enough for the bar to have moved to another line.
        Host.sleep(2200);
        assertNotEquals(first, GameCanvas.currentMessage);
    }

    @Test
    public void test03ActionsMenuOpensWrapsAndGoesBack() {
        Host.press(Host.SELECT);
        assertSame(GameCanvas.actionsMenu, GameCanvas.currentMenu);
        // UP from the top wraps to the bottom row, index 5.
        Host.press(Host.UP);
        assertEquals(5, GameCanvas.menuCursor);
        // Two DOWN presses from 5 wrap to 0 and then reach 1, the skill group.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        assertSame(GameCanvas.skillMenu, GameCanvas.currentMenu);
        // SOFT_RIGHT backs out to the actions menu with the cursor still on 1.
        Host.press(Host.SOFT_RIGHT);
        assertSame(GameCanvas.actionsMenu, GameCanvas.currentMenu);
        assertEquals(1, GameCanvas.menuCursor);
        // Three more DOWN presses reach row 4; selecting it closes the menu.
        for (int i = 0; i < 3; i++) Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        assertNull(GameCanvas.currentMenu);
    }

    @Test
    public void test04StatAction() {
        choose(0, 0);
        assertEquals(10, GameCanvas.score);
        assertEquals(Host.text(74) + " score: +10", Host.messages());
        // Group 0, action 0 adds 10 and is tallied in stat slot 1.
        assertEquals(1, GameCanvas.playerStats[1].count);
    }

    @Test
    public void test05SkillActionCountsActions() {
        // Group 1, action 4 costs 10, taking the score from 10 to 0, and uses slot 10.
        choose(1, 4);
        assertEquals(0, GameCanvas.score);
        assertEquals(Host.text(123) + " score: -10", Host.messages());
        assertEquals(1, GameCanvas.playerStats[10].count);
        assertEquals(1, GameCanvas.actionCount);
    }

    @Test
    public void test06WorkAction() {
        // Group 2, action 5 adds 20 from 0 and uses slot 16.
        choose(2, 5);
        assertEquals(20, GameCanvas.score);
        assertEquals(Host.text(149) + " score: +20", Host.messages());
        assertEquals(1, GameCanvas.playerStats[16].count);
    }

    @Test
    public void test07ShopAction() {
        // Group 3, action 0 uses slot 17, right after group 2's sixth action at slot 16; its 5
        // points bring the score to 25.
        choose(3, 0);
        assertEquals(25, GameCanvas.score);
        assertEquals(Host.text(155) + " score: +5", Host.messages());
        assertEquals(1, GameCanvas.playerStats[17].count);
    }

    @Test
    public void test08MuteStopsMusicAndUnmuteResumesIt() throws Exception {
        Player music = Host.player(0);
        // Muting stops the music without rewinding it, so its media time stays above 0 and
        // unmuting resumes from there.
        option(1);
        assertNotEquals(Player.STARTED, music.getState());
        long position = music.getMediaTime();
        assertTrue(position > 0);
        option(1);
        assertEquals(Player.STARTED, music.getState());
        assertTrue(music.getMediaTime() >= position);

        // A track asked for while muted starts on unmute; the four toggles in this test leave
        // sound on.
        option(1);
        Sound.play(1);
        option(1);
        assertEquals("a track asked for while muted plays on unmute", Player.STARTED, Host.player(1).getState());
    }

    @Test
    public void test09LevelChangesOneStepAFrameWithSoundAndSave() throws Exception {
        Host.clearMessages();
        // The score is set behind the game's back, and the running loop moves the level one step a
        // frame. Going from 0 to 2 therefore posts entry 65 twice.
        GameCanvas.score = 250;
        Host.waitFor(() -> GameCanvas.level == 2);
        // The pause gives the loop time for the level sound and the save that follow the change.
        Host.sleep(200);
        assertEquals(Host.text(65) + " " + Host.text(65), Host.messages());
        assertEquals(Player.STARTED, Host.player(1).getState());
        assertEquals(2, saved()[2]);
        GameCanvas.score = 0;
        // Score 0 walks the level back down two steps; track 2 marks a fall and track 1 a rise.
        Host.waitFor(() -> GameCanvas.level == 0);
        Host.sleep(200);
        assertTrue(Host.messages().contains(Host.text(66)));
        assertEquals(Player.STARTED, Host.player(2).getState());
        assertEquals(0, saved()[2]);
    }

    @Test
    public void test10OptionsMenu() throws Exception {
        // Muting is saved at once: the flag reads 0 and options entry 1 turns to 40.
        option(1);
        assertFalse(Sound.isSoundOn());
        assertEquals(40, GameCanvas.optionsMenu[1]);
        assertEquals(0, saved()[0]);
        option(1);
        assertTrue(Sound.isSoundOn());

        // The help text is longer than one screen; DOWN scrolls by a full page of visibleRows and
        // UP returns to 0.
        option(2);
        assertSame(GameCanvas.helpMenu, GameCanvas.currentMenu);
        assertTrue(GameCanvas.helpLines.length > GameCanvas.visibleRows);
        Host.press(Host.DOWN);
        assertEquals(GameCanvas.visibleRows, GameCanvas.scrollOffset);
        Host.press(Host.UP);
        assertEquals(0, GameCanvas.scrollOffset);
        Host.press(Host.SOFT_RIGHT);
        assertNull(GameCanvas.currentMenu);

        option(3);
        // The About screen must show the same version as the descriptor built into target.
        String jad = new String(Files.readAllBytes(Paths.get("target/GMidlet.jad")), "UTF-8");
        assertTrue(jad.contains("MIDlet-Version: " + GMidlet.version + "\n"));
        assertTrue(GameCanvas.aboutLines[1].endsWith(" " + GMidlet.version));
        Host.press(Host.SOFT_RIGHT);

        // Confirming a restart clears the score, the stats and actionCount. It then counts a new
        // first visit, giving slot 0 a count of 1 and entry 44 as the message.
        option(4);
        assertSame(GameCanvas.restartMenu, GameCanvas.currentMenu);
        Host.clearMessages();
        Host.press(Host.SELECT);
        assertEquals(0, GameCanvas.score);
        assertEquals(0, GameCanvas.playerStats[1].count);
        assertEquals(1, GameCanvas.playerStats[0].count);
        assertEquals(0, GameCanvas.actionCount);
        assertEquals(Host.text(44), Host.messages());
    }

    @Test
    public void test11HudLabelsAreDrawnLeftAndRight() {
        // Only the HUD is drawn, onto a blank 208 by 208 image.
        Image image = Image.createImage(208, 208);
        GMidlet.canvas.drawHud(image.getGraphics());
        int[] row = new int[208];
        // Reads row 5 across the full width (offset 0, scan length 208).
        image.getRGB(row, 0, 208, 0, 5, 208, 1);
        // Columns 3 and 205 differ from column 0 where labels sit at the left and right; column
        // 104 matches it, blank between them.
        assertNotEquals(row[0], row[3]);
        assertNotEquals(row[0], row[205]);
        assertEquals(row[0], row[104]);
    }

    @Test
    public void test99ExitReleasesSoundSavesAndEnds() throws Exception {
        // This score is set just before exit so the final save can be checked.
        GameCanvas.score = 30;
        Host.press(Host.SOFT_RIGHT);
        // UP from the top of the options menu wraps to its last item, which exits.
        Host.press(Host.UP);
        GMidlet.canvas.keyPressed(Host.SELECT);
        // Waits up to 10 s for the game to end, then checks that the sound is released and the
        // score 30 saved.
        Host.waitFor(() -> GMidlet.instance == null);
        assertNull(Sound.instance);
        assertEquals(30, saved()[1]);
    }
}

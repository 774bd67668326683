/*
 * Calls the game rules directly on a paused game, so the loop does not act between calls and each
 * step can be checked at once. freshGame resets all stats, the score to 100, level 0, no menu, the
 * start time to now and the message bar before every test. The tests cover visit scoring in
 * updateDays, level stepping, the score floor, text wrapping, key edges across hand-run frames,
 * action limits, and TextRenderer widths and anchors measured from drawn pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, called directly on a MIDlet that the host has paused. */
public class GameRulesTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;
    static GameCanvas game;

    @BeforeClass
    public static void startPaused() {
        Host.start("memory");
        // With the game paused, frames run only through frame() below.
        GMidlet.instance.pauseApp();
        game = GMidlet.canvas;
    }

    @Before
    public void freshGame() {
        for (int i = 0; i < GameCanvas.playerStats.length; i++) GameCanvas.playerStats[i].reset();
        GameCanvas.score = 100;
        GameCanvas.level = 0;
        GameCanvas.currentMenu = null;
        // A start time of now puts the game at day 0.
        GameCanvas.startTime = System.currentTimeMillis();
        Host.clearMessages();
    }

    @Test
    public void visitRules() {
        // The first update on reset stats posts entry 44 alone and leaves the score at 0.
        GameCanvas.updateDays();
        assertEquals(Host.text(44), Host.messages());
        assertEquals(0, GameCanvas.score);

        GameCanvas.score = 100;
        // A visit count of 5 for today costs 5 points, with entry 45.
        GameCanvas.playerStats[0].dayCount = 5;
        Host.clearMessages();
        GameCanvas.updateDays();
        assertEquals(Host.text(45) + " score: -5", Host.messages());

        // A visit whose start lies 5 days back posts entry 46, costs 5 and sets lateFlag.
        GameCanvas.lateFlag = false;
        GameCanvas.playerStats[0].dayCount = 1;
        GameCanvas.playerStats[0].startTime -= 5 * DAY;
        Host.clearMessages();
        GameCanvas.updateDays();
        assertEquals(Host.text(46) + " score: -5", Host.messages());
        assertTrue(GameCanvas.lateFlag);

        // An average of a day, with the game start 40 days back, gives +7 with entry 47.
        // dayCounter reads 41, one more than the days elapsed, just as a same-day start reads 1.
        GameCanvas.playerStats[0].averageTime = DAY;
        GameCanvas.startTime -= 40 * DAY;
        Host.clearMessages();
        GameCanvas.updateDays();
        assertEquals(Host.text(47) + " score: +7", Host.messages());
        assertEquals(41, GameCanvas.dayCounter);
    }

    @Test
    public void levelMovesOneStepACall() {
        // Score 350 lifts level 0 only to 1 in one call, with one entry 65; level 3 at score 0
        // drops only to 2.
        GameCanvas.score = 350;
        game.checkLevelChange();
        assertEquals(1, GameCanvas.level);
        assertEquals(Host.text(65), Host.messages());
        GameCanvas.level = 3;
        GameCanvas.score = 0;
        game.checkLevelChange();
        assertEquals(2, GameCanvas.level);
    }

    @Test
    public void scoreNeverGoesBelowZero() {
        GameCanvas.score = 3;
        // 3 minus 5 stops at 0, and the message shows the real change of -3; a zero change posts
        // the text with no suffix.
        GameCanvas.addScore("ouch", -5);
        assertEquals(0, GameCanvas.score);
        GameCanvas.addScore("calm", 0);
        assertEquals("ouch score: -3 calm", Host.messages());
    }

    @Test
    public void wrapTextBreaks() {
        // Face 64, style 1 and size 0 are proportional, bold and medium, the font Host.text wraps
        // with.
        Font font = Font.getFont(64, 1, 0);
        // Newlines break lines, and a trailing newline adds no empty line.
        assertArrayEquals(new String[] {"ab", "cd"}, GameCanvas.wrapText("ab\ncd\n", 156, font));
        String words = "one two three four five six seven eight nine ten eleven twelve";
        String[] lines = GameCanvas.wrapText(words, 156, font);
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) assertTrue(font.stringWidth(lines[i]) < 156);
        // Joining with single spaces rebuilds the input, so breaks fall only at spaces and each
        // break drops exactly one.
        assertEquals(words, String.join(" ", lines));
        int width = 10 * font.charWidth('x') + 1;
        // A '.' right after ten x stays on their line, while a 'w' in the same place moves down.
        assertArrayEquals(new String[] {"xxxxxxxxxx.", "y"}, GameCanvas.wrapText("xxxxxxxxxx.y", width, font));
        assertArrayEquals(new String[] {"xxxxxxxxxx", "wy"}, GameCanvas.wrapText("xxxxxxxxxxwy", width, font));
        // U+0157 shares its low byte with 'W' but is narrower
        String mixed = "W\u0157\u0157\u0157";
        width = font.charWidth('W') + 3 * font.charWidth('\u0157') + 1;
        assertArrayEquals(new String[] {mixed}, GameCanvas.wrapText(mixed, width, font));
    }

    /** A frame of the game loop on the key state: edges first, then the game's input. */
    static void frame() {
        game.paint(Image.createImage(208, 208).getGraphics());
        game.handleInput();
    }

    @Test
    public void keyEdges() {
        GameCanvas.score = 0;
        // Press and release both come before the frame.
        game.keyPressed(Host.SELECT);
        game.keyReleased(Host.SELECT);
        frame();
        assertSame("a tap released before any frame still counts", GameCanvas.actionsMenu, GameCanvas.currentMenu);

        // DOWN held over two frames moves the cursor once.
        game.keyPressed(Host.DOWN);
        frame();
        frame();
        assertEquals("a held key counts once", 1, GameCanvas.menuCursor);
        game.keyReleased(Host.DOWN);
        frame();
        game.keyPressed(Host.DOWN);
        frame();
        assertEquals("a released key counts again", 2, GameCanvas.menuCursor);
        game.keyReleased(Host.DOWN);
        frame();

        GameCanvas.currentMenu = null;
        GameCanvas.menuCursor = 0;
        game.keyPressed(Host.SOFT_LEFT);
        frame();
        game.keyPressed(Host.SOFT_LEFT);
        frame();
        assertSame("a soft key pressed again counts again", GameCanvas.statMenu, GameCanvas.currentMenu);
        // Releasing at the end leaves no key down for later tests.
        game.keyReleased(Host.SOFT_LEFT);
        frame();
    }

    @Test
    public void actionRulesKinds() {
        // Slot 1 with a count of 5 and 3 today hits the daily rule: entry 77, -5.
        GameCanvas.playerStats[1].count = 5;
        GameCanvas.playerStats[1].dayCount = 3;
        game.performTask1();
        assertEquals("daily count", Host.text(77) + " score: -5", Host.messages());

        Host.clearMessages();
        // Two uses this session of slot 17 give entry 157 and -10.
        GameCanvas.playerStats[17].sessionCount = 2;
        game.performTask17();
        assertEquals("session count", Host.text(157) + " score: -10", Host.messages());

        Host.clearMessages();
        // At level 0, task 13 is refused at a cost of 40 and not counted; at level 3 it pays 20
        // and is counted.
        game.performTask13();
        assertEquals("level gate", Host.text(138) + " score: -40", Host.messages());
        assertEquals(0, GameCanvas.playerStats[13].count);
        GameCanvas.level = 3;
        Host.clearMessages();
        game.performTask13();
        assertEquals(Host.text(134) + " score: +20", Host.messages());
        assertEquals(1, GameCanvas.playerStats[13].count);
    }

    /** Left and right edges, top and bottom rows of what is drawn on white. */
    static int[] drawn(String text, int style, int x, int y, int anchor) {
        Image image = Image.createImage(208, 208);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 208, 208);
        new TextRenderer(text, style).draw(g, x, y, anchor);
        int[] px = new int[208 * 208];
        image.getRGB(px, 0, 208, 0, 0, 208, 208);
        // The box is {left, right, top, bottom}, starting empty; pixel i lies in column i % 208
        // and row i / 208.
        int[] box = {208, -1, 208, -1};
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) != 0xFFFFFF) {
                box[0] = Math.min(box[0], i % 208);
                box[1] = Math.max(box[1], i % 208);
                box[2] = Math.min(box[2], i / 208);
                box[3] = Math.max(box[3], i / 208);
            }
        }
        return box;
    }

    @Test
    public void textWidthsAndAnchors() {
        // "a" spans 11 columns from offset -1 and "b" 9, overlapping by one: 19 wide, the first blank
        assertArrayEquals(new int[] {11, 28, 20, 32}, drawn("Ab", 1, 10, 20, Graphics.LEFT | Graphics.TOP));
        // The 19-wide run centred on 104 starts at 104 - 9 = 95, so with its blank first column
        // the ink lies in columns 96 to 113.
        assertArrayEquals(new int[] {96, 113, 20, 32}, drawn("ab", 1, 104, 20, Graphics.HCENTER | Graphics.TOP));
        // Right at 200 puts the run at 181, with ink from 182 to 199. Bottom at 50 with 13-row
        // glyphs (rows 20 to 32 above) puts the ink in rows 37 to 49.
        assertArrayEquals(new int[] {182, 199, 37, 49}, drawn("ab", 1, 200, 50, Graphics.RIGHT | Graphics.BOTTOM));
        // "1" is symbol 8 of the small strip, 5 wide; an unknown character is the space, 4 wide
        assertArrayEquals(new int[] {10, 14, 20, 30}, drawn("1", 2, 10, 20, Graphics.LEFT | Graphics.TOP));
        assertArrayEquals(new int[] {10, 13, 20, 30}, drawn("#", 2, 10, 20, Graphics.LEFT | Graphics.TOP));
    }
}

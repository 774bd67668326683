/*
 * Runs a menu-driven scoring game on a 208-by-208 full-screen canvas: a thread in run() steps a
 * small state machine about every 75 ms and repaints only when needsRepaint is set or message text
 * is showing. Key callbacks turn key codes into single-bit masks, and each frame turns those into
 * just-pressed edges that handleInput reads. State 0 loads the splash image, state 1 waits for any
 * key, state 2 runs the menus, and -1 ends the loop. Each task chosen from a menu scores against
 * one of 22 records in playerStats and queues lines that the message bar scrolls through. Score,
 * level, sound setting and records are saved to a record store on load, level change, sound
 * toggle, restart and exit.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable, CommandListener {
   /**
    * Set by hideNotify and cleared by showNotify; while set, run() skips updates and paint draws
    * nothing.
    */
   boolean paused;
   // The thread in run(); destroy() clears it when the host ends the loop.
   private volatile Thread loop;
   /**
    * Shared flag that asks run() to repaint this frame; updateState clears it at the start of each
    * update, so every handler that changes the screen must set it again.
    */
   static boolean needsRepaint;
   /**
    * Bits that went from up to down since the last sample, computed as ~prevKeyState & keyState in
    * run() or paint().
    */
   private static int keysJustPressed;
   /**
    * Key mask as of the last sample, used to find new presses and to tell whether a release has
    * already been seen.
    */
   private static int prevKeyState;
   /**
    * Current key mask; keyPressed and keyRepeated replace it with one key's bit, so only one key
    * is tracked at a time.
    */
   private static int keyState;
   /**
    * Bits of keys released before any frame sampled their press; once a sample has been taken, a
    * nonzero value clears keyState.
    */
   private static int keysReleased;
   /**
    * While above zero, key presses and repeats are ignored; run() lowers it by one each frame.
    */
   private static int inputLockTimer;
   /**
    * 0 splash, 1 title, 2 play, -1 end of the loop in run().
    */
   private static int gameState;
   /**
    * Milliseconds the current message line has been shown; updateTimers advances it and wraps it
    * every 2000 ms.
    */
   static int messageTimer;
   static Font smallFont;
   static int lineHeight;
   /**
    * Pixel height of one row of help or about text: four pixels plus the line height of
    * TextRenderer style 1.
    */
   public static final int rowHeight;
   /**
    * Index of the first help or about line on screen; scrollMenu moves it one page at a time.
    */
   static int scrollOffset;
   /**
    * How many text rows fit in 160 pixels; both the page size for scrolling and the row limit in
    * drawTextList.
    */
   static int visibleRows;
   static int textWidth;
   private static final Font textFont;
   static Image scrollArrow;
   static Image background;
   private static int textTimer;
   private static String leftLabel;
   private static String rightLabel;
   static boolean textOnScreen;
   /**
    * One record for each scored action, indexed 0 for the daily visit and 1 to 21 for the tasks;
    * the static block fills every slot before any use.
    */
   static Ratio[] playerStats = new Ratio[22];
   /**
    * Days since startTime, counting the first day as 1; drawn in the HUD.
    */
   static int dayCounter;
   /**
    * Never left below zero by addScore; every 100 points is one level in checkLevelChange.
    */
   static int score;
   static int level;
   /**
    * Time of the first start or last restart, saved with the game and used for dayCounter.
    */
   static long startTime;
   static long nowTime;
   static long elapsedTime;
   /**
    * Set when updateDays finds more than the allowed gap since the last visit; some shop and work
    * tasks pay more while it is set.
    */
   static boolean lateFlag;
   /**
    * Set by tasks 12 and 13 and cleared by several others; tasks 6 and 7 pay a fixed bonus while
    * it is set.
    */
   static boolean hardMode;
   static int actionCount;
   static Random rng;
   private static int countdown;
   private static int frameCount;
   /**
    * Menus hold StringTable indices, and handleInput uses the same values as action ids, so an
    * entry's label and its action are one number.
    */
   static final int[] actionsMenu;
   static int[] optionsMenu;
   static final int[] restartMenu;
   static final int[] statMenu;
   static final int[] skillMenu;
   static final int[] workMenu;
   static final int[] shopMenu;
   static final int[] helpMenu;
   static final int[] aboutMenu;
   static final int itemHeight;
   static String[] helpLines;
   static String[] aboutLines;
   /**
    * The open menu, compared by identity with the arrays above; null means no menu and lets
    * checkLevelChange run.
    */
   static int[] currentMenu;
   static int menuCursor;
   /**
    * Lines waiting behind pendingMessage, in arrival order.
    */
   static Vector messageQueue;
   /**
    * currentMessage is the line on the message bar and pendingMessage the one sliding in below it;
    * both null means the bar has nothing left to show.
    */
   static String currentMessage;
   static String pendingMessage;
   /**
    * True once both message slots are empty, which makes drawMessageBar skip the bar.
    */
   static boolean textFinished;

   GameCanvas() {
      this.paused = false;
      background = null;
      scrollArrow = null;
   }

   /**
    * Host calls this when the canvas is hidden; pausing stops sound and freezes updates.
    */
   protected final void hideNotify() {
      this.pauseGame();
   }

   protected final void showNotify() {
      this.resumeGame();
   }

   /**
    * Sound resumes only after the splash has been passed, since Sound.init runs on leaving state
    * 0.
    */
   public final void resumeGame() {
      if(this.paused) {
         this.paused = false;
         needsRepaint = true;
      }

      if(Sound.isSoundOn() && gameState >= 1) {
         Sound.resume();
      }

   }

   public final void pauseGame() {
      if(!this.paused) {
         Sound.pause();
         this.paused = true;
      }

   }

   public final void clearRepaintFlag() {
      needsRepaint = false;
   }

   // Maps a device key code to a single bit of the key state mask
   private int keyCodeToMask(int keyCode) {
      switch(keyCode) {
      case -10:
         return 64;
      case -7:
         return 32;
      case -6:
         return 16;
      case -5:
         return 128;
      case -4:
         return 8;
      case -3:
         return 4;
      case -2:
         return 2;
      case -1:
         return 1;
      case KEY_POUND:
         return 524288;
      case KEY_STAR:
         return 262144;
      case KEY_NUM0:
         return 131072;
      case KEY_NUM1:
         return 256;
      case KEY_NUM2:
         return 512;
      case KEY_NUM3:
         return 1024;
      case KEY_NUM4:
         return 2048;
      case KEY_NUM5:
         return 4096;
      case KEY_NUM6:
         return 8192;
      case KEY_NUM7:
         return 16384;
      case KEY_NUM8:
         return 32768;
      case KEY_NUM9:
         return 65536;
      default:
         return 0;
      }
   }

   /**
    * Replaces rather than ORs the state, so only the newest key counts. The test uses mask 48, the
    * bits of codes -6 and -7: if the same soft key is still in prevKeyState, both samples are
    * cleared so the next frame sees a fresh press.
    */
   protected final void keyPressed(int keyCode) {
      if(inputLockTimer <= 0) {
         keyState = this.keyCodeToMask(keyCode);
         if((keyState & prevKeyState & 48) != 0) {
            keysJustPressed = 0;
            prevKeyState = 0;
         }
      }

   }

   /**
    * Repeats only restore the key's bit and never clear prevKeyState, so they do not count as new
    * presses.
    */
   protected final void keyRepeated(int keyCode) {
      if(inputLockTimer <= 0) {
         keyState = this.keyCodeToMask(keyCode);
      }

   }

   /**
    * If a frame has already sampled the press, the bit is dropped at once; otherwise the release
    * is deferred in keysReleased so the next sample still sees the press before keyState is
    * cleared.
    */
   protected final void keyReleased(int keyCode) {
      if((prevKeyState & this.keyCodeToMask(keyCode)) != 0) {
         keyState &= ~this.keyCodeToMask(keyCode);
      } else {
         keysReleased |= this.keyCodeToMask(keyCode);
      }

   }

   /**
    * The loop runs until gameState becomes -1, set by the exit option or by destroy().
    */
   public final void run() {
      loop = Thread.currentThread();
      gameState = 0;
      long currentTimeMillis = System.currentTimeMillis();

      for(long elapsed = 0L; gameState != -1; ) {
         if(inputLockTimer > 0) {
            --inputLockTimer;
         }

         // Time since the previous frame start, passed to updateState for its timers.
         elapsed = System.currentTimeMillis() - currentTimeMillis;
         currentTimeMillis = System.currentTimeMillis();
         if(!this.paused) {
            this.updateState((int)elapsed);
            // In play, a frame also repaints while message text is showing so the bar can slide; a
            // repaint caused by needsRepaint first clears textOnScreen so drawMessageBar redraws
            // the full background.
            if(needsRepaint || gameState == 2 && textOnScreen) {
               if(needsRepaint) {
                  textOnScreen = false;
               }

               needsRepaint = false;
               this.repaint();
               this.serviceRepaints();
            } else {
               keysJustPressed = ~prevKeyState & keyState;
               prevKeyState = keyState;
               if(keysReleased != 0) {
                  keyState = 0;
               }

               keysReleased = 0;
            }

            Thread.yield();

            try {
               // keep each frame at about 75 ms
               elapsed = System.currentTimeMillis() - currentTimeMillis;
               if(elapsed < 75L) {
                  Thread.sleep(75L - elapsed);
               }
            } catch (Exception e) {
               ;
            }
         } else {
            Thread.yield();
         }
      }

      saveGame();
      Thread.yield();
      // A loop that the host's destroyApp ended leaves the MIDlet to the host.
      if(loop != null) {
         GMidlet.instance.destroyApp(true);
      }
   }

   // Ends the game loop, releases the sound and saves the game. From the host's thread it waits
   // for the loop to end first; from run() after the exit item the loop has already ended.
   final void destroy() {
      Thread thread = loop;
      if(thread != Thread.currentThread()) {
         loop = null;
         gameState = -1;
         try {
            if(thread != null) {
               thread.join(1000L);
            }
         } catch (InterruptedException e) {
         }
      }

      Sound.release();
      saveGame();
   }

   // Splits text into lines no wider than the given width, breaking at spaces where possible
   public static final String[] wrapText(String text, int width, Font font) {
      if(text == null) {
         return null;
      } else {
         // Initial capacity estimates the line count from the width of 'W'; for example 130
         // characters, width 156 and a 12-pixel 'W' give 13 per line and capacity 10.
         Vector lines = new Vector(text.length() / (width / font.charWidth('W')), 10);
         int lineWidth = 0;
         int lineStart = 0;
         int lastSpace = 0;
         int pos = 0;
         char[] chars = text.toCharArray();
         byte[] charWidths = new byte[chars.length];
         byte[][] widthPages = new byte[256][];

         int k;
         for(k = 0; k < chars.length; ++k) {
            char c;
            int page = (c = chars[k]) >> 8;
            int index = c & 255;
            byte[] pageWidths;
            if((pageWidths = widthPages[page]) == null) {
               widthPages[page] = pageWidths = new byte[256];
            }

            if(pageWidths[index] == 0) {
               pageWidths[index] = (byte)font.charWidth(c);
            }

            charWidths[k] = pageWidths[index];
         }

         while(pos < chars.length) {
            char c;
            // A line feed (10) always ends a line and is not copied into it.
            if((c = chars[pos]) == 10) {
               lines.addElement(new String(chars, lineStart, pos - lineStart));
               lastSpace = ++pos;
               lineStart = pos;
               lineWidth = 0;
            } else {
               // 32 is a space; it becomes the preferred break point.
               if(c == 32) {
                  lastSpace = pos;
               }

               if((lineWidth += charWidths[pos]) >= width) {
                  // lastSpace equals lineStart when the line has no space, so the other branch
                  // breaks inside the word.
                  if(lastSpace != lineStart) {
                     lines.addElement(new String(chars, lineStart, lastSpace - lineStart));
                     lastSpace = ++lastSpace;
                     lineStart = lastSpace;
                  } else {
                     // punctuation is kept on the current line
                     if(pos + 1 < chars.length) {
                        if(chars[pos] == 46) {
                           ++pos;
                           continue;
                        }

                        if(chars[pos] == 44) {
                           ++pos;
                           continue;
                        }

                        if(chars[pos] == 33) {
                           ++pos;
                           continue;
                        }

                        if(chars[pos] == 63) {
                           ++pos;
                           continue;
                        }

                        if(chars[pos] == 41) {
                           ++pos;
                           continue;
                        }

                        if(chars[pos] == 59) {
                           ++pos;
                           continue;
                        }

                        if(chars[pos] == 58) {
                           ++pos;
                           continue;
                        }
                     }

                     lines.addElement(new String(chars, lineStart, pos - lineStart));
                     lineStart = pos;
                     lastSpace = pos;
                  }

                  lineWidth = 0;

                  // Width is recounted from the new line start through the current character, so
                  // the characters carried over after a space break are counted again on the new
                  // line.
                  for(k = lineStart; k <= pos; ++k) {
                     lineWidth += charWidths[k];
                  }

                  ++pos;
               } else {
                  ++pos;
               }
            }
         }

         // Adds whatever follows the last break; text ending in a line feed adds no empty line.
         if(lineStart < text.length()) {
            lines.addElement(new String(chars, lineStart, chars.length - lineStart));
         }

         String[] result = new String[lines.size()];

         for(k = 0; k < result.length; ++k) {
            result[k] = (String)lines.elementAt(k);
         }

         lines.removeAllElements();
         return result;
      }
   }

   /**
    * Samples key edges before drawing, the same way run() does on frames without a repaint, so
    * each frame samples once.
    */
   protected final void paint(Graphics graphics) {
      keysJustPressed = ~prevKeyState & keyState;
      prevKeyState = keyState;
      // Clip is reset to the full 208-by-208 screen because draw methods narrow it and a repaint
      // may arrive with any clip.
      graphics.setClip(0, 0, 208, 208);
      graphics.clipRect(0, 0, 208, 208);
      if(!this.paused) {
         this.drawState(graphics);
      }

      if(keysReleased != 0) {
         keyState = 0;
      }

      keysReleased = 0;
   }

   /**
    * Advances the current state by elapsed milliseconds; case 2 is the only state that reads menu
    * input.
    */
   private final void updateState(int elapsed) {
      needsRepaint = false;
      switch(gameState) {
      case 0:
         // First frame of state 0 only loads the arrow and splash images and starts a 100 ms
         // countdown.
         if(background == null) {
            scrollArrow = loadImage("updown");
            background = loadImage("g0");
            countdown = 100;
            needsRepaint = true;
            return;
         }

         countdown -= elapsed;
         ++frameCount;
         // Leaving the splash needs both more than three frames and the countdown spent. loadGame
         // runs here, and optionsMenu entry 1 is set to match the loaded sound state.
         if(frameCount > 3 && countdown <= 0) {
            gameState = 1;
            needsRepaint = true;
            loadGame();
            Sound.init();
            Sound.play(0);
            if(Sound.isSoundOn()) {
               optionsMenu[1] = 41;
            } else {
               optionsMenu[1] = 40;
            }

            return;
         }
         break;
      case 1:
         // Without the splash image the title timer advances a fixed 75 per frame instead of by
         // measured time.
         if(background != null) {
            textTimer += elapsed;
         } else {
            textTimer += 75;
         }

         // After 3 seconds the title repaints every frame, and a press of any key (mask -1 matches
         // every bit) frees the splash image, loads the level background and enters play.
         if(textTimer > 3000) {
            needsRepaint = true;
            ++frameCount;
            if((keysJustPressed & -1) != 0) {
               background = null;
               System.gc();
               this.setLevel(level);
               gameState = 2;
               textTimer = 0;
               setSoftLabels(StringTable.strings[1], StringTable.strings[36]);
               needsRepaint = true;
               return;
            }
         }
         break;
      case 2:
         this.handleInput();
         this.updateTimers(elapsed);
      }

   }

   // Pages the text view up or down by one screen
   static final void scrollMenu(String[] items) {
      if(scrollOffset != 0 || scrollOffset + visibleRows < items.length) {
         // 513 is codes -1 and digit 2; 32770 below is codes -2 and digit 8.
         if((keysJustPressed & 513) != 0) {
            scrollOffset -= visibleRows;
            if(scrollOffset < 0) {
               scrollOffset = 0;
            }

            needsRepaint = true;
         }

         if((keysJustPressed & 32770) != 0) {
            if(scrollOffset + visibleRows < items.length) {
               scrollOffset += visibleRows;
            }

            needsRepaint = true;
         }
      }

   }

   private final void drawState(Graphics graphics) {
      if(graphics != null) {
         switch(gameState) {
         case 0:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 208, 208);
            if(background != null) {
               graphics.drawImage(background, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
         case 1:
            if(background != null) {
               graphics.drawImage(background, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
            }

            if(textTimer > 3000) {
               // The prompt appears only after the same 3-second delay that enables the key check
               // in updateState.
               TextRenderer label = new TextRenderer(StringTable.strings[0], 2);
               label.draw(graphics, 104, 207, Graphics.BOTTOM | Graphics.HCENTER);
               label.clear();
            }
            break;
         case 2:
            this.drawMenu(graphics);
         }

         this.drawSoftLabels(graphics);
      }

   }

   /**
    * Either label may be null to hide that side; setting labels always schedules a repaint.
    */
   public static final void setSoftLabels(String left, String right) {
      leftLabel = left;
      rightLabel = right;
      needsRepaint = true;
   }

   public final void drawSoftLabels(Graphics graphics) {
      TextRenderer label;
      if(leftLabel != null) {
         label = new TextRenderer(leftLabel, 2);
         label.draw(graphics, 1, 207, Graphics.BOTTOM | Graphics.LEFT);
         label.clear();
      }

      if(rightLabel != null) {
         label = new TextRenderer(rightLabel, 2);
         label.draw(graphics, 207, 207, Graphics.BOTTOM | Graphics.RIGHT);
         label.clear();
      }

   }

   /**
    * Record 1 holds, in this order, the sound flag, score, level, startTime and each playerStats
    * record; the order must match saveGame. The store is closed as soon as the bytes are copied,
    * because the stream reads from that copy. With an empty store the static defaults stay. Either
    * way updateDays scores the visit and saveGame writes the result back. Any exception is only
    * printed, leaving whatever had been read so far.
    */
   private static final void loadGame() {
      System.out.println("loadParams");

      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore("mygirla", true)).getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            if(in.readBoolean()) {
               Sound.unmute();
            } else {
               Sound.mute();
            }

            score = in.readInt();
            level = in.readInt();
            startTime = in.readLong();

            for(int idx = 0; idx < playerStats.length; ++idx) {
               playerStats[idx].read(in);
            }

            in.close();
         } else {
            store.closeRecordStore();
         }

         updateDays();
         saveGame();
      } catch (Exception e) {
         System.out.println("E:loadParams" + e.getMessage());
      }

   }

   /**
    * Writes the whole state to memory first, then deletes and recreates the store so record 1 is
    * its only record. If the delete fails, the existing record 1 is overwritten instead. Errors
    * are printed and the save is lost.
    */
   public static final void saveGame() {
      System.out.println("saveParams");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      try {
         out.writeBoolean(Sound.isSoundOn());
         out.writeInt(score);
         out.writeInt(level);
         out.writeLong(startTime);

         for(int idx = 0; idx < playerStats.length; ++idx) {
            playerStats[idx].write(out);
         }

         byte[] data = buffer.toByteArray();
         out.close();

         try {
            RecordStore.deleteRecordStore("mygirla");
         } catch (Exception ignored) {
            ;
         }

         RecordStore store;
         if((store = RecordStore.openRecordStore("mygirla", true)) != null) {
            try {
               if(store.getNumRecords() > 0) {
                  store.setRecord(1, data, 0, data.length);
               } else {
                  store.addRecord(data, 0, data.length);
               }
            } finally {
               store.closeRecordStore();
            }
         }
      } catch (Exception e) {
         System.out.println("E:saveParams" + e.getMessage());
      }

   }

   /**
    * Resource names are taken from the root of the application's resources; on failure this
    * returns null, which callers treat as no image.
    */
   public static final Image loadImage(String path) {
      try {
         System.out.println("loadImage:" + path);
         return Image.createImage("/" + path);
      } catch (Exception e) {
         System.out.println("ERR loadImage:" + path);
         return null;
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
   }

   /**
    * Clamps score at zero and shrinks the shown change by the amount cut off. Example: score 3 and
    * delta -5 give -2, so delta becomes -3 and score 0; with score already 0 the delta becomes 0
    * and no score line is shown.
    */
   static final void addScore(String text, int delta) {
      score += delta;
      if(score < 0) {
         delta -= score;
         score = 0;
      }

      showText(text);
      if(delta != 0) {
         showText("score: " + (delta > 0?"+":"") + delta);
      }

   }

   /**
    * Keeps display order: a line shows at once only if both slots and the queue are empty, takes
    * the pending slot if only the bar is busy, and otherwise joins the queue behind earlier lines.
    */
   static final void queueMessage(String message) {
      if(pendingMessage == null && messageQueue.isEmpty()) {
         if(currentMessage != null) {
            pendingMessage = message;
            return;
         }

         currentMessage = message;
         messageTimer = 0;
      } else {
         messageQueue.addElement(message);
      }

   }

   /**
    * Wraps to the message bar width and queues each line; resetting textFinished makes the bar
    * visible again.
    */
   static final void showText(String text) {
      textFinished = false;
      textTimer = 0;
      String[] lines = wrapText(text, textWidth, textFont);

      for(int i = 0; i < lines.length; ++i) {
         queueMessage(lines[i]);
      }

   }

   static final void showMessageByIndex(int index) {
      showText(StringTable.strings[index]);
   }

   static final void addScoreMessage(int index, int amount) {
      addScore(StringTable.strings[index], amount);
   }

   /**
    * Returns 0 both when the value is missing and when it sits at index 0, so a miss puts the
    * cursor on the first entry.
    */
   final int indexOf(int[] values, int value) {
      if(values != null) {
         for(int i = 0; i < values.length; ++i) {
            if(values[i] == value) {
               return i;
            }
         }
      }

      return 0;
   }

   // Scores the time since the last visit and recomputes the day counter
   static final void updateDays() {
      nowTime = (new Date()).getTime();
      elapsedTime = nowTime - playerStats[0].startTime;
      // The elapsed duration is read as a date since the epoch in GMT. DAY_OF_MONTH is then whole
      // days elapsed plus one, so 2.5 days gives 3.
      Calendar calendar;
      (calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT")))
         .setTime(new Date(elapsedTime));
      int bonus;
      if(playerStats[0].count == 0) {
         showMessageByIndex(44);
         score = 0;
         level = 0;
      } else if(playerStats[0].dayCount > 4) {
         addScoreMessage(45, -5);
      } else if(calendar.get(Calendar.DAY_OF_MONTH) > 3) {
         addScoreMessage(46, -5);
         lateFlag = true;
      } else {
         bonus = 5;
         if(elapsedTime < playerStats[0].averageTime) {
            bonus += 2;
         }

         addScoreMessage(47, bonus);
      }

      // Whole days since startTime plus one, so the first day is 1; for example, 40 days gives 41.
      dayCounter = (int)((nowTime - startTime) / 86400000L) + 1;

      playerStats[0].tally();
   }

   final void showSelectLabel() {
      setSoftLabels(StringTable.strings[4], null);
   }

   final void showBackLabel() {
      setSoftLabels(null, StringTable.strings[5]);
   }

   final void showSelectAndBackLabels() {
      setSoftLabels(StringTable.strings[4], StringTable.strings[5]);
   }

   final void closeMenu() {
      setSoftLabels(StringTable.strings[1], StringTable.strings[36]);
   }

   /**
    * Runs every play frame. Keys are checked in priority order back, select, up, down, so only one
    * acts per frame. Star and pound fall through to a repaint only; with none of these keys
    * pressed the method returns without setting needsRepaint.
    */
   final void handleInput() {
      if(currentMenu == null) {
         this.checkLevelChange();
      }

      // back key
      if((keysJustPressed & 32) != 0) {
         // Back from play opens the options menu; from a submenu it returns to the actions menu
         // with the cursor on the entry that opened it.
         if(currentMenu == null) {
            currentMenu = optionsMenu;
            menuCursor = 0;
         } else if(currentMenu == statMenu) {
            menuCursor = this.indexOf(actionsMenu, 8);
            currentMenu = actionsMenu;
            this.showSelectLabel();
         } else if(currentMenu == skillMenu) {
            menuCursor = this.indexOf(actionsMenu, 14);
            currentMenu = actionsMenu;
            this.showSelectLabel();
         } else if(currentMenu == workMenu) {
            menuCursor = this.indexOf(actionsMenu, 20);
            currentMenu = actionsMenu;
            this.showSelectLabel();
         } else if(currentMenu == shopMenu) {
            menuCursor = this.indexOf(actionsMenu, 27);
            currentMenu = actionsMenu;
            this.showSelectLabel();
         } else if(currentMenu == optionsMenu) {
            menuCursor = this.indexOf(actionsMenu, 36);
            currentMenu = actionsMenu;
            this.showSelectLabel();
         } else if(currentMenu == restartMenu) {
            menuCursor = this.indexOf(optionsMenu, 37);
            currentMenu = optionsMenu;
            this.showSelectAndBackLabels();
         } else if(currentMenu == helpMenu) {
            menuCursor = 0;
            currentMenu = null;
            this.closeMenu();
         } else if(currentMenu == aboutMenu) {
            menuCursor = 0;
            currentMenu = null;
            this.closeMenu();
         }
      // select keys
      } else if((keysJustPressed & 4240) != 0) {
         if(currentMenu == null) {
            currentMenu = actionsMenu;
            this.showSelectLabel();
            menuCursor = 0;
         } else if(currentMenu == actionsMenu) {
            // Menus branch on the value under the cursor, a StringTable index, not on the cursor
            // position.
            switch(currentMenu[menuCursor]) {
            case 8:
               currentMenu = statMenu;
               this.showSelectAndBackLabels();
               break;
            case 14:
               currentMenu = skillMenu;
               this.showSelectAndBackLabels();
               break;
            case 20:
               currentMenu = workMenu;
               this.showSelectAndBackLabels();
               break;
            case 27:
               currentMenu = shopMenu;
               this.showSelectAndBackLabels();
               break;
            case 33:
               currentMenu = null;
               this.closeMenu();
               break;
            case 36:
               currentMenu = optionsMenu;
               this.showSelectAndBackLabels();
            }

            menuCursor = 0;
         } else if(currentMenu == optionsMenu) {
            switch(currentMenu[menuCursor]) {
            case 33:
               currentMenu = null;
               this.closeMenu();
               break;
            case 34:
               currentMenu = helpMenu;
               this.showBackLabel();
               scrollOffset = 0;
               helpLines = wrapText(StringTable.strings[71], textWidth, textFont);
               break;
            case 35:
               currentMenu = null;
               this.closeMenu();
               // Exit releases sound and sets gameState to -1, which ends run() and leads to the
               // final save.
               Sound.release();
               gameState = -1;
               break;
            case 37:
               currentMenu = restartMenu;
               this.showSelectAndBackLabels();
               break;
            // Entry 1 of optionsMenu is switched between 40 and 41 to match the sound state, which
            // is why optionsMenu is not final.
            case 40:
            case 41:
               currentMenu = null;
               this.closeMenu();
               // Toggles sound, then relabels entry 1 from the resulting state, so the label shows
               // the state the next press will change.
               if(Sound.isSoundOn()) {
                  Sound.mute();
               } else {
                  Sound.unmute();
               }

               if(Sound.isSoundOn()) {
                  optionsMenu[1] = 41;
               } else {
                  optionsMenu[1] = 40;
               }

               saveGame();
               break;
            case 72:
               currentMenu = aboutMenu;
               this.showBackLabel();
               scrollOffset = 0;
               aboutLines = wrapText(StringTable.strings[73], textWidth, textFont);
               // The version is appended to the second wrapped line, so the about text must wrap
               // to at least two lines.
               aboutLines[1] = aboutLines[1] + GMidlet.version;
            }

            menuCursor = 0;
         } else if(currentMenu == statMenu) {
            switch(currentMenu[menuCursor]) {
            case 9:
               this.performTask1();
               break;
            case 10:
               this.performTask2();
               break;
            case 11:
               this.performTask3();
               break;
            case 12:
               this.performTask4();
               break;
            case 13:
               this.performTask5();
            }

            this.closeMenu();
            currentMenu = null;
            menuCursor = 0;
         } else if(currentMenu == skillMenu) {
            switch(currentMenu[menuCursor]) {
            case 15:
               this.performTask6();
               break;
            case 16:
               this.performTask7();
               break;
            case 17:
               this.performTask8();
               break;
            case 18:
               this.performTask9();
               break;
            case 19:
               this.performTask10();
            }

            // Only skill tasks count toward actionCount, which tasks 4 and 11 compare with 1.
            ++actionCount;
            this.closeMenu();
            currentMenu = null;
            menuCursor = 0;
         } else if(currentMenu == workMenu) {
            switch(currentMenu[menuCursor]) {
            case 21:
               this.performTask11();
               break;
            case 22:
               this.performTask12();
               break;
            case 23:
               this.performTask13();
               break;
            case 24:
               this.performTask14();
               break;
            case 25:
               this.performTask15();
               break;
            case 26:
               this.performTask16();
            }

            this.closeMenu();
            currentMenu = null;
            menuCursor = 0;
         } else if(currentMenu == shopMenu) {
            switch(currentMenu[menuCursor]) {
            case 28:
               this.performTask17();
               break;
            case 29:
               this.performTask18();
               break;
            case 30:
               this.performTask19();
               break;
            case 31:
               this.performTask20();
               break;
            case 32:
               this.performTask21();
            }

            this.closeMenu();
            currentMenu = null;
            menuCursor = 0;
         } else if(currentMenu == restartMenu) {
            // Only 38 restarts; the other entry just closes the menu.
            switch(currentMenu[menuCursor]) {
            case 38:
               this.restartGame();
            }

            this.closeMenu();
            currentMenu = null;
            menuCursor = 0;
         }
      // up
      } else if((keysJustPressed & 513) != 0) {
         // Cursor wraps from the first item to the last; help and about have one entry, so the
         // cursor stays at 0 there and the key pages the text instead.
         if(currentMenu != null) {
            --menuCursor;
            if(menuCursor < 0) {
               menuCursor = currentMenu.length - 1;
            }

            needsRepaint = true;
         }

         if(currentMenu == helpMenu) {
            scrollMenu(helpLines);
         }

         if(currentMenu == aboutMenu) {
            scrollMenu(aboutLines);
         }
      // down
      } else if((keysJustPressed & 32770) != 0) {
         if(currentMenu != null) {
            ++menuCursor;
            if(menuCursor >= currentMenu.length) {
               menuCursor = 0;
            }

            needsRepaint = true;
         }

         if(currentMenu == helpMenu) {
            scrollMenu(helpLines);
         }

         if(currentMenu == aboutMenu) {
            scrollMenu(aboutLines);
         }
      } else if((keysJustPressed & 262144) == 0 && (keysJustPressed & 524288) == 0) {
         return;
      }

      needsRepaint = true;
   }

   // Fills a box with clipped corners across the screen width
   final void drawBox(Graphics graphics, int y, int h) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
      int[] xs = new int[]{4, 202, 204, 204, 202, 4, 2, 2};
      int[] ys = new int[]{y, y, y + 2, y + h - 2, y + h, y + h, y + h - 2, y + 2};
      dg.fillPolygon(xs, 0, ys, 0, 8, 1085341951);
   }

   final void drawMenu(Graphics graphics) {
      if(currentMenu != null) {
         if(background != null) {
            this.drawMessageBar(graphics);
            this.drawHud(graphics);
         }

         if(!textOnScreen) {
            int i = 0;
            int totalHeight = currentMenu.length * itemHeight;
            if(currentMenu != helpMenu && currentMenu != aboutMenu) {
               // Centers the box in the 178 pixels above the message bar. Example: six items of 13
               // pixels are 78 tall, so the top is (178 - 78) / 2 = 50.
               i = 178 - totalHeight >> 1;
               this.drawBox(graphics, i, totalHeight);
               int idx = 0;

               for(int y = i; idx < currentMenu.length; y += itemHeight) {
                  TextRenderer label;
                  if(idx == menuCursor) {
                     label = new TextRenderer(StringTable.strings[currentMenu[idx]], 0);
                     // The selected row is clipped and the box filled twice more over it, so the
                     // overlapping fills mark the selection; style 0 is used for its label and
                     // style 1 for the rest.
                     graphics.setClip(2, y, 204, itemHeight);
                     this.drawBox(graphics, i, totalHeight);
                     this.drawBox(graphics, i, totalHeight);
                     graphics.setClip(0, 0, 208, 208);
                  } else {
                     label = new TextRenderer(StringTable.strings[currentMenu[idx]], 1);
                  }

                  label.draw(graphics, 104, y + 1, Graphics.TOP | Graphics.HCENTER);
                  label.clear();
                  ++idx;
               }
            } else {
               if(currentMenu == aboutMenu) {
                  this.drawAbout(graphics);
                  this.drawHud(graphics);
                  return;
               }

               this.drawHelp(graphics);
               this.drawHud(graphics);
            }
         }
      } else if(background != null) {
         this.drawMessageBar(graphics);
         this.drawHud(graphics);
      }

   }

   /**
    * Resets score, level, day count, actionCount and every record, restarts the clock, then scores
    * the new visit, saves and reloads the level 0 background.
    */
   final void restartGame() {
      int idx = 0;
      actionCount = 0;
      score = 0;
      dayCounter = 1;
      level = 0;

      for(idx = 0; idx < playerStats.length; ++idx) {
         playerStats[idx].reset();
      }

      startTime = (new Date()).getTime();
      nowTime = (new Date()).getTime();
      updateDays();
      saveGame();
      this.setLevel(0);
   }

   /**
    * Each task method picks one outcome from its record and shared state, shows a line with an
    * optional score change, then tallies the record. Here the branch follows how many earlier
    * entries the record holds and its dayCount.
    */
   final void performTask1() {
      if(playerStats[1].count == 0) {
         addScoreMessage(74, 10);
      } else if(playerStats[1].dayCount <= 1) {
         addScoreMessage(75, 5);
      } else if(playerStats[1].dayCount == 2) {
         showMessageByIndex(76);
      } else if(playerStats[1].dayCount == 3) {
         addScoreMessage(77, -5);
      } else {
         addScoreMessage(78, -20);
      }

      playerStats[1].tally();
   }

   final void performTask2() {
      if(playerStats[2].dayCount == 0 && playerStats[2].count < 3) {
         // Math.abs of the remainder gives 0 or 1, an even chance of the two outcomes.
         if(Math.abs(rng.nextInt() % 2) == 1) {
            addScoreMessage(79, 10);
         } else {
            addScoreMessage(80, 5);
         }
      } else if(playerStats[2].sessionCount == 0) {
         if(playerStats[2].dayCount < 2) {
            addScoreMessage(80, 5);
         } else {
            showMessageByIndex(83);
         }
      } else {
         // r is 0 to 4: 2 or 3 costs 10, 4 costs 5, and 0 or 1 only shows a line.
         int r = Math.abs(rng.nextInt() % 5);
         if(r != 2 && r != 3) {
            if(r == 4) {
               addScoreMessage(83, -5);
            } else {
               showMessageByIndex(81);
            }
         } else {
            addScoreMessage(82, -10);
         }
      }

      playerStats[2].tally();
   }

   final void performTask3() {
      if(level < 3) {
         // Penalty eases with level: -30 at level 0, -20 at 1, -10 at 2.
         addScoreMessage(88, -30 + level * 10);
      } else if(level < 4) {
         if(playerStats[3].sessionCount == 0) {
            showMessageByIndex(86);
         } else {
            addScoreMessage(87, -5);
         }
      } else if(playerStats[3].sessionCount == 0) {
         if(playerStats[3].dayCount == 0) {
            addScoreMessage(84, 20);
         } else {
            addScoreMessage(85, 5);
         }
      } else {
         addScoreMessage(87, -5);
      }

      playerStats[3].tally();
   }

   final void performTask4() {
      // The second branch reads record 2's dayCount, not record 4's.
      if(actionCount == 1 && playerStats[4].dayCount == 0 && playerStats[4].count < 2) {
         addScoreMessage(89, 10);
      } else if(playerStats[2].dayCount == 0) {
         addScoreMessage(90, 5);
      } else if(playerStats[4].count < 5) {
         addScoreMessage(92, -10);
      } else {
         addScoreMessage(93, -10);
      }

      playerStats[4].tally();
   }

   final void performTask5() {
      if(level < 3) {
         if(playerStats[5].dayCount == 0) {
            if(playerStats[5].count < 1) {
               addScoreMessage(94, 10);
            } else {
               addScoreMessage(94, 5);
            }
         } else {
            addScoreMessage(97, -10);
         }
      } else if(playerStats[5].dayCount == 0) {
         showMessageByIndex(96);
      } else {
         addScoreMessage(98, -20);
      }

      playerStats[5].tally();
   }

   final void performTask6() {
      if(hardMode) {
         addScoreMessage(48, 20);
      } else if(playerStats[6].sessionCount > 2) {
         addScoreMessage(103, -15);
      } else if(playerStats[6].dayCount > 6) {
         addScoreMessage(103, -15);
      } else {
         // r is 0 to 9, so r <= 5 gives the +10 outcome six times in ten.
         int r = Math.abs(rng.nextInt() % 10);
         if(r <= 5) {
            addScoreMessage(100, 10);
         } else {
            showMessageByIndex(101);
         }
      }

      playerStats[6].tally();
   }

   final void performTask7() {
      if(level >= 1) {
         if(hardMode) {
            addScoreMessage(48, 20);
         } else if(playerStats[7].sessionCount > 6) {
            addScoreMessage(108, -15);
         } else {
            int r = Math.abs(rng.nextInt() % 10);
            if(r <= 5) {
               addScoreMessage(105, 10);
            } else if(r <= 7) {
               addScoreMessage(107, -5);
            } else {
               showMessageByIndex(106);
            }
         }
      } else {
         addScoreMessage(107, -5);
      }

      playerStats[7].tally();
   }

   final void performTask8() {
      // Calendar holds the time since record 8's startTime read as a GMT date, so DAY_OF_MONTH
      // below 3 means under two full days.
      hardMode = false;
      Calendar calendar;
      (calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT")))
         .setTime(new Date(nowTime - playerStats[8].startTime));
      if(playerStats[8].count == 1) {
         addScoreMessage(113, -10);
      } else if(playerStats[8].count == 2) {
         addScoreMessage(112, -5);
      } else if(playerStats[8].count == 3) {
         addScoreMessage(109, 20);
      } else if(calendar.get(Calendar.DAY_OF_MONTH) < 3) {
         addScoreMessage(53, -5);
      } else if(playerStats[8].dayCount == 0) {
         addScoreMessage(110, 5);
      } else {
         addScoreMessage(112, -5);
      }

      playerStats[8].tally();
   }

   final void performTask9() {
      hardMode = false;
      if(playerStats[9].dayCount == 0 && level >= 1) {
         addScoreMessage(114, 15);
      } else if(playerStats[9].dayCount > 5) {
         addScoreMessage(118, -30);
      } else {
         // r above 6 is three chances in ten of +5.
         int r = Math.abs(rng.nextInt() % 10);
         if(r > 6) {
            addScoreMessage(115, 5);
         } else {
            showMessageByIndex(116);
         }
      }

      playerStats[9].tally();
   }

   final void performTask10() {
      if(level < 1) {
         addScoreMessage(123, -10);
      } else if(playerStats[10].count == 0) {
         addScoreMessage(119, 10);
      } else if(playerStats[10].dayCount == 0) {
         addScoreMessage(120, 5);
      } else if(playerStats[10].dayCount <= 2) {
         showMessageByIndex(121);
      } else {
         showMessageByIndex(122);
      }

      playerStats[10].tally();
   }

   final void performTask11() {
      if(actionCount == 1 && playerStats[11].dayCount == 0) {
         addScoreMessage(124, 10);
      } else if(playerStats[11].dayCount == 0) {
         addScoreMessage(125, 5);
      } else if(playerStats[11].sessionCount == 0) {
         addScoreMessage(126, 5);
      } else {
         int r = Math.abs(rng.nextInt() % 5);
         if(r == 3) {
            addScoreMessage(128, -20);
         } else {
            addScoreMessage(127, -20);
         }
      }

      playerStats[11].tally();
   }

   final void performTask12() {
      // Setting hardMode here makes the next task 6 or 7 pay +20 until a clearing task runs.
      hardMode = true;
      if(level < 1) {
         addScoreMessage(133, -40);
      } else if(playerStats[12].count > 5) {
         addScoreMessage(57, -10);
      } else if(level == 1) {
         addScoreMessage(129, 30);
      } else {
         // r is 1 to 10: 7 to 10, 4 to 6 and 1 to 3 pick three lines, each worth +15.
         int r = Math.abs(rng.nextInt() % 10) + 1;
         if(r > 6) {
            addScoreMessage(130, 15);
         } else if(r > 3) {
            addScoreMessage(132, 15);
         } else {
            addScoreMessage(131, 15);
         }
      }

      playerStats[12].tally();
   }

   final void performTask13() {
      hardMode = true;
      // Below level 3 it returns early, so record 13 is not tallied for those attempts.
      if(level < 1) {
         addScoreMessage(138, -40);
         return;
      }

      if(level < 3) {
         addScoreMessage(137, -30);
         return;
      }

      if(playerStats[13].count < 2) {
         addScoreMessage(134, 20);
      } else if(playerStats[13].count < 3) {
         addScoreMessage(135, 10);
      } else if(playerStats[13].count < 4) {
         showMessageByIndex(136);
      } else {
         addScoreMessage(137, -35);
      }

      playerStats[13].tally();
   }

   final void performTask14() {
      hardMode = false;
      Calendar calendar;
      (calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT")))
         .setTime(new Date(nowTime - playerStats[14].startTime));
      // DAY_OF_MONTH below 7 means fewer than six full days since record 14's startTime.
      if(playerStats[14].count > 0 && calendar.get(Calendar.DAY_OF_MONTH) < 7) {
         if(playerStats[14].dayCount > 0) {
            addScoreMessage(142, -10);
         } else {
            addScoreMessage(143, -20);
         }
      } else if(lateFlag) {
         addScoreMessage(139, 20);
      } else if(level == 1) {
         addScoreMessage(140, 15);
      } else {
         showMessageByIndex(141);
      }

      playerStats[14].tally();
   }

   final void performTask15() {
      hardMode = false;
      if(playerStats[15].count > 10) {
         addScoreMessage(148, -10);
      } else if(playerStats[15].dayCount > 2) {
         addScoreMessage(147, -5);
      } else if(playerStats[15].count == 0) {
         addScoreMessage(144, 15);
      } else if(playerStats[15].dayCount < 2) {
         addScoreMessage(145, 5);
      } else {
         addScoreMessage(147, 5);
      }

      playerStats[15].tally();
   }

   final void performTask16() {
      hardMode = false;
      if(playerStats[16].sessionCount > 1) {
         addScoreMessage(153, -25);
      } else if(playerStats[16].dayCount > 1) {
         addScoreMessage(152, -25);
      } else if(level == 0) {
         addScoreMessage(149, 20);
      } else if(playerStats[16].dayCount == 0) {
         addScoreMessage(150, 5);
      } else {
         showMessageByIndex(151);
      }

      playerStats[16].tally();
   }

   final void performTask17() {
      hardMode = false;
      if(playerStats[17].dayCount > 1) {
         addScoreMessage(158, -20);
      } else if(playerStats[17].sessionCount > 1) {
         addScoreMessage(157, -10);
      } else if(lateFlag) {
         addScoreMessage(154, 15);
      } else {
         addScoreMessage(155, 5);
      }

      playerStats[17].tally();
   }

   final void performTask18() {
      if(playerStats[18].dayCount > 2) {
         addScoreMessage(163, -20);
      } else if(playerStats[18].sessionCount > 1) {
         addScoreMessage(162, -10);
      } else if(lateFlag) {
         addScoreMessage(159, 10);
      } else {
         addScoreMessage(160, 5);
      }

      playerStats[18].tally();
   }

   final void performTask19() {
      if(level <= 2) {
         if(playerStats[19].dayCount == 0) {
            addScoreMessage(164, 10);
         } else {
            addScoreMessage(167, -10);
         }
      } else if(playerStats[19].dayCount > 0) {
         addScoreMessage(168, -60);
      } else if(lateFlag) {
         addScoreMessage(167, -10);
      } else {
         addScoreMessage(165, 10);
      }

      playerStats[19].tally();
   }

   final void performTask20() {
      if(playerStats[20].count > 10) {
         addScoreMessage(173, -50);
      } else if(playerStats[20].count > 5) {
         addScoreMessage(172, -10);
      } else if(level < 3) {
         if(playerStats[20].dayCount == 0) {
            showMessageByIndex(169);
         } else if(playerStats[20].dayCount == 1) {
            showMessageByIndex(171);
         } else {
            addScoreMessage(172, -10);
         }
      } else if(playerStats[20].dayCount == 0) {
         showMessageByIndex(170);
      } else {
         addScoreMessage(172, -10);
      }

      playerStats[20].tally();
   }

   final void performTask21() {
      if(level < 1) {
         addScoreMessage(178, -20);
      } else if(playerStats[21].dayCount > 0) {
         addScoreMessage(177, -10);
      } else if(level < 4) {
         addScoreMessage(174, 25);
      } else {
         addScoreMessage(175, 5);
      }

      playerStats[21].tally();
   }

   // Every 100 points is one level, capped at 5
   public final void checkLevelChange() {
      int target;
      if((target = score / 100) > 5) {
         target = 5;
      }

      if(target < level) {
         if(level > 0) {
            this.setLevel(level - 1);
         } else {
            score = 0;
         }

         showMessageByIndex(66);
         Sound.play(2);
      } else {
         if(target <= level) {
            return;
         }

         this.setLevel(level + 1);
         showMessageByIndex(65);
         Sound.play(1);
      }

      saveGame();
   }

   // Scrolls the message bar to the next queued line every 2 seconds
   public final void updateTimers(long elapsed) {
      textOnScreen = false;
      if(currentMessage != null) {
         textOnScreen = true;
      }

      messageTimer += elapsed;
      if(messageTimer > 2000) {
         messageTimer %= 2000;
         currentMessage = pendingMessage;
         if(messageQueue.isEmpty()) {
            pendingMessage = null;
         } else {
            pendingMessage = (String)messageQueue.elementAt(0);
            messageQueue.removeElementAt(0);
         }
      }

      if(pendingMessage != null) {
         textOnScreen = true;
      }

      if(!textFinished && currentMessage == null && pendingMessage == null) {
         textTimer += elapsed;
         if(textTimer > 0) {
            textFinished = true;
            needsRepaint = true;
         }
      }

   }

   final void drawMessageBar(Graphics graphics) {
      // While text is showing only the bar strip is drawn, so the background under the menu is not
      // redrawn every frame.
      if(textOnScreen) {
         graphics.setClip(0, 178, 208, 13);
      } else {
         graphics.setClip(0, 0, 208, 208);
         graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      if(textFinished) {
         return;
      }

      graphics.setFont(smallFont);
      graphics.setColor(6633082);
      graphics.setClip(0, 178, 208, 13);
      graphics.fillRect(0, 178, 208, 12);
      int y = 178;
      // slide the lines up during the last 500 ms
      if(messageTimer > 1500) {
         y = 178 - (messageTimer - 1500) * 12 / 500;
      }

      TextRenderer label;
      if(currentMessage != null) {
         label = new TextRenderer(currentMessage, 1);
         label.draw(graphics, 104, 2 + y, Graphics.TOP | Graphics.HCENTER);
         label.clear();
      }

      y += 12;
      if(pendingMessage != null) {
         label = new TextRenderer(pendingMessage, 1);
         label.draw(graphics, 104, 2 + y, Graphics.TOP | Graphics.HCENTER);
         label.clear();
      }

      // Graphics.setColor uses only the low 24 bits, so the top byte that gives alpha in drawBox
      // has no effect on this outline.
      graphics.setColor(1085341951);
      graphics.drawRect(0, 178, 207, 12);
      graphics.setClip(0, 0, 208, 208);
   }

   /**
    * Redraws the top strip of the background first so old score and day text is erased before the
    * new values are drawn.
    */
   public final void drawHud(Graphics graphics) {
      if(background != null) {
         graphics.setClip(0, 1, 208, TextRenderer.lineHeight(2));
         graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(0, 0, 208, 208);
      }

      TextRenderer label = new TextRenderer(StringTable.strings[69] + "" + score, 2);
      label.draw(graphics, 1, 1, Graphics.TOP | Graphics.LEFT);
      label.clear();
      label = new TextRenderer(StringTable.strings[70] + "" + dayCounter, 2);
      label.draw(graphics, 207, 1, Graphics.TOP | Graphics.RIGHT);
      label.clear();
   }

   public final void drawAbout(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      // Centers a page of visibleRows rows in the 178 pixels above the bar, as drawMenu does for
      // items.
      int top = 178 - visibleRows * rowHeight >> 1;
      this.drawBox(graphics, top, visibleRows * rowHeight);
      this.drawTextList(graphics, aboutLines, 104, top + 1, Graphics.TOP | Graphics.HCENTER,
            0xFFFFFF);
   }

   public final void drawHelp(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      int top = 178 - visibleRows * rowHeight >> 1;
      this.drawBox(graphics, top, visibleRows * rowHeight);
      this.drawTextList(graphics, helpLines, 104, top + 1, Graphics.TOP | Graphics.HCENTER,
            0xFFFFFF);
   }

   /**
    * Draws at most visibleRows lines starting at scrollOffset, one rowHeight apart.
    */
   final void drawTextList(Graphics graphics, String[] lines, int x, int y, int anchor, int color) {
      graphics.setClip(0, 0, 208, 208);
      int idx = scrollOffset;

      for(int count = 0; idx < lines.length && count < visibleRows; ++idx) {
         TextRenderer label = new TextRenderer(lines[idx], 1);
         label.draw(graphics, x, y, anchor);
         label.clear();
         y += rowHeight;
         ++count;
      }

      if(scrollOffset != 0 || scrollOffset + visibleRows < lines.length) {
         // show only the arrow halves that apply
         int height = scrollArrow.getHeight();
         int top = 208 - height;
         if(scrollOffset == 0) {
            height >>= 1;
            top += height;
         } else if(scrollOffset + visibleRows >= lines.length) {
            height >>= 1;
         }

         graphics.setClip(0, top, 208, height);
         if(scrollArrow != null) {
            graphics.drawImage(scrollArrow, 104, 208, Graphics.BOTTOM | Graphics.HCENTER);
         }

         graphics.setClip(0, 0, 208, 208);
      }

   }

   /**
    * Background images are named by level: level 0 loads g1 and level 5 loads g6, while g0 is the
    * splash image.
    */
   public final void setLevel(int newLevel) {
      if(level == newLevel && background != null) {
         System.out.println("BUG levelup not optimal");
      }

      level = newLevel;
      background = null;
      background = loadImage("g" + (level < 6?level + 1:6));
      needsRepaint = true;
   }

   static {
      // Creates every record before loadGame or updateDays reads them.
      for(int idx = 0; idx < playerStats.length; ++idx) {
         playerStats[idx] = new Ratio();
      }

      dayCounter = 1;
      score = 0;
      level = 0;
   }

   static {
      messageTimer = 0;
      smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      lineHeight = 13;
      // rowHeight must be set before visibleRows is derived from it; for example a style 1 line
      // height of 12 gives rows of 16 and 10 visible rows.
      rowHeight = 4 + TextRenderer.lineHeight(1);
      visibleRows = 160 / rowHeight;
   }

   static {
      textWidth = 156;
      textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      scrollArrow = null;
      background = null;
      textTimer = 0;
      leftLabel = null;
      rightLabel = null;
      textOnScreen = false;
   }

   static {
      startTime = (new Date()).getTime();
      nowTime = (new Date()).getTime();
      elapsedTime = 0L;
      lateFlag = false;
      hardMode = false;
      actionCount = 0;
      rng = new Random();
      countdown = 0;
      frameCount = 0;
   }

   static {
      actionsMenu = new int[]{8, 14, 20, 27, 33, 36};
      // Entry 1 starts as 41 and is replaced from the sound state when the title is reached.
      optionsMenu = new int[]{33, 41, 34, 72, 37, 35};
      restartMenu = new int[]{38, 39};
      statMenu = new int[]{9, 10, 11, 12, 13};
      skillMenu = new int[]{15, 16, 17, 18, 19};
      workMenu = new int[]{21, 22, 23, 24, 25, 26};
      shopMenu = new int[]{28, 29, 30, 31, 32};
      // Help and about are one-entry menus so the menu logic has a length to work with while the
      // text is paged separately.
      helpMenu = new int[]{-1};
      aboutMenu = new int[]{-1};
      itemHeight = lineHeight;
      helpLines = null;
      aboutLines = null;
   }

   static {
      // Created here so queueMessage can run before any message has been shown.
      messageQueue = new Vector(10, 2);
      currentMessage = null;
      pendingMessage = null;
      textFinished = false;
   }
}

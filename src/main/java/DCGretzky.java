/*
 * Runs the whole game as a screen state machine: currentScreen holds an integer id, setScreen
 * prepares each id by range, and tick, paint and keyEvent branch on it every frame. Key events are
 * queued in a small buffer and applied at the start of the next tick, while keys on play screens
 * are also kept as a bitmask, keyFlags, that drives gameCanvas in fixed 20 ms steps. Menus send
 * numeric action ids that pass through handleMenuCommand, handleGameCommand and handleExtraCommand
 * in turn. Resources load one step per tick from platformEvent(2) onward. Per-level best scores
 * and unlock progress persist in the DCGGmS record, and the language in DCGSet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state lives in instance fields, but the screen ids, the level canvas, the image table and
 * the deferred load flags are static, and the public ones can be read or set from other classes
 * without an instance.
 */
public class DCGretzky extends GameMIDlet {
   /**
    * Becomes true when a DCGSet record exists or Platform.option(7) is non-null. If it is still
    * false when the first load ends and more than one language exists, tick opens language menu 1
    * before anything else.
    */
   private boolean settingsLoaded;
   /**
    * Copied from the menu 6 cursor by command 105; screen 131 also switches to this value.
    */
   private int selectedLanguage;
   private ScoreRecords scoreRecords;
   /**
    * Set from Platform.getExtras() in platformEvent(2) before screen 120 starts loading;
    * buildMenus calls extras.title(), so it must be set before load step 27.
    */
   private static Extras extras;
   /**
    * Records that screen 113 was entered during startup, so leaving it goes on to screen 2 rather
    * than main screen 3; cleared when screen 113 is left.
    */
   private static boolean extrasFromStart;
   /**
    * Last value returned by scoreRecords.record in recordSum; keeps its old value when record
    * throws.
    */
   private int recordedSum;
   /**
    * Shared counter. runLoadStep counts 0..27 on screens 120, 121 and 130, the phases of
    * gameCanvas.loadNext() land here on play screens, and -1 tells tick that loading is done and
    * the next screen may be chosen.
    */
   private int loadStep;
   /**
    * The menu 1 cursor whose language label was last passed to Platform.setItemLabel, so the label
    * changes only when the cursor moves.
    */
   private int shownLanguage;
   /**
    * Rows from Platform.languages(). Column 0 names each row of menu 1, and column 1 becomes the
    * item label while that row is under the cursor.
    */
   private String[][] languages;
   /**
    * Mirrors the music setting. playScreenMusic plays nothing while it is false, and openPauseMenu
    * and prepareMenuScreen copy it into the on/off options of menus 0 and 4.
    */
   private boolean musicOn;
   /**
    * Set by every keyEvent. On loading screens tick drops the queued input, clears this flag and
    * skips one paint, so a key pressed during loading is not carried into the next screen.
    */
   private boolean keyPressed;
   /**
    * One-shot: the next paint returns at once and clears it. Set after a language change and on
    * loading screens when a key was pressed.
    */
   private boolean skipPaint;
   /**
    * Makes screen 132 last one full tick: the first tick sets it and the second moves to screen
    * 28. prepareSystemScreen clears it on entry.
    */
   private boolean clearShown;
   /**
    * True only inside changeLanguage. While it is set, paint draws just the progress bar and keeps
    * loadProgress until it reaches 100, and paintProgress leaves out the logo.
    */
   private boolean busy;
   /**
    * Ids 0..19 are also indexes into menus, 20 and 21 are timed start screens, and other ids pick
    * cases in paint, tick, applyPending and playScreenMusic. It is changed through setScreen,
    * except where a paused or saved screen is resumed directly.
    */
   private static int currentScreen;
   /**
    * The screen that was showing when the pause menu opened; command 102 returns to it.
    */
   private static int lastScreen;
   /**
    * Indexed by menu screen id 0..19. It holds the screen that opened that menu when setScreen got
    * remember true, and commands 5 and 195 return there.
    */
   private int[] backScreens = new int[20];
   /**
    * The play screen saved when the cheat sequence switches to message screen 115. Command 191
    * puts it back without setScreen, so the running level is not reloaded.
    */
   private static int resumeScreen;
   /**
    * The screen that screens 121 and 130 move to once loadStep reaches -1.
    */
   private static int loadTargetScreen;
   /**
    * The screen that 123 moves to after gameCanvas finishes loading: 33 for a normal level, 100
    * for the tutorial.
    */
   private static int screenAfterLoad;
   /**
    * Once set by the key sequence it stays set. Saving, score recording and submitting stop, and
    * the pound key gains the level-ending bit 0x1000.
    */
   private boolean cheatMode = false;
   /**
    * Each press shifts in the low four bits of the raw key code, so the int holds the last eight
    * presses. The check on screen 36 masks it down to the last seven.
    */
   private int keySequence;
   /**
    * Slot 0 holds the track now playing or -1, slot 1 the game clock in milliseconds that the
    * fixed 20 ms steps chase, and slot 2 the selected group, which picks the game track.
    */
   public static int[] musicAndClock = new int[4];
   /**
    * Bitmask of held game keys. keyEvent updates it only on screens 36, 102, 104, 106, 20 and 21,
    * and every screen change clears it. Bit 0x400 (key 5) skips the start screens, 0x800 (key 0)
    * is cleared after each game step so it acts once, and 0x1000 ends a level in cheat mode.
    */
   private static int keyFlags;
   /**
    * Copied from keyFlags on each full tick, and keyEvent also ORs in the bits of each press.
    */
   private static int pressedFlags;
   private int screenW;
   private int screenH;
   /**
    * Milliseconds left on screen 20 (3000) or screen 21 (5000).
    */
   private int splashTimer;
   /**
    * Index into menus of the pause menu; openPauseMenu sets it to 0.
    */
   public static int pauseMenu;
   /**
    * Twenty-one slots filled by buildMenus. Slot 20 is painted on screen 21, and the others are
    * painted by the screen with their own id. Slots that are not built stay null, which
    * platformEvent checks before laying them out.
    */
   private Menu[] menus;
   /**
    * Set after a language switch; the next tick sends the player to settings screen 4.
    */
   private boolean languageChanged;
   /**
    * 127 slots filled by runLoadStep: 0 for screen 20, 1 and 120 for menus 2 and 10, 3..8 the cell
    * ratings, 15 the lock icon, and 121..126 the group ratings. Slot 43 is checked for null
    * wherever it is used.
    */
   public static Image[] images;
   /**
    * Rebuilt by every showMessage; its soft key returns the action the message was queued with.
    */
   private Menu messageBox;
   /**
    * Position and size of the message box, set in showMessage; platformEvent recomputes boxY after
    * a layout change.
    */
   private int boxX;
   private int boxY;
   private int boxW;
   private int boxH;
   /**
    * Milliseconds left of the box's grow animation, starting at 350. While it is above 0 the box
    * is drawn as a growing frame and its commands are not read.
    */
   private int boxAnim;
   /**
    * Starts at 2000 in showMessage and is counted down by countHide while the message is shown.
    */
   private int hideTimer;
   /**
    * Full-screen box built by showInfoBox and painted on screens 32, 35, 37, 38 and 114.
    */
   private Menu infoBox;
   /**
    * One load id per level, 99 in all, indexed by group * 9 + cell for 11 groups of 9 cells.
    * Screen 28 moves the top bit into gameCanvas.topBit and passes the other 31 bits to load.
    */
   private static final int[] levelIds = {65551, 65552, 65553, 65554, 65555, 65556, 65557, 65558, 65559, 65560, 65561,
         65562, 65563, 65564, 65565, 65566, 65567, 65568, 65569, 65570, 65571, 65572, 65573, 65574, 65575, 65576,
         65577, 65578, 65579, 65580, 65581, 65582, 65583, 65584, 65585, 65586, 65587, 65588, 65589, 65590, 65591,
         65592, 65593, 65594, 65595, 65596, 65597, 65598, 65599, 65600, 65601, 65602, 65603, 65604, 65605, 65606,
         65607, 65608, 65609, 65610, 65611, 65612, 65613, 65614, 65615, 65616, 65617, 65618, 65619, 65620, 65621,
         65622, 65623, 65624, 65625, 65626, 65627, 65628, 65629, 65630, 65631, 65632, 65633, 65634, 65635, 65636,
         65637, 65638, 65639, 65640, 65641, 65642, 65643, 65644, 65645, 65646, 65647, 65648, 65649};
   /**
    * Best score per level, kept as a short and saved in the DCGGmS record.
    */
   private short[] scores = new short[levelIds.length];
   /**
    * Level.values[48], stored per level after each mode 4 run. It is the divisor of the 0..5 star
    * rating, and a value of 0 leaves the rating at 0.
    */
   private short[] counts = new short[levelIds.length];
   /**
    * Index of the furthest level opened. Level i is playable when unlockedIndex >= i, and a group
    * opens when the index reaches its first cell. The cheat sets it to 99, which opens all 99
    * levels.
    */
   private int unlockedIndex;
   /**
    * Set by checkUnlock when a run opens a new level. The next group or cell list moves its cursor
    * to the last open row and clears the flag.
    */
   private boolean justUnlocked;
   /**
    * The last level chosen in the cell list or reached by an unlock. It is saved, and on load it
    * is split into selectedRow and that row's cell cursor.
    */
   private int lastLevel;
   /**
    * 1 for player rounds (commands 107 and 113), 4 for progression through the unlocked levels
    * (199), 5 for one random open level (200), and 6 for the cells of group 0 in order (201).
    */
   private int mode;
   /**
    * Rounds per cell in mode 1. When it is above 1, command 111 starts a level straight from the
    * group list.
    */
   private int totalRounds;
   /**
    * Screen 15's title shows playerSlot + 1; command 114 fills players[playerSlot - 1].
    */
   private int playerSlot;
   /**
    * Player number per round index, passed to gameCanvas.load and to the panels on screen 37.
    */
   private int[] players = new int[3];
   /**
    * Score per round index for the level just played; cleared whenever a level starts loading on
    * screen 28.
    */
   private int[] roundScores = new int[3];
   /**
    * Scores summed over the cells played, per round index. In mode 1, [0] and [1] decide the
    * leader and the final message.
    */
   private int[] totalScores = new int[3];
   /**
    * Cell menu cursor remembered per group, 11 entries; copied from menu 14 when leaving it in
    * mode 4.
    */
   private int[] selectedCells = new int[11];
   /**
    * Group menu cursor, copied from menu 13 whenever that screen is left.
    */
   private int selectedRow;
   private int round;
   private int selectedGroup;
   private int cell;
   /**
    * 1 or 2, whichever of totalScores[0] and totalScores[1] is higher; a tie gives 1.
    */
   private int leader = 1;
   /**
    * The leader before the last result. Screen 37 animates the panels from this order to the new
    * one while swapTimer runs.
    */
   private int previousLeader = 1;
   private boolean hintFlagA;
   /**
    * While true, command 118 plays the tutorial (screen 128) before the level. Command 174 clears
    * it after the last tutorial message.
    */
   private boolean tutorialPending;
   /**
    * Created at load step 24 and reused for every level; screens 28 and 128 load into it.
    */
   private static Level gameCanvas;
   /**
    * Milliseconds summed from tick. Ticks that end early, during loading or while a message is
    * built, do not add to it.
    */
   private int totalTime;
   /**
    * One-shot: stops the next playScreenMusic call from changing the track, then is cleared. It is
    * set when the picture help screen returns result 1.
    */
   private boolean suppressMusic = false;
   /**
    * Key events kept between ticks, at most 16; further events are dropped until applyPending
    * empties the buffer. setScreen also empties it.
    */
   private int[] pendingKeys = new int[16];
   private int[] pendingStates = new int[16];
   private int pendingCount;
   /**
    * Text ids of the 11 group names, indexed by group.
    */
   public final int[] groupNameIds = {103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113};
   /**
    * Text ids of the 9 cell names, indexed by cell.
    */
   public final int[] cellNameIds = {114, 115, 116, 117, 118, 119, 120, 121, 122};
   /**
    * Three slots created at load step 25 and indexed by player number; a panel draws an image only
    * where its slot is non-null.
    */
   private Image[] playerImages;
   /**
    * Indexes 1 and 2 hold the two player names; index 0 stays null.
    */
   private String[] playerNames;
   /**
    * Labels for players 1 and 2 at indexes 0 and 1, filled from text 156.
    */
   private String[] playerLabels;
   /**
    * Generator state, seeded from the clock in platformEvent(2).
    */
   private int rng;
   /**
    * Milliseconds left of the 1500 ms panel swap on screen 37.
    */
   private int swapTimer;
   /**
    * 0 means idle, 1 that the expected key is held, and 2 that it was just released, which counts
    * as a tap.
    */
   private int tapState;
   /**
    * Set to 1 by a tap on screen 106 and counted down in the same tick, so any elapsed time of at
    * least 1 ms moves on to screen 107 at once.
    */
   private int tapTimer;
   /**
    * Twelve track ids: 0 for menus, 1..4 for games (picked by group), and the rest -1.
    */
   private int[] musicIds;
   /**
    * Both fonts are the same small system font; setFonts hands them to Menu.
    */
   public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Negative values hold the switch on screen 131 back by one tick each; reset to 0 once the
    * switch happens.
    */
   private int languageSwitchDelay = 0;
   /**
    * Percent shown by the progress bar; 0 means no bar. paint resets it to 0 after drawing, unless
    * a language change is still busy below 100.
    */
   public static int loadProgress;
   /**
    * True while the message box grows over a level (screens 33 and 100), false while it grows over
    * any other screen.
    */
   public static boolean messageOverLevel = false;
   /**
    * Deferred jobs that run at load steps 4, 9 and 22 and are cleared there.
    */
   public static boolean submitPending = false;
   public static boolean recordPending = false;
   public static boolean savePending = false;
   /**
    * totalTime at the last score submit; the time bonus in submitScore counts from here.
    */
   public static int lastSubmitTime;
   /**
    * A message waiting for the next tick to build it. While it is non-null, paint draws nothing
    * beyond the progress checks.
    */
   public String queuedMessage;
   public int queuedAction;
   /**
    * Set by the pause soft key or by platformEvent(0). The next full tick opens the pause menu on
    * play screens and clears it.
    */
   public boolean pauseRequested;
   /**
    * Picture-help images, loaded once and kept for later openings.
    */
   private static Image[] helpImages;

   /**
    * Clamps the value to 1..100, stores it and forces an immediate repaint, so changeLanguage can
    * show its bar while it runs in one call. For example, showProgress(150) stores 100. It returns
    * true in every case.
    */
   public static boolean showProgress(int progress) {
      // 0 is raised to 1 because loadProgress of 0 means no progress bar is painted.
      if (progress == 0) {
         progress = 1;
      }

      if (progress > 100) {
         progress = 100;
      }

      loadProgress = progress;
      Platform.repaintNow();
      return true;
   }

   /**
    * Sums the best scores of all 99 levels (11 groups of 9), sends the sum to score record 0 and
    * keeps what record returns. In cheat mode nothing is recorded and -1 comes back. For example,
    * best scores of 120 and 80 with all others 0 send 200.
    */
   private int recordSum() {
      if (this.cheatMode) {
         return -1;
      } else {
         int sum = 0;

         for(int row = 0; row < 11; ++row) {
            for(int col = 0; col < 9; ++col) {
               sum += this.scores[row * 9 + col];
            }
         }

         try {
            this.recordedSum = this.scoreRecords.record(0, new int[]{sum}, null);
         } catch (Exception e) {
         }

         return this.recordedSum;
      }
   }

   /**
    * Converts a level score into record points plus a bonus for play time since the last submit.
    * Example: score 40000 after 3,600,000 ms gives 40000*5950/40000 + 3600000*50/3600000 = 5950 +
    * 50 = 6000. The clamp caps the time part at 172800000*50/3600000 = 2400, and the long
    * arithmetic keeps the products from overflowing int.
    */
   private void submitScore(int score) {
      if (!this.cheatMode) {
         try {
            // Nothing is sent in cheat mode, for a negative score, or when Platform.option(3)
            // returns null. Exceptions from the record object are swallowed.
            if (Platform.option(3) != null && score >= 0) {
               // lastSubmitTime holds totalTime at the last submit, so the time bonus covers only
               // play since then.
               long elapsed = this.totalTime - lastSubmitTime;
               if (elapsed > 172800000L) {
                  elapsed = 172800000L;
               }

               int points = (int)(score * 5950L / 40000L + elapsed * 50L / 3600000L);
               this.scoreRecords.record(-1, new int[]{points}, null);
               lastSubmitTime = this.totalTime;
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Enters pause menu 0 by setting currentScreen directly, not through setScreen, so no prepare
    * step runs and backScreens is untouched; lastScreen keeps the place to resume. Screen 0 has no
    * track in playScreenMusic, so the final call stops the music.
    */
   private void openPauseMenu() {
      keyFlags = 0;
      lastScreen = currentScreen;
      pauseMenu = 0;
      this.menus[pauseMenu].reset();
      currentScreen = 0;
      // Option row 2 of the pause menu shows the current music setting, and command 196 reads it
      // back.
      if (this.musicOn) {
         this.menus[0].setOptionValue(2, 1);
      } else {
         this.menus[0].setOptionValue(2, 0);
      }

      this.playScreenMusic();
   }

   /**
    * Screen 3 is the main menu built in buildMenus, and the records, help, share and extras
    * screens also return there.
    */
   private void goToMain() {
      this.setScreen(3, false);
   }

   /**
    * Chooses the screen after a level's end message. Mode 1 plays the next round of the same cell
    * and shows results screen 37 after the last round. Modes 4 and 5 go to 37. Mode 6 moves to the
    * next cell and returns to menu 11 after cell 8. Any other mode falls back to screen 4.
    * Example: with totalRounds 2, round 0 becomes 1 and loads screen 28; round 1 becomes 2 and
    * shows 37.
    */
   private void advanceRound() {
      int next = 4;
      if (this.mode == 1) {
         ++this.round;
         if (this.round >= this.totalRounds) {
            next = 37;
         } else {
            next = 28;
         }
      }

      if (this.mode == 4 || this.mode == 5) {
         next = 37;
      }

      if (this.mode == 6) {
         ++this.cell;
         if (this.cell < 9) {
            next = 28;
         } else {
            next = 11;
         }
      }

      this.setScreen(next, false);
   }

   /**
    * Reads the DCGSet record, whose one int is the language, present only when several languages
    * exist. A missing record leaves settingsLoaded false unless Platform.option(7) is non-null. A
    * read error keeps the current language but still counts as loaded.
    */
   private void loadSettings() {
      byte[] data;
      if ((data = Platform.readRecord("DCGSet")) != null) {
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            if (Platform.languages().length > 1) {
               Platform.setLanguage(input.readInt());
            }
         } catch (Exception e) {
         }

         this.settingsLoaded = true;
      }

      if (Platform.option(7) != null) {
         this.settingsLoaded = true;
      }

   }

   /**
    * Writes the language as the only field of DCGSet, in the layout loadSettings reads; with a
    * single language the record is written empty.
    */
   private static void saveSettings() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteStream);

      try {
         if (Platform.languages().length > 1) {
            output.writeInt(Platform.getLanguage());
         }
      } catch (Exception e) {
      }

      Platform.writeRecord("DCGSet", byteStream.toByteArray(), 1);
   }

   /**
    * Reads DCGGmS in the order saveGameState writes it: two flag ints where 0 means true,
    * unlockedIndex, 99 shorts of scores, 99 shorts of counts, then lastLevel. A missing record
    * leaves the defaults. On a read error both flags become true again, but fields read before the
    * failure keep their values.
    */
   private void loadGameState() {
      this.hintFlagA = true;
      this.tutorialPending = true;

      try {
         byte[] data;
         if ((data = Platform.readRecord("DCGGmS")) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            int flagA = input.readInt();
            int flagB = input.readInt();
            this.hintFlagA = flagA == 0;
            this.tutorialPending = flagB == 0;
            this.unlockedIndex = input.readInt();

            for(int index = 0; index < this.scores.length; ++index) {
               this.scores[index] = input.readShort();
            }

            for(int index = 0; index < this.counts.length; ++index) {
               this.counts[index] = input.readShort();
            }

            this.lastLevel = input.readInt();
            // For example, lastLevel 22 restores group row 2 and cell cursor 4 in that group.
            this.selectedRow = this.lastLevel / 9;
            this.selectedCells[this.selectedRow] = this.lastLevel % 9;
         }
      } catch (Exception e) {
         this.hintFlagA = true;
         this.tutorialPending = true;
      }

   }

   /**
    * Writes progress as DCGGmS in the exact field order loadGameState reads, so a change on one
    * side needs the same change on the other. Cheat mode writes nothing, so a cheat unlock is not
    * kept, and any exception drops the save without notice.
    */
   private void saveGameState() {
      if (!this.cheatMode) {
         try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteStream);
            // Flags are inverted on disk: true is stored as 0.
            output.writeInt(this.hintFlagA ? 0 : 1);
            output.writeInt(this.tutorialPending ? 0 : 1);
            output.writeInt(this.unlockedIndex);

            for(int index = 0; index < this.scores.length; ++index) {
               output.writeShort(this.scores[index]);
            }

            for(int index = 0; index < this.counts.length; ++index) {
               output.writeShort(this.counts[index]);
            }

            output.writeInt(this.lastLevel);
            // The bytes are taken from the stream before it is closed.
            byte[] data = byteStream.toByteArray();
            output.close();
            byteStream.close();
            Platform.writeRecord("DCGGmS", data);
         } catch (Exception e) {
         }

      }
   }

   /**
    * Only queues the message. A later tick builds it.
    */
   public final void queueMessage(String text, int action) {
      this.queuedMessage = text;
      this.queuedAction = action;
   }

   /**
    * With width 240, the margin is 12 and the box is 216 wide. minHeight is 4 * (fontHeight + 4) +
    * 6, e.g. 78 for a 14-pixel font. The height starts at half the screen and is clamped between
    * minHeight and the space above Platform.softKeyBarHeight(), and the upper clamp wins.
    */
   private void showMessage(String text, int action) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      int margin = width * 5 / 100;
      int minHeight = (bodyFont.getHeight() + 4 << 2) + 6;
      this.boxW = width - margin * 2;
      this.boxH = height >> 1;
      if (this.boxH < minHeight) {
         this.boxH = minHeight;
      }

      if (this.boxH > height - Platform.softKeyBarHeight()) {
         this.boxH = height - Platform.softKeyBarHeight();
      }

      this.boxX = margin;
      // The box sits at the bottom of the screen, just above the soft key bar.
      this.boxY = height - this.boxH - Platform.softKeyBarHeight();
      this.messageBox = new Menu();
      this.messageBox.init(2, 1, 1);
      this.messageBox.setRow(0, 1, text, null, -1);
      this.messageBox.setColors(16777215, 16777215);
      this.messageBox.highlight = 0;
      this.messageBox.layout(this.boxW, this.boxH);
      this.messageBox.setSoftKey(1, 0);
      this.messageBox.reset();
      // Soft key 1 returns action; tick reads it through nextCommand once the 350 ms grow
      // animation is over.
      this.messageBox.bind(1, action);
      this.boxAnim = 350;
      this.hideTimer = 2000;
   }

   /**
    * Only finishing the level at unlockedIndex opens the next one; replaying an earlier level
    * clears justUnlocked instead. Example: group 1, cell 3 is level 12, so unlockedIndex 12
    * becomes 13 and lastLevel advances, capped at 98, the last index.
    */
   private void checkUnlock() {
      if (this.selectedGroup * 9 + this.cell == this.unlockedIndex) {
         ++this.unlockedIndex;
         if (this.lastLevel < 98) {
            ++this.lastLevel;
         }

         this.justUnlocked = true;
         return;
      }

      this.justUnlocked = false;
   }

   /**
    * Builds a full-screen box that has only a title. A non-negative action binds soft key 1 to it,
    * while -1 leaves that key empty, as the reset screen 114 does.
    */
   private void showInfoBox(String text, int action) {
      this.infoBox = new Menu();
      this.infoBox.init(1, 0, 1);
      this.infoBox.setTitle(text, null);
      this.infoBox.layout(Platform.screenWidth(), Platform.screenHeight());
      this.infoBox.setSoftKey(-1, 1);
      if (action >= 0) {
         this.infoBox.setSoftKey(1, 0);
         this.infoBox.bind(1, action);
      } else {
         this.infoBox.setSoftKey(-1, 0);
      }

      this.infoBox.reset();
   }

   /**
    * Refreshes menus whose content depends on saved state, right after setScreen has reset them,
    * and starts the timers of screens 20 and 21.
    */
   private void prepareMenuScreen() {
      switch (currentScreen) {
         case 3:
            return;
         case 4:
            this.menus[4].setOptionValue(3, this.musicOn ? 1 : 0);
            this.menus[4].refresh();
            return;
         case 11:
            return;
         case 13:
            // A group is listed as open once unlockedIndex reaches its first cell, row * 9.
            // moveCursor runs for each open row in order, so when justUnlocked is set the cursor
            // ends on the last open group.
            for(int row = 0; row < 11; ++row) {
               int groupSum = 0;
               int groupMax = 0;

               for(int col = 0; col < 9; ++col) {
                  int level = row * 9 + col;
                  groupSum += this.scores[level];
                  groupMax += this.counts[level];
               }

               // star rating from 0 to 5
               int rating = 0;
               // A groupMax of 0 leaves the rating at 0 instead of dividing by zero. Example: a
               // sum of 30 out of 45 gives 5*30/45 = 3. The rating picks icons images[121..126].
               if (groupMax > 0 && (rating = 5 * groupSum / groupMax) > 5) {
                  rating = 5;
               }

               if (this.unlockedIndex >= row * 9) {
                  Image[] icons = new Image[]{images[121 + rating], images[121 + rating], images[15]};
                  this.menus[13].setRow(row, 0, Platform.text(this.groupNameIds[row]), icons, 111);
                  this.menus[13].setLocked(row, 0);
                  if (this.justUnlocked) {
                     this.menus[13].moveCursor(row);
                  } else {
                     this.menus[13].moveCursor(this.selectedRow);
                  }
               } else {
                  this.menus[13].setLocked(row, 1);
               }
            }

            this.menus[13].refresh();
            this.justUnlocked = false;
            return;
         case 14:
            // Works like the group list, for the 9 cells of selectedGroup. A cell is open when
            // unlockedIndex >= its level index, so with justUnlocked set the cursor ends on the
            // last open cell.
            for(int col = 0; col < 9; ++col) {
               int level = this.selectedGroup * 9 + col;
               int rating = 0;
               if (this.counts[level] > 0 && (rating = 5 * this.scores[level] / this.counts[level]) > 5) {
                  rating = 5;
               }

               if (this.unlockedIndex >= level) {
                  // Rating 0..5 picks the cell icons images[3..8].
                  Image[] icons = new Image[]{images[3 + rating], images[3 + rating], images[15]};
                  this.menus[14].setRow(col, 0, Platform.text(this.cellNameIds[col]), icons, 112);
                  this.menus[14].setLocked(col, 0);
                  if (this.justUnlocked) {
                     this.menus[14].moveCursor(col);
                  } else {
                     this.menus[14].moveCursor(this.selectedCells[this.selectedGroup]);
                  }
               } else {
                  this.menus[14].setLocked(col, 1);
               }
            }

            this.menus[14].refresh();
            this.justUnlocked = false;
            return;
         case 15:
            // Title text 102, with the number playerSlot + 1 filled in.
            String title = Platform.fill(Platform.text(102), new String[]{"" + (this.playerSlot + 1)});
            this.menus[15].setTitle(title, null);
            this.menus[15].refresh();
            return;
         case 20:
         case 21:
            // keyFlags is cleared so that a key 5 still held does not skip the screen at once.
            this.splashTimer = currentScreen == 20 ? 3000 : 5000;
            keyFlags = 0;
            Platform.clearSoftKeys();
            break;
         default:
            break;
      }

   }

   /**
    * Sets up the play screens. Screen 28 starts loading the chosen level and hands over to 123, 33
    * queues the opening message for the mode, 34 the result message, 36 shows the pause soft key,
    * 37 the result box, and 40 either the end message or the next round.
    */
   private void prepareGameScreen() {
      switch (currentScreen) {
         case 28:
            // Level index from group and cell; for example, group 2, cell 4 is level 22.
            int level = this.selectedGroup * 9 + this.cell;
            Platform.clearSoftKeys();
            gameCanvas.topBit = (levelIds[level] & 0x80000000) != 0;
            gameCanvas.load(level, this.players[this.round], 0, levelIds[level] & 0x7fffffff, 0);
            loadProgress = 1;
            this.roundScores[0] = 0;
            this.roundScores[1] = 0;
            this.roundScores[2] = 0;
            // Level.values[30] is the score the run reports. It starts at 0 and is read on screen
            // 36 when the level ends.
            Level.values[30] = 0;
            // musicAndClock[2] holds the group, which playScreenMusic uses to pick the game music.
            musicAndClock[2] = this.selectedGroup;
            screenAfterLoad = 33;
            // Screen 123 paints the load progress; tick calls gameCanvas.loadNext() there until
            // loading finishes, then moves to screenAfterLoad.
            this.setScreen(123, false);
            return;
         case 32:
            return;
         case 33:
            // Each message here binds action 119, which starts play on screen 36. Mode 4 shows a
            // message only on the first cell of a newly reached group; otherwise it starts play at
            // once.
            if (this.mode == 5) {
               this.queueMessage(Platform.text(134), 119);
            }

            if (this.mode == 6) {
               int[] hints = new int[]{123, 124, 125, 126, 127, 128, 129, 130, 131};
               this.queueMessage(Platform.text(hints[this.cell]), 119);
            }

            if (this.mode == 4) {
               int current = this.selectedGroup * 9 + this.cell;
               if (this.cell == 0 && current == this.unlockedIndex) {
                  this.queueMessage(this.selectedGroup == 0 ? Platform.text(133) : Platform.text(139) + " " + Platform.text(this.groupNameIds[this.selectedGroup]), 119);
               } else {
                  this.setScreen(36, false);
               }
            }

            if (this.mode == 1) {
               String[] values = new String[]{"" + (this.round + 1)};
               this.queueMessage(Platform.fill(Platform.text(157), values), 119);
               return;
            }
            break;
         case 34:
            // Level.values[23] equal to 1 picks text 149; any other value fills text 151 with
            // values[23] and the score. Action 121 leads to screen 40.
            if (Level.values[23] == 1) {
               this.queueMessage(Platform.text(149), 121);
               return;
            }

            String[] values = new String[]{"" + Level.values[23], "" + Level.values[30]};
            this.queueMessage(Platform.fill(Platform.text(151), values), 121);
            return;
         case 35:
            return;
         case 36:
            Level.values[9] = 9;
            // Soft key 9 is the pause key here: applyPending turns its state 3 event into
            // pauseRequested.
            Platform.clearSoftKeys();
            Platform.showSoftKey(9, 0);
            return;
         case 37:
            // A change of leader starts the 1500 ms panel swap.
            if (this.leader != this.previousLeader) {
               this.swapTimer = 1500;
            }

            this.showInfoBox(this.mode == 1 ? Platform.text(155) : Platform.text(154), 122);
            break;
         case 40:
            String text = null;
            // End messages. Mode 4 after cell 8 opens a new group, with text 138 after the last
            // group. Mode 1 after cell 8 of round 1 shows a draw or the winner's number. Mode 6
            // shows a message after cell 8. Each binds action 125, which calls advanceRound; with
            // no message, advanceRound runs at once.
            if (this.mode == 4 && this.cell + 1 == 9 && this.justUnlocked) {
               text = this.selectedGroup == 10 ? Platform.text(138) : Platform.text(135);
            } else if (this.mode == 1 && this.cell + 1 == 9 && this.round == 1) {
               if (this.totalScores[0] == this.totalScores[1]) {
                  text = Platform.text(150);
               } else {
                  // Player 1 wins when totalScores[0] is higher, otherwise player 2; a tie was
                  // handled above.
                  int winner = this.totalScores[0] > this.totalScores[1] ? 1 : 2;
                  text = Platform.fill(Platform.text(153), new String[]{Integer.toString(winner)});
               }
            } else if (this.mode == 6 && this.cell + 1 == 9) {
               text = Platform.text(132);
            }

            if (text != null) {
               this.queueMessage(text, 125);
               return;
            }

            this.advanceRound();
            return;
         default:
            break;
      }

   }

   /**
    * Steps through the tutorial. Screens 101, 103, 105 and 107 queue a message whose action opens
    * the next screen, and 102, 104 and 106 wait for a tap of one key, which tick checks.
    */
   private void prepareTutorialScreen() {
      switch (currentScreen) {
         case 101:
            this.queueMessage(Platform.text(164), 171);
            return;
         case 102:
         case 104:
         case 106:
            Platform.clearSoftKeys();
            Platform.showSoftKey(9, 0);
            this.tapState = 0;
            break;
         case 103:
            this.queueMessage(Platform.text(165), 172);
            return;
         case 105:
            this.queueMessage(Platform.text(166), 173);
            return;
         case 107:
            this.queueMessage(Platform.text(167), 174);
            return;
         default:
            break;
      }

   }

   /**
    * Screen 114 erases progress, 120, 121 and 130 restart the load steps, and 128 loads the
    * tutorial level and continues at screen 100 by way of 123.
    */
   private void prepareSystemScreen() {
      switch (currentScreen) {
         // Every saved progress field goes back to its starting value and is written at once. Then
         // come an info box and a message with action 189, which leads back to settings screen 4.
         case 114:
            this.leader = 1;
            this.previousLeader = this.leader;
            this.hintFlagA = true;
            this.tutorialPending = true;
            this.unlockedIndex = 0;
            this.justUnlocked = false;

            for(int index = 0; index < this.scores.length; ++index) {
               this.scores[index] = 0;
            }

            for(int index = 0; index < this.counts.length; ++index) {
               this.counts[index] = 0;
            }

            this.lastLevel = 0;
            this.selectedRow = 0;

            for(int index = 0; index < this.selectedCells.length; ++index) {
               this.selectedCells[index] = 0;
            }

            this.saveGameState();
            this.showInfoBox(Platform.text(80), -1);
            this.queueMessage(Platform.text(84), 189);
            return;
         case 120:
         case 121:
         case 130:
            // Fall-through: 120, 121 and 130 restart loading at step 0, then clear clearShown like
            // 132, then call Platform.clearSoftKeys() like 131.
            this.loadStep = 0;
         case 132:
            this.clearShown = false;
         case 131:
            Platform.clearSoftKeys();
            break;
         case 128:
            Platform.clearSoftKeys();
            this.queueMessage(Platform.text(163), 170);
            int level = this.selectedGroup * 9 + this.cell;
            gameCanvas.load(level, this.players[this.round], 0, levelIds[level], 0);
            loadProgress = 1;
            screenAfterLoad = 100;
            this.setScreen(123, false);
            return;
         default:
            break;
      }

   }

   /**
    * Switches screen and runs its setup. keyFlags and the pending keys are cleared so input meant
    * for the old screen is not applied to the new one. The cursors of menus 13 and 14 are stored
    * before the switch so the lists reopen where they were left. The prepare step may call
    * setScreen again, as screen 28 does with 123, so currentScreen may differ from screen when
    * this returns.
    */
   private void setScreen(int screen, boolean remember) {
      int previous = currentScreen;
      keyFlags = 0;
      this.pendingCount = 0;
      currentScreen = screen;
      if (previous == 13) {
         this.selectedRow = this.menus[13].cursor;
      }

      if (previous == 14 && this.mode == 4) {
         this.selectedCells[this.selectedGroup] = this.menus[14].cursor;
      }

      // Menu screens are reset on every entry; with remember true, the previous screen becomes
      // their back target.
      if (currentScreen >= 0 && currentScreen <= 19) {
         if (remember) {
            this.backScreens[currentScreen] = previous;
         }

         this.menus[currentScreen].reset();
      }

      // screen ids are grouped in ranges, each with its own setup
      if (currentScreen <= 21) {
         this.prepareMenuScreen();
      } else if (currentScreen >= 22 && currentScreen <= 40) {
         this.prepareGameScreen();
      } else if (currentScreen >= 41 && currentScreen <= 107) {
         this.prepareTutorialScreen();
      } else if (currentScreen >= 108 && currentScreen <= 132) {
         this.prepareSystemScreen();
      }

      // Music is chosen after the prepare step, for whatever screen that step left current.
      this.playScreenMusic();
   }

   /**
    * Draws one player's panel: a frame, highlighted when highlight is 0, the player's image if
    * any, then a top row with a label and a value on the right. In modes other than 5 and 6 it
    * adds a second row under a thin line. Mode 1 shows name, label and total; other modes show
    * this run's score and the level's best.
    */
   private void paintPlayerPanel(Graphics graphics, int highlight, int player, int x, int y, int width, int height) {
      int score = this.mode == 1 ? this.totalScores[player - 1] : this.roundScores[0];
      int level = this.selectedGroup * 9 + this.cell;
      short best = this.scores[level];
      boolean selected = highlight == 0;
      Menu.paintFrame(graphics, x, y, width, height, selected, false);
      int contentX = x + 6;
      int contentY = y + 6;
      int imageWidth = 0;
      if (this.playerImages[player] != null) {
         imageWidth = this.playerImages[player].getWidth();
         graphics.drawRect(contentX - 1, contentY - 1, imageWidth + 1, this.playerImages[player].getHeight() + 1);
         graphics.drawImage(this.playerImages[player], contentX, contentY, Graphics.LEFT | Graphics.TOP);
      }

      graphics.setFont(bodyFont);
      graphics.setColor(0);
      int textX = contentX + imageWidth + 1;
      graphics.drawString(this.mode != 1 ? Platform.text(136) : this.playerNames[player], textX, contentY, Graphics.LEFT | Graphics.TOP);
      int rightX = x + width - 6;
      graphics.drawString(this.mode != 1 ? Integer.toString(score) : this.playerLabels[player - 1], rightX, contentY, Graphics.RIGHT | Graphics.TOP);
      int secondY = contentY + bodyFont.getHeight();
      if (this.mode == 6) {
         return;
      }

      if (this.mode != 5) {
         graphics.drawString(this.mode != 1 ? Platform.text(137) : Platform.text(136), textX, secondY + 3, Graphics.LEFT | Graphics.TOP);
         graphics.drawString(this.mode != 1 ? Integer.toString(best) : Integer.toString(score), rightX, secondY + 3, Graphics.RIGHT | Graphics.TOP);
         int lineX = contentX + imageWidth + 3;
         graphics.setColor(selected ? 12932916 : 4295070);
         graphics.fillRect(lineX, secondY, rightX - lineX, 1);
      }
   }

   /**
    * Places the panels around the vertical middle of the info box content: one panel in modes 4, 5
    * and 6, and two in mode 1, leader first. Example: a 320-pixel-high screen gives marginY 16, so
    * with a 40-pixel panel the second panel sits 56 pixels below the first.
    */
   private void paintPlayerPanels(Graphics graphics) {
      int width = this.screenW;
      int height = this.screenH;
      int marginX = width / 20;
      int marginY = height / 20;
      int first;
      int second;
      if (this.swapTimer > 0) {
         first = this.previousLeader == 1 ? 1 : 2;
         second = this.previousLeader == 1 ? 2 : 1;
      } else {
         first = this.leader == 1 ? 1 : 2;
         second = this.leader == 1 ? 2 : 1;
      }

      int infoHeight = this.infoBox.contentHeight;
      int imageHeight = 0;
      if (this.playerImages[2] != null) {
         imageHeight = this.playerImages[2].getHeight() + 12;
      }

      int panelHeight = Math.max(imageHeight, (bodyFont.getHeight() << 1) + 12);
      int panelWidth = width - (marginX << 1);
      int panelX = marginX;
      int panelY = this.infoBox.contentTop + (infoHeight >> 1) - (panelHeight + (marginY >> 1));
      if (this.mode == 4 || this.mode == 6 || this.mode == 5) {
         this.paintPlayerPanel(graphics, 1, this.players[0], marginX, panelY, panelWidth, panelHeight);
      }

      if (this.mode == 1) {
         if (this.swapTimer > 0) {
            // slide the panels past each other while the leader changes
            int shift = (panelHeight + marginY) * (1500 - this.swapTimer) / 1500;
            int firstY = panelY + shift;
            int secondY = panelY + panelHeight + marginY - shift;
            this.paintPlayerPanel(graphics, 0, first, panelX, firstY, panelWidth, panelHeight);
            this.paintPlayerPanel(graphics, 1, second, panelX, secondY, panelWidth, panelHeight);
            return;
         }

         this.paintPlayerPanel(graphics, 0, first, panelX, panelY, panelWidth, panelHeight);
         this.paintPlayerPanel(graphics, 1, second, panelX, panelY + (panelHeight + marginY), panelWidth, panelHeight);
      }

   }

   /**
    * Draws nothing while the message is still queued. During the 350 ms grow the box is a frame
    * scaled by (350 - boxAnim) / 350 around its centre, for example half size at boxAnim 175;
    * after that the full box is painted.
    */
   private void paintMessage(Graphics graphics) {
      if (this.queuedMessage != null) {
         return;
      }

      if (this.boxAnim > 0) {
         int width = this.boxW * (350 - this.boxAnim) / 350;
         int height = this.boxH * (350 - this.boxAnim) / 350;
         int x = this.boxX + (this.boxW >> 1) - (width >> 1);
         int y = this.boxY + (this.boxH >> 1) - (height >> 1);
         if (currentScreen != 33 && currentScreen != 100) {
            messageOverLevel = false;
         } else {
            messageOverLevel = true;
         }

         Menu.paintFrame(graphics, x, y, width, height, false, false);
         return;
      }

      this.messageBox.paint(graphics, this.boxX, this.boxY);
   }

   /**
    * Lowers hideTimer by the elapsed time only while it is still positive.
    */
   private void countHide(int elapsed) {
      if (this.hideTimer > 0) {
         this.hideTimer -= elapsed;
      }

   }

   /**
    * Draws the skater of the player under the cursor, only on player choice screen 15.
    */
   private void paintSkaterPreview(Graphics graphics, int player, boolean visible) {
      if (currentScreen == 15 && visible) {
         gameCanvas.skater.paint(this.totalTime, player, graphics);
      }

   }

   /**
    * Draws the progress bar, either over the themed background with an optional logo or, when
    * plain, as a black outline and fill on white. Example on a 240 by 320 screen: left is 30 + 15
    * = 45, bar width 150, bar height 9 + 4 = 13, top 160 + 5 + 5 = 170, and progress 40 fills 60
    * pixels.
    */
   private void paintProgress(Graphics graphics, int progress, boolean plain) {
      int left = (this.screenW >> 3) + (this.screenW >> 4);
      int top = (this.screenH >> 1) + (this.screenH >> 6) + 3 + 2;
      int barWidth = this.screenW - (left << 1);
      int barHeight = (barWidth >> 4) + (barWidth >> 5);
      int fill = progress * barWidth / 100;
      if (!plain) {
         Menu.paintScreenBackground(graphics);
         // With a logo, and outside a language change, logo and bar are centred as one block and
         // the bar moves to its bottom.
         if (images[43] != null && !this.busy) {
            int gap = this.screenH >> 4;
            int total = images[43].getHeight() + barHeight + gap;
            int logoY = (this.screenH >> 1) - (total >> 1);
            top = (this.screenH >> 1) + (total >> 1) - barHeight;
            graphics.drawImage(images[43], this.screenW >> 1, logoY, Graphics.HCENTER | Graphics.TOP);
         }

         graphics.setColor(1313804);
         graphics.fillRect(left - 3 + 1, top - 3 + 1, barWidth + 6, barHeight + 6);
         graphics.setColor(16735813);
         graphics.fillRect(left, top, fill, barHeight);
         graphics.setColor(15408896);
         graphics.fillRect(left, top + 2, fill, barHeight - 3);
         graphics.setColor(2892378);
         graphics.drawRect(left - 3, top - 3, barWidth + 6 - 1, barHeight + 6 - 1);
         graphics.setColor(10944511);
         graphics.drawRect(left - 3 + 1, top - 3 + 1, barWidth + 6 - 3, barHeight + 6 - 3);
         graphics.setColor(8389636);
         graphics.drawRect(left - 3 + 2, top - 3 + 2, barWidth + 6 - 5, barHeight + 6 - 5);
         return;
      }

      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.screenW, this.screenH);
      graphics.setColor(0);
      graphics.drawRect(left - 2, top - 2, barWidth + 4 - 1, barHeight + 4 - 1);
      graphics.fillRect(left, top, fill, barHeight);
   }

   /**
    * The order of checks decides what is drawn: the one-shot skip, the empty bar of screen 132,
    * any pending load progress, then nothing while busy, while a level loads or while a message is
    * queued, and only then the screen itself.
    */
   public final void paint(Graphics graphics) {
      if (this.skipPaint) {
         this.skipPaint = false;
         return;
      }

      if (currentScreen == 132) {
         this.paintProgress(graphics, 1, false);
         return;
      }

      // A bar is drawn whenever loadProgress is set, in plain style on language screen 1. It is
      // then cleared, except during a language change below 100, so successive showProgress values
      // stay up until the next one.
      if (loadProgress > 0) {
         if (currentScreen == 1) {
            this.paintProgress(graphics, loadProgress, true);
         } else {
            this.paintProgress(graphics, loadProgress, false);
         }

         if (!this.busy || loadProgress == 100) {
            loadProgress = 0;
         }

         return;
      }

      if (this.busy) {
         return;
      }

      if (currentScreen == 123) {
         return;
      }

      if (this.queuedMessage != null) {
         return;
      }

      switch (currentScreen) {
         case 20:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenW, this.screenH);
            graphics.drawImage(images[0], this.screenW >> 1, this.screenH >> 1, Graphics.HCENTER | Graphics.VCENTER);
            return;
         case 21:
            this.menus[20].paint(graphics, 0, 0);
            return;
         case 32:
         case 35:
         case 38:
         case 114:
            this.infoBox.paint(graphics, 0, 0);
            this.paintMessage(graphics);
            return;
         case 33:
         case 34:
         case 40:
         case 100:
         case 101:
         case 103:
         case 105:
         case 107:
         case 115:
            gameCanvas.paint(graphics);
            this.paintMessage(graphics);
            return;
         case 36:
         case 102:
         case 104:
         case 106:
            gameCanvas.paint(graphics);
            if (currentScreen == 102) {
               return;
            }

            if (currentScreen == 104) {
               return;
            }

            if (currentScreen == 106) {
               return;
            }
            break;
         case 37:
            this.infoBox.paint(graphics, 0, 0);
            this.paintPlayerPanels(graphics);
            return;
         case 110:
            this.scoreRecords.paint(graphics);
            return;
         case 111:
            if (Platform.option(5) != null) {
               Menu.paintBackground(graphics, 0, 0, Platform.screenWidth(), Platform.screenHeight(), 16769400, 16769400, 4);
               PictureHelp.paint(graphics);
               return;
            }
            break;
         case 112:
            if (Platform.option(6) != null) {
               Share.paint(graphics);
               return;
            }
            break;
         case 113:
            extras.paint(graphics);
            break;
         // The startup loader shows loadStep out of 28 as a percentage, for example step 14 as 50,
         // and 100 once loadStep is -1.
         case 120: {
            int progress = this.loadStep * 100 / 28;
            if (this.loadStep == -1) {
               progress = 100;
            }

            this.paintProgress(graphics, progress, true);
            return;
         }
         case 121:
         case 130: {
            int progress = this.loadStep * 100 / 28;
            if (this.loadStep == -1) {
               progress = 100;
            }

            this.paintProgress(graphics, progress, false);
            return;
         }
         case 123: {
            int progress = this.loadStep * 10;
            if (this.loadStep == -1) {
               progress = 100;
            }

            this.paintProgress(graphics, progress, false);
            return;
         }
         default:
            // Any menu screen 0..19 paints its menu; screen 15 also draws the skater preview over
            // it.
            if (currentScreen >= 0 && currentScreen <= 19) {
               this.menus[currentScreen].paint(graphics, 0, 0);
            }

            if (currentScreen == 15) {
               this.paintSkaterPreview(graphics, this.menus[15].cursor + 1, true);
               return;
            }
            break;
      }

   }

   /**
    * Hands each queued key event to whatever owns the current screen: the message box, the info
    * box, the record, help, share or extras screen, or the screen's menu. Play and tutorial
    * screens take only the pause soft key from here; their game keys arrive through keyFlags.
    */
   private void applyPending() {
      for(int index = 0; index < this.pendingCount; ++index) {
         int key = this.pendingKeys[index];
         int state = this.pendingStates[index];
         switch (currentScreen) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 38:
            case 40:
            case 100:
            case 101:
            case 103:
            case 105:
            case 107:
            case 114:
            case 115:
               this.messageBox.keyEvent(key, state);
               break;
            case 36:
            case 102:
            case 104:
            case 106:
               // Key 9 with state 3 sets pauseRequested; tick then opens the pause menu.
               if (state == 3 && key == 9) {
                  this.pauseRequested = true;
               }
               break;
            case 37:
               this.infoBox.keyEvent(key, state);
               break;
            case 110:
               this.scoreRecords.keyEvent(key, state);
               break;
            case 111:
               if (Platform.option(5) != null) {
                  PictureHelp.keyEvent(key, state);
               }
               break;
            case 112:
               if (Platform.option(6) != null) {
                  Share.keyEvent(key, state);
               }
               break;
            case 113:
               extras.keyEvent(key, state);
               break;
            default:
               if (currentScreen >= 0 && currentScreen <= 19) {
                  this.menus[currentScreen].keyEvent(key, state);
               }
               break;
         }

         // Uses the raw key, not the mapped action. In cheat mode it sets Level.values[30] to 1000.
         if (state == 0 && key == Canvas.KEY_POUND && this.cheatMode && gameCanvas != null) {
            Level.values[30] = 1000;
            Level.setPlayState(9);
         }
      }

   }

   /**
    * Sets both music level and volume to 3 or 0, then lets playScreenMusic start or stop the track
    * for the current screen.
    */
   private void setMusic(boolean on) {
      this.musicOn = on;
      if (on) {
         Platform.setMusicLevel(3);
         Platform.setVolume(3);
      } else {
         Platform.setMusicLevel(0);
         Platform.setVolume(0);
      }

      this.playScreenMusic();
   }

   /**
    * First of three handlers for the action ids that menus send; each one passes ids it does not
    * handle to the next. This one covers language, music, the reset confirmation and the start
    * choice on screen 2.
    */
   private void handleMenuCommand(int[] command) {
      switch (command[1]) {
         // Language picked at first start from menu 1. After saving, the extras screen comes first
         // if extras.request(2) returns true; otherwise the game goes to screen 2.
         case 104:
            this.changeLanguage(this.menus[1].cursor);
            saveSettings();
            if (extras.request(2)) {
               this.setScreen(113, false);
               extrasFromStart = true;
               return;
            }

            this.setScreen(2, false);
            return;
         // Language changed from settings menu 6; the next tick sees languageChanged and returns
         // to screen 4.
         case 105:
            this.selectedLanguage = this.menus[6].cursor;
            this.changeLanguage(this.selectedLanguage);
            saveSettings();
            this.languageChanged = true;
            this.skipPaint = true;
            return;
         case 180: {
            if (this.menus[4].getOptionValue(3) != 0) {
               this.setMusic(true);
               return;
            }

            this.setMusic(false);
            return;
         }
         // The soft keys of screen 2 turn music on or off, then go to the timed screen 20.
         case 181:
            this.setMusic(true);
            this.setScreen(20, false);
            saveSettings();
            return;
         case 182:
            this.setMusic(false);
            this.setScreen(20, false);
            saveSettings();
            return;
         // 187 confirms the reset from menu 18, 189 follows its message, and 198 opens menu 18
         // from settings row 0.
         case 187:
            this.setScreen(114, false);
            return;
         case 189:
            this.setScreen(4, false);
            return;
         case 198:
            this.setScreen(18, true);
            return;
         default:
            this.handleGameCommand(command);
      }
   }

   /**
    * Handles the ids for game setup and play flow: resuming from pause, the mode choices on menu
    * 11, group, cell and player selection, and the steps between level screens.
    */
   private void handleGameCommand(int[] command) {
      switch (command[1]) {
         // Resume. Play screen 36 is restored directly so the running level continues; other
         // screens go through setScreen and are set up again, with screen 100's message box reset
         // first.
         case 102:
            Platform.clearSoftKeys();
            switch (lastScreen) {
               case 36:
                  Platform.showSoftKey(9, 0);
                  currentScreen = lastScreen;
                  if (Level.values[4] == 1) {
                     Level.values[4] = 0;
                  }
                  break;
               case 100:
                  this.messageBox.reset();
               default:
                  this.setScreen(lastScreen, false);
                  break;
            }

            this.playScreenMusic();
            return;
         case 103:
            this.goToMain();
            return;
         // Two rounds per cell with players 1 and 2, starting at cell 0. The group list then loads
         // the level at once because totalRounds is above 1.
         case 107:
            this.players[0] = 1;
            this.players[1] = 2;
            this.roundScores[0] = 0;
            this.roundScores[1] = 0;
            this.roundScores[2] = 0;
            this.totalScores[0] = 0;
            this.totalScores[1] = 0;
            this.totalScores[2] = 0;
            this.totalRounds = 2;
            this.playerSlot = 2;
            this.mode = 1;
            this.cell = 0;
            this.round = 0;
            this.setScreen(13, true);
            return;
         case 111:
            this.selectedGroup = this.menus[13].cursor;
            if (this.totalRounds > 1) {
               this.setScreen(28, false);
               return;
            }

            this.setScreen(14, true);
            return;
         case 112:
            this.cell = this.menus[14].cursor;
            this.lastLevel = this.selectedGroup * 9 + this.cell;
            this.setScreen(28, false);
            return;
         // The number of rounds comes from menu 12's cursor (0 gives 1 round); then the player is
         // chosen on screen 15.
         case 113:
            this.totalRounds = this.menus[12].cursor + 1;
            this.playerSlot = 0;
            this.mode = 1;
            this.setScreen(15, true);
            return;
         // Player chosen on screen 15: cursor 0 makes players[0] 1, and cursor 1 makes it 2.
         // totalRounds 1 makes the group list open the cell list next.
         case 114:
            this.playerSlot = 1;
            this.totalRounds = 1;
            this.selectedGroup = 1;
            this.cell = 0;
            this.round = 0;
            this.players[this.playerSlot - 1] = this.menus[15].cursor + 1;
            this.setScreen(13, true);
            return;
         case 117:
            this.goToMain();
            return;
         // Starts the chosen level, running the tutorial first while it is pending.
         case 118:
            if (this.tutorialPending) {
               this.setScreen(128, false);
               return;
            }

            this.setScreen(28, false);
            return;
         case 119:
            this.setScreen(36, false);
            return;
         // Screen 132 waits one tick and then reloads the level on screen 28.
         case 120:
            this.setScreen(132, false);
            return;
         case 121:
            this.setScreen(40, false);
            return;
         case 123:
            this.goToMain();
            return;
         case 125:
            this.advanceRound();
            return;
         case 197:
            this.setScreen(15, true);
            return;
         // Mode 4 setup: scores cleared, one round, then player choice on screen 15.
         case 199:
            this.roundScores[0] = 0;
            this.roundScores[1] = 0;
            this.roundScores[2] = 0;
            this.totalScores[0] = 0;
            this.totalScores[1] = 0;
            this.totalScores[2] = 0;
            this.totalRounds = 1;
            this.playerSlot = 0;
            this.cell = 0;
            this.round = 0;
            this.mode = 4;
            this.setScreen(15, true);
            return;
         // Mode 5: one random open level with player 1, started at once.
         case 200: {
            // nextRandom() % 1 is always 0, so player 1 is always chosen here. The call still
            // advances the generator.
            this.players[0] = this.nextRandom() % 1 + 1;
            this.roundScores[0] = 0;
            this.roundScores[1] = 0;
            this.roundScores[2] = 0;
            this.totalScores[0] = 0;
            this.totalScores[1] = 0;
            this.totalScores[2] = 0;
            this.totalRounds = 1;
            this.playerSlot = 0;
            this.round = 0;
            // Any level from 0 to unlockedIndex inclusive, at most the last of levelIds. For
            // example, 22 gives group 2, cell 4.
            int level = this.nextRandom() % Math.min(this.unlockedIndex + 1, levelIds.length);
            this.selectedGroup = level / 9;
            this.cell = level % 9;
            this.mode = 5;
            this.setScreen(28, false);
            return;
         }
         // Mode 6: all cells of group 0 in order, starting with the tutorial on screen 128.
         case 201:
            this.players[0] = this.nextRandom() % 1 + 1;
            this.roundScores[0] = 0;
            this.roundScores[1] = 0;
            this.roundScores[2] = 0;
            this.totalScores[0] = 0;
            this.totalScores[1] = 0;
            this.totalScores[2] = 0;
            this.totalRounds = 1;
            this.playerSlot = 0;
            this.cell = 0;
            this.selectedGroup = 0;
            this.round = 0;
            this.mode = 6;
            this.setScreen(128, false);
            return;
         default:
            this.handleExtraCommand(command);
      }
   }

   /**
    * Last handler: result flow, tutorial steps, service screens, exit and back. Ids 0..19 open
    * that menu screen and remember the caller.
    */
   private void handleExtraCommand(int[] command) {
      switch (command[1]) {
         // Leaves results screen 37. Mode 4 returns to the group list after cell 8 opened a new
         // group, and to the cell list otherwise. Mode 5 returns to menu 11. Mode 1 moves to the
         // next cell with round 0 and loads it, or returns to menu 11 after cell 8.
         case 122: {
            int next = -1;
            if (this.mode == 4) {
               if (this.cell + 1 == 9) {
                  if (this.justUnlocked) {
                     next = 13;
                  } else {
                     next = 14;
                  }
               } else {
                  next = 14;
               }
            } else if (this.mode == 5) {
               next = 11;
            } else if (this.mode == 1) {
               this.round = 0;
               ++this.cell;
               this.previousLeader = this.leader;
               if (this.cell >= 9) {
                  next = 11;
               } else {
                  this.setScreen(28, false);
               }
            }

            if (next != -1) {
               this.setScreen(next, false);
               return;
            }
            break;
         }
         // Tutorial chain: each message action opens the next tutorial screen, and 174 ends it and
         // loads the real level.
         case 170:
            this.setScreen(101, false);
            return;
         case 171:
            this.setScreen(102, false);
            return;
         case 172:
            this.setScreen(104, false);
            return;
         case 173:
            this.setScreen(106, false);
            return;
         case 174:
            this.tutorialPending = false;
            this.setScreen(28, false);
            return;
         // Service screens save the soft keys here, and tick restores them when the screen reports
         // it is done.
         case 183:
            Platform.saveSoftKeys();
            this.scoreRecords.open(0);
            this.setScreen(110, true);
            return;
         case 184:
            if (Platform.option(5) != null) {
               Platform.saveSoftKeys();
               showHelp();
               this.setScreen(111, true);
               return;
            }
            break;
         case 185:
            if (Platform.option(6) != null) {
               // The best value of record 0 is put into share text 168.
               int best = this.scoreRecords.getBest(0, 1)[0];
               String[] values = new String[]{Integer.toString(best)};
               Share.open(Platform.fill(Platform.text(168), values));
               Platform.saveSoftKeys();
               this.setScreen(112, true);
               return;
            }
            break;
         // Returns from the cheat message to the saved play screen without setScreen, so the level
         // is not reloaded, and shows the pause soft key again.
         case 191:
            keyFlags = 0;
            currentScreen = resumeScreen;
            Platform.clearSoftKeys();
            Platform.showSoftKey(9, 0);
            return;
         // Sets the exitRequested field inherited from GameMIDlet.
         case 194:
            this.exitRequested = true;
            return;
         // Back to the screen that opened the current menu screen.
         case 195:
            this.setScreen(this.backScreens[currentScreen], false);
            return;
         // Music toggle on pause menu row 2.
         case 196: {
            if (this.menus[0].getOptionValue(2) != 0) {
               this.setMusic(true);
               return;
            }

            this.setMusic(false);
            break;
         }
         // Extras opened from main menu row 0 with request 4.
         case 212:
            extras.request(4);
            this.setScreen(113, true);
            return;
         default:
            if (command[1] >= 0 && command[1] <= 19) {
               this.setScreen(command[1], true);
               return;
            }
            break;
      }

   }

   /**
    * A null command means nothing was selected this tick. When command[0] is 1, command[1] carries
    * an action id for the handlers; any other command uses command[1] only for 5 (back) and 6,
    * which opens menu 19, whose soft keys send 194 and 195.
    */
   private void dispatchCommand(int[] command) {
      if (command != null) {
         if (command[0] == 1) {
            this.handleMenuCommand(command);
            return;
         }

         switch (command[1]) {
            case 5:
               this.setScreen(this.backScreens[currentScreen], false);
               break;
            case 6:
               this.setScreen(19, true);
               return;
            default:
               break;
         }
      }
   }

   /**
    * Advances the game by elapsed milliseconds. Loading and message building end the tick early;
    * only after them does time advance and the queued keys get applied, and then the current
    * screen runs its own step.
    */
   public final void tick(int elapsed) {
      if (currentScreen == 132) {
         if (this.clearShown) {
            this.setScreen(28, false);
         }

         this.clearShown = true;
      }

      // On loading screens and right after a language switch, a key press cancels this tick's
      // input and skips a paint. When loadStep is -1 the loader has finished, so the next screen
      // is chosen and loadStep is moved away from -1.
      if (currentScreen == 123 || currentScreen == 120 || currentScreen == 121 || currentScreen == 130 || this.languageChanged) {
         if (this.keyPressed) {
            keyFlags = 0;
            this.pendingCount = 0;
            this.keyPressed = false;
            this.skipPaint = true;
            return;
         }

         if (this.languageChanged) {
            this.languageChanged = false;
            this.setScreen(4, false);
            return;
         }

         if (this.loadStep == -1) {
            switch (currentScreen) {
               case 120:
                  // First start: with several languages and no saved setting the language menu
                  // comes first, then extras if extras.request(2) returns true, and screen 2
                  // otherwise.
                  if (Platform.languages().length > 1 && !this.settingsLoaded) {
                     this.setScreen(1, false);
                     this.loadStep = 28;
                     break;
                  }

                  if (extras.request(2)) {
                     this.setScreen(113, false);
                     extrasFromStart = true;
                     this.loadStep = 28;
                     break;
                  }

                  this.setScreen(2, false);
                  this.loadStep = 28;
                  break;
               case 121:
               case 130:
                  this.setScreen(loadTargetScreen, false);
                  this.loadStep = 28;
                  break;
               case 123:
                  this.playScreenMusic();
                  this.setScreen(screenAfterLoad, false);
                  this.loadStep = 11;
                  break;
               default:
                  break;
            }
         }
      }

      switch (currentScreen) {
         case 33:
         case 34:
         case 36:
         case 40:
         case 100:
         case 101:
         case 102:
         case 103:
         case 104:
         case 105:
         case 106:
         case 107:
         case 115:
         case 123:
            // gameCanvas.loadNext() reports its loading phase, and below 11 the tick does nothing
            // else. Phase 4, for example, shows 41 percent. Phase 10 sets loadStep to -1, so the
            // next tick leaves 123 for screenAfterLoad.
            this.loadStep = gameCanvas.loadNext();
            if (this.loadStep < 11) {
               if (this.loadStep == 1) {
                  // Music stops when a load starts. playScreenMusic picks it again afterwards.
                  Platform.stopMusic();
                  musicAndClock[0] = -1;
               }

               loadProgress = this.loadStep * 10 + 1;
               keyFlags = 0;
               if (this.loadStep == 10) {
                  this.loadStep = -1;
               }

               return;
            }
            break;
         default:
            break;
      }

      // A message queued through queueMessage is built on the first tick that gets this far, and
      // that tick ends here. Painting skips frames while it is pending.
      if (this.queuedMessage != null) {
         this.showMessage(this.queuedMessage, this.queuedAction);
         this.queuedMessage = null;
         return;
      }

      // Only ticks that reach this point add to totalTime, so loading and message building count
      // neither towards the game clock nor towards the submit time bonus.
      this.totalTime += elapsed;
      pressedFlags = keyFlags;
      this.screenW = Platform.screenWidth();
      this.screenH = Platform.screenHeight();
      if (this.pendingCount > 0) {
         this.applyPending();
         this.pendingCount = 0;
      }

      // Handles a pause request. playScreenMusic plays nothing while pauseRequested is set, so the
      // music stops first. The menu opens only on play screens, not on menus, splash, loading or
      // the listed service screens.
      if (this.pauseRequested && currentScreen != 20 && currentScreen != 21) {
         this.playScreenMusic();
         if (currentScreen > 19 && currentScreen != 110 && currentScreen != 112 && currentScreen != 114 && currentScreen != 120 && currentScreen != 121 && currentScreen != 130
               && currentScreen != 20 && currentScreen != 21 && currentScreen != 111 && currentScreen != 113) {
            this.openPauseMenu();
         }

         this.pauseRequested = false;
      }

      switch (currentScreen) {
         case 20:
         case 21:
            // Timed screens: key 5's bit 0x400 skips the wait. Screen 20 goes on to 21, and 21
            // goes to main screen 3.
            if (this.splashTimer > 0 && (keyFlags & 0x400) == 0) {
               this.splashTimer -= elapsed;
               return;
            }

            this.setScreen(currentScreen == 20 ? 21 : 3, false);
            return;
         case 32:
         case 35:
         case 38:
         case 114: {
            // Info-box screens with a message on top: the box runs, the message grows, and then
            // the message's command is dispatched.
            this.infoBox.nextCommand(elapsed);
            if (this.boxAnim > 0) {
               this.boxAnim -= elapsed;
               return;
            }

            int[] command = this.messageBox.nextCommand(elapsed);
            this.countHide(elapsed);
            this.dispatchCommand(command);
            return;
         }
         case 33:
         case 34:
         case 40:
         case 100:
         case 101:
         case 103:
         case 105:
         case 107:
         case 115: {
            // The level is stepped with no keys and no time while a message is over it.
            gameCanvas.play(0, 0);
            if (this.boxAnim > 0) {
               this.boxAnim -= elapsed;
               return;
            }

            int[] command = this.messageBox.nextCommand(elapsed);
            this.countHide(elapsed);
            this.dispatchCommand(command);
            return;
         }
         case 36:
            // run the game in fixed 20 ms steps
            if (musicAndClock[1] < this.totalTime - 140) {
               musicAndClock[1] = this.totalTime - 140;
            }

            if (musicAndClock[1] > this.totalTime + 20) {
               musicAndClock[1] = this.totalTime + 20;
            }

            while (musicAndClock[1] < this.totalTime) {
               musicAndClock[1] += 20;
               // A step returning 11, or the cheat bit 0x1000, ends the level. The score is
               // submitted; mode 4 stores the count and any better best score and checks for an
               // unlock; the round totals are updated; progress is saved; and result screen 34
               // follows.
               if (gameCanvas.play(keyFlags, 20) == 11 || (keyFlags & 0x1000) != 0) {
                  keyFlags = 0;
                  if (currentScreen == 36) {
                     this.submitScore(Level.values[30]);
                     int level = this.selectedGroup * 9 + this.cell;
                     if (this.mode == 4) {
                        this.counts[level] = (short)Level.values[48];
                        if (this.scores[level] < Level.values[30]) {
                           this.scores[level] = (short)Level.values[30];
                           this.recordSum();
                        }

                        if (this.mode == 4) {
                           this.checkUnlock();
                        }
                     }

                     this.roundScores[this.round] = Level.values[30];
                     this.totalScores[this.round] += this.roundScores[this.round];
                     if (this.mode == 1) {
                        // After cell 0 previousLeader follows leader, so the first result has no
                        // swap to animate.
                        this.leader = this.totalScores[0] >= this.totalScores[1] ? 1 : 2;
                        if (this.cell == 0) {
                           this.previousLeader = this.leader;
                        }
                     }

                     this.saveGameState();
                     this.setScreen(34, false);
                     break;
                  }
               }

               keyFlags &= ~0x800;
            }

            // a secret key sequence unlocks all levels
            if (currentScreen == 36 && (this.keySequence & 0xfffffff) == 102982519) {
               this.keySequence = 0;
               this.cheatMode = true;
               this.unlockedIndex = 99;
               resumeScreen = currentScreen;
               currentScreen = 115;
               this.queueMessage(Platform.text(169), 191);
               return;
            }
            break;
         case 37: {
            int[] command = this.infoBox.nextCommand(elapsed);
            if (this.swapTimer > 0) {
               this.swapTimer -= elapsed;
            }

            this.dispatchCommand(command);
            return;
         }
         case 102:
         case 104:
         case 106: {
            // Each tutorial screen keeps only the bits of the key it teaches: 0x40 on 102, 0x80 on
            // 104, and 0x40, 0x80 or 0x400 on 106, where only 0x400 counts as the tap.
            int tapMask;
            if (currentScreen == 102) {
               keyFlags &= 0x40;
               tapMask = 64;
            } else if (currentScreen == 104) {
               keyFlags &= 0x80;
               tapMask = 128;
            } else {
               keyFlags &= 0x4c0;
               tapMask = 1024;
            }

            // a tap is a press followed by a release
            if ((keyFlags & tapMask) != 0) {
               this.tapState = 1;
            } else if (this.tapState == 1) {
               this.tapState = 2;
            } else {
               this.tapState = 0;
            }

            if (musicAndClock[1] < this.totalTime - 140) {
               musicAndClock[1] = this.totalTime - 140;
            }

            if (musicAndClock[1] > this.totalTime + 20) {
               musicAndClock[1] = this.totalTime + 20;
            }

            while (musicAndClock[1] < this.totalTime) {
               musicAndClock[1] += 20;
               gameCanvas.play(keyFlags, 20);
            }

            // A tap moves 102 to 103 and 104 to 105. On 106 it sets tapTimer, which the lines
            // below count down in this same tick.
            if (this.tapState > 1) {
               if (currentScreen == 102) {
                  this.setScreen(103, false);
               } else if (currentScreen == 104) {
                  this.setScreen(105, false);
               } else {
                  this.tapState = 0;
                  this.tapTimer = 1;
               }
            }

            if (this.tapTimer > 0) {
               this.tapTimer -= elapsed;
               if (this.tapTimer <= 0) {
                  this.setScreen(107, false);
                  return;
               }
            }
            break;
         }
         // Service screens report that they are done through update; the saved soft keys are then
         // restored and main screen 3 follows.
         case 110: {
            if (this.scoreRecords.update(elapsed) == 1) {
               Platform.restoreSoftKeys();
               this.setScreen(3, false);
               return;
            }
            break;
         }
         case 111: {
            int result;
            if (Platform.option(5) != null && (result = PictureHelp.update(elapsed)) != 0) {
               if (result == 1) {
                  this.suppressMusic = true;
               }

               Platform.restoreSoftKeys();
               this.setScreen(3, false);
               return;
            }
            break;
         }
         case 112: {
            if (Platform.option(6) != null && Share.update(elapsed) != 0) {
               Platform.restoreSoftKeys();
               this.setScreen(3, false);
               return;
            }
            break;
         }
         case 113: {
            int result;
            // Result 3 keeps the extras screen open; any other non-zero result leaves it.
            if ((result = extras.update(elapsed)) != 0 && result != 3) {
               if (extrasFromStart) {
                  this.setScreen(2, false);
               } else {
                  this.setScreen(3, false);
               }

               extrasFromStart = false;
               return;
            }
            break;
         }
         case 120:
         case 121:
         case 130:
            this.runLoadStep();
            break;
         case 131:
            // A negative languageSwitchDelay holds the language switch back one tick per unit.
            if (this.languageSwitchDelay < 0) {
               ++this.languageSwitchDelay;
               return;
            }

            this.changeLanguage(this.selectedLanguage);
            this.languageSwitchDelay = 0;
            saveSettings();
            this.languageChanged = true;
            this.skipPaint = true;
            return;
         default:
            // Menu screens: the menu's selection this tick is dispatched, and on language menu 1
            // the item label follows the cursor.
            if (currentScreen >= 0 && currentScreen <= 19) {
               this.dispatchCommand(this.menus[currentScreen].nextCommand(elapsed));
               if (currentScreen == 1) {
                  int selected = this.menus[1].cursor;
                  if (this.shownLanguage != selected) {
                     this.shownLanguage = selected;
                     Platform.setItemLabel(0, this.languages[this.shownLanguage][1]);
                     return;
                  }
               }
            }
            break;
      }

   }

   /**
    * Turns a key into game bits and queues the raw event. The two switches map the platform
    * action: 1, 3, 7 and 9 give single bits; 2, 4, 6 and 8 give two bits each; 5 gives 0x400; 0
    * gives 0x800; and pound gives 0x1000 only in cheat mode.
    */
   public final void keyEvent(int key, int state) {
      this.keyPressed = true;
      int action = Platform.keyAction(key);
      int flags = 0;
      switch (action) {
         case Canvas.KEY_POUND:
            if (this.cheatMode) {
               flags = 4096;
            }
            break;
         case Canvas.KEY_NUM0:
            flags = 2048;
            break;
         case Canvas.KEY_NUM1:
            flags = 1;
            break;
         case Canvas.KEY_NUM2:
            flags = 272;
            break;
         case Canvas.KEY_NUM3:
            flags = 2;
            break;
         case Canvas.KEY_NUM4:
            flags = 0x40 | 0x400000;
            break;
         case Canvas.KEY_NUM5:
            flags = 1024;
            break;
         case Canvas.KEY_NUM6:
            flags = 0x80 | 0x800000;
            break;
         case Canvas.KEY_NUM7:
            flags = 4;
            break;
         case Canvas.KEY_NUM8:
            flags = 544;
            break;
         case Canvas.KEY_NUM9:
            flags = 8;
            break;
         default:
            break;
      }

      switch (action) {
         case Canvas.KEY_NUM2:
            flags = flags | 0x10 | 0x100;
            break;
         case Canvas.KEY_NUM4:
            flags = flags | 0x40 | 0x400000;
            break;
         case Canvas.KEY_NUM5:
            flags |= 0x400;
            break;
         case Canvas.KEY_NUM6:
            flags = flags | 0x80 | 0x800000;
            break;
         case Canvas.KEY_NUM8:
            flags = flags | 0x20 | 0x200;
            break;
         default:
            break;
      }

      // Bits change only on the play, tutorial-tap and timed screens: state 0 sets them, state 1
      // clears them, and other states leave them alone.
      if (currentScreen == 36 || currentScreen == 102 || currentScreen == 104 || currentScreen == 106 || currentScreen == 20 || currentScreen == 21) {
         switch (state) {
            case 0:
               keyFlags |= flags;
               pressedFlags |= flags;
               break;
            case 1:
               keyFlags &= ~flags;
               break;
            default:
               break;
         }
      }

      // The raw event is queued for the next tick on every screen, as long as the 16-slot buffer
      // has room.
      if (this.pendingCount < 16) {
         this.pendingKeys[this.pendingCount] = key;
         this.pendingStates[this.pendingCount] = state;
         ++this.pendingCount;
      }

      // remember the last pressed keys, one nibble each
      if (state == 0) {
         this.keySequence <<= 4;
         this.keySequence |= key & 0xf;
      }

   }

   /**
    * Takes a linear congruential step, then shifts the state itself right by 16 and keeps it. The
    * low 16 bits returned are 0..65535, so callers take a remainder to get a range.
    */
   public final int nextRandom() {
      this.rng = this.rng * 1664525 + 1013904223;
      this.rng >>= 16;
      return this.rng & 0xffff;
   }

   /**
    * Registers platform items 0..16; only item 9 gets an image. Runs at load step 0 and again near
    * the end of changeLanguage.
    */
   private static void registerItems() {
      Platform.registerItem(0, 3, null, 0);
      Platform.registerItem(1, 2, null, 0);
      Platform.registerItem(2, 4, null, 0);
      Platform.registerItem(3, 5, null, 1);
      Platform.registerItem(4, 6, null, 1);
      Platform.registerItem(5, 7, null, 2);
      Platform.registerItem(6, 8, null, 3);
      Platform.registerItem(7, 9, null, 2);
      Platform.registerItem(8, 10, null, 4);
      Platform.registerItem(9, 11, Platform.image(65655), 2);
      Platform.registerItem(10, 12, null, 0);
      Platform.registerItem(11, 13, null, 2);
      Platform.registerItem(12, 15, null, 0);
      Platform.registerItem(13, 16, null, 2);
      Platform.registerItem(14, 17, null, 0);
      Platform.registerItem(15, 18, null, 0);
      Platform.registerItem(16, 19, null, 0);
   }

   /**
    * Menu draws with these fonts; runs at load step 0 and on every language change.
    */
   private void setFonts() {
      Menu.setBodyFont(bodyFont);
      Menu.setTitleFont(titleFont);
   }

   /**
    * Switches language and rebuilds everything that holds text. Music is stopped first if its menu
    * option was on and restored at the end; the option is read before buildMenus replaces menu 4.
    * The language must be set before buildMenus, which reads Platform.text, and showProgress
    * repaints the bar between steps while busy keeps other drawing off.
    */
   private void changeLanguage(int language) {
      int music;
      if ((music = this.menus[4].getOptionValue(3)) != 0) {
         this.setMusic(false);
      }

      this.busy = true;
      Platform.clearSoftKeys();
      showProgress(10);
      Platform.setLanguage(language);
      showProgress(30);
      this.setFonts();
      showProgress(40);
      showProgress(60);
      this.buildMenus();
      showProgress(70);
      if (this.scoreRecords != null) {
         this.scoreRecords.reloadTexts();
      }

      if (extras != null) {
         extras.rebuild();
      }

      showProgress(80);
      registerItems();
      showProgress(100);
      if (music != 0) {
         this.setMusic(true);
      }

      this.busy = false;
   }

   /**
    * Creates the menu table from the current texts and images, replacing all earlier menus and
    * their cursors. Menu 1 exists only with several languages and no Platform.option(7), and menu
    * 6 only with several languages. It reads images[1] and images[120], so it must run after load
    * step 1.
    */
   private void buildMenus() {
      Image[] titleImages = new Image[]{images[1]};
      Image[] aboutImages = new Image[]{images[120]};
      String[] onOff = new String[]{Platform.text(160), Platform.text(159)};
      this.menus = null;
      this.menus = new Menu[21];
      if (Platform.languages().length > 1 && Platform.option(7) == null) {
         this.languages = Platform.languages();
         int count = this.languages.length;
         this.menus[1] = new Menu();
         this.menus[1].init(0, count, 3);

         for(int index = 0; index < count; ++index) {
            String name = this.languages[index][0];
            this.menus[1].setRow(index, 0, name, null, 104);
         }

         this.menus[1].setColors(16777215, 16777215);
         this.menus[1].highlight = 0;
         this.menus[1].showTitle = false;
         this.menus[1].layout(Platform.screenWidth(), Platform.screenHeight());
         this.menus[1].setSoftKey(0, 0);
         this.menus[1].setSoftKey(-1, 1);
      }

      this.menus[2] = new Menu();
      this.menus[2].init(1, 2, 3);
      this.menus[2].setRow(0, 1, null, titleImages, -1);
      this.menus[2].setRow(1, 1, Platform.text(76), null, -1);
      this.menus[2].setColors(16777215, 16777215);
      this.menus[2].highlight = 0;
      this.menus[2].showTitle = false;
      this.menus[2].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[2].setSoftKey(2, 0);
      this.menus[2].setSoftKey(7, 1);
      this.menus[2].bind(2, 181);
      this.menus[2].bind(7, 182);
      this.menus[3] = new Menu();
      this.menus[3].init(0, 9, 0);
      // Main menu: an extras row only when extras has a title, row 2 with id 183 and one of two
      // texts depending on option(3), and help and share rows only when their options exist.
      String extrasTitle;
      if ((extrasTitle = extras.title()) != null) {
         this.menus[3].setRow(0, 0, extrasTitle, null, 212);
      }

      this.menus[3].setRow(1, 0, Platform.text(77), null, 11);
      if (Platform.option(3) != null) {
         this.menus[3].setRow(2, 0, Platform.text(31), null, 183);
      } else {
         this.menus[3].setRow(2, 0, Platform.text(58), null, 183);
      }

      this.menus[3].setRow(3, 0, Platform.text(78), null, 4);
      if (Platform.option(5) != null) {
         this.menus[3].setRow(4, 0, Platform.text(23), null, 184);
      }

      if (Platform.option(6) != null) {
         this.menus[3].setRow(5, 0, Platform.text(26), null, 185);
      }

      this.menus[3].setRow(6, 0, Platform.text(79), null, 5);
      this.menus[3].setRow(7, 0, Platform.text(88), null, 10);
      if (images[43] != null) {
         this.menus[3].setTitle(null, images[43]);
      } else {
         this.menus[3].setTitle(Platform.text(73), null);
      }

      this.menus[3].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[3].setSoftKey(0, 0);
      this.menus[3].setSoftKey(6, 1);
      this.menus[4] = new Menu();
      this.menus[4].init(0, 4, 0);
      this.menus[4].setRow(0, 0, Platform.text(80), null, 198);
      if (Platform.languages().length > 1) {
         this.menus[4].setRow(2, 0, Platform.text(82), null, 6);
      }

      // Row 3 is the on/off music option; command 180 and changeLanguage read its value.
      this.menus[4].setOption(3, Platform.text(81), null, onOff, null, 180);
      this.menus[4].setTitle(Platform.text(78), null);
      this.menus[4].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[4].setSoftKey(0, 0);
      this.menus[4].setSoftKey(5, 1);
      if (Platform.languages().length > 1) {
         String[][] languageList = Platform.languages();
         int count = languageList.length;
         this.menus[6] = new Menu();
         this.menus[6].init(0, count, 0);

         for(int index = 0; index < count; ++index) {
            String name = languageList[index][0];
            this.menus[6].setRow(index, 0, name, null, 105);
         }

         this.menus[6].setTitle(Platform.text(82), null);
         this.menus[6].layout(Platform.screenWidth(), Platform.screenHeight());
         this.menus[6].setSoftKey(0, 0);
         this.menus[6].setSoftKey(5, 1);
      }

      // Menu 18 asks to confirm the reset; its soft key 1 sends 187.
      this.menus[18] = new Menu();
      this.menus[18].init(1, 1, 3);
      this.menus[18].setRow(0, 1, Platform.text(83), null, -1);
      this.menus[18].setTitle(Platform.text(80), null);
      this.menus[18].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[18].setSoftKey(1, 0);
      this.menus[18].setSoftKey(5, 1);
      this.menus[18].bind(1, 187);
      this.menus[18].highlight = 0;
      this.menus[5] = new Menu();
      this.menus[5].init(0, 4, 0);
      this.menus[5].setRow(0, 0, Platform.text(85), null, 7);
      this.menus[5].setRow(1, 0, Platform.text(86), null, 8);
      this.menus[5].setRow(2, 0, Platform.text(87), null, 9);
      this.menus[5].setTitle(Platform.text(79), null);
      this.menus[5].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[5].setSoftKey(0, 0);
      this.menus[5].setSoftKey(5, 1);
      this.menus[7] = new Menu();
      this.menus[7].init(1, 4, 0);
      this.menus[7].setRow(0, 1, Platform.text(91), null, -1);
      this.menus[7].setTitle(Platform.text(85), null);
      this.menus[7].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[7].setSoftKey(5, 1);
      this.menus[7].highlight = 0;
      this.menus[8] = new Menu();
      this.menus[8].init(1, 4, 0);
      this.menus[8].setRow(0, 1, Platform.text(92), null, -1);
      this.menus[8].setTitle(Platform.text(86), null);
      this.menus[8].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[8].setSoftKey(5, 1);
      this.menus[8].highlight = 0;
      this.menus[9] = new Menu();
      this.menus[9].init(1, 4, 0);
      this.menus[9].setRow(0, 1, Platform.text(93), null, -1);
      this.menus[9].setTitle(Platform.text(87), null);
      this.menus[9].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[9].setSoftKey(5, 1);
      this.menus[9].highlight = 0;
      this.menus[10] = new Menu();
      this.menus[10].init(1, 4, 0);
      if (Platform.option(10) == null) {
         this.menus[10].setRow(0, 1, Platform.text(94), null, -1);
      } else {
         this.menus[10].setRow(0, 1, Platform.text(95), null, -1);
      }

      this.menus[10].setRow(1, 1, null, aboutImages, 2);
      this.menus[10].setRow(2, 1, Platform.text(96), null, -1);
      this.menus[10].setTitle(Platform.text(88), null);
      this.menus[10].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[10].setSoftKey(5, 1);
      this.menus[10].highlight = 0;
      // Mode choice: 199 progression, 107 two players, 201 the group 0 run, and 200 a random
      // level.
      this.menus[11] = new Menu();
      this.menus[11].init(0, 6, 0);
      this.menus[11].setRow(0, 0, Platform.text(140), null, 199);
      this.menus[11].setRow(1, 0, Platform.text(141), null, 107);
      this.menus[11].setRow(2, 0, Platform.text(142), null, 201);
      this.menus[11].setRow(3, 0, Platform.text(143), null, 200);
      this.menus[11].setTitle(Platform.text(97), null);
      this.menus[11].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[11].setSoftKey(0, 0);
      this.menus[11].setSoftKey(5, 1);
      // Group list with 11 rows; prepareMenuScreen adds rating icons and locks on each entry.
      this.menus[13] = new Menu();
      this.menus[13].init(0, 12, 0);
      this.menus[13].setRow(0, 0, Platform.text(103), null, 111);
      this.menus[13].setRow(1, 0, Platform.text(104), null, 111);
      this.menus[13].setRow(2, 0, Platform.text(105), null, 111);
      this.menus[13].setRow(3, 0, Platform.text(106), null, 111);
      this.menus[13].setRow(4, 0, Platform.text(107), null, 111);
      this.menus[13].setRow(5, 0, Platform.text(108), null, 111);
      this.menus[13].setRow(6, 0, Platform.text(109), null, 111);
      this.menus[13].setRow(7, 0, Platform.text(110), null, 111);
      this.menus[13].setRow(8, 0, Platform.text(111), null, 111);
      this.menus[13].setRow(9, 0, Platform.text(112), null, 111);
      this.menus[13].setRow(10, 0, Platform.text(113), null, 111);
      this.menus[13].setTitle(Platform.text(100), null);
      this.menus[13].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[13].setSoftKey(0, 0);
      this.menus[13].setSoftKey(5, 1);
      this.menus[14] = new Menu();
      this.menus[14].init(0, 11, 0);
      this.menus[14].setRow(0, 0, Platform.text(114), null, 112);
      this.menus[14].setRow(1, 0, Platform.text(115), null, 112);
      this.menus[14].setRow(2, 0, Platform.text(116), null, 112);
      this.menus[14].setRow(3, 0, Platform.text(117), null, 112);
      this.menus[14].setRow(4, 0, Platform.text(118), null, 112);
      this.menus[14].setRow(5, 0, Platform.text(119), null, 112);
      this.menus[14].setRow(6, 0, Platform.text(120), null, 112);
      this.menus[14].setRow(7, 0, Platform.text(121), null, 112);
      this.menus[14].setRow(8, 0, Platform.text(122), null, 112);
      this.menus[14].setTitle(Platform.text(101), null);
      this.menus[14].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[14].setSoftKey(0, 0);
      this.menus[14].setSoftKey(5, 1);
      this.menus[15] = new Menu();
      this.menus[15].init(0, 4, 0);
      this.menus[15].setRow(0, 0, Platform.text(144), null, 114);
      this.menus[15].setRow(1, 0, Platform.text(145), null, 114);
      this.menus[15].setTitle(Platform.text(102), null);
      this.menus[15].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[15].setSoftKey(0, 0);
      this.menus[15].setSoftKey(5, 1);
      // Exit confirmation: 194 exits and 195 goes back.
      this.menus[19] = new Menu();
      this.menus[19].init(1, 1, 3);
      this.menus[19].setRow(0, 1, Platform.text(75), null, -1);
      this.menus[19].setTitle(Platform.text(74), null);
      this.menus[19].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[19].setSoftKey(2, 0);
      this.menus[19].setSoftKey(7, 1);
      this.menus[19].bind(2, 194);
      this.menus[19].bind(7, 195);
      this.menus[19].highlight = 0;
      this.menus[20] = new Menu();
      this.menus[20].init(1, 1, 3);
      this.menus[20].setRow(0, 1, Platform.text(73), null, -1);
      this.menus[20].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[20].highlight = 0;
      // Pause menu: 102 resumes, row 2 toggles music through 196, and soft key 13 sends 103 to the
      // main menu.
      this.menus[0] = new Menu();
      this.menus[0].init(0, 4, 0);
      this.menus[0].setRow(0, 0, Platform.text(147), null, 102);
      this.menus[0].setOption(2, Platform.text(81), null, onOff, null, 196);
      this.menus[0].setTitle(Platform.text(146), null);
      this.menus[0].layout(Platform.screenWidth(), Platform.screenHeight());
      this.menus[0].setSoftKey(0, 0);
      this.menus[0].setSoftKey(13, 1);
      this.menus[0].bind(13, 103);
      this.playerNames = new String[3];
      this.playerNames[1] = Platform.text(144);
      this.playerNames[2] = Platform.text(145);
      this.playerLabels = new String[2];

      for(int index = 0; index < 2; ++index) {
         String[] values = new String[]{"" + (index + 1)};
         this.playerLabels[index] = Platform.fill(Platform.text(156), values);
      }

   }

   /**
    * Runs one loading step per tick, 0..27, then sets -1. Screen 130 skips the images, the game
    * canvas and the menus, keeping those already built. submitPending, recordPending and
    * savePending defer a score submit, a record and a save to the next load.
    */
   private void runLoadStep() {
      switch (this.loadStep) {
         case 0:
            registerItems();
            this.setFonts();
            break;
         case 1:
            // Level values are reset here, before anything is loaded, and the image table is
            // created only on the first run.
            Level.resetValues();
            if (images == null) {
               // 127 slots, since the code here reads up to images[126].
               images = new Image[127];
            }

            if (currentScreen != 130) {
               images[0] = Platform.image(65657);
               images[120] = Platform.image(65658);
               images[1] = Platform.image(65659);
            }
            break;
         case 2:
            if (currentScreen != 130) {
               // cell ratings 0..5
               for(int rating = 0; rating <= 5; ++rating) {
                  images[3 + rating] = Platform.image(65663 + rating);
               }
            }
            break;
         case 4:
            // The deferred submit uses the score still held in Level.values[30].
            if (submitPending) {
               this.submitScore(Level.values[30]);
               submitPending = false;
            }

            if (currentScreen != 130) {
               // the lock icon
               images[15] = Platform.image(65669);
            }
            break;
         case 5:
            if (currentScreen != 130) {
               // group ratings 0..5
               for(int rating = 0; rating <= 5; ++rating) {
                  images[121 + rating] = Platform.image(65670 + rating);
               }
            }
            break;
         case 6:
            if (currentScreen != 130) {
            }
            break;
         case 7:
            if (currentScreen != 130) {
            }
            break;
         case 8:
            if (currentScreen != 130) {
            }
            break;
         case 9:
            if (recordPending) {
               this.recordSum();
               recordPending = false;
            }

            if (currentScreen != 130) {
            }
            break;
         case 10:
            if (currentScreen != 130) {
            }
            break;
         case 11:
            if (currentScreen != 130) {
            }
            break;
         case 22:
            if (savePending) {
               this.saveGameState();
               savePending = false;
            }

            if (currentScreen != 130) {
            }
            break;
         case 24:
            if (currentScreen != 130) {
               gameCanvas = new Level(0, 0, Platform.screenWidth(), Platform.screenHeight());
            }
            break;
         case 25:
            this.playerImages = new Image[3];
            break;
         case 27:
            if (currentScreen != 130) {
               // Menus are built last because they use images[1] and images[120], loaded at step 1.
               this.buildMenus();
            }
            break;
         default:
            break;
      }

      // 28 steps run in all; once loadStep is -1, tick picks the next screen.
      ++this.loadStep;
      if (this.loadStep >= 28) {
         this.loadStep = -1;
      }

   }

   private void initMusicIds() {
      this.musicIds = new int[12];
      this.musicIds[0] = 65650;
      this.musicIds[1] = 65651;
      this.musicIds[2] = 65652;
      this.musicIds[3] = 65653;
      this.musicIds[4] = 65654;
      this.musicIds[5] = -1;
      this.musicIds[6] = -1;
      this.musicIds[7] = -1;
      this.musicIds[8] = -1;
      this.musicIds[9] = -1;
      this.musicIds[10] = -1;
      this.musicIds[11] = -1;
   }

   /**
    * Platform events: 4 lays out menus and boxes again for the current height and pauses a play
    * screen, 2 starts the game, 0 requests a pause, 1 drops held keys, and 5 opens extras.
    */
   public final void platformEvent(int event) {
      if (event == 4) {
         this.screenH = Platform.screenHeight();
         if (this.menus != null) {
            for(int index = 0; index <= 19; ++index) {
               if (this.menus[index] != null) {
                  this.menus[index].layout(Platform.screenWidth(), this.screenH);
               }
            }
         }

         if (this.infoBox != null) {
            this.infoBox.layout(Platform.screenWidth(), this.screenH);
         }

         if (this.messageBox != null) {
            this.messageBox.layout(this.boxW, this.screenH >> 1);
            this.boxY = this.screenH - this.boxH - Platform.softKeyBarHeight();
         }

         // On play-type screens the level loader is stepped once and the pause menu opened; on a
         // menu screen that menu is reset.
         if (currentScreen > 19 && currentScreen != 110 && currentScreen != 112 && currentScreen != 114 && currentScreen != 120 && currentScreen != 121 && currentScreen != 130
               && currentScreen != 20 && currentScreen != 21 && currentScreen != 111 && currentScreen != 113) {
            gameCanvas.loadNext();
            this.openPauseMenu();
         } else if (this.menus != null && currentScreen >= 0 && currentScreen <= 19 && this.menus[currentScreen] != null) {
            this.menus[currentScreen].reset();
         }
      }

      // Startup order: track ids, settings, saved progress, generator seed, records and extras,
      // then loading screen 120, which builds the rest over 28 ticks.
      if (event == 2) {
         this.initMusicIds();
         this.loadSettings();
         this.loadGameState();
         this.rng = (int)System.currentTimeMillis();
         this.scoreRecords = Platform.getScoreRecords();
         extras = Platform.getExtras();
         this.setScreen(120, false);
      }

      if (event == 0) {
         keyFlags = 0;
         this.pauseRequested = true;
      }

      if (event == 1) {
         keyFlags = 0;
         return;
      }

      if (event == 5) {
         this.setScreen(113, true);
      }

   }

   public final String[][] scoreTableTexts() {
      return new String[][]{{Platform.text(89), Platform.text(90)}};
   }

   public final String formatScore(int value) {
      return "" + value;
   }

   /**
    * Picks the track for the current screen and switches only when it differs from
    * musicAndClock[0], so repeated calls don't restart it. Nothing plays while a pause is
    * requested. suppressMusic skips a single change.
    */
   public final void playScreenMusic() {
      int music = -1;
      if (this.musicOn && !this.pauseRequested) {
         switch (currentScreen) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
               music = this.musicIds[0];
               break;
            case 28:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 40:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
               // Groups share four game tracks: groups 0, 3 and 7 use musicIds[2]; 1, 5 and 9 use
               // musicIds[1]; 2, 6 and 10 use musicIds[3]; 4 and 8 use musicIds[4]. Screens not
               // listed, such as pause menu 0 and the loading screens, get -1 and stop the music.
               switch (musicAndClock[2]) {
                  case 0:
                  case 3:
                  case 7:
                     music = this.musicIds[2];
                     break;
                  case 1:
                  case 5:
                  case 9:
                     music = this.musicIds[1];
                     break;
                  case 2:
                  case 6:
                  case 10:
                     music = this.musicIds[3];
                     break;
                  case 4:
                  case 8:
                     music = this.musicIds[4];
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }
      }

      if (music != musicAndClock[0] && !this.suppressMusic) {
         if (music == -1) {
            Platform.stopMusic();
            musicAndClock[0] = -1;
         } else {
            Platform.stopMusic();
            Platform.stopMusic();
            Platform.playMusic(music, -1);
            musicAndClock[0] = music;
         }
      }

      this.suppressMusic = false;
   }

   /**
    * Four help pages, the fourth without a picture. The images load on first use and are kept in
    * helpImages.
    */
   private static final void showHelp() {
      String[] titles = new String[]{Platform.text(66), Platform.text(67), Platform.text(68), Platform.text(23)};
      String[] texts = new String[]{Platform.text(69), Platform.text(70), Platform.text(71), Platform.text(21)};
      if (helpImages == null) {
         helpImages = new Image[]{Platform.image(65660), Platform.image(65661), Platform.image(65662), null};
      }

      PictureHelp.open(titles, null, texts, helpImages);
   }
}

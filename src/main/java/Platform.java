/*
 * Owns the single full-screen canvas and the static state shared by the game: texts per language,
 * soft-key items, the record store and the music player. The canvas callbacks on the UI thread
 * only push key and event pairs into a synchronized queue, and deliverQueued drains them on the
 * loop thread before each tick, so the game sees input in the same thread that ticks and paints.
 * show must run first, since it sets midlet and creates the canvas that the screen-size and text
 * methods read. Soft-key presses arrive as their registered item numbers with state 3, which Menu
 * turns into commands.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The platform: the one full-screen canvas, keys and soft keys, texts and languages, resources,
 * the record store and music. Key presses and platform events are queued here and handed to the
 * game on the loop thread, before its tick.
 */
public class Platform extends Canvas {
   /** One text file per language, "/en.txt" and so on: lines of "id text"; text 0 names it. */
   private static final String[] languageFiles = {"en", "de"};
   /**
    * Its height sets the soft-key bar height that menus and levels keep clear.
    */
   private static final Font barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Set by the first show; option, Extras and deliverQueued depend on it.
    */
   static GameMIDlet midlet;
   private static Platform canvas;
   /**
    * texts[language][id], with 200 ids per language; ids missing from a file stay null.
    */
   private static String[][] texts;
   private static int language;
   /**
    * Soft-key items are indexes 0 to 16 here and in Menu's bindings.
    */
   private static String[] itemLabels = new String[17];
   private static Image[] itemIcons = new Image[17];
   /** The type each soft-key item was registered with; 0 is a positive key. */
   static int[] itemTypes = new int[17];
   /**
    * Item shown in each slot, -1 for none; paint draws no bar when both are empty.
    */
   private static int[] softKeys = {-1, -1};
   private static int[] savedSoftKeys = {-1, -1};
   /**
    * Pairs of key and state, so up to 32 entries wait between two ticks; further entries are
    * dropped while it is full.
    */
   private static int[] queue = new int[64];
   private static int queued;
   private static Extras extras;
   private static ScoreRecords scoreRecords;
   private static Player player;
   /**
    * A music level of 0 keeps playMusic from starting anything; the volume runs from 0 to 3.
    */
   private static int musicLevel = 3;
   private static int volume = 3;

   /**
    * Shows the canvas. The first call reads the texts, creates the canvas and sends the load event,
    * before any tick or paint.
    */
   static void show(GameMIDlet game) {
      if (canvas == null) {
         midlet = game;
         texts = new String[languageFiles.length][];
         for(int index = 0; index < languageFiles.length; ++index) {
            texts[index] = readTexts("/" + languageFiles[index] + ".txt");
         }

         // Option-7 names a language file to use; if it matches none, the first file stays
         // selected.
         String fixed = option(7);
         for(int index = 0; index < languageFiles.length; ++index) {
            if (languageFiles[index].equals(fixed)) {
               language = index;
            }
         }

         canvas = new Platform();
         canvas.setFullScreenMode(true);
         // Sent directly rather than queued: startApp calls show before it starts the loop thread,
         // so the game handles this event before any tick.
         game.platformEvent(2);
      }

      // Runs on every call, so a resumed MIDlet puts the canvas back on screen.
      Display.getDisplay(game).setCurrent(canvas);
   }

   private static String[] readTexts(String name) {
      // A missing file ends up as an array of nulls, since the failed read is caught; an id of 200
      // or more, or one that is not a number, stops reading at that line and keeps the texts read
      // so far.
      String[] result = new String[200];
      try {
         InputStream input = Platform.class.getResourceAsStream(name);
         byte[] buffer = new byte[4096];
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         int count;
         while ((count = input.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
         }

         input.close();
         String all = new String(bytes.toByteArray(), "UTF-8");
         int start = 0;
         while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
               end = all.length();
            }

            // trim also removes the carriage return of a file with CRLF line ends.
            String line = all.substring(start, end).trim();
            int space = line.indexOf(' ');
            if (space > 0) {
               // "12 Play" stores "Play" under id 12; a line without a space after the id is
               // skipped.
               result[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
            }

            start = end + 1;
         }
      } catch (Exception e) {
      }

      return result;
   }

   static synchronized void queueEvent(int event) {
      queueKey(event, -1);
   }

   private static synchronized void queueKey(int key, int state) {
      // Entries always go in pairs and the length is even, so one free slot means there is room
      // for two.
      if (queued < queue.length) {
         queue[queued++] = key;
         queue[queued++] = state;
      }
   }

   /** Hands the queued keys (state 0, 1, 3) and events (state -1) to the game. */
   static void deliverQueued() {
      int[] events;
      // The queue is copied and emptied under the lock and handled outside it, so the UI thread
      // can keep queueing while the game handles events.
      synchronized (Platform.class) {
         events = new int[queued];
         System.arraycopy(queue, 0, events, 0, queued);
         queued = 0;
      }

      for(int index = 0; index < events.length; index += 2) {
         if (events[index + 1] < 0) {
            midlet.platformEvent(events[index]);
            // After the game has handled event 1 (shown again), the current screen's music is
            // started again.
            if (events[index] == 1) {
               midlet.playScreenMusic();
            }
         } else {
            midlet.keyEvent(events[index], events[index + 1]);
         }
      }
   }

   protected void keyPressed(int key) {
      press(key, 0);
   }

   protected void keyReleased(int key) {
      press(key, 1);
   }

   /** The soft keys (-6 left, -7 right) give the item shown in their slot, with state 3. */
   private static void press(int key, int state) {
      // A soft key with an item in its slot queues that item with state 3 on the press only; its
      // release is dropped. A soft key over an empty slot is queued like any other key.
      int slot = key == -6 ? 0 : (key == -7 ? 1 : -1);
      if (slot >= 0 && softKeys[slot] >= 0) {
         if (state == 0) {
            queueKey(softKeys[slot], 3);
         }

         return;
      }

      queueKey(key, state);
   }

   /**
    * The canvas events become game events 1 (shown), 0 (hidden, as also queued by pauseApp) and 4
    * (size changed).
    */
   protected void showNotify() {
      queueEvent(1);
   }

   protected void hideNotify() {
      queueEvent(0);
   }

   protected void sizeChanged(int width, int height) {
      queueEvent(4);
   }

   protected void paint(Graphics graphics) {
      // The game paints first and the soft-key bar is drawn over the bottom of its picture.
      midlet.paint(graphics);
      if (softKeys[0] < 0 && softKeys[1] < 0) {
         return;
      }

      int top = this.getHeight() - softKeyBarHeight();
      graphics.setClip(0, top, this.getWidth(), softKeyBarHeight());
      graphics.setColor(0x202040);
      graphics.fillRect(0, top, this.getWidth(), softKeyBarHeight());
      graphics.setColor(0xffffff);
      graphics.setFont(barFont);
      for(int slot = 0; slot < 2; ++slot) {
         int item = softKeys[slot];
         if (item >= 0) {
            int x = slot == 0 ? 2 : this.getWidth() - 2;
            int anchor = slot == 0 ? Graphics.LEFT : Graphics.RIGHT;
            if (itemIcons[item] != null) {
               graphics.drawImage(itemIcons[item], x, top + 2, anchor | Graphics.TOP);
               // An icon pushes its label inward, to the right in the left slot and to the left in
               // the right slot.
               x += (slot == 0 ? 1 : -1) * (itemIcons[item].getWidth() + 2);
            }

            graphics.drawString(itemLabels[item], x, top + 2, anchor | Graphics.TOP);
         }
      }
   }

   public static int screenWidth() {
      return canvas.getWidth();
   }

   public static int screenHeight() {
      return canvas.getHeight();
   }

   public static int softKeyBarHeight() {
      return barFont.getHeight() + 4;
   }

   public static void repaintNow() {
      // serviceRepaints waits until paint has run, so each frame is drawn before the loop sleeps
      // and ticks again.
      canvas.repaint();
      canvas.serviceRepaints();
   }

   /** Digits and '#' stay as they are; the game actions become the digits of a keypad. */
   public static int keyAction(int key) {
      if ((key >= KEY_NUM0 && key <= KEY_NUM9) || key == KEY_POUND) {
         return key;
      }

      try {
         // getGameAction can throw for key codes the device does not know; those, like keys
         // without an action, give 0.
         switch (canvas.getGameAction(key)) {
            case UP:
               return KEY_NUM2;
            case LEFT:
               return KEY_NUM4;
            case FIRE:
               return KEY_NUM5;
            case RIGHT:
               return KEY_NUM6;
            case DOWN:
               return KEY_NUM8;
            default:
               return 0;
         }
      } catch (Exception e) {
         return 0;
      }
   }

   public static void registerItem(int item, int textId, Image icon, int type) {
      // The label is looked up in the current language at registration; after setLanguage it stays
      // until the item is registered again or setItemLabel replaces it.
      itemLabels[item] = text(textId);
      itemIcons[item] = icon;
      itemTypes[item] = type;
   }

   public static void setItemLabel(int item, String label) {
      itemLabels[item] = label;
   }

   public static void clearSoftKeys() {
      softKeys[0] = -1;
      softKeys[1] = -1;
   }

   public static void showSoftKey(int item, int slot) {
      softKeys[slot] = item;
   }

   public static void saveSoftKeys() {
      savedSoftKeys[0] = softKeys[0];
      savedSoftKeys[1] = softKeys[1];
      clearSoftKeys();
   }

   public static void restoreSoftKeys() {
      softKeys[0] = savedSoftKeys[0];
      softKeys[1] = savedSoftKeys[1];
   }

   public static String text(int id) {
      return texts[language][id];
   }

   /**
    * "%1" is replaced by values[0], "%2" by values[1] and so on, every occurrence: "Score %1" with
    * {"120"} becomes "Score 120".
    */
   public static String fill(String text, String[] values) {
      for(int index = 0; index < values.length; ++index) {
         String mark = "%" + (index + 1);
         int at;
         while ((at = text.indexOf(mark)) >= 0) {
            text = text.substring(0, at) + values[index] + text.substring(at + mark.length());
         }
      }

      return text;
   }

   public static String[][] languages() {
      String[][] rows = new String[texts.length][];
      for(int index = 0; index < texts.length; ++index) {
         // Each row pairs text 0 and text 3 of one language, in the order of the language files.
         rows[index] = new String[]{texts[index][0], texts[index][3]};
      }

      return rows;
   }

   public static void setLanguage(int index) {
      // An index outside the loaded languages leaves the language as it is.
      if (index >= 0 && index < texts.length) {
         language = index;
      }
   }

   public static int getLanguage() {
      return language;
   }

   public static Image image(int id) {
      try {
         // Images are resources named by their number; a missing or unreadable one gives null.
         return Image.createImage("/" + id);
      } catch (Exception e) {
         return null;
      }
   }

   public static byte[] readRecord(String name) {
      try {
         // Each store holds one record, id 1; a store that does not exist yet gives null rather
         // than being created.
         RecordStore store = RecordStore.openRecordStore(name, false);
         byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
         store.closeRecordStore();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   public static void writeRecord(String name, byte[] data) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         // The first write adds record 1 and later writes overwrite it; failures are dropped
         // without notice.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /** The third value asks nothing more of the store; the record is written the same way. */
   public static void writeRecord(String name, byte[] data, int n) {
      writeRecord(name, data);
   }

   /** The descriptor's "Option-N" property, or null. */
   public static String option(int key) {
      return midlet.getAppProperty("Option-" + key);
   }

   public static Extras getExtras() {
      if (extras == null) {
         extras = new Extras();
      }

      return extras;
   }

   public static ScoreRecords getScoreRecords() {
      if (scoreRecords == null) {
         scoreRecords = new ScoreRecords();
      }

      return scoreRecords;
   }

   public static void playMusic(int id, int loops) {
      // Stopping first keeps at most one player open; with music level 0 the old music stops and
      // nothing new starts.
      stopMusic();
      if (musicLevel == 0) {
         return;
      }

      try {
         player = Manager.createPlayer(Platform.class.getResourceAsStream("/" + id), "audio/midi");
         player.realize();
         player.setLoopCount(loops);
         // The stored volume is applied to each new player, so a volume set while nothing played
         // takes effect here.
         setVolume(volume);
         player.start();
      } catch (Exception e) {
         player = null;
      }
   }

   public static void stopMusic() {
      if (player != null) {
         // close releases the player's resources; a stopped player is not started again.
         player.close();
         player = null;
      }
   }

   public static void setMusicLevel(int level) {
      musicLevel = level;
   }

   public static void setVolume(int level) {
      // The level is kept even without a player, where the control lookup fails and is caught;
      // level 3 maps to 100 and level 1 to 33.
      volume = level;
      try {
         ((VolumeControl)player.getControl("VolumeControl")).setLevel(level * 100 / 3);
      } catch (Exception e) {
      }
   }
}

/*
 * Keeps up to ten best values, highest first, and stores them under the record name "DCGScr" as a
 * count followed by that many ints. The constructor loads the values and record() inserts a new
 * one and saves again. A table of -1 instead sends the value in a background HTTP request to the
 * URL in option 3 and leaves the stored list unchanged. open() builds a Menu that lists the
 * values, and paint, keyEvent and update pass their calls to that menu, so open must run before
 * any of them; reloadTexts rebuilds the menu only if it has already been opened.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Score records. Table 0 keeps the best values in the record store, best first; table -1 sends
 * points to the score server named by option 3, in the background. Screen 110 shows table 0.
 */
public class ScoreRecords {
   private static final int tableSize = 10;
   private int[] best = new int[tableSize];
   private int count;
   private Menu table;

   public ScoreRecords() {
      byte[] data = Platform.readRecord("DCGScr");
      if (data != null) {
         try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // The layout matches save(): count first, then count values. If a read fails, the
            // exception is swallowed and whatever was read so far stays, so a failure on the first
            // int leaves count at 0.
            this.count = input.readInt();
            for(int index = 0; index < this.count; ++index) {
               this.best[index] = input.readInt();
            }
         } catch (Exception e) {
         }
      }
   }

   /** Records values[0] in the table and returns it. */
   public int record(int table, int[] values, Object x) {
      int value = values[0];
      if (table == -1) {
         this.send(value);
         return value;
      }

      // Scans upward from the bottom, past each stored value that is smaller than the new one, so
      // equal values keep their places above the newcomer; for example best {50, 30, 20} with
      // value 30 stops at place 2.
      int place = this.count;
      while (place > 0 && this.best[place - 1] < value) {
         --place;
      }

      // place reaches tableSize only when the table is full and the value beats no entry, and then
      // nothing changes or is saved.
      if (place < tableSize) {
         // Shifting starts at min(count, 9): a table with room gains a new last slot, and a full
         // one overwrites index 9, dropping its lowest entry.
         for(int index = Math.min(this.count, tableSize - 1); index > place; --index) {
            this.best[index] = this.best[index - 1];
         }

         this.best[place] = value;
         this.count = Math.min(this.count + 1, tableSize);
         // Rewrites the whole record only when the list actually changed.
         this.save();
      }

      return value;
   }

   private void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(this.count);
         for(int index = 0; index < this.count; ++index) {
            output.writeInt(this.best[index]);
         }

         Platform.writeRecord("DCGScr", bytes.toByteArray());
      } catch (Exception e) {
      }
   }

   /** Sends the points on a thread of its own, so the game never waits for the server. */
   private void send(final int points) {
      // The URL is read on the caller's thread, and the points go in the query string; 345 points
      // gives url + "?points=345".
      final String url = Platform.option(3);
      new Thread() {
         public void run() {
            try {
               HttpConnection connection = (HttpConnection)Connector.open(url + "?points=" + points);
               // Asking for the response code makes HttpConnection send the request. Any failure
               // is caught inside the thread, so the game never sees it.
               connection.getResponseCode();
               connection.close();
            } catch (Exception e) {
            }
         }
      }.start();
   }

   public int[] getBest(int table, int wanted) {
      int[] result = new int[wanted];
      // Copies at most count values and leaves the rest as zeros: with 3 stored and wanted 5, the
      // result is {a, b, c, 0, 0}.
      System.arraycopy(this.best, 0, result, 0, Math.min(wanted, this.count));
      return result;
   }

   /** Opens the table on screen 110, titled and formatted by the game. */
   public void open(int table) {
      // Entry [0] of this group is the title and entry [1] is the suffix placed after each
      // formatted score, giving rows such as "1. <score> <suffix>".
      String[] texts = Platform.midlet.scoreTableTexts()[0];
      this.table = new Menu();
      // At least one row is requested, even when no score is stored yet.
      this.table.init(1, Math.max(1, this.count), 0);
      for(int index = 0; index < this.count; ++index) {
         this.table.setRow(index, 1, (index + 1) + ". " + Platform.midlet.formatScore(this.best[index]) + " " + texts[1], null, -1);
      }

      this.table.setTitle(texts[0], null);
      this.table.highlight = 0;
      this.table.layout(Platform.screenWidth(), Platform.screenHeight());
      // Soft key item 5 is not bound, so pressing it yields the command {0, 5}, which update()
      // turns into 1.
      this.table.setSoftKey(5, 1);
      this.table.reset();
   }

   public void paint(Graphics graphics) {
      this.table.paint(graphics, 0, 0);
   }

   public void keyEvent(int key, int state) {
      this.table.keyEvent(key, state);
   }

   /** 1 once the player leaves with Back. */
   public int update(int elapsed) {
      int[] command = this.table.nextCommand(elapsed);
      // A null command, or any command other than {0, 5}, gives 0, so the screen stays open.
      return command != null && command[0] == 0 && command[1] == 5 ? 1 : 0;
   }

   public void reloadTexts() {
      if (this.table != null) {
         this.open(0);
      }
   }
}

/*
 * JUnit tests that drive the main menu through Host key presses and check options, help, about,
 * exit and row skipping. They also call Menu, the text filler and the game-state save directly by
 * reflection. Several tests restart the game on the same record store to prove that a change
 * persists. The last test scans the game's source for literal text ids and checks that each one
 * exists in both languages.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Options, help, about and exit from the main menu, and the rules they rest on. */
public class MenusTest {
   @Test
   public void optionsToggleMusicSwitchLanguageAndResetProgress() throws Exception {
      Host host = Host.start().toMainMenu(0, Host.SOFT_LEFT);
      host.press(Host.DOWN, Host.DOWN, Host.FIRE).await(4);
      // Two Downs reach the music row; Right leaves musicOn false and Fire then turns it on.
      host.press(Host.DOWN, Host.DOWN, Host.RIGHT);
      assertFalse((Boolean)host.get("musicOn"));
      host.press(Host.FIRE);
      assertTrue((Boolean)host.get("musicOn"));

      // Up plus Fire open screen 6, where Down plus Fire pick the second language; after half a
      // second the game is back on options, showing German texts.
      host.press(Host.UP, Host.FIRE).await(6).press(Host.DOWN, Host.FIRE);
      Thread.sleep(500);
      host.await(4);
      assertEquals("Optionen", host.text(78));
      assertEquals("Fortschritt löschen", host.row(4, 0));

      // Writes into the game's own scores array and sets the unlocked index, so the reset below
      // has progress to clear.
      short[] scores = (short[])host.get("scores");
      scores[5] = 70;
      host.set("unlockedIndex", 6);
      // The first reset prompt on screen 18 is backed out with the right soft key, so the unlocked
      // index stays 6.
      host.press(Host.UP, Host.UP, Host.FIRE).await(18);
      host.press(Host.SOFT_RIGHT).await(4);
      assertEquals(6, host.get("unlockedIndex"));
      // This time the left soft key on screen 18 and again on screen 114 confirm, which zeroes
      // both the unlocked index and the scores.
      host.press(Host.FIRE).await(18).press(Host.SOFT_LEFT).await(114).press(Host.SOFT_LEFT).await(4);
      assertEquals(0, host.get("unlockedIndex"));
      assertEquals(0, ((short[])host.get("scores"))[5]);

      // After a restart the chosen German texts and the cleared progress come back from the store.
      host.restart();
      host.await(2);
      assertEquals("Optionen", host.text(78));
      assertEquals(0, host.get("unlockedIndex"));
   }

   @Test
   public void helpPagesAndAboutGoBackWhereTheyCameFrom() throws Exception {
      Host host = Host.start().toMainMenu(0, Host.SOFT_RIGHT);
      // From row 1, three Downs pass rows 2 and 3 and skip the empty rows 4 and 5, reaching help
      // at row 6; Fire opens screen 5.
      host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE).await(5);
      for(int page = 0; page < 3; ++page) {
         // Help page n opens screen 7 + n, and its first row is text 91 + n.
         host.press(Host.FIRE).await(7 + page);
         assertEquals(host.text(91 + page), host.row(7 + page, 0));
         host.press(Host.SOFT_RIGHT).await(5);
         // The number of Downs grows with the page, which relies on the cursor being back on the
         // first help entry after each return.
         for(int row = 0; row <= page; ++row) {
            host.press(Host.DOWN);
         }
      }
      host.press(Host.SOFT_RIGHT).await(3);
      // Four Downs from row 1 reach row 7, which opens screen 10; without option 10 it shows text
      // 94.
      host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE).await(10);
      assertEquals(host.text(94), host.row(10, 0));
      host.press(Host.SOFT_RIGHT).await(3);
   }

   @Test
   public void exitAsksAndNoGoesBackYesEnds() throws Exception {
      Host host = Host.start().toMainMenu(0, Host.SOFT_RIGHT);
      // The right soft key opens the question on screen 19; right again answers no and returns to
      // 3.
      host.press(Host.SOFT_RIGHT).await(19).press(Host.SOFT_RIGHT).await(3);
      // The left soft key answers yes; after a short wait the flag is set and the bridge has no
      // context left for the MIDlet.
      host.press(Host.SOFT_RIGHT).await(19).press(Host.SOFT_LEFT);
      Thread.sleep(300);
      assertTrue((Boolean)host.get("exitRequested"));
      assertNull(org.microemu.MIDletBridge.getMIDletContext(host.midlet));
   }

   @Test
   public void emptyAndLockedRowsAreSkipped() throws Exception {
      Host host = Host.start().toMainMenu(0, Host.SOFT_RIGHT);
      // no picture help or share rows: from Options (3) down is Help (6)
      host.press(Host.DOWN, Host.DOWN, Host.DOWN);
      assertEquals(6, host.cursor(3));
      // Goes through screens 11, 15 and 13, then two Downs and Fire open the cell grid on screen
      // 14.
      host.press(Host.UP, Host.UP, Host.UP, Host.FIRE).await(11).press(Host.FIRE).await(15);
      host.press(Host.FIRE).await(13).press(Host.DOWN, Host.DOWN, Host.FIRE).await(14);
      // The cell below is locked, so Down leaves the cursor on cell 0.
      host.press(Host.DOWN);
      assertEquals(0, host.cursor(14));
      host.press(Host.FIRE).await(33);
      assertEquals(host.text(133), host.message());
   }

   /** A bound soft-key item gives {1, id}; an unbound one {0, item}, a positive one chooses the row. */
   @Test
   public void softKeyCommands() throws Exception {
      Host host = Host.start().toMainMenu(0, Host.SOFT_RIGHT);
      Class<?> menuType = host.type("Menu");
      // A Menu made outside the game: row 1 carries the value 42, and soft key item 2 is bound to
      // id 77.
      Object menu = menuType.getConstructor().newInstance();
      menuType.getMethod("init", int.class, int.class, int.class).invoke(menu, 0, 2, 0);
      menuType.getMethod("setRow", int.class, int.class, String.class, Class.forName("[Ljavax.microedition.lcdui.Image;"), int.class)
            .invoke(menu, 1, 0, "row", null, 42);
      menuType.getMethod("bind", int.class, int.class).invoke(menu, 2, 77);
      menuType.getMethod("reset").invoke(menu);
      Method key = menuType.getMethod("keyEvent", int.class, int.class);
      Method command = menuType.getMethod("nextCommand", int.class);
      // Key 0 gives the chosen row's value 42, key 2 the bound id 77, and key 5, which is unbound,
      // gives {0, 5}; each command is handed out once and then the queue returns null.
      key.invoke(menu, 0, 3);
      assertArrayEquals(new int[]{1, 42}, (int[])command.invoke(menu, 0));
      key.invoke(menu, 2, 3);
      assertArrayEquals(new int[]{1, 77}, (int[])command.invoke(menu, 0));
      key.invoke(menu, 5, 3);
      assertArrayEquals(new int[]{0, 5}, (int[])command.invoke(menu, 0));
      assertNull(command.invoke(menu, 0));
   }

   @Test
   public void gameStateRecordReadsBackTheSame() throws Exception {
      Host host = Host.start().toMainMenu(0, Host.SOFT_RIGHT);
      // Changes the live arrays and fields and then calls the private saveGameState, so the
      // restart must read back exactly these values.
      short[] scores = (short[])host.get("scores");
      short[] counts = (short[])host.get("counts");
      scores[40] = 120;
      counts[40] = 150;
      scores[98] = 7;
      host.set("unlockedIndex", 41);
      host.set("lastLevel", 40);
      host.set("tutorialPending", false);
      host.invoke("saveGameState");

      host.restart();
      host.await(2);
      assertArrayEquals(scores, (short[])host.get("scores"));
      assertArrayEquals(counts, (short[])host.get("counts"));
      assertEquals(41, host.get("unlockedIndex"));
      // The row and cell selection are not set here; they must follow from the saved lastLevel of
      // 40.
      assertEquals(4, host.get("selectedRow"));
      assertEquals(4, ((int[])host.get("selectedCells"))[4]);
      assertTrue((Boolean)host.get("hintFlagA"));
      assertFalse((Boolean)host.get("tutorialPending"));
   }

   @Test
   public void textsFillPlaceholdersAndEveryLanguageHoldsEveryId() throws Exception {
      Host host = Host.start();
      host.await(1);
      Method fill = host.type("Platform").getMethod("fill", String.class, String[].class);
      // fill puts the array entries into the placeholders of texts 151 and 157 in order.
      assertEquals("3 goals, 30 points", fill.invoke(null, host.text(151), new String[]{"3", "30"}));
      assertEquals("Player 2's turn", fill.invoke(null, host.text(157), new String[]{"2"}));

      String game = new String(Files.readAllBytes(Paths.get("src/main/java/DCGretzky.java")), "UTF-8");
      // Matches literal ids written as .text(n) in group 1, or as the second number of
      // registerItem(…) in group 2.
      Matcher ids = Pattern.compile("\\.text\\((\\d+)\\)|registerItem\\(\\d+, (\\d+), ").matcher(game);
      Method language = host.type("Platform").getMethod("setLanguage", int.class);
      // Repeats the check for languages 0 and 1, resetting the matcher each time, and also checks
      // every id from 103 to 131.
      for(int index = 0; index < 2; ++index) {
         language.invoke(null, index);
         ids.reset();
         while (ids.find()) {
            String id = ids.group(1) != null ? ids.group(1) : ids.group(2);
            assertTrue("text " + id + " in language " + index, host.text(Integer.parseInt(id)) != null);
         }
         for(int id = 103; id <= 131; ++id) {
            assertTrue("text " + id, host.text(id) != null);
         }
      }
   }
}

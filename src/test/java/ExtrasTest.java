/*
 * JUnit tests that start the game inside Host with extra descriptor lines and drive it with key
 * presses. They check the extras entries and start-up order, paging through picture help, the
 * share message with its encoded URL, and a fixed language together with option 10. The URLs the
 * game hands to the phone are collected in Host.requests by a message listener, and last() waits
 * for them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Extras, picture help, share and the language and about options of the descriptor. */
public class ExtrasTest {
   private static final String[] EXTRAS = {"Extras-Title: More games", "Extra-1-Name: One", "Extra-1-URL: http://localhost/one",
         "Extra-2-Name: Two", "Extra-2-URL: http://localhost/two"};

   /**
    * Polls up to 100 times, 20 ms apart (about two seconds), then removes the newest request; if
    * none arrived, remove(-1) throws and the test fails.
    */
   private static String last() throws Exception {
      for(int tries = 0; tries < 100 && Host.requests.isEmpty(); ++tries) {
         Thread.sleep(20);
      }
      return Host.requests.remove(Host.requests.size() - 1);
   }

   @Test
   public void extrasShowTheirEntriesAndOpenOneThroughThePhone() throws Exception {
      // The right soft key answers the sound question; with extras present, the extras title is
      // row 0 of menu 3 and the cursor starts on it.
      Host host = Host.start(EXTRAS).toMainMenu(0, Host.SOFT_RIGHT);
      assertEquals("More games", host.row(3, 0));
      // Fire opens screen 113, and Down plus Fire pick the second entry, whose URL must be the one
      // handed to the phone.
      host.press(Host.FIRE).await(113).press(Host.DOWN, Host.FIRE);
      assertEquals("http://localhost/two", last());
      // After the phone request the game must still show the extras list, and the right soft key
      // returns to the main menu.
      Thread.sleep(200);
      assertEquals(113, host.screen());
      host.press(Host.SOFT_RIGHT).await(3);
   }

   /** At start the extras lead to the sound question, after the chooser or without it. */
   @Test
   public void extrasAtStartComeBeforeTheSoundQuestion() throws Exception {
      String[] lines = java.util.Arrays.copyOf(EXTRAS, EXTRAS.length + 1);
      lines[EXTRAS.length] = "Extras-At-Start: true";
      Host host = Host.start(lines);
      // First start: the language chooser on screen 1, the left soft key, then the extras on 113
      // before the sound question on screen 2.
      host.await(1).press(Host.SOFT_LEFT).await(113).press(Host.SOFT_RIGHT).await(2);
      host.restart();
      // On the second start screen 1 is not awaited, and the extras on 113 come first.
      host.await(113).press(Host.SOFT_RIGHT).await(2);
   }

   @Test
   public void pictureHelpPagesThroughAllFourOrBacksOut() throws Exception {
      Host host = Host.start("Option-5: on").toMainMenu(0, Host.SOFT_RIGHT);
      assertEquals(host.text(23), host.row(3, 4));
      // Without extras the cursor starts on row 1; three Downs land on picture help at row 4,
      // which exists because of option 5.
      host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE).await(111);
      // The left soft key turns pages 0, 1 and 2, ending on page 3, where Fire leaves to the main
      // menu.
      for(int page = 0; page < 3; ++page) {
         assertEquals(page, host.get("PictureHelp", "page"));
         host.press(Host.SOFT_LEFT);
      }
      assertEquals(3, host.get("PictureHelp", "page"));
      host.press(Host.FIRE).await(3);
      // Reopened, Fire moves to page 1 and the right soft key backs out; the static page field
      // keeps that 1.
      host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE).await(111).press(Host.FIRE, Host.SOFT_RIGHT).await(3);
      assertEquals(1, host.get("PictureHelp", "page"));
   }

   @Test
   public void shareShowsTheBestTotalAndSendsItThroughThePhone() throws Exception {
      Host host = Host.start("Option-6: sms:?body=").toMainMenu(0, Host.SOFT_RIGHT);
      Object records = host.get("scoreRecords");
      // Records 345 straight into table 0 through reflection, so Share has a score to put into its
      // message.
      records.getClass().getMethod("record", int.class, int[].class, Object.class).invoke(records, 0, new int[]{345}, null);
      // Three Downs from row 1 skip the absent picture help row and land on share at row 5.
      host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE).await(112);
      assertEquals("I scored 345 points in Slapshot! Can you beat me?", host.get("Share", "message"));
      host.press(Host.SOFT_LEFT);
      // encode turns each space into %20, "!" into %21 and "?" into %3F, while letters and digits
      // pass through unchanged.
      assertEquals("sms:?body=I%20scored%20345%20points%20in%20Slapshot%21%20Can%20you%20beat%20me%3F", last());
      host.press(Host.SOFT_RIGHT).await(3);
   }

   @Test
   public void fixedLanguageSkipsTheChooserAndOption10ChangesAbout() throws Exception {
      Host host = Host.start("Option-7: de", "Option-10: on");
      // With option 7 fixing the language, the start opens on the sound question at screen 2
      // instead of the chooser.
      host.await(2).press(Host.SOFT_RIGHT).await(20).press(Host.FIRE).await(21).press(Host.FIRE).await(3);
      assertEquals("Spielen", host.row(3, 1));
      // With option 10, the first row of menu 10 is text 95.
      assertEquals(host.text(95), host.row(10, 0));
      assertTrue(host.text(95).startsWith("Slapshot, Version"));
      // without extras, picture help and share their rows are not there
      assertNull(host.row(3, 0));
      assertNull(host.row(3, 4));
      assertNull(host.row(3, 5));
   }
}

/*
 * Checks the first start through the language choice, the sound question and the splash to the
 * main menu. A restart then keeps the saved language, and a timed wait alone does not move on from
 * the splash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start, the sound question, splash screens and main menu. */
public class StartTest {
   @Test
   public void firstStartAsksLanguageOnceThenSoundAndSplashToMainMenu() throws Exception {
      Host host = Host.start();
      // A first start opens on screen 120.
      assertEquals(120, host.screen());
      host.toMainMenu(1, Host.SOFT_LEFT);
      assertTrue((Boolean)host.get("musicOn"));
      assertEquals("Spielen", host.row(3, 1));

      // the saved language skips the chooser and keeps the texts
      host.restart();
      host.await(2);
      assertEquals("Spielen", host.text(77));
      host.press(Host.SOFT_RIGHT).await(20);
      // Answering the sound question with the right soft key leaves music off.
      assertFalse((Boolean)host.get("musicOn"));
   }

   @Test
   public void splashWaitsWithoutAKey() throws Exception {
      Host host = Host.start();
      host.await(1).press(Host.SOFT_LEFT).await(2).press(Host.SOFT_RIGHT).await(20);
      Thread.sleep(1500);
      // After 1.5 s without a key the splash is still showing.
      assertEquals(20, host.screen());
      host.await(21);
   }
}

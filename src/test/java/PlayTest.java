/*
 * JUnit tests that play each mode reached from the Play menu through Host: career, replay, two
 * players, quick game and training. They also cover pausing and the cheat key sequence. Each test
 * moves through the game's screens with key presses and Host.playLevel, which fires until the
 * level ends. Persisted results are checked after a restart, and the level's values are read
 * through Host.shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The play modes from the Play menu, pause and the cheat sequence. */
public class PlayTest {
   /**
    * Reaches the main menu, answering the sound question with the right soft key, then Fire on
    * Play opens screen 11.
    */
   private static Host playMenu() throws Exception {
      return Host.start().toMainMenu(0, Host.SOFT_RIGHT).press(Host.FIRE).await(11);
   }

   @Test
   public void careerPlaysACellSavesTheBestAndOpensTheNext() throws Exception {
      // Fire opens 15, and Down plus Fire choose the second entry, which reaches screen 13 with 2
      // in players[0].
      Host host = playMenu().press(Host.FIRE).await(15).press(Host.DOWN, Host.FIRE).await(13);
      assertEquals(2, ((int[])host.get("players"))[0]);
      host.press(Host.FIRE).await(14).press(Host.FIRE).await(33);
      assertEquals(host.text(133), host.message());
      host.press(Host.FIRE).playLevel();
      // five pucks of ten points in the first level
      assertEquals(50, host.shared(48));
      // The score is ten points per goal in shared slot 23; three goals would give 30.
      int score = host.shared(30);
      assertEquals(host.shared(23) * 10, score);
      host.message();
      // Back on the grid, the next cell is unlocked and the cursor has moved onto it.
      host.press(Host.FIRE).await(37).press(Host.FIRE).await(14);
      assertEquals(1, host.get("unlockedIndex"));
      assertEquals(1, host.cursor(14));

      // After a restart, this cell's score and its count of 50 are read back from the record
      // store.
      host.restart();
      host.await(2);
      assertEquals(score, ((short[])host.get("scores"))[0]);
      assertEquals(50, ((short[])host.get("counts"))[0]);
      assertEquals(1, host.get("unlockedIndex"));
   }

   /** Only the frontier level opens the next one, and the best score only rises. */
   @Test
   public void replayKeepsProgressAndBest() throws Exception {
      Host host = playMenu();
      // With 3 unlocked, cell 0 is not the frontier, and a stored best of 900 should survive a
      // weaker play.
      host.set("unlockedIndex", 3);
      ((short[])host.get("scores"))[0] = 900;
      host.press(Host.FIRE).await(15).press(Host.FIRE).await(13).press(Host.FIRE).await(14).press(Host.FIRE);
      host.playLevel().press(Host.FIRE).await(37);
      assertEquals(3, host.get("unlockedIndex"));
      assertEquals(900, ((short[])host.get("scores"))[0]);
      // counts still takes this play's 50, even though the best score does not change.
      assertEquals(50, ((short[])host.get("counts"))[0]);
   }

   @Test
   public void twoPlayersTakeTurnsAndTheWinnerIsNamed() throws Exception {
      // Down from Play chooses two players, and each turn opens with a message on screen 33.
      Host host = playMenu().press(Host.DOWN, Host.FIRE).await(13).press(Host.FIRE).await(33);
      assertEquals("Player 1's turn", host.message());
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(33);
      assertEquals("Player 2's turn", host.message());
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(37);
      int[] totals = (int[])host.get("totalScores");
      // On a tie player 1 leads, because the check is totals[0] >= totals[1].
      assertEquals(totals[0] >= totals[1] ? 1 : 2, host.get("leader"));

      // Setting cell 7 makes the test expect the next pair of turns to end on screen 40 with the
      // winner, or with text 150 on a tie.
      host.set("cell", 7);
      host.press(Host.FIRE).await(33);
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(33);
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(40);
      String result = totals[0] == totals[1] ? host.text(150) : "Player " + (totals[0] > totals[1] ? 1 : 2) + " wins!";
      assertEquals(result, host.message());
      host.press(Host.FIRE).await(37).press(Host.FIRE).await(11);
   }

   @Test
   public void quickGamePlaysAnOpenLevelThenReturnsToPlay() throws Exception {
      // Three Downs reach the quick game, which opens on screen 33 with text 134 and returns to
      // Play on screen 11 afterwards.
      Host host = playMenu().press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE).await(33);
      assertEquals(host.text(134), host.message());
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(37).press(Host.FIRE).await(11);
   }

   /** With every level open, the quick game's draw still names one of the 99 levels. */
   @Test
   public void quickGameAfterTheLastLevelPlaysAnExistingLevel() throws Exception {
      Host host = playMenu();
      host.set("unlockedIndex", 99);
      // a generator state whose second draw, taken over 100 levels, gives index 99
      int seed = 0;
      for(;; ++seed) {
         host.set("rng", seed);
         host.invoke("nextRandom");
         if ((Integer)host.invoke("nextRandom") % 100 == 99) {
            break;
         }
      }
      // Restoring the found seed makes the game draw the same two numbers, so the level index
      // comes out as 99 and the level must still be playable.
      host.set("rng", seed);
      host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE).await(33);
      host.press(Host.FIRE).playLevel();
   }

   @Test
   public void trainingTeachesEachKeyThenPlaysTheTrainingCells() throws Exception {
      // Two Downs choose training; screens 100 to 107 each wait for one key.
      Host host = playMenu().press(Host.DOWN, Host.DOWN, Host.FIRE).await(100);
      assertEquals(host.text(163), host.message());
      host.press(Host.FIRE).await(101).press(Host.FIRE).await(102);
      // Right and Fire are not the key this step waits for, so the screen stays on 102 until Left
      // is pressed.
      host.press(Host.RIGHT, Host.FIRE);
      assertEquals(102, host.screen());
      host.press(Host.LEFT).await(103).press(Host.FIRE).await(104).press(Host.RIGHT).await(105);
      host.press(Host.FIRE).await(106).press(Host.FIRE).await(107).press(Host.FIRE).await(33);
      assertEquals(host.text(123), host.message());
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(33);
      assertEquals(host.text(124), host.message());
      host.set("cell", 7);
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(33);
      assertEquals(host.text(131), host.message());
      host.press(Host.FIRE).playLevel().press(Host.FIRE).await(40);
      assertEquals(host.text(132), host.message());
      host.press(Host.FIRE).await(11);
   }

   @Test
   public void pauseResumesTheSameLevelTogglesMusicAndQuits() throws Exception {
      Host host = playMenu().press(Host.FIRE).await(15).press(Host.FIRE).await(13).press(Host.FIRE).await(14);
      host.press(Host.FIRE).await(33).press(Host.FIRE).await(36).press(Host.FIRE);
      // Waits for the shot to finish before reading the goal count.
      Thread.sleep(600);
      int goals = host.shared(23);
      Object level = host.get("gameCanvas");
      // The left soft key pauses on screen 0, and Fire resumes on 36 with the same Level object
      // and the same goal count.
      host.press(Host.SOFT_LEFT).await(0).press(Host.FIRE).await(36);
      assertEquals(goals, host.shared(23));
      assertEquals(level, host.get("gameCanvas"));

      // A system pause also lands on screen 0, where Down and Right turn music on before the right
      // soft key quits to the menu.
      org.microemu.MIDletBridge.getMIDletAccess(host.midlet).pauseApp();
      host.await(0).press(Host.DOWN, Host.RIGHT);
      assertTrue((Boolean)host.get("musicOn"));
      host.press(Host.SOFT_RIGHT).await(3);
   }

   @Test
   public void cheatSequenceOpensEveryLevelAndSavesNothing() throws Exception {
      Host host = playMenu().press(Host.FIRE).await(15).press(Host.FIRE).await(13).press(Host.FIRE).await(14);
      host.press(Host.FIRE).await(33).press(Host.FIRE).await(36);
      // The keys are sent as digit characters; the full sequence opens screen 115 and unlocks all
      // 99 levels.
      host.press('6', '2', '3', '6', '3', '7', '7').await(115);
      assertEquals(host.text(169), host.message());
      assertEquals(99, host.get("unlockedIndex"));
      // "#" ends the level at once, going to screen 34.
      host.press(Host.FIRE).await(36).press('#').await(34);
      host.press(Host.FIRE).await(37);
      // After a restart no part of the cheat run was stored: nothing unlocked, cheat mode off and
      // the score for cell 0 still 0.
      host.restart();
      host.await(2);
      assertEquals(0, host.get("unlockedIndex"));
      assertFalse((Boolean)host.get("cheatMode"));
      assertEquals(0, ((short[])host.get("scores"))[0]);
   }
}

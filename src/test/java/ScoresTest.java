/*
 * Drives the game through Host to check the best-score table and the points sent to a score
 * server. serve starts a local HTTP server whose handler queues each request's query string in
 * received, and returns the option line that tells the game where to send. Tests either pass that
 * line to Host.start or leave it out. Every test calls serve, so stop always has a server to shut
 * down. Reflection reaches the records object and methods such as submitScore and recordSum.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The recorded total of best scores, screen 110 and the points sent to a score server. */
public class ScoresTest {
   /**
    * Filled from the server's handler thread and drained by the tests with timed polls.
    */
   private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
   private HttpServer server;

   private String serve() throws Exception {
      // Port 0 lets the system pick a free port, which is read back for the returned URL.
      this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      this.server.createContext("/", exchange -> {
         this.received.add(exchange.getRequestURI().getQuery());
         // A length of -1 sends the 200 status with no response body.
         exchange.sendResponseHeaders(200, -1);
         exchange.close();
      });
      this.server.start();
      return "Option-3: http://127.0.0.1:" + this.server.getAddress().getPort() + "/score";
   }

   @After
   public void stop() {
      this.server.stop(0);
   }

   private static Host playFirstLevel(Host host) throws Exception {
      host.press(Host.FIRE).await(11).press(Host.FIRE).await(15).press(Host.FIRE).await(13);
      return host.press(Host.FIRE).await(14).press(Host.FIRE).await(33).press(Host.FIRE).playLevel();
   }

   @Test
   public void bestTotalIsListedAndNothingIsSentWithoutOption3() throws Exception {
      this.serve();
      Host host = Host.start().toMainMenu(0, Host.SOFT_RIGHT);
      assertEquals(host.text(58), host.row(3, 2));
      playFirstLevel(host);
      int score = host.shared(30);
      host.press(Host.FIRE).await(37).press(Host.FIRE).await(14);
      host.press(Host.SOFT_RIGHT, Host.SOFT_RIGHT, Host.SOFT_RIGHT, Host.SOFT_RIGHT).await(3);
      host.press(Host.DOWN, Host.FIRE).await(110);
      assertEquals("1. " + score + " points", host.row(host.get(host.get("scoreRecords"), "table"), 0));
      host.press(Host.SOFT_RIGHT).await(3);
      // Option-3 was never given, so no request should arrive within a second.
      assertNull(this.received.poll(1, TimeUnit.SECONDS));
   }

   @Test
   public void finishedLevelsSendTheirPointsAndAStoppedServerIsNoHitch() throws Exception {
      // Here the URL is passed, so finishing the level sends its points.
      Host host = Host.start(this.serve()).toMainMenu(0, Host.SOFT_RIGHT);
      assertEquals(host.text(31), host.row(3, 2));
      playFirstLevel(host);
      // The multiplication runs before the integer division; a score of 4000, for example, gives
      // 23800000 / 40000 = 595.
      assertEquals("points=" + host.shared(30) * 5950 / 40000, this.received.poll(5, TimeUnit.SECONDS));
      // With the server down, the next level must still play to its end.
      this.server.stop(0);
      host.press(Host.FIRE).await(37).press(Host.FIRE).await(14).press(Host.FIRE).await(36).playLevel();
   }

   /** score * 5950 / 40000 plus 50 an hour since the last submit, at most 48 hours. */
   @Test
   public void pointsFormulaReachesTheServer() throws Exception {
      Host host = Host.start(this.serve()).toMainMenu(0, Host.SOFT_RIGHT);
      host.set("lastSubmitTime", 1000);
      host.set("totalTime", 1000 + 3600000);
      // One hour has passed since the last submit, so 4000 * 5950 / 40000 = 595, plus 50, gives
      // 645.
      host.invoke("submitScore", 4000);
      assertEquals("points=645", this.received.poll(5, TimeUnit.SECONDS));
      // At least 50 hours have now passed, which is over the 48-hour cap, so 595 + 48 * 50 = 2995.
      host.set("totalTime", 1000 + 3600000 + 50 * 3600000);
      host.invoke("submitScore", 4000);
      assertEquals("points=2995", this.received.poll(5, TimeUnit.SECONDS));
   }

   @Test
   public void tableKeepsTheBestInOrderAcrossARestart() throws Exception {
      Host host = Host.start(this.serve()).toMainMenu(0, Host.SOFT_RIGHT);
      Object records = host.get("scoreRecords");
      Method record = records.getClass().getMethod("record", int.class, int[].class, Object.class);
      for(int value : new int[]{30, 50, 10, 40}) {
         record.invoke(records, 0, new int[]{value}, null);
      }
      host.restart();
      host.await(2);
      records = host.get("scoreRecords");
      Method best = records.getClass().getMethod("getBest", int.class, int.class);
      // Asking for five places when only four scores were recorded fills the last place with 0.
      assertArrayEquals(new int[]{50, 40, 30, 10, 0}, (int[])best.invoke(records, 0, 5));

      // cheat mode records and sends nothing
      host.set("cheatMode", true);
      ((short[])host.get("scores"))[0] = 100;
      // recordSum yields -1 rather than a total while cheat mode is on.
      assertEquals(-1, host.invoke("recordSum"));
      host.invoke("submitScore", 4000);
      // The 100 was not recorded, so 50 stays the best.
      assertArrayEquals(new int[]{50}, (int[])best.invoke(records, 0, 1));
      assertNull(this.received.poll(1, TimeUnit.SECONDS));
   }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base. The host starts the game class; this class creates the canvas and runs the
 * loop: queued keys and events first, then one tick, then a repaint.
 */
public abstract class GameMIDlet extends MIDlet implements Runnable {
   public boolean exitRequested;
   private Thread loop;

   public abstract void paint(Graphics graphics);

   public abstract void tick(int elapsed);

   public abstract void keyEvent(int key, int state);

   public abstract void platformEvent(int event);

   public abstract void playScreenMusic();

   public abstract String[][] scoreTableTexts();

   public abstract String formatScore(int value);

   protected void startApp() {
      Platform.show(this);
      // startApp runs again after every pause, but only the first call starts the loop thread.
      if (this.loop == null) {
         this.loop = new Thread(this);
         this.loop.start();
      }
   }

   protected void pauseApp() {
      Platform.queueEvent(0);
   }

   protected void destroyApp(boolean unconditional) {
      Platform.stopMusic();
   }

   public void run() {
      long last = System.currentTimeMillis();
      while (!this.exitRequested) {
         long now = System.currentTimeMillis();
         Platform.deliverQueued();
         // elapsed covers the last tick, the repaint and the 20 ms sleep. The first tick gets
         // close to 0.
         this.tick((int)(now - last));
         last = now;
         Platform.repaintNow();
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
         }
      }

      // Once exit is asked, the loop stops the music itself before telling the host it is
      // destroyed.
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}

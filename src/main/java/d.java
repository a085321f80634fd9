import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base. The host starts the game class; this class creates the canvas and runs the
 * loop: queued keys and events first, then one tick, then a repaint.
 */
public abstract class d extends MIDlet implements Runnable {
   public boolean a_4;
   private Thread loop;

   public abstract void a(Graphics graphics);

   public abstract void a_2(int elapsed);

   public abstract void a(int key, int state);

   public abstract void b(int event);

   public abstract void c_2();

   public abstract String[][] a_3();

   public abstract String a(int value);

   protected void startApp() {
      f.show(this);
      if (this.loop == null) {
         this.loop = new Thread(this);
         this.loop.start();
      }
   }

   protected void pauseApp() {
      f.queueEvent(0);
   }

   protected void destroyApp(boolean unconditional) {
      f.g();
   }

   public void run() {
      long last = System.currentTimeMillis();
      while (!this.a_4) {
         long now = System.currentTimeMillis();
         f.deliverQueued();
         this.a_2((int)(now - last));
         last = now;
         f.a_5();
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
         }
      }

      this.destroyApp(true);
      this.notifyDestroyed();
   }
}

import javax.microedition.lcdui.Graphics;

/**
 * Extras: entries named in the application properties, "Extra-N-Name" and "Extra-N-URL" from 1
 * on, under the title "Extras-Title". "Extras-At-Start: true" shows them before the sound
 * question. Choosing an entry hands its URL to the phone.
 */
public class g {
   private String[] names;
   private String[] urls;
   private o list;
   private boolean open;

   public g() {
      int count = 0;
      while (f.midlet.getAppProperty("Extra-" + (count + 1) + "-Name") != null) {
         ++count;
      }

      this.names = new String[count];
      this.urls = new String[count];
      for(int index = 0; index < count; ++index) {
         this.names[index] = f.midlet.getAppProperty("Extra-" + (index + 1) + "-Name");
         this.urls[index] = f.midlet.getAppProperty("Extra-" + (index + 1) + "-URL");
      }

      this.a();
   }

   public String a_4() {
      return this.names.length > 0 ? f.midlet.getAppProperty("Extras-Title") : null;
   }

   /** a(2): whether the extras show at start; a(4): opens them at the first entry. */
   public boolean a(int what) {
      if (what == 4) {
         this.list.a();
         this.open = true;
         return true;
      }

      return this.names.length > 0 && "true".equals(f.midlet.getAppProperty("Extras-At-Start"));
   }

   public void a(Graphics graphics) {
      this.list.a(graphics, 0, 0);
   }

   public void a(int key, int state) {
      this.list.d(key, state);
   }

   /** 0 open, 3 an entry was handed to the phone, 1 the player left. */
   public int a_2(int elapsed) {
      if (!this.open) {
         this.list.a();
         this.open = true;
      }

      int[] command = this.list.a_2(elapsed);
      if (command == null) {
         return 0;
      }

      if (command[0] == 1) {
         try {
            f.midlet.platformRequest(this.urls[command[1]]);
         } catch (Exception e) {
         }
         return 3;
      }

      if (command[1] == 5) {
         this.open = false;
         return 1;
      }
      return 0;
   }

   /** Builds the list again, in the current language and screen size. */
   public void a() {
      this.list = new o();
      this.list.a(0, Math.max(1, this.names.length), 0);
      for(int index = 0; index < this.names.length; ++index) {
         this.list.a(index, 0, this.names[index], null, index);
      }

      this.list.a(this.a_4(), null);
      this.list.b(f.d_2(), f.a());
      this.list.a(0, 0);
      this.list.a(5, 1);
      this.open = false;
   }
}

import javax.microedition.lcdui.Graphics;

/**
 * Extras: entries named in the application properties, "Extra-N-Name" and "Extra-N-URL" from 1
 * on, under the title "Extras-Title". "Extras-At-Start: true" shows them before the sound
 * question. Choosing an entry hands its URL to the phone.
 */
public class Extras {
   private String[] names;
   private String[] urls;
   private Menu list;
   private boolean open;

   public Extras() {
      int count = 0;
      // Entries are counted up to the first missing "-Name", so the numbering must run on without
      // gaps. Any entry after a gap is never read.
      while (Platform.midlet.getAppProperty("Extra-" + (count + 1) + "-Name") != null) {
         ++count;
      }

      this.names = new String[count];
      this.urls = new String[count];
      for(int index = 0; index < count; ++index) {
         this.names[index] = Platform.midlet.getAppProperty("Extra-" + (index + 1) + "-Name");
         this.urls[index] = Platform.midlet.getAppProperty("Extra-" + (index + 1) + "-URL");
      }

      // The first list is built here. Later calls rebuild it when the language or screen size
      // changes.
      this.rebuild();
   }

   public String title() {
      return this.names.length > 0 ? Platform.midlet.getAppProperty("Extras-Title") : null;
   }

   /** request(2): whether the extras show at start; request(4): opens them at the first entry. */
   public boolean request(int what) {
      if (what == 4) {
         this.list.reset();
         this.open = true;
         return true;
      }

      return this.names.length > 0 && "true".equals(Platform.midlet.getAppProperty("Extras-At-Start"));
   }

   public void paint(Graphics graphics) {
      this.list.paint(graphics, 0, 0);
   }

   public void keyEvent(int key, int state) {
      this.list.keyEvent(key, state);
   }

   /** 0 open, 3 an entry was handed to the phone, 1 the player left. */
   public int update(int elapsed) {
      if (!this.open) {
         this.list.reset();
         this.open = true;
      }

      int[] command = this.list.nextCommand(elapsed);
      if (command == null) {
         return 0;
      }

      // Each row's command is its index, so command[1] picks the URL. A failed request is ignored,
      // and the entry still counts as handed over.
      if (command[0] == 1) {
         try {
            Platform.midlet.platformRequest(this.urls[command[1]]);
         } catch (Exception e) {
         }
         return 3;
      }

      // Item 5 is the right soft key. It is not bound, so it arrives as {0, 5}.
      if (command[1] == 5) {
         this.open = false;
         return 1;
      }
      return 0;
   }

   /** Builds the list again, in the current language and screen size. */
   public void rebuild() {
      this.list = new Menu();
      // At least one row, so an empty list still makes a menu. Its only row stays unset, and the
      // cursor becomes -1.
      this.list.init(0, Math.max(1, this.names.length), 0);
      for(int index = 0; index < this.names.length; ++index) {
         this.list.setRow(index, 0, this.names[index], null, index);
      }

      this.list.setTitle(this.title(), null);
      this.list.layout(Platform.screenWidth(), Platform.screenHeight());
      this.list.setSoftKey(0, 0);
      this.list.setSoftKey(5, 1);
      // A closed list is reset on the next update, which moves the cursor and the soft keys back
      // to this menu.
      this.open = false;
   }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Picture help: one page per title, with its image and text. Next pages on; after the last page
 * the help is done, and Back leaves at any page.
 */
public class l {
   private static String[] titles;
   private static String[] texts;
   private static Image[] images;
   private static int page;
   private static o view;

   public static void a(String[] pageTitles, Object x, String[] pageTexts, Image[] pageImages) {
      titles = pageTitles;
      texts = pageTexts;
      images = pageImages;
      page = 0;
      showPage();
   }

   private static void showPage() {
      view = new o();
      view.a(1, 2, 0);
      if (images[page] != null) {
         view.a(0, 1, null, new Image[]{images[page]}, -1);
      }

      view.a(1, 1, texts[page], null, -1);
      view.a(titles[page], null);
      view.c(16769400, 16769400);
      view.a_3 = 0;
      view.b(f.d_2(), f.a());
      view.a(12, 0);
      view.a(5, 1);
      view.g(12, 1);
      view.a();
   }

   public static void a(Graphics graphics) {
      view.a(graphics, 0, 0);
   }

   public static void a(int key, int state) {
      view.d(key, state);
   }

   /** 0 open, 1 done after the last page, 2 backed out. */
   public static int a(int elapsed) {
      int[] command = view.a_2(elapsed);
      if (command == null) {
         return 0;
      }

      if (command[0] == 1) {
         if (++page == titles.length) {
            return 1;
         }

         showPage();
         return 0;
      }

      return command[1] == 5 ? 2 : 0;
   }
}

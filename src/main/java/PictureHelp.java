import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Picture help: one page per title, with its image and text. Next pages on; after the last page
 * the help is done, and Back leaves at any page.
 */
public class PictureHelp {
   private static String[] titles;
   private static String[] texts;
   private static Image[] images;
   private static int page;
   private static Menu view;

   public static void open(String[] pageTitles, Object x, String[] pageTexts, Image[] pageImages) {
      titles = pageTitles;
      texts = pageTexts;
      images = pageImages;
      page = 0;
      showPage();
   }

   private static void showPage() {
      view = new Menu();
      // This is a text page, so up and down scroll it. The image row is set only when the page has
      // an image.
      view.init(1, 2, 0);
      if (images[page] != null) {
         view.setRow(0, 1, null, new Image[]{images[page]}, -1);
      }

      view.setRow(1, 1, texts[page], null, -1);
      view.setTitle(titles[page], null);
      // Both colours are the same, so the background is flat.
      view.setColors(16769400, 16769400);
      view.highlight = 0;
      view.layout(Platform.screenWidth(), Platform.screenHeight());
      view.setSoftKey(12, 0);
      view.setSoftKey(5, 1);
      // Item 12 is bound, so Next gives {1, 1}. With no row to choose, fire acts as Next too.
      view.bind(12, 1);
      view.reset();
   }

   public static void paint(Graphics graphics) {
      view.paint(graphics, 0, 0);
   }

   public static void keyEvent(int key, int state) {
      view.keyEvent(key, state);
   }

   /** 0 open, 1 done after the last page, 2 backed out. */
   public static int update(int elapsed) {
      int[] command = view.nextCommand(elapsed);
      if (command == null) {
         return 0;
      }

      if (command[0] == 1) {
         // The page moves on before the test. After the last page no other page is built.
         if (++page == titles.length) {
            return 1;
         }

         showPage();
         return 0;
      }

      // Back, item 5, is unbound and arrives as {0, 5}.
      return command[1] == 5 ? 2 : 0;
   }
}

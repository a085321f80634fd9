import javax.microedition.lcdui.Graphics;

/**
 * Share: shows the message; Send hands it to the phone at the URL of option 6 (for example
 * "sms:?body="), Back leaves.
 */
public class Share {
   private static String message;
   private static Menu view;
   private static boolean shown;

   public static void open(String text) {
      message = text;
      view = new Menu();
      view.init(1, 1, 0);
      view.setRow(0, 1, text, null, -1);
      view.setTitle(Platform.text(26), null);
      view.highlight = 0;
      view.layout(Platform.screenWidth(), Platform.screenHeight());
      view.setSoftKey(10, 0);
      view.setSoftKey(5, 1);
      // Binding Send to 1 makes it come back from nextCommand as {1, 1}.
      view.bind(10, 1);
      // The soft keys are handed over on the first tick, after the game has saved its own.
      shown = false;
   }

   public static void paint(Graphics graphics) {
      view.paint(graphics, 0, 0);
   }

   public static void keyEvent(int key, int state) {
      view.keyEvent(key, state);
   }

   /** 0 open, 1 left. */
   public static int update(int elapsed) {
      if (!shown) {
         view.reset();
         shown = true;
      }

      int[] command = view.nextCommand(elapsed);
      if (command == null) {
         return 0;
      }

      // Send leaves the screen open, and a failed request is ignored.
      if (command[0] == 1) {
         try {
            Platform.midlet.platformRequest(Platform.option(6) + encode(message));
         } catch (Exception e) {
         }
         return 0;
      }

      return command[1] == 5 ? 1 : 0;
   }

   /** Percent-encodes all but letters and digits, as a URL needs. */
   private static String encode(String text) {
      StringBuffer result = new StringBuffer();
      try {
         // UTF-8, so a character outside ASCII becomes several escaped bytes.
         byte[] bytes = text.getBytes("UTF-8");
         for(int index = 0; index < bytes.length; ++index) {
            // Java bytes are signed, and without the mask a byte of 0x80 or above would give a
            // negative index.
            int value = bytes[index] & 0xff;
            if ((value >= 'a' && value <= 'z') || (value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')) {
               result.append((char)value);
            } else {
               // Two hex digits per byte. Example: '!' is 0x21, giving "%21", and a space gives
               // "%20".
               result.append('%').append("0123456789ABCDEF".charAt(value >> 4)).append("0123456789ABCDEF".charAt(value & 15));
            }
         }
      } catch (Exception e) {
      }

      return result.toString();
   }
}

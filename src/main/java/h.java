import javax.microedition.lcdui.Graphics;

/**
 * Share: shows the message; Send hands it to the phone at the URL of option 6 (for example
 * "sms:?body="), Back leaves.
 */
public class h {
   private static String message;
   private static o view;
   private static boolean shown;

   public static void a(String text) {
      message = text;
      view = new o();
      view.a(1, 1, 0);
      view.a(0, 1, text, null, -1);
      view.a(f.a_10(26), null);
      view.a_3 = 0;
      view.b(f.d_2(), f.a());
      view.a(10, 0);
      view.a(5, 1);
      view.g(10, 1);
      // The soft keys are handed over on the first tick, after the game has saved its own.
      shown = false;
   }

   public static void a(Graphics graphics) {
      view.a(graphics, 0, 0);
   }

   public static void a(int key, int state) {
      view.d(key, state);
   }

   /** 0 open, 1 left. */
   public static int a(int elapsed) {
      if (!shown) {
         view.a();
         shown = true;
      }

      int[] command = view.a_2(elapsed);
      if (command == null) {
         return 0;
      }

      if (command[0] == 1) {
         try {
            f.midlet.platformRequest(f.b_5(6) + encode(message));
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
         byte[] bytes = text.getBytes("UTF-8");
         for(int index = 0; index < bytes.length; ++index) {
            int value = bytes[index] & 0xff;
            if ((value >= 'a' && value <= 'z') || (value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')) {
               result.append((char)value);
            } else {
               result.append('%').append("0123456789ABCDEF".charAt(value >> 4)).append("0123456789ABCDEF".charAt(value & 15));
            }
         }
      } catch (Exception e) {
      }

      return result.toString();
   }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs DCGretzky in MicroEmulator in this JVM (RMS in memory) and drives it with keys as a player
 * does. The MIDlet's classes come from the host's class loader, so their state is read by name.
 */
class Host {
   /**
    * Soft and arrow keys use negative codes. Digits and '#' are pressed as their character codes.
    */
   static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
   /**
    * The descriptor runs class DCGretzky, and test lines are appended after it.
    */
   static final String JAD = "MIDlet-1: DCGretzky, , DCGretzky\nMIDlet-Name: DCGretzky\nMIDlet-Vendor: t\nMIDlet-Version: 1.0\n";
   /** The URLs the MIDlet handed to the phone. */
   static final List<String> requests = new Vector<>();
   MIDlet midlet;

   /** Starts the game with the descriptor JAD plus the given lines. */
   static Host start(String... lines) throws Exception {
      File jad = File.createTempFile("test", ".jad");
      jad.deleteOnExit();
      try (FileWriter writer = new FileWriter(jad)) {
         writer.write(JAD + String.join("\n", lines) + "\n");
      }
      Message.addListener((level, title, text, error) -> {
         // The emulator reports a platformRequest as a message, and the text after "URL: " is
         // kept.
         if (text.startsWith("MIDlet requests")) {
            requests.add(text.substring(text.indexOf("URL: ") + 5));
         }
      });
      Headless.main(new String[]{"DCGretzky", "--propertiesjad", jad.getPath()});
      Host host = new Host();
      // With old as null, any MIDlet the emulator reports counts as started.
      host.awaitMidlet(null);
      return host;
   }

   /** Starts a new instance of the game in the same host, with the same record store. */
   void restart() throws Exception {
      MIDlet old = this.midlet;
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
      this.awaitMidlet(old);
   }

   private void awaitMidlet(MIDlet old) throws Exception {
      // Up to 200 tries of 50 ms, about 10 s, for a MIDlet other than old.
      for(int tries = 0; tries < 200; ++tries) {
         if (MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().midlet != old) {
            this.midlet = MIDletBridge.getMIDletAccess().midlet;
            return;
         }
         Thread.sleep(50);
      }
      fail("the MIDlet did not start");
   }

   /** Presses and releases each key, a few ticks apart. */
   Host press(int... keys) throws Exception {
      DisplayAccess display = MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
      for(int key : keys) {
         display.keyPressed(key);
         // The pauses let the game's ticks see the press and the release apart.
         Thread.sleep(70);
         display.keyReleased(key);
         Thread.sleep(70);
      }
      return this;
   }

   int screen() throws Exception {
      return (Integer)this.get("currentScreen");
   }

   /** Waits until the game shows the screen. */
   Host await(int screen) throws Exception {
      // Up to 400 tries of 25 ms, about 10 s. The assert then names the screen actually shown.
      for(int tries = 0; tries < 400 && this.screen() != screen; ++tries) {
         Thread.sleep(25);
      }
      assertEquals("screen", screen, this.screen());
      return this;
   }

   /** From a first start to the main menu, choosing the language row and the sound answer. */
   Host toMainMenu(int languageRow, int soundKey) throws Exception {
      this.await(1);
      for(int row = 0; row < languageRow; ++row) {
         this.press(DOWN);
      }
      // Screen 1 is the language chooser and 2 the sound question. FIRE goes on from 20 and from
      // 21 to the main menu, screen 3.
      this.press(SOFT_LEFT).await(2).press(soundKey).await(20).press(FIRE).await(21).press(FIRE);
      return this.await(3);
   }

   Class<?> type(String name) throws Exception {
      // The game's classes belong to the MIDlet's loader, so they are looked up through it, not
      // through the test's.
      return Class.forName(name, true, this.midlet.getClass().getClassLoader());
   }

   /** A field of the game, by name. */
   Object get(String name) throws Exception {
      return this.field(this.midlet.getClass(), name).get(this.midlet);
   }

   void set(String name, Object value) throws Exception {
      this.field(this.midlet.getClass(), name).set(this.midlet, value);
   }

   /** A field of another of the game's objects. */
   Object get(Object owner, String name) throws Exception {
      return this.field(owner.getClass(), name).get(owner);
   }

   /** Calls a method of the game, private ones too. */
   Object invoke(String name, Object... values) throws Exception {
      // The first method with the name is taken, so overloads are not told apart.
      for(Method method : this.midlet.getClass().getDeclaredMethods()) {
         if (method.getName().equals(name)) {
            method.setAccessible(true);
            return method.invoke(this.midlet, values);
         }
      }
      throw new NoSuchMethodException(name);
   }

   /** A static field of another of the game's classes. */
   Object get(String type, String name) throws Exception {
      return this.field(this.type(type), name).get(null);
   }

   private Field field(Class<?> type, String name) throws Exception {
      // Walks up the superclasses so inherited fields are found too. setAccessible opens private
      // ones.
      for(; type != null; type = type.getSuperclass()) {
         try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }

   /** A text in the current language. */
   String text(int id) throws Exception {
      return (String)this.type("Platform").getMethod("text", int.class).invoke(null, id);
   }

   /** The text of a row of a menu of the game. */
   String row(int menu, int row) throws Exception {
      return this.row(((Object[])this.get("menus"))[menu], row);
   }

   String row(Object menu, int row) throws Exception {
      return ((String[])this.get(menu, "texts"))[row];
   }

   /** The message shown once it is built. */
   String message() throws Exception {
      // Waits up to 2 s while a message is still queued, so the box holds the new text.
      for(int tries = 0; tries < 100 && this.get("queuedMessage") != null; ++tries) {
         Thread.sleep(20);
      }
      return this.row(this.get("messageBox"), 0);
   }

   /** Shoots until the level is over. */
   Host playLevel() throws Exception {
      this.await(36);
      // Keeps shooting while the level runs, at most 100 times.
      for(int tries = 0; tries < 100 && this.screen() == 36; ++tries) {
         this.press(FIRE);
         Thread.sleep(100);
      }
      return this.await(34);
   }

   /** One of the level's shared values. */
   int shared(int index) throws Exception {
      return ((int[])this.get("Level", "values"))[index];
   }

   int cursor(int menu) throws Exception {
      return (Integer)this.get(((Object[])this.get("menus"))[menu], "cursor");
   }
}

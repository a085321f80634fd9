/*
 * Every per-row array is sized by init, so init must come first; setRow and setOption then fill
 * rows and layout fixes the size. reset puts the cursor on the first choosable row and hands the
 * soft keys to Platform. keyEvent turns keys into one pending command, which nextCommand hands out
 * once. paint measures each row through a cache of wrapped lines, scrolls to keep the cursor in
 * view and draws the rows clipped to the content area.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu (type 0), a text page (type 1) or a message (type 2). Rows are selectable (kind 0),
 * text or image (kind 1) or options (kind 2); rows never set are skipped and locked rows can't be
 * chosen. A chosen row, option change or bound soft-key item gives the command {1, id}; an
 * unbound soft-key item gives {0, item}.
 */
public class Menu {
   /**
    * Both fonts are static, so a change applies to every menu; rows already wrapped keep their
    * lines until layout or setRow clears the cache.
    */
   private static Font bodyFont = Font.getDefaultFont();
   private static Font titleFont = Font.getDefaultFont();
   /**
    * Index of the selected row, or -1 when no row can be chosen; in that case Up and Down scroll
    * the text instead.
    */
   public int cursor;
   /**
    * Non-zero draws a frame behind the selected row; zero leaves the frame out and colours the
    * selected row's text instead.
    */
   public int highlight = 1;
   public boolean showTitle = true;
   public int contentTop;
   public int contentHeight;
   private int type;
   private int style;
   private boolean[] used;
   private int[] kinds;
   private String[] texts;
   private Image[][] icons;
   private int[] commands;
   /**
    * Non-zero greys the row out, keeps it from being chosen and picks its third icon when it has
    * one.
    */
   private int[] locked;
   private String[][] optionValues;
   private int[] optionValue;
   /**
    * Wrapped lines cached per row; null means rowLines builds them again, and setRow,
    * setOptionValue, changeOption and layout set it to null.
    */
   private Vector[] lines;
   private String title;
   private Image titleImage;
   private int width;
   private int height;
   /**
    * Soft-key item shown in each slot (0 left, 1 right), -1 for none; they reach Platform only in
    * reset.
    */
   private int[] softItems = {-1, -1};
   /**
    * One entry per soft-key item, matching Platform's 17 items; -1 leaves the item unbound.
    */
   private int[] boundCommands = new int[17];
   private int color1 = 0xd0e4ff;
   private int color2 = 0xffffff;
   private int scroll;
   /**
    * The one pending command; a later key overwrites it if nextCommand has not read it yet.
    */
   private int[] command;

   /**
    * Fixes the row count for this menu; every row index passed later must be below rows. Bindings
    * are cleared, but title, soft keys and colours stay.
    */
   public void init(int type, int rows, int style) {
      this.type = type;
      this.style = style;
      this.used = new boolean[rows];
      this.kinds = new int[rows];
      this.texts = new String[rows];
      this.icons = new Image[rows][];
      this.commands = new int[rows];
      this.locked = new int[rows];
      this.optionValues = new String[rows][];
      this.optionValue = new int[rows];
      this.lines = new Vector[rows];
      for(int item = 0; item < this.boundCommands.length; ++item) {
         this.boundCommands[item] = -1;
      }
   }

   /**
    * Dropping the cached lines makes a changed text wrap again at the next paint.
    */
   public void setRow(int row, int kind, String text, Image[] icons, int command) {
      this.used[row] = true;
      this.kinds[row] = kind;
      this.texts[row] = text;
      this.icons[row] = icons;
      this.commands[row] = command;
      this.lines[row] = null;
   }

   /**
    * values needs at least one entry, because changeOption takes the index modulo its length and
    * rowLines reads the current value from it.
    */
   public void setOption(int row, String label, Image[] x, String[] values, Image[] y, int command) {
      this.setRow(row, 2, label, null, command);
      this.optionValues[row] = values;
   }

   public void setTitle(String title, Image titleImage) {
      this.title = title;
      this.titleImage = titleImage;
   }

   /**
    * Wrapping depends on the width, so all cached lines are dropped here.
    */
   public void layout(int width, int height) {
      this.width = width;
      this.height = height;
      for(int row = 0; row < this.lines.length; ++row) {
         this.lines[row] = null;
      }

      this.contentTop = this.titleHeight();
      // For a full-screen menu the soft-key bar is taken off, so contentHeight is the height less
      // the title and the bar.
      this.contentHeight = this.contentBottom(0) - this.contentTop;
   }

   public void setSoftKey(int item, int slot) {
      this.softItems[slot] = item;
   }

   /**
    * Once bound, a soft-key press of this item gives {1, command} instead of {0, item}, and the
    * cursor row is not consulted.
    */
   public void bind(int item, int command) {
      this.boundCommands[item] = command;
   }

   public void setColors(int color1, int color2) {
      this.color1 = color1;
      this.color2 = color2;
   }

   /** Reset on show: the cursor goes to the first row that can be chosen, the soft keys to Platform. */
   public void reset() {
      // Starting the scan at -1 makes row 0 the first candidate.
      this.cursor = this.nextRow(-1, 1);
      this.scroll = 0;
      this.command = null;
      // Clearing first keeps a soft key from an earlier screen from staying up when this menu
      // leaves a slot empty.
      Platform.clearSoftKeys();
      for(int slot = 0; slot < 2; ++slot) {
         if (this.softItems[slot] >= 0) {
            Platform.showSoftKey(this.softItems[slot], slot);
         }
      }
   }

   /**
    * Moves the cursor back to the first choosable row after its row was locked or disabled.
    */
   public void refresh() {
      if (!this.choosable(this.cursor)) {
         this.cursor = this.nextRow(-1, 1);
      }
   }

   public void moveCursor(int row) {
      if (this.choosable(row)) {
         this.cursor = row;
      }
   }

   public void setLocked(int row, int locked) {
      this.locked[row] = locked;
   }

   /**
    * Unlike changeOption this raises no command; the caller must keep the value within the row's
    * values.
    */
   public void setOptionValue(int row, int value) {
      this.optionValue[row] = value;
      this.lines[row] = null;
   }

   public int getOptionValue(int row) {
      return this.optionValue[row];
   }

   public int[] nextCommand(int elapsed) {
      // Reading clears the command, so each one is handed out only once; null means nothing
      // happened.
      int[] result = this.command;
      this.command = null;
      return result;
   }

   public void keyEvent(int key, int state) {
      // State 3 comes from Platform.press for a soft key. An unbound item of type 0 first tries to
      // choose the cursor row and only gives {0, item} when no row can be chosen; an item of any
      // other type gives {0, item} at once.
      if (state == 3) {
         if (this.boundCommands[key] >= 0) {
            this.command = new int[]{1, this.boundCommands[key]};
         } else if (Platform.itemTypes[key] != 0 || !this.choose()) {
            this.command = new int[]{0, key};
         }
         return;
      }

      // Only presses move the cursor; releases (state 1) are ignored.
      if (state != 0) {
         return;
      }

      switch (Platform.keyAction(key)) {
         case Canvas.KEY_NUM2:
         case Canvas.KEY_NUM8: {
            int step = Platform.keyAction(key) == Canvas.KEY_NUM2 ? -1 : 1;
            // At the first or last choosable row the cursor stays put rather than wrapping.
            // Without a choosable row the text scrolls by one line and paint clamps the scroll.
            if (this.choosable(this.cursor)) {
               int row = this.nextRow(this.cursor, step);
               if (row >= 0) {
                  this.cursor = row;
               }
            } else {
               this.scroll += step * bodyFont.getHeight();
            }
            break;
         }
         case Canvas.KEY_NUM4:
         case Canvas.KEY_NUM6:
            // Left and right cycle only option rows; on other rows they do nothing.
            if (this.choosable(this.cursor) && this.kinds[this.cursor] == 2) {
               this.changeOption(Platform.keyAction(key) == Canvas.KEY_NUM4 ? -1 : 1);
            }
            break;
         case Canvas.KEY_NUM5:
            // Fire chooses the row; where there is none it acts as the left soft key.
            if (!this.choose() && this.softItems[0] >= 0) {
               // Re-enters with state 3 so Fire behaves exactly like pressing the left soft key.
               this.keyEvent(this.softItems[0], 3);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Returns false when the cursor is on no choosable row, which lets the callers fall back to a
    * soft-key command.
    */
   private boolean choose() {
      if (!this.choosable(this.cursor)) {
         return false;
      }

      if (this.kinds[this.cursor] == 2) {
         this.changeOption(1);
      } else {
         this.command = new int[]{1, this.commands[this.cursor]};
      }
      return true;
   }

   private void changeOption(int step) {
      int count = this.optionValues[this.cursor].length;
      // Adding count keeps the sum positive before the modulo: with 3 values at index 0, a step of
      // -1 gives (0 - 1 + 3) % 3 = 2, the last value.
      this.optionValue[this.cursor] = (this.optionValue[this.cursor] + step + count) % count;
      this.lines[this.cursor] = null;
      this.command = new int[]{1, this.commands[this.cursor]};
   }

   private boolean choosable(int row) {
      // Text rows (kind 1), rows never set and locked rows are passed over by the cursor.
      return row >= 0 && row < this.used.length && this.used[row] && this.kinds[row] != 1 && this.locked[row] == 0;
   }

   private int nextRow(int row, int step) {
      // The scan starts one step past row, so the starting row itself is never returned.
      for(row += step; row >= 0 && row < this.used.length; row += step) {
         if (this.choosable(row)) {
            return row;
         }
      }

      return -1;
   }

   private int titleHeight() {
      if (!this.showTitle || (this.title == null && this.titleImage == null)) {
         return 0;
      }

      // An image title gets 4 pixels of margin and a text title 6.
      return this.titleImage != null ? this.titleImage.getHeight() + 4 : titleFont.getHeight() + 6;
   }

   /** Full-height screens keep their last lines clear of the soft-key bar. */
   private int contentBottom(int y) {
      // With a screen height of 320 and a bar height of 18, a full-screen menu at y 0 ends its
      // content at 302.
      return y + this.height - (this.height >= Platform.screenHeight() ? Platform.softKeyBarHeight() : 0);
   }

   private Vector rowLines(int row) {
      if (this.lines[row] == null) {
         this.lines[row] = new Vector();
         String text = this.texts[row];
         // An option row reads as its label, ": " and the current value.
         if (this.kinds[row] == 2) {
            text = text + ": " + this.optionValues[row][this.optionValue[row]];
         }

         if (text != null) {
            // Twelve pixels are kept back for the 6-pixel margins that paintRow uses on each side.
            wrap(text, this.width - 12, this.lines[row]);
         }
      }

      return this.lines[row];
   }

   /**
    * A text row stacks its icon above the lines with a 2-pixel gap; other rows show the icon
    * beside the text, so the taller of the two counts. Two 14-pixel lines beside a 20-pixel icon
    * give max(28, 20) + 6 = 34.
    */
   private int rowHeight(int row) {
      int lineHeight = bodyFont.getHeight();
      int result = this.rowLines(row).size() * lineHeight;
      if (this.kinds[row] == 1 && this.icons[row] != null && this.icons[row][0] != null) {
         result += this.icons[row][0].getHeight() + 2;
      } else if (this.kinds[row] != 1 && this.icons[row] != null && this.icons[row][0] != null) {
         result = Math.max(result, this.icons[row][0].getHeight());
      }

      return result + 6;
   }

   /**
    * Each '\n' starts a new paragraph and each paragraph is filled word by word up to width. An
    * empty text or a trailing newline adds an empty line, because the loop runs while start is at
    * most the length.
    */
   private static void wrap(String text, int width, Vector into) {
      int start = 0;
      while (start <= text.length()) {
         int lineEnd = text.indexOf('\n', start);
         if (lineEnd < 0) {
            lineEnd = text.length();
         }

         String line = "";
         int word = start;
         while (word < lineEnd) {
            int end = text.indexOf(' ', word);
            if (end < 0 || end > lineEnd) {
               end = lineEnd;
            }

            String next = line.length() == 0 ? text.substring(word, end) : line + " " + text.substring(word, end);
            // The check on the line length places a word wider than the width on a line of its own
            // rather than dropping it.
            if (line.length() > 0 && bodyFont.stringWidth(next) > width) {
               into.addElement(line);
               line = text.substring(word, end);
            } else {
               line = next;
            }

            word = end + 1;
         }

         into.addElement(line);
         start = lineEnd + 1;
      }
   }

   public void paint(Graphics graphics, int x, int y) {
      int bottom = this.contentBottom(y);
      if (this.style == 1) {
         // Style 1 paints a plain panel frame; every other style paints the banded gradient in the
         // menu's two colours.
         paintFrame(graphics, x, y, this.width, this.height, false, false);
      } else {
         paintBackground(graphics, x, y, this.width, this.height, this.color1, this.color2, 8);
      }

      int top = y + this.titleHeight();
      if (top > y) {
         graphics.setColor(0x203878);
         graphics.fillRect(x, y, this.width, top - y);
         if (this.titleImage != null) {
            graphics.drawImage(this.titleImage, x + (this.width >> 1), y + 2, Graphics.HCENTER | Graphics.TOP);
         } else {
            graphics.setColor(0xffffff);
            graphics.setFont(titleFont);
            graphics.drawString(this.title, x + (this.width >> 1), y + 3, Graphics.HCENTER | Graphics.TOP);
         }
      }

      int total = 0;
      int cursorTop = 0;
      int cursorBottom = 0;
      // Total height of all rows, and the cursor row's top and bottom measured from the top of the
      // content.
      for(int row = 0; row < this.used.length; ++row) {
         if (this.used[row]) {
            if (row == this.cursor) {
               cursorTop = total;
               cursorBottom = total + this.rowHeight(row);
            }

            total += this.rowHeight(row);
         }
      }

      // Four pixels are kept back to match the top padding added to rowY below.
      int space = bottom - top - 4;
      // Scrolls just enough to bring the cursor row into view: with the cursor row ending at 120
      // and 100 pixels of space, the scroll becomes 20.
      if (this.choosable(this.cursor)) {
         if (cursorTop < this.scroll) {
            this.scroll = cursorTop;
         } else if (cursorBottom > this.scroll + space) {
            this.scroll = cursorBottom - space;
         }
      }

      // Keeps the last row from rising above the bottom; when everything fits this goes negative
      // and the next check sets it to 0.
      if (this.scroll > total - space) {
         this.scroll = total - space;
      }

      if (this.scroll < 0) {
         this.scroll = 0;
      }

      int rowY = top + 4 - this.scroll;
      // Style 3 centres the rows vertically when they all fit.
      if (this.style == 3 && total < space) {
         rowY = top + ((bottom - top - total) >> 1);
      }

      // The clip keeps scrolled rows off the title and the soft-key bar; it is reset to the whole
      // screen after the rows.
      graphics.setClip(x, top, this.width, bottom - top);
      graphics.setFont(bodyFont);
      for(int row = 0; row < this.used.length; ++row) {
         if (this.used[row]) {
            this.paintRow(graphics, row, x, rowY);
            rowY += this.rowHeight(row);
         }
      }

      graphics.setClip(0, 0, Platform.screenWidth(), Platform.screenHeight());
   }

   private void paintRow(Graphics graphics, int row, int x, int y) {
      int rowHeight = this.rowHeight(row);
      boolean selected = row == this.cursor && this.choosable(row);
      if (selected && this.highlight != 0) {
         paintFrame(graphics, x + 2, y, this.width - 4, rowHeight - 2, true, false);
      }

      Image[] rowIcons = this.icons[row];
      Image icon = null;
      if (rowIcons != null) {
         // A locked row uses its third icon and a selected row its second, each only when the
         // array is long enough; otherwise the first.
         icon = rowIcons[this.locked[row] != 0 && rowIcons.length > 2 ? 2 : (selected && rowIcons.length > 1 ? 1 : 0)];
      }

      int textY = y + 3;
      if (this.kinds[row] == 1 && icon != null) {
         graphics.drawImage(icon, x + (this.width >> 1), textY, Graphics.HCENTER | Graphics.TOP);
         textY += icon.getHeight() + 2;
      } else if (icon != null) {
         graphics.drawImage(icon, x + this.width - 6, y + 3, Graphics.RIGHT | Graphics.TOP);
      }

      graphics.setColor(this.locked[row] != 0 ? 0x909090 : (selected && this.highlight == 0 ? 0xc00000 : 0));
      Vector rowLines = this.rowLines(row);
      for(int line = 0; line < rowLines.size(); ++line) {
         // Text rows on a page or message are left-aligned unless the style is 3; everything else
         // is centred.
         int anchor = this.kinds[row] == 1 && this.type != 0 && this.style != 3 ? Graphics.LEFT : Graphics.HCENTER;
         int lineX = anchor == Graphics.LEFT ? x + 6 : x + (this.width >> 1);
         graphics.drawString((String)rowLines.elementAt(line), lineX, textY, anchor | Graphics.TOP);
         textY += bodyFont.getHeight();
      }
   }

   /** A panel frame: light inside, or the highlight colour when selected. */
   public static void paintFrame(Graphics graphics, int x, int y, int width, int height, boolean selected, boolean b) {
      graphics.setColor(selected ? 0xffd040 : 0xffffff);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(selected ? 0xc05000 : 0x203878);
      graphics.drawRect(x, y, width - 1, height - 1);
   }

   /** A background fading from color1 at the top to color2 at the bottom in bands. */
   public static void paintBackground(Graphics graphics, int x, int y, int width, int height, int color1, int color2, int bands) {
      // Band edges come from height * band / bands, so the rounding remainder spreads over the
      // bands: a height of 80 in 8 bands gives 10 pixels each.
      for(int band = 0; band < bands; ++band) {
         int red = mix(color1 >> 16, color2 >> 16, band, bands);
         int green = mix(color1 >> 8, color2 >> 8, band, bands);
         int blue = mix(color1, color2, band, bands);
         graphics.setColor(red << 16 | green << 8 | blue);
         int bandTop = y + height * band / bands;
         graphics.fillRect(x, bandTop, width, y + height * (band + 1) / bands - bandTop);
      }
   }

   private static int mix(int from, int to, int band, int bands) {
      from &= 0xff;
      to &= 0xff;
      // Band 0 gets from and the last band gets to; Math.max keeps a single band from dividing by
      // zero. Mixing 208 and 255 at band 4 of 8 gives 208 + 47 * 4 / 7 = 234.
      return from + (to - from) * band / Math.max(1, bands - 1);
   }

   public static void paintScreenBackground(Graphics graphics) {
      paintBackground(graphics, 0, 0, Platform.screenWidth(), Platform.screenHeight(), 0xd0e4ff, 0xffffff, 8);
   }

   public static void setBodyFont(Font font) {
      bodyFont = font;
   }

   public static void setTitleFont(Font font) {
      titleFont = font;
   }
}

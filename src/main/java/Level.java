import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One level of play. The chosen skater moves along the bottom of the rink and shoots pucks at the
 * goal, where a keeper moves across. The level's data file gives its pucks, the keeper's speed,
 * the goal's width (percent of the rink), the points per goal and whether up and down are used.
 * The level is over when its pucks are used. Moves and shots count only in counted play
 * (values[9] = 9).
 */
public class Level {
   /** Shared values: [4] hold after a shot, [9] play state, [23] goals, [30] score, [48] maximum. */
   public static int[] values = new int[50];
   public boolean topBit;
   public Skater skater;
   private int fieldX;
   private int fieldY;
   private int fieldWidth;
   private int fieldHeight;
   private int figureX;
   private int figureY;
   private int levelId;
   private int player;
   private int phase = 11;
   private int[] levelData = new int[5];
   private int pucksLeft;
   private int skaterX;
   private int skaterY;
   private int keeperX;
   private int keeperDirection = 1;
   private int puckX;
   private int puckY;
   private boolean puckFlying;
   private int previousKeys;
   private int time;

   public static void resetValues() {
      for(int index = 0; index < values.length; ++index) {
         values[index] = 0;
      }
   }

   public static void setPlayState(int state) {
      values[9] = state;
   }

   public Level(int x, int y, int width, int height) {
      this.fieldX = x;
      this.fieldY = y;
      this.fieldWidth = width;
      this.fieldHeight = height;
      this.figureX = x + width / 2;
      // figureY is where the skater is drawn from. It matches bottom() shifted by the field's y.
      this.figureY = y + height - Platform.softKeyBarHeight() - 12;
      this.skater = new Skater(this.figureX, this.figureY);
   }

   /**
    * This resets the shared values and sets phase 0, so the next loadNext reads the level file
    * first.
    */
   public void load(int level, int player, int p3, int levelId, int p5) {
      this.levelId = levelId;
      this.player = player;
      this.phase = 0;
      values[4] = 0;
      values[9] = 0;
      values[23] = 0;
      values[30] = 0;
   }

   /** Runs the next load phase and returns it, 0..10; 11 once the level is loaded. */
   public int loadNext() {
      if (this.phase > 10) {
         return 11;
      }

      if (this.phase == 0) {
         this.readLevel();
      } else if (this.phase == 1) {
         this.pucksLeft = this.levelData[0];
         // This is the highest score the level allows. For example, 10 pucks at 50 points each
         // gives 500.
         values[48] = this.levelData[0] * this.levelData[3];
         this.skaterX = this.fieldWidth / 2;
         this.skaterY = this.bottom();
         this.keeperX = (this.fieldWidth - this.keeperWidth()) / 2;
         this.puckFlying = false;
         this.previousKeys = 0;
      }

      // Each phase is returned before the count goes up: 0 on the first call, 10 on the eleventh,
      // then 11 from then on.
      return this.phase++;
   }

   private void readLevel() {
      try {
         // The resource is named by the level id alone, such as "/7". If it can't be read,
         // levelData keeps its earlier values.
         InputStream input = Level.class.getResourceAsStream("/" + this.levelId);
         int value = -1;
         int count = 0;
         int next;
         do {
            next = input.read();
            if (next >= '0' && next <= '9') {
               // value is -1 until a digit is seen, so runs of separators store nothing.
               value = (value < 0 ? 0 : value * 10) + next - '0';
            } else {
               // Any non-digit ends a number, and so does the -1 at the end of the stream. Only
               // the first five numbers are kept. For example, "10 3 40 50 1" gives pucks 10,
               // speed 3, goal 40%, 50 points, up/down on.
               if (value >= 0 && count < this.levelData.length) {
                  this.levelData[count++] = value;
               }

               value = -1;
            }
         } while (next >= 0);

         input.close();
      } catch (Exception e) {
      }
   }

   private int bottom() {
      return this.fieldHeight - Platform.softKeyBarHeight() - 12;
   }

   private int goalLine() {
      return 40;
   }

   private int goalWidth() {
      // The goal's width is a percentage of the rink. For example, 240 px at 40 gives 96 px.
      return this.fieldWidth * this.levelData[2] / 100;
   }

   private int keeperWidth() {
      return this.fieldWidth / 6;
   }

   /** Plays ms milliseconds with the given key bits; returns 11 once the level is over. */
   public int play(int keyFlags, int ms) {
      boolean counted = values[9] == 9;
      if (counted && this.pucksLeft == 0 && !this.puckFlying) {
         return 11;
      }

      this.time += ms;
      int goalLeft = (this.fieldWidth - this.goalWidth()) / 2;
      int keeperRange = this.goalWidth() - this.keeperWidth();
      // The keeper moves levelData[1] pixels per 20 ms. At speed 3 over 40 ms, that is 6 px.
      this.keeperX += this.keeperDirection * this.levelData[1] * ms / 20;
      // Past either end the keeper turns round and is put back on that end, so it never leaves the
      // goal.
      if (this.keeperX < goalLeft || this.keeperX > goalLeft + keeperRange) {
         this.keeperDirection = -this.keeperDirection;
         this.keeperX = this.keeperX < goalLeft ? goalLeft : goalLeft + keeperRange;
      }

      // The skater holds still while a shot is on its way.
      int step = values[4] == 0 ? 3 * ms / 20 : 0;
      // The edge is checked before the step, so the skater can end up to one step past 12 px from
      // the edge. Below 7 ms a step is 3*6/20 = 0 px, so no move is made.
      if ((keyFlags & 0x40) != 0 && this.skaterX > 12) {
         this.skaterX -= step;
      }

      if ((keyFlags & 0x80) != 0 && this.skaterX < this.fieldWidth - 12) {
         this.skaterX += step;
      }

      // Up and down only on levels that use them, within the lower half of the rink.
      if (this.levelData[4] != 0) {
         if ((keyFlags & 0x10) != 0 && this.skaterY > this.fieldHeight / 2) {
            this.skaterY -= step;
         }

         if ((keyFlags & 0x20) != 0 && this.skaterY < this.bottom()) {
            this.skaterY += step;
         }
      }

      // A shot needs a fresh press of fire, no puck in flight and no hold.
      if ((keyFlags & 0x400) != 0 && (this.previousKeys & 0x400) == 0 && !this.puckFlying && values[4] == 0
            && (this.pucksLeft > 0 || !counted)) {
         this.puckFlying = true;
         this.puckX = this.skaterX + 9;
         this.puckY = this.skaterY - 4;
         values[4] = 1;
         if (counted) {
            --this.pucksLeft;
         }
      }

      // The keys are kept after the fire test, so holding fire shoots only once.
      this.previousKeys = keyFlags;
      if (this.puckFlying) {
         // The puck rises 8 px per 20 ms. It is judged once, when it reaches the goal line.
         this.puckY -= 8 * ms / 20;
         if (this.puckY <= this.goalLine()) {
            this.puckFlying = false;
            values[4] = 0;
            boolean inGoal = this.puckX >= goalLeft && this.puckX < goalLeft + this.goalWidth();
            // The keeper saves a puck up to 2 px beyond either side of its block.
            boolean saved = this.puckX >= this.keeperX - 2 && this.puckX < this.keeperX + this.keeperWidth() + 2;
            if (inGoal && !saved && counted) {
               ++values[23];
               values[30] += this.levelData[3];
            }
         }
      }

      return counted && this.pucksLeft == 0 && !this.puckFlying ? 11 : 0;
   }

   public void paint(Graphics graphics) {
      int x = this.fieldX;
      int y = this.fieldY;
      int width = this.fieldWidth;
      graphics.setColor(0xeef6ff);
      graphics.fillRect(x, y, width, this.fieldHeight);
      graphics.setColor(0xd02020);
      graphics.fillRect(x, y + this.goalLine(), width, 2);
      graphics.setColor(0x2040d0);
      graphics.fillRect(x, y + this.fieldHeight / 2, width, 3);
      int goalLeft = x + (width - this.goalWidth()) / 2;
      graphics.setColor(0x808080);
      graphics.drawRect(goalLeft, y + this.goalLine() - 14, this.goalWidth(), 14);
      graphics.setColor(0x202020);
      graphics.fillRect(x + this.keeperX, y + this.goalLine() - 8, this.keeperWidth(), 10);
      // The skater draws around figureX/figureY, so the origin is moved to its current place. The
      // next translate undoes it exactly.
      graphics.translate(x + this.skaterX - this.figureX, y + this.skaterY - this.figureY);
      this.skater.paint(this.time, this.player, graphics);
      graphics.translate(this.figureX - x - this.skaterX, this.figureY - y - this.skaterY);
      graphics.setColor(0);
      if (this.puckFlying) {
         graphics.fillArc(x + this.puckX - 2, y + this.puckY - 2, 5, 5, 0, 360);
      }

      // the pucks left as dots, the score as a number
      for(int puck = 0; puck < this.pucksLeft; ++puck) {
         // The dots are 7 px apart from the left, so many pucks can run past a narrow rink.
         graphics.fillArc(x + 4 + puck * 7, y + 4, 5, 5, 0, 360);
      }

      graphics.drawString(Integer.toString(values[30]), x + width - 4, y + 2, Graphics.RIGHT | Graphics.TOP);
   }
}

import javax.microedition.lcdui.Graphics;

/**
 * The skater figure: player 1 in red, player 2 in blue, striding as time goes on. It stands with
 * its skates at the point it was made with; Level translates the graphics to move it.
 */
public class Skater {
   private static final int[] jerseyColors = {0xd02020, 0x2040d0};
   private int footX;
   private int footY;

   public Skater(int footX, int footY) {
      this.footX = footX;
      this.footY = footY;
   }

   public void paint(int time, int player, Graphics graphics) {
      int x = this.footX;
      int y = this.footY;
      // four stride poses, 150 ms each
      int stride = (time / 150) % 4;
      // Poses 0 and 2 spread the skates by +2 and -2, and poses 1 and 3 close them. Example: time
      // 450 gives pose 3.
      int spread = stride == 0 ? 2 : (stride == 2 ? -2 : 0);
      graphics.setColor(0x303030);
      graphics.drawLine(x - 6 + spread, y, x - 1 + spread, y);
      graphics.drawLine(x + 1 - spread, y, x + 6 - spread, y);
      graphics.setColor(0x202050);
      graphics.drawLine(x - 3 + spread, y - 1, x - 2, y - 10);
      graphics.drawLine(x + 3 - spread, y - 1, x + 2, y - 10);
      // Player 1 takes index 0 and player 2 index 1. Any other number picks by its parity.
      graphics.setColor(jerseyColors[(player - 1) & 1]);
      graphics.fillRect(x - 5, y - 21, 11, 12);
      graphics.setColor(0xf0c8a0);
      graphics.fillArc(x - 4, y - 29, 8, 8, 0, 360);
      graphics.setColor(0x604020);
      graphics.drawLine(x + 5, y - 16, x + 9, y - 1);
      graphics.drawLine(x + 9, y - 1, x + 13, y - 1);
   }
}

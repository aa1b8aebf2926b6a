/*
 * Draws one frame of a sprite sheet by clipping to the frame's size at the target point and
 * offsetting the whole sheet so that the frame's region lands there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public int[] offsetX;
    public int[] offsetY;
    public int[] widths;
    public int[] heights;
    private int screenWidth = 176;
    private int screenHeight = 220;

    /**
     * Stores the arrays themselves, not copies, indexed by frame number.
     */
    public final void setFrame(final Image image, final int numFrames, final int[] spaces,
                                  final int[] offsetX, final int[] offsetY,
                                  final int[] widths, final int[] heights) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.widths = widths;
        this.heights = heights;
    }

    public final void draw(final Graphics g, final int frame, final int x, final int y) {
        g.setClip(x, y, widths[frame], heights[frame]);
        g.drawImage(image, x - offsetX[frame], y - offsetY[frame],
                Graphics.LEFT | Graphics.TOP);
        // Resets the clip to a fixed 176 by 220 area, not to the previous clip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void drawCentered(final Graphics g, final int frame, final int x, final int y) {
        // Here x, y is the frame centre: a 20 by 10 frame at (50, 40) clips to (40, 35, 20, 10).
        g.setClip(x - widths[frame] / 2, y - heights[frame] / 2,
                widths[frame], heights[frame]);
        g.drawImage(image, x - offsetX[frame] - widths[frame] / 2,
                y - offsetY[frame] - heights[frame] / 2,
                Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}

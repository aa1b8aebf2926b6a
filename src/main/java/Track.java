/*
 * Loads a level's ground profile, one height sample per 1.0 of world x, and derives a smoothed
 * unit tangent for each sample; the getters turn a fixed-point x into a clamped sample index. It
 * also tiles the background and draws the level's obstacles from GameData.
 */
import javax.microedition.lcdui.Graphics;

public final class Track {
    static final int[] laneGrips = {GameData.mainGrip, GameData.altGrip, GameData.mainGrip, GameData.altGrip};
    static final boolean[] laneFlags = {true, true, true, false};
    private int[] heights;
    private Vec2[] points;
    private int[] grips;
    private boolean[] visible;
    private int count;
    public int scrollX;
    public int cameraY;
    private int viewWidth;

    public Track(final int viewWidth, final int viewHeight) {
        this.viewWidth = viewWidth;
    }

    public final void load(final int level) {
        GameData.loadTrack("L" + level + ".din");
        // The arrays are sized for 800 samples, so a level with more heights would overrun them.
        heights = new int[800];
        points = new Vec2[800];
        for (int index = 0; index < points.length; ++index) {
            points[index] = new Vec2();
        }
        grips = new int[800];
        visible = new boolean[800];
        // Converts the loaded heights to fixed point in place.
        for (int index = 0; index < GameData.groundHeights.length; ++index) {
            GameData.groundHeights[index] = Fixed.fromInt(GameData.groundHeights[index]);
        }
        count = GameData.groundHeights.length;
        initLanes();
        smoothHeights();
    }

    private final void initLanes() {
        for (int index = 0; index < count; ++index) {
            // typeIndex is always 0, so every sample gets the first grip and the first flag.
            int typeIndex = 0;
            heights[index] = GameData.groundHeights[index];
            grips[index] = laneGrips[typeIndex];
            visible[index] = laneFlags[typeIndex];
        }
    }

    private final void smoothHeights() {
        int centerWidth = 5;
        for (int index = 0; index < count; ++index) {
            points[index].x = 0;
            points[index].y = 0;
            int hi = (index + centerWidth < count) ? index + centerWidth : count - 1;
            int lo = (index - centerWidth >= 0) ? index - centerWidth : 0;
            // Sums the vectors from sample lo to each sample before hi, at most five on each side;
            // for index 0 in a longer track that is j = 1..4, an x total of 10.0.
            for (int j = lo + 1; j < hi; ++j) {
                points[index].x = (points[index].x + (Fixed.fromInt(j) - Fixed.fromInt(lo)));
                points[index].y = (points[index].y + (heights[j] - heights[lo]));
            }
            int length;
            // x * toInt(x) approximates the fixed-point square without a long; a zero length falls
            // back to sample 0's vector.
            if ((length = Fixed.sqrt(points[index].x * Fixed.toInt(points[index].x) + points[index].y * Fixed.toInt(points[index].y))) == 0) {
                points[index].x = getX(0);
                points[index].y = getY(0);
            } else {
                int multiplier = Fixed.div(Fixed.K_FULL, length);
                points[index].x = Fixed.mul(points[index].x, multiplier);
                points[index].y = Fixed.mul(points[index].y, multiplier);
            }
        }
    }

    private final int clampIndex(final int index) {
        int value;
        // Drops the fraction, so any x from 2.0 up to just under 3.0 reads sample 2; x outside the
        // track reads the first or last sample.
        if ((value = Fixed.toInt(index)) < 0) {
            value = 0;
        } else if (value > count - 1) {
            value = count - 1;
        }
        return value;
    }

    public final void render(final Graphics g) {
        drawBackground(g);
        for (int index = 0; index < GameData.obstacleCount; ++index) {
            drawObstacle(g, index);
        }
    }

    private final void drawBackground(final Graphics g) {
        int width = GameData.backgroundImage.getWidth();
        // Starts one tile before the tile that holds scrollX: width 100 and scrollX 250 give 100,
        // then a tile every 100 up to scrollX + viewWidth.
        int start = scrollX / width * width - width;
        int limit = scrollX + viewWidth;
        for (int x = start; x <= limit; x += width) {
            g.setClip(x, -110, GameData.backgroundImage.getWidth(), GameData.backgroundImage.getHeight());
            g.drawImage(GameData.backgroundImage, x, -110, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void drawObstacle(final Graphics g, final int index) {
        GameData.obsSpriteSet.draw(g, GameData.obstacleFrames[index], GameData.obstacleX[index], GameData.obstacleY[index]);
    }

    public final int getHeight(final int index) {
        return this.heights[clampIndex(index)];
    }

    public final int getGrip(final int index) {
        return this.grips[clampIndex(index)];
    }

    public final int getX(final int index) {
        return this.points[clampIndex(index)].x;
    }

    public final int getY(final int index) {
        return this.points[clampIndex(index)].y;
    }

    public final int getNegX(final int index) {
        // Together with getY, this gives the tangent turned a quarter turn.
        return -this.points[clampIndex(index)].x;
    }
}

import javax.microedition.lcdui.Graphics;

public final class Track {
    static final int[] laneTypes = {GameData.mainGrip, GameData.altGrip, GameData.mainGrip, GameData.altGrip};
    static final boolean[] laneFlags = {true, true, true, false};
    private int[] heights;
    private Vec2[] points;
    private int[] colors;
    private boolean[] visible;
    private int count;
    public int scrollX;
    public int cameraY;
    private int viewWidth;

    public Track(final int viewWidth, final int smoothPasses) {
        this.viewWidth = viewWidth;
    }

    public final void load(final int level) {
        GameData.loadTables("L" + level + ".din");
        for (int length = (heights = new int[800]).length, index = 0; index < length; heights[index++] = 0) {
        }
        for (int length2 = (points = new Vec2[800]).length, index2 = 0; index2 < length2; points[index2++] = new Vec2()) {
        }
        colors = new int[800];
        visible = new boolean[800];
        for (int index3 = 0; index3 < GameData.tileIndexes.length; ++index3) {
            GameData.tileIndexes[index3] = Fixed.fromInt(GameData.tileIndexes[index3]);
        }
        count = GameData.tileIndexes.length;
        initLanes();
        smoothHeights();
    }

    private final void initLanes() {
        for (int index = 0; index < count; ++index) {
            int typeIndex = 0;
            heights[index] = GameData.tileIndexes[index];
            colors[index] = laneTypes[typeIndex];
            visible[index] = laneFlags[typeIndex];
        }
    }

    private final void smoothHeights() {
        int centerWidth = 5;
        for (int index = 0; index < count; ++index) {
            points[index].x = 0;
            points[index].y = 0;
            int lo;
            int hi = ((lo = index + centerWidth) < count) ? lo : (count - 1);
            int lo2;
            int hi2 = ((lo2 = index - centerWidth) >= 0) ? lo2 : 0;
            for (int j = hi2 + 1; j < hi; ++j) {
                points[index].x = (points[index].x + (Fixed.fromInt(j) - Fixed.fromInt(hi2)));
                points[index].y = (points[index].y + (heights[j] - heights[hi2]));
            }
            int value;
            if ((value = Fixed.sqrt(points[index].x * Fixed.toInt(points[index].x) + points[index].y * Fixed.toInt(points[index].y))) == 0) {
                points[index].x = getX(0);
                points[index].y = getY(0);
            } else {
                int multiplier = Fixed.div(4096, value);
                points[index].x = Fixed.mul(points[index].x, multiplier);
                points[index].y = Fixed.mul(points[index].y, multiplier);
            }
        }
    }

    private final int clampIndex(final int index) {
        int value;
        if ((value = Fixed.toInt(index)) < 0) {
            value = 0;
        } else if (value > count - 1) {
            value = count - 1;
        }
        return value;
    }

    public final void render(final Graphics g) {
        drawBackground(g);
        for (int index = 0; index < GameData.skipValue; ++index) {
            drawSprite(g, index);
        }
    }

    private final void drawBackground(final Graphics g) {
        int width = GameData.backgroundImage.getWidth();
        int start = scrollX / width * width - width;
        int limit = scrollX + viewWidth;
        for (int x = start; x <= limit; x += width) {
            g.setClip(x, -110, GameData.backgroundImage.getWidth(), GameData.backgroundImage.getHeight());
            g.drawImage(GameData.backgroundImage, x, -110, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void drawSprite(final Graphics g, final int index) {
        GameData.obsSpriteSet.draw(g, GameData.pointerBuffer[index], GameData.widthBuffer[index], GameData.heightBuffer[index]);
    }

    public final int getHeight(final int index) {
        return this.heights[clampIndex(index)];
    }

    public final int getColor(final int index) {
        return this.colors[clampIndex(index)];
    }

    public final int getX(final int index) {
        return this.points[clampIndex(index)].x;
    }

    public final int getY(final int index) {
        return this.points[clampIndex(index)].y;
    }

    public final int getRawY(final int index) {
        return this.points[clampIndex(index)].y;
    }

    public final int getNegX(final int index) {
        return -this.points[clampIndex(index)].x;
    }
}

/*
 * Draws and measures text in three styles, each pairing an entry of the shared fonts array with a
 * fixed color. The array must be set before any call; the char methods build a String and pass it
 * to drawString.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    // Style 0 a menu entry, 1 the selected entry and headings, 2 text in white boxes and on white screens.
    public static Font[] fonts;
    /**
     * Indexed by style like fonts: navy, dark red and black.
     */
    private static final int[] colors = {0x000080, 0xC00000, 0x000000};

    public static final void drawString(Graphics g, String text, int x, int y, byte style) {
        g.setFont(fonts[style]);
        g.setColor(colors[style]);
        // Top-left anchoring makes x and y the text's upper-left corner.
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, byte style) {
        drawString(g, new String(chars, offset, length), x, y, style);
    }

    public static final void drawChar(Graphics g, char ch, int x, int y, byte style) {
        drawString(g, String.valueOf(ch), x, y, style);
    }

    public static final int stringWidth(String text, byte style) {
        return fonts[style].stringWidth(text);
    }

    public static final int getHeight(int style) {
        return fonts[style].getHeight();
    }
}

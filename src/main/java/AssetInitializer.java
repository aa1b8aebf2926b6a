import javax.microedition.lcdui.Font;

public final class AssetInitializer {

    // Prepares the fonts BitmapFont draws its three styles with.
    public static final void initialize() {
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        BitmapFont.fonts = new Font[]{plain, bold, plain};
    }
}

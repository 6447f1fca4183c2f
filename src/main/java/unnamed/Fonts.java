package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts every scene draws with; both exist before the first LoadingScreen is built.
 */
public final class Fonts
{
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}

import javax.microedition.lcdui.Font;

public final class GameConfig
{
	public static byte textSize  = 12;
	public static byte textStyle = 0;

	// The font
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// Screen size
	public static int screenWidth  = 176;
	public static int screenHeight = 208;

	// The center
	public static int centerX = screenWidth >> 1;
	public static int centerY = screenHeight >> 1;

	// Sleep interval
	public static long interval = 80L;

	// Site URL
	public static String siteUrl = "http://game-portal.example";
}

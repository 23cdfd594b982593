import javax.microedition.lcdui.Font;

public final class GameConfig
{
	// The screen shown, and the one to show again after the host hides the game
	public static byte screenId      = 12;
	public static byte savedScreenId = 0;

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

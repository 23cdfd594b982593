/*
 * Calls the game's text helpers by reflection through the game's own class loader, so resource
 * paths resolve as they do in play. The helpers are checked for breaking at a bar character and at
 * a pixel width, and for reading UTF-8 lines.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// The game's text helpers, called in the game's own class loader, where its resources are found
public class GraphicsUtilTest
{
	private static Method wrapText, loadLines;
	private static Font font;

	@BeforeClass
	public static void boot() throws Exception
	{
		// Adding test-classes to the game's class path lets loadLines find /lines.txt.
		GameHarness.start("--appclasspath", "target/test-classes");
		Class<?> util = GameHarness.midlet.getClass().getClassLoader().loadClass("GraphicsUtil");
		wrapText = util.getMethod("wrapText", Font.class, String.class, char.class, int.class);
		loadLines = util.getMethod("loadLines", String.class);
		font = (Font) GameHarness.getStatic("font");
	}

	@Test
	public void wrapTextBreaksAtTheBarAndAtTheWidth() throws Exception
	{
		// The width of 1000 is too wide to break anything, so the only breaks come from the bars,
		// and two bars in a row give an empty line.
		assertArrayEquals(new String[] {"ab", "", "cd"}, (String[]) wrapText.invoke(null, font, "ab||cd", '|', 1000));
		int width = font.stringWidth("abc");
		// The width fits exactly "abc", so the seven characters break after every third one.
		assertArrayEquals(new String[] {"abc", "abc", "a"}, (String[]) wrapText.invoke(null, font, "abcabca", '|', width));
	}

	@Test
	public void loadLinesSplitsAtEveryKindOfLineEndAndReadsUtf8() throws Exception
	{
		assertArrayEquals(new String[] {"один", "two", "three", "four"}, (String[]) loadLines.invoke(null, "/lines.txt"));
	}
}

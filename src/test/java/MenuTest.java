/*
 * Drives the main menu through GameHarness: key and tap navigation with wrap and scrolling, the
 * records, sound, help and about screens, and the two ways out that close the game. The static
 * listener records every message text the host shows, so the tests can check the site request.
 */
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.*;

public class MenuTest
{
	private static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN, FIRE = GameHarness.FIRE;
	private static final int SOFT_LEFT = GameHarness.SOFT_LEFT, SOFT_RIGHT = GameHarness.SOFT_RIGHT;

	// The URLs the host was asked to open
	private static final List<String> requests = new CopyOnWriteArrayList<String>();

	static {
		// The listener is registered once for the class, so each test clears the list before the
		// action it checks.
		Message.addListener((level, title, text, error) -> requests.add(text));
	}

	private static int selected()
	{
		return GameHarness.number("selectedIndex");
	}

	/**
	 * This cannot loop forever on a valid item, because DOWN wraps around the menu.
	 */
	private static void open(int item)
	{
		while (selected() != item) GameHarness.press(DOWN);
		GameHarness.press(FIRE);
	}

	@Test
	public void upAndDownWrapAndATapSelectsThenOpens() throws Exception
	{
		GameHarness.boot(false);
		// Up from item 0 wraps to item 6, so the menu has seven items.
		GameHarness.press(UP);
		assertEquals(6, selected());
		GameHarness.press(DOWN);
		assertEquals(0, selected());
		GameHarness.press(DOWN);
		assertEquals(1, selected());

		// The row height is 5 plus half of bottomImage's height. y lands 1 px inside row 3. The
		// first tap there only selects, and the second opens help (screen 2).
		int item = 5 + (((Image) GameHarness.get("bottomImage")).getHeight() >> 1);
		int y = GameHarness.number("menuTop") + 3 * item + 1;
		GameHarness.tap(88, y);
		assertEquals(3, selected());
		assertEquals(1, GameHarness.screen());
		GameHarness.tap(88, y);
		assertEquals(2, GameHarness.screen());

		// At a height of 150, only visibleItems rows fit. Wrapping up to item 6 scrolls so the
		// last rows show: with 4 rows the offset is 3.
		GameHarness.boot(false, "--resizableDevice", "176", "150");
		GameHarness.press(UP);
		int rows = GameHarness.number("visibleItems"), top = GameHarness.number("menuTop");
		assertEquals(7 - rows, GameHarness.number("scrollOffset"));
		GameHarness.tap(88, top + 1);
		assertEquals(7 - rows, selected());
		// This tap falls just below the last visible row, so it neither changes the selection nor
		// opens anything.
		GameHarness.tap(88, top + rows * item + 1);
		assertEquals(7 - rows, selected());
		assertEquals(1, GameHarness.screen());
	}

	@Test
	public void recordsShowTheSavedScoresInOrder() throws Exception
	{
		GameHarness.boot(false);
		// The scores are stored before the records screen is opened, so that screen reads them
		// from the record store.
		GameHarness.saveScores(800, 700, 600, 500, 400, 300, 200, 100);

		open(1);
		assertEquals(13, GameHarness.screen());
		assertArrayEquals(new int[] {800, 700, 600, 500, 400, 300, 200, 100}, (int[]) GameHarness.get("highScores"));
		GameHarness.press(SOFT_RIGHT);
		assertEquals(1, GameHarness.screen());
	}

	@Test
	public void soundScreenSwitchesTheMusicOffAndOn() throws Exception
	{
		GameHarness.boot(true);
		open(2);
		assertEquals(5, GameHarness.screen());
		// DOWN then FIRE picks the second option, which stops the music and goes back to the menu.
		GameHarness.press(DOWN, FIRE);
		assertEquals(1, GameHarness.screen());
		assertNotEquals(Player.STARTED, GameHarness.musicState());

		open(2);
		GameHarness.press(UP, FIRE);
		assertEquals(Player.STARTED, GameHarness.musicState());
	}

	@Test
	public void helpAndAboutShowTheirTextWrappedAndPaged() throws Exception
	{
		GameHarness.boot(false);
		open(3);
		assertEquals(2, GameHarness.screen());
		String[] lines = (String[]) GameHarness.get("helpLines");
		Font font = (Font) GameHarness.getStatic("font");
		// Every wrapped line fits the canvas width less 30 px.
		for (String line : lines) assertTrue(font.stringWidth(line) <= GameHarness.canvas.getWidth() - 30);
		// Joining the lines gives back the text without its bar markers, so wrapping loses nothing
		// else.
		assertEquals(text("/help.txt").replace("|", ""), String.join("", lines));
		int page = GameHarness.number("helpLinesPerPage");
		assertTrue(lines.length > page);
		GameHarness.press(DOWN);
		// DOWN scrolls by one whole page, not by one line.
		assertEquals(page, GameHarness.get("helpScroll"));
		GameHarness.press(UP);
		assertEquals(0, GameHarness.get("helpScroll"));
		GameHarness.press(SOFT_RIGHT);
		assertEquals(1, GameHarness.screen());

		open(4);
		assertEquals(3, GameHarness.screen());
		assertEquals(text("/about.txt").replace("|", ""), String.join("", (String[]) GameHarness.get("helpLines")));
		GameHarness.press(SOFT_RIGHT);
		assertEquals(1, GameHarness.screen());
	}

	private static String text(String resource)
	{
		InputStream in = MenuTest.class.getResourceAsStream(resource);
		// Only the first line of the resource is compared, decoded as UTF-8.
		return new Scanner(in, "UTF-8").nextLine();
	}

	@Test
	public void moreGamesOpensTheSiteAndCloses() throws Exception
	{
		GameHarness.boot(false);
		requests.clear();
		open(5);
		assertClosedWithTheSite();
	}

	// The game is gone and the host was asked, once, to open the site
	private static void assertClosedWithTheSite()
	{
		GameHarness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
		GameHarness.waitFor(() -> !requests.isEmpty());
		// Exactly one request is allowed, so the game asks the host to open the site only once.
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).endsWith((String) GameHarness.getStatic("siteUrl")));
	}

	@Test
	public void exitAsksThenItsScreenClosesOrOpensTheSite() throws Exception
	{
		GameHarness.boot(false);
		requests.clear();
		// Up from item 0 reaches item 6, which opens the exit screen (4). SOFT_RIGHT goes back
		// with the selection still on 6.
		GameHarness.press(UP, FIRE);
		assertEquals(4, GameHarness.screen());
		GameHarness.press(SOFT_RIGHT);
		assertEquals(1, GameHarness.screen());
		GameHarness.press(FIRE, SOFT_LEFT);
		assertEquals(15, GameHarness.screen());
		// The list was cleared before this path and holds one request after the second path, so
		// closing from screen 15 with SOFT_RIGHT asks for nothing.
		GameHarness.press(SOFT_RIGHT);
		GameHarness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);

		GameHarness.boot(false);
		GameHarness.press(UP, FIRE, SOFT_LEFT, SOFT_LEFT);
		assertClosedWithTheSite();
	}
}

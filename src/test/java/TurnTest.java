/*
 * Tests a running game's turn flow through GameHarness. It covers losing a life when time runs
 * out, and game over storing the score in the RMS table. It also walks the pause menu and checks
 * that the host's pause, or another screen taking the display, stops and restarts the music.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class TurnTest
{
	private static final int DOWN = GameHarness.DOWN, FIRE = GameHarness.FIRE;
	private static final int SOFT_LEFT = GameHarness.SOFT_LEFT, SOFT_RIGHT = GameHarness.SOFT_RIGHT;

	private static void newGame(boolean sound) throws Exception
	{
		GameHarness.boot(sound);
		GameHarness.press(FIRE);
		assertEquals(6, GameHarness.screen());
	}

	@Test
	public void timeOutCostsALifeAndTheLastOneSavesTheScore() throws Exception
	{
		newGame(false);
		// The table is written after the game has started, so the game-over check reads these
		// values.
		GameHarness.saveScores(8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000);

		// With only 1 time unit left, the next tick runs out. A life is taken, the bar is
		// refilled, and play stays on screen 6.
		GameHarness.set("timeLeft", 1);
		GameHarness.waitFor(() -> GameHarness.number("livesLeft") == 2);
		assertEquals(GameHarness.number("timeBarWidth") - 1, GameHarness.number("timeLeft"));
		assertEquals(6, GameHarness.screen());

		// With no lives left, running out ends the game. 6500 goes in between 7000 and 6000, and
		// 1000 drops off the eight-entry table.
		GameHarness.set("livesLeft", 0);
		GameHarness.set("score", 6500);
		GameHarness.set("timeLeft", 1);
		GameHarness.waitFor(() -> GameHarness.screen() == 13);
		int[] table = {8000, 7000, 6500, 6000, 5000, 4000, 3000, 2000};
		assertArrayEquals(table, (int[]) GameHarness.get("highScores"));
		// Opening with create set to false reads the table the game stored. It must hold the same
		// eight ints in order.
		RecordStore store = RecordStore.openRecordStore("ast2link", false);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		for (int score : table) assertEquals(score, saved.readInt());
	}

	@Test
	public void pauseMenuContinuesSetsSoundHelpsAndLeaves() throws Exception
	{
		newGame(true);
		// SOFT_LEFT opens the pause menu (screen 7), and FIRE on its first item returns to play.
		GameHarness.press(SOFT_LEFT);
		assertEquals(7, GameHarness.screen());
		GameHarness.press(FIRE);
		assertEquals(6, GameHarness.screen());

		// The pause menu keeps its selection between visits, so each step below presses DOWN only
		// once.
		GameHarness.press(SOFT_LEFT, DOWN, FIRE);
		assertEquals(19, GameHarness.screen());
		GameHarness.press(DOWN, FIRE);
		assertEquals(7, GameHarness.screen());
		assertEquals(1, GameHarness.get("soundMode"));
		GameHarness.press(DOWN, FIRE);
		assertEquals(9, GameHarness.screen());
		GameHarness.press(SOFT_RIGHT);
		assertEquals(7, GameHarness.screen());

		GameHarness.press(DOWN, FIRE);
		assertEquals(8, GameHarness.screen());
		GameHarness.press(SOFT_RIGHT);
		assertEquals(7, GameHarness.screen());
		// FIRE then SOFT_LEFT leaves the game for the main menu.
		GameHarness.press(FIRE, SOFT_LEFT);
		assertEquals(1, GameHarness.screen());
	}

	// Makes the displayable current, as another application's screen or the game's canvas coming back
	private static void show(Displayable displayable)
	{
		Display display = Display.getDisplay(GameHarness.midlet);
		display.setCurrent(displayable);
		GameHarness.waitFor(() -> display.getCurrent() == displayable);
	}

	@Test
	public void theHostPausesAndResumesTheGame() throws Exception
	{
		newGame(true);
		// The screen that was showing, the pause menu (7) and not play (6), is saved so it can
		// come back after screen 20.
		MIDletBridge.getMIDletAccess(GameHarness.midlet).pauseApp();
		assertEquals(20, GameHarness.screen());
		assertEquals(7, ((Number) GameHarness.getStatic("savedScreenId")).intValue());
		assertNotEquals(Player.STARTED, GameHarness.musicState());
		show(new Form("Звонок"));
		show(GameHarness.canvas);
		GameHarness.waitFor(() -> GameHarness.screen() == 7);
		assertEquals(Player.STARTED, GameHarness.musicState());

		GameHarness.press(DOWN, DOWN, FIRE);
		assertEquals(9, GameHarness.screen());
		// Hiding the canvas behind another screen pauses the game the same way without pauseApp.
		// It returns to the saved screen 9, not to 7.
		show(new Form("Звонок"));
		GameHarness.waitFor(() -> GameHarness.screen() == 20);
		assertNotEquals(Player.STARTED, GameHarness.musicState());
		show(GameHarness.canvas);
		GameHarness.waitFor(() -> GameHarness.screen() == 9);
		assertEquals(Player.STARTED, GameHarness.musicState());
	}
}

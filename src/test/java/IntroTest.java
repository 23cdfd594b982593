/*
 * Walks the start of the game with and without sound, and checks that a tall screen first shows
 * the orientation screens 17 and 18.
 */
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

public class IntroTest
{
	@Test
	public void soundQuestionLogoAndSplashEndOnTheMainMenu() throws Exception
	{
		GameHarness.start();
		GameHarness.waitFor(() -> (Boolean) GameHarness.get("showGameLogo"));
		GameHarness.press(GameHarness.SOFT_LEFT);
		// Answering yes to sound starts the splash.
		assertTrue((Boolean) GameHarness.get("splashPlaying"));
		// The logo's player is kept here because soundPlayer moves on to the music. The logo's
		// player must be closed once the menu is reached.
		Player logoSound = (Player) GameHarness.get(GameHarness.get("soundPlayer"), "player");
		GameHarness.waitFor(() -> GameHarness.screen() == 10);
		GameHarness.waitFor(() -> GameHarness.screen() == 1);
		assertEquals(Player.STARTED, GameHarness.musicState());
		assertEquals(Player.CLOSED, logoSound.getState());
		Object sound = GameHarness.get("soundPlayer");
		// The sound object listens to its own Player.
		assertTrue(((Vector<?>) GameHarness.get(GameHarness.get(sound, "player"), "vListeners")).contains(sound));

		// Answering no leaves no sound object at all.
		GameHarness.boot(false);
		assertNull(GameHarness.get("soundPlayer"));
	}

	@Test
	public void aScreenTallerThan320ShowsTheOrientationNoticeFirst() throws Exception
	{
		// A height of 400 is taller than 320.
		GameHarness.start("--resizableDevice", "240", "400");
		GameHarness.waitFor(() -> GameHarness.screen() == 17);
		GameHarness.waitFor(() -> GameHarness.screen() == 18);
	}
}

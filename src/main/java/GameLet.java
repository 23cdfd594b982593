/*
 * Hosts the game as a MIDlet: startApp builds one LinkGameCanvas on its first call and reuses it
 * afterwards, pauseApp forwards to its hideNotify, and destroyApp stops its sound player. The
 * constructor stores itself in the static instance, which gives other code a route to exitApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameLet extends MIDlet
{
	// Static reference
	public static GameLet instance = null;

	// The canvas
	private LinkGameCanvas screen = null;

	// Constructor
	public GameLet()
	{
		instance = this;
	}

	// MIDlet.destroyApp
	protected void destroyApp(boolean unconditional)
	{
		if (screen != null && screen.soundPlayer != null) {
			screen.soundPlayer.stop();
		}
	}

	// MIDlet.pauseApp
	protected void pauseApp()
	{
		if (screen != null) {
			screen.hideNotify();
		}
	}

	// MIDlet.startApp
	protected void startApp()
	{
		if (screen == null) {
			screen = new LinkGameCanvas();
		}
		if (GameConfig.screenId == 20) {
			screen.showNotify();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	// MIDlet exit
	public final void exitApp(String url)
	{
		try {
			destroyApp(true);
		}
		catch (Exception e) {
		}
		if (url != null) {
			try {
				platformRequest(url);
			}
			catch (Exception e) {
			}
		}
		// Reached even when destroyApp or platformRequest throws, since both exceptions are
		// swallowed.
		notifyDestroyed();
	}
}

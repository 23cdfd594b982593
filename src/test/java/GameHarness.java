import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Runs the game in MicroEmulator's window-less host and reaches it the way the host does. */
final class GameHarness
{
	/**
	 * Key codes as the host's default device sends them. They are negative, so they never clash
	 * with character keys such as '2' or 't'.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MIDlet midlet;
	static Canvas canvas;
	static Class<?> config;

	// Starts the game in the host on the default phone; args may name another device and more
	static void start(String... args) throws Exception
	{
		// Only a game the host still runs is destroyed; one that already closed itself is left
		// alone.
		if (midlet != null) {
			setStatic("screenId", (byte) 11);
			if (MIDletBridge.getCurrentMIDlet() == midlet) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		}
		// Three fixed options come first, then the caller's args, and the MIDlet class last. With
		// no args that makes 4 entries.
		String[] all = new String[args.length + 4];
		all[0] = "--quiet";
		all[1] = "--device";
		all[2] = "org/microemu/device/default/device.xml";
		System.arraycopy(args, 0, all, 3, args.length);
		all[all.length - 1] = "GameLet";
		Headless.main(all);
		midlet = MIDletBridge.getCurrentMIDlet();
		// Loaded from the game's class loader, so its statics are the ones the running game reads
		// and writes.
		config = midlet.getClass().getClassLoader().loadClass("GameConfig");
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Canvas);
		canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
	}

	// Starts the game and answers the sound question; it ends on the main menu
	static void boot(boolean sound, String... args) throws Exception
	{
		start(args);
		waitFor(() -> (Boolean) get("showGameLogo"));
		// Soft left answers yes to sound, soft right answers no.
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		waitFor(() -> screen() == 1);
	}

	// Writes the records table as the game keeps it in RMS
	static void saveScores(int... scores) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		for (int score : scores) data.writeInt(score);
		RecordStore store = RecordStore.openRecordStore("ast2link", true);
		// A new store gets the table as record 1; after that, record 1 is overwritten, so the
		// store keeps a single record of 4 bytes per score.
		if (store.getNumRecords() == 0) store.addRecord(bytes.toByteArray(), 0, bytes.size());
		else store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
	}

	static int screen()
	{
		return ((Number) getStatic("screenId")).intValue();
	}

	// The state of the music player (Player.STARTED while it plays)
	static int musicState()
	{
		return ((Player) get(get("soundPlayer"), "player")).getState();
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	// A key press, waited for until the game has taken it
	static void press(int... keys)
	{
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
			taken();
		}
	}

	static void tap(int x, int y)
	{
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		taken();
	}

	// Waits until the queued input has reached the canvas and a frame has used it
	static void taken()
	{
		// callSerially runs only after the events queued before it, so the input has been
		// delivered once it returns. pendingAction then returns to -1 once a frame has handled it.
		serially(() -> {});
		waitFor(() -> number("pendingAction") == -1);
	}

	// Runs the action on the host's event thread, after the queued input and between two frames
	private static void serially(Runnable action)
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			action.run();
			done.countDown();
		});
		try {
			// Fails after 5 seconds rather than hanging the run.
			assertTrue(done.await(5, TimeUnit.SECONDS));
		}
		catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier condition)
	{
		// Polls every 10 ms and fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// A field of the canvas (static or not), or of GameConfig
	static Object get(String name)
	{
		return access(canvas, name, null, false);
	}

	static int number(String name)
	{
		return ((Number) get(name)).intValue();
	}

	static Object get(Object target, String name)
	{
		return access(target, name, null, false);
	}

	static void set(String name, Object value)
	{
		// Runs on the event thread so the write cannot land in the middle of a frame; setStatic
		// does not.
		serially(() -> access(canvas, name, value, true));
	}

	static Object getStatic(String name)
	{
		return access(config, name, null, false);
	}

	static void setStatic(String name, Object value)
	{
		access(config, name, value, true);
	}

	private static Object access(Object target, String name, Object value, boolean write)
	{
		try {
			// A Class target means a static field. getDeclaredField looks only at that exact
			// class, not its superclasses.
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			if (write) field.set(target, value);
			return field.get(target);
		}
		catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

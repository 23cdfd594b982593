import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{
	// The player
	public Player player = null;

	// The MIDI resource file
	private String midi_res = null;

	// The looping counts
	private int loop_count = 0, loop_total = 0;

	// Volume
	private int volume = 25;

	// Initialize player properties
	public final void play(String resource, int count)
	{
		// Is there a player? If so, stop and close it
		if (this.player != null) this.release();

		// Use default resource
		if (resource == "") {
			// Compared by reference: the literal "" replays the last resource with its stored loop
			// count.
			resource = this.midi_res;
			count    = this.loop_total;
		}

		// If resource is null, stop playing
		if (resource == null) return;

		// Create player
		try {
			this.player = Manager.createPlayer(resource.getClass().getResourceAsStream(resource), "audio/midi");
			this.player.addPlayerListener(this);
			// A count of -1 loops forever, and playerUpdate then skips its countdown.
			this.player.setLoopCount(count);
			this.player.realize();

			// Initialize variables
			this.midi_res   = resource;
			// Stored only after realize succeeds, so a failed load keeps the previous resource for
			// replay.
			this.loop_count = this.loop_total = count;

			// Set volume
			this.setVolume(this.volume);
		}
		catch (Exception e) {
		}
	}

	// Load MIDI, set volume and start playing
	public final void loadAndStartMusic(String resource, int count, int value)
	{
		this.play(resource, count);
		this.setVolume(value);
		this.start();
	}

	// Set volume of MIDI
	public final void setVolume(int value)
	{
		// Returned control
		VolumeControl vc = null;

		// Adjust value
		if (value > 100) value = 100;
		// Clamped to 0–100, the VolumeControl level range. The value is kept even without a player
		// and applied when the next one is created.
		if (value < 0)   value = 0;
		this.volume = value;

		// Player doesn't created
		if (player == null) return;

		// Try to get VolumeControl and adjust volume
		if ((vc = (VolumeControl)this.player.getControl("VolumeControl")) != null) {
			vc.setLevel(this.volume);
		}
	}

	// Start playing
	public final void start()
	{
		// Player isn't created
		if (this.player == null) return;

		// Start
		try {
			this.player.start();
		}
		catch (Exception e) {
   			// On a start failure the player is torn down and rebuilt from the last resource and
   			// loop total.
   			this.stop();
   			this.release();
   			this.play(this.midi_res, this.loop_total);
		}
	}

	// Stop
	public final void stop()
	{
		// Player isn't created
		if (this.player == null) return;

		// If player is playing, stop it
		if (this.player.getState() == Player.STARTED) {
			try {
				this.player.stop();
			}
			catch (Exception e) {
			}
		}
	}

	// Release resources
	public final void release()
	{
		// Player isn't created
		if (this.player == null) return;

		// Stop playing
		this.stop();

		// Close player
		try {
			this.player.close();
		}
		catch (Exception e) {
		}
		// Cleared so stop and start do nothing until play creates a new player.
		this.player = null;

		// Do GC
		System.gc();
	}

	// Overridding implementation of PlayerListener.playerUpdate
	public final void playerUpdate(Player player, String event, Object data)
	{
		// Count down the remaining loops at the end of media
		if (event.equals(PlayerListener.END_OF_MEDIA) && this.loop_count != -1) {
			// Counts down one pass per END_OF_MEDIA and stops once the remaining count reaches
			// zero.
			this.loop_count -= 1;
			if (this.loop_count <= 0) {
				this.stop();
			}
		}
	}

}

/*
 * Wraps a MIDI Player loaded from a classpath resource. play and stop act only while the static
 * soundEnabled flag is set; rewind and release act regardless. Every method swallows its
 * exceptions, so a failed load leaves player null and later calls fail silently.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {

	public static boolean soundEnabled = false;
	public Player player;

	public MidiPlayer(String path, int loopCount) {
		try {
			// String's class is used only to reach getResourceAsStream, so path must be an
			// absolute resource path.
			player = Manager.createPlayer("0".getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			player.prefetch();
		} catch (Exception e) {
		}
	}

	public void play() {
		try {
			if (soundEnabled)
				player.start();
		} catch (Exception e) {
		}
	}

	public void stop() {
		try {
			if (soundEnabled)
				player.stop();
		} catch (Exception e) {
		}
	}

	public void rewind() {
		try {
			// Stops a running player before seeking to the start.
			if (player.getState() == player.STARTED)
				player.stop();
			player.setMediaTime(0l);
		} catch (Exception e) {
		}
	}

	public void release() {
		try {
			if (player.getState() == player.STARTED)
				player.stop();
			player.deallocate();
			player.close();
			// Nulling player makes any later call on this object do nothing.
			player = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

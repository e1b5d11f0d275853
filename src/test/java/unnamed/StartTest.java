/*
 * Starts the emulated phone and checks that the midlet's loop runs on a 320-wide screen, opening
 * on state 5, and that InputQueue.mapKey turns raw codes into the screens' codes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.db.DBAgameMidlet;

public class StartTest {

	@Test
	public void theMidletStartsTheLoopAndKeysReachTheEngineMapped() {
		Phone.start();
		assertTrue(DBAgameMidlet.instance.bRunning);
		assertEquals(320, GameEngine.screenWidth);
		assertEquals(5, GameEngine.getInstance().state);
		Phone.save("start");
		// The right soft key (raw -7): "no" to music, then the title menu.
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(6, GameEngine.getInstance().state);
	}

	@Test
	public void rawKeyCodesMapToTheCodesTheScreensTest() {
		// The raw codes -1 to -7 map to 20 to 26, '0' maps to 10, and '2', '5' and '8' map to 2, 5
		// and 8.
		int[] raw = { -1, -2, -3, -4, -5, -6, -7, '0', '2', '5', '8' };
		int[] mapped = { 20, 21, 22, 23, 24, 25, 26, 10, 2, 5, 8 };
		for (int i = 0; i < raw.length; i++) {
			assertEquals(mapped[i], InputQueue.mapKey(raw[i]));
		}
	}
}

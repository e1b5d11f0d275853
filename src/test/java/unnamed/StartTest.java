package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.db.DBAgameMidlet;

public class StartTest {

	@Test
	public void theMidletStartsTheLoopAndKeysReachTheEngineMapped() {
		Phone.start();
		Phone.frames(3);
		assertTrue(DBAgameMidlet.instance.bRunning);
		assertEquals(320, GameEngine.screenWidth);
		assertEquals(5, GameEngine.getInstance().state);
		assertTrue("frames run", GameHost.tickCount > 0);
		Phone.save("start");
		// The right soft key (raw -7) is key group H: "no" to music, then the title menu.
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(6, GameEngine.getInstance().state);
		Phone.frames(10);
		Phone.save("logo");
		Phone.frames(60);
		Phone.save("title");
	}
}

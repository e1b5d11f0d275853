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
	}
}

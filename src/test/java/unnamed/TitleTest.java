package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.db.DBAgameMidlet;

/**
 * The title screens, from the program's start: the music prompt first, the exit last
 * (the tests run in name order). Each other test starts and ends on the title menu. Taps go
 * where the buttons are drawn: on the title menu the bar at the bottom (200x30 at 60,180) has
 * the previous arrow in its left quarter, the next arrow in its right quarter and the item
 * between; the back button is the bottom-right corner, the page button the bottom-left corner.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

	static GameEngine game;

	static ShopScreen screen;

	@BeforeClass
	public static void start() {
		Phone.start();
		game = GameEngine.getInstance();
		screen = ShopScreen.getInstance();
	}

	/** A private field of the screen, as a number. */
	static int get(String name) {
		try {
			java.lang.reflect.Field field = ShopScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			return ((Number) field.get(screen)).intValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Moves the title menu down to item (wrapping from 6 to 0). */
	static void choose(int item) {
		assertEquals(6, game.state);
		while (get("buttonMode") != item) {
			Phone.key(Phone.DOWN);
		}
	}

	@Test
	public void a_musicPromptYesByKeyThenNoByTap() {
		assertEquals(5, game.state);
		Phone.save("title-prompt");
		// left soft = yes: music on, the logo, then the title menu
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForState(6); // opening the MIDI player may take a while
		assertTrue(MidiPlayer.soundEnabled);
		assertNotNull(game.musicPlayer);
		Phone.frames(10);
		Phone.save("title-logo");
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return screen.introFrame >= 60;
			}
		}, 20000);
		Phone.frames(2);
		Phone.save("title-menu");
		// the prompt again, answered no where "否" is drawn (bottom-right corner)
		game.showScreen((short) 5);
		Phone.tap(GameEngine.screenWidth - GameEngine.lineHeight + GameEngine.charWidth / 2,
				GameEngine.screenHeight - GameEngine.lineHeight / 2);
		assertEquals(6, game.state);
		assertFalse(MidiPlayer.soundEnabled);
	}

	@Test
	public void b_titleMenuMovesWithKeysAndTaps() {
		assertEquals(0, get("buttonMode"));
		Phone.key(Phone.DOWN);
		assertEquals(1, get("buttonMode"));
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		assertEquals("up wraps from the first item to the last", 6, get("buttonMode"));
		Phone.tap(235, 195); // next arrow
		assertEquals(0, get("buttonMode"));
		Phone.tap(85, 195); // previous arrow
		Phone.tap(85, 195);
		Phone.tap(85, 195);
		Phone.tap(85, 195);
		assertEquals(3, get("buttonMode"));
		Phone.tap(160, 195); // the item: music
		assertEquals(3, game.state);
		Phone.tap(300, 230); // back
		assertEquals(6, game.state);
		choose(0);
	}

	@Test
	public void c_helpAndServicePagesTurnAndGoBack() {
		choose(2);
		Phone.key(Phone.FIRE);
		assertEquals(1, game.state);
		assertTrue("help has more than one page", get("labelCount") > 0);
		Phone.save("title-help");
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(1, get("currentPage"));
		for (int page = 1; page <= get("labelCount"); page++) {
			Phone.tap(20, 230); // the page button
		}
		assertEquals("the last page wraps to the first", 0, get("currentPage"));
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(6, game.state);
		choose(4);
		Phone.key(Phone.FIRE);
		assertEquals(2, game.state);
		Phone.save("title-service");
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(0, get("detailPageIndex"));
		Phone.tap(300, 230);
		assertEquals(6, game.state);
		choose(0);
	}

	@Test
	public void d_musicSwitchesOnAndOff() {
		choose(3);
		Phone.key(Phone.FIRE);
		assertEquals(3, game.state);
		Phone.key(Phone.UP);
		assertTrue(MidiPlayer.soundEnabled);
		Phone.save("title-music");
		Phone.key(Phone.DOWN);
		assertFalse(MidiPlayer.soundEnabled);
		Phone.tap(160, 110); // the "on" row
		assertTrue(MidiPlayer.soundEnabled);
		Phone.tap(160, 158); // the "off" row
		assertFalse(MidiPlayer.soundEnabled);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(6, game.state);
		choose(0);
	}

	@Test
	public void e_newGameIsRefusedByTheUnpaidStandIn() {
		choose(0);
		Phone.key(Phone.FIRE);
		assertEquals(6, game.state);
		assertEquals("through the purchase", 201, game.returnScreen);
		assertFalse(PayManager.getInstance().unlocked);
	}

	@Test
	public void f_moreGamesReturnsToTheTitleMenu() {
		choose(5);
		Phone.key(Phone.FIRE);
		assertEquals(6, game.state);
		assertEquals(202, game.returnScreen);
	}

	@Test
	public void g_aTapOutsideEveryButtonChangesNothing() {
		choose(3);
		Phone.tap(160, 100);
		// the release is sent where the tap was
		assertEquals(160, InputQueue.pendingX);
		assertEquals(100, InputQueue.pendingY);
		Phone.tap(30, 195);
		assertEquals(6, game.state);
		assertEquals(3, get("buttonMode"));
		Phone.key(Phone.FIRE);
		boolean sound = MidiPlayer.soundEnabled;
		Phone.tap(160, 60);
		Phone.tap(20, 230);
		assertEquals(3, game.state);
		assertEquals(sound, MidiPlayer.soundEnabled);
		Phone.key(Phone.RIGHT_SOFT);
		choose(0);
	}

	@Test
	public void z_exitEndsTheProgram() {
		choose(6);
		Phone.key(Phone.FIRE);
		assertFalse(DBAgameMidlet.instance.bRunning);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(DBAgameMidlet.instance) == null;
			}
		}, 5000);
	}
}

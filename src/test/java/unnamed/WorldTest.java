package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.db.DBAgameMidlet;

/**
 * The map world (博望野外1, 40x30 tiles of 16 px): walking, the camera, tile messages, the
 * wandering villager (kind 3) and the wolf (kind 16). One game for the class; each test first puts
 * the player where it needs it. The wolf test runs last: its touch leaves the map for the battle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

	@BeforeClass
	public static void newGame() {
		Phone.newGame();
	}

	private static GameWorld world() {
		return GameWorld.getInstance();
	}

	/** Puts the standing player at x, y (as a map change does) and lets the map run a frame. */
	private static void place(int x, int y) {
		GameWorld.player.setStateDirection(GameWorld.player.direction, (byte) 0);
		GameWorld.player.boxX = x;
		GameWorld.player.boxY = y;
		Phone.frames(2);
	}

	/** Holds an arrow until the condition holds, then lets go. */
	private static void walk(int key, Phone.Condition until) {
		Phone.press(key);
		try {
			Phone.waitFor(until, 8000);
		} finally {
			Phone.release(key);
		}
	}

	private static Phone.Condition playerX(final boolean above, final int x) {
		return new Phone.Condition() {
			public boolean holds() {
				return above ? GameWorld.player.boxX > x : GameWorld.player.boxX < x;
			}
		};
	}

	private static Phone.Condition playerY(final boolean above, final int y) {
		return new Phone.Condition() {
			public boolean holds() {
				return above ? GameWorld.player.boxY > y : GameWorld.player.boxY < y;
			}
		};
	}

	@Test
	public void cameraFollowsThePlayerAndClampsAtTheMapEdges() {
		Player p = GameWorld.player;
		place(96, 96);
		// Centring would give (-52, -8): clamped to the top-left corner.
		assertEquals(0, GameWorld.cameraX);
		assertEquals(0, GameWorld.cameraY);
		walk(Phone.RIGHT, playerX(true, 200));
		assertEquals(p.boxX + p.width / 2 - GameEngine.screenWidth / 2, GameWorld.cameraX);
		assertEquals(0, GameWorld.cameraY);
		walk(Phone.DOWN, playerY(true, 200));
		assertEquals(p.boxY + p.height / 2 - GameEngine.screenHeight / 2, GameWorld.cameraY);
		// Near the bottom-right corner the view stops at the map's edge: 640-320, 480-240.
		place(590, 420);
		walk(Phone.RIGHT, playerX(true, 592));
		assertEquals(320, GameWorld.cameraX);
		assertEquals(240, GameWorld.cameraY);
		Phone.save("world_camera_corner");
	}

	@Test
	public void steppingOnTheMessageTileShowsItsMessage() {
		Player p = GameWorld.player;
		Dialog.getInstance().dismiss();
		// On the path (row 7), east of the message tile: the villager's home is west of it, so it
		// never walks into the player on the way.
		place(360, 8 * 16 - p.height);
		assertNull(Dialog.getInstance().message);
		walk(Phone.LEFT, new Phone.Condition() {
			public boolean holds() {
				return Dialog.getInstance().message != null;
			}
		});
		// The tile under the player's centre is the message tile (20, 7).
		assertEquals(20, (p.boxX + p.width / 2) / 16);
		assertEquals(7, (p.boxY + p.height / 2) / 16);
		assertEquals("\u4e1c\u8fb9\u5c71\u58c1\u540e\u6709\u91ce\u72fc\u51fa\u6ca1\uff0c\u5c0f\u5fc3\uff01",
				Dialog.getInstance().message);
		Phone.save("world_message");
	}

	@Test
	public void walksFourWaysAndStopsAtBlockedTiles() {
		Player p = GameWorld.player;
		place(96, 96);
		int[] keys = { Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.UP };
		int[][] ways = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
		for (int i = 0; i < keys.length; i++) {
			final int x = p.boxX, y = p.boxY;
			walk(keys[i], new Phone.Condition() {
				public boolean holds() {
					return GameWorld.player.boxX != x || GameWorld.player.boxY != y;
				}
			});
			int dx = p.boxX - x, dy = p.boxY - y;
			assertTrue("key " + keys[i], dx * ways[i][0] > 0 || dy * ways[i][1] > 0);
			assertEquals(0, dx * ways[i][1] + dy * ways[i][0]);
			// Released: the player stands.
			int standX = p.boxX, standY = p.boxY;
			Phone.frames(3);
			assertEquals(standX, p.boxX);
			assertEquals(standY, p.boxY);
		}
		// West: the trees of column 0 stop the player's box at x 16.
		walk(Phone.LEFT, playerX(false, 17));
		Phone.press(Phone.LEFT);
		Phone.frames(4);
		Phone.release(Phone.LEFT);
		assertEquals(16, p.boxX);
		assertFalse(world().isWalkable(0, p.boxY / 16));
	}

	@Test
	public void coveredCanvasFreezesTheMapAndTheConfirmKeyResumesIt() {
		place(40, 400);
		final Actor villager = world().findObjectById(3);
		Player p = GameWorld.player;
		p.setStateDirection((byte) 5, (byte) 0);
		Display display = Display.getDisplay(DBAgameMidlet.instance);
		Displayable canvas = display.getCurrent();
		// A call covers the canvas (hideNotify), then the game has the screen back.
		display.setCurrent(new Form("call"));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return GameHost.paused;
			}
		}, 5000);
		display.setCurrent(canvas);
		final int x = villager.boxX, y = villager.boxY;
		Phone.press(Phone.UP);
		Phone.frames(10);
		Phone.release(Phone.UP);
		Phone.save("world_covered");
		assertEquals(x, villager.boxX);
		assertEquals(y, villager.boxY);
		assertEquals(400, p.boxY);
		assertEquals(5, p.direction);
		Phone.key(Phone.FIRE);
		assertFalse(GameHost.paused);
		assertEquals(14, GameEngine.getInstance().state);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return villager.boxX != x || villager.boxY != y;
			}
		}, 5000);
	}

	@Test
	public void wanderingNpcRoamsAndReturns() {
		place(40, 400);
		Actor villager = world().findObjectById(3);
		int moves = 0;
		int x = villager.boxX, y = villager.boxY;
		for (int i = 0; i < 30; i++) {
			Phone.frames(1);
			if (villager.boxX != x || villager.boxY != y) {
				moves++;
			}
			x = villager.boxX;
			y = villager.boxY;
			// It roams about its spawn point (288, 144).
			assertTrue("x " + x, Math.abs(x - 288) <= 30);
			assertTrue("y " + y, Math.abs(y - 144) <= 30);
		}
		assertTrue("moves " + moves, moves >= 10);
		// Pushed away, it walks back.
		final Actor v = villager;
		v.boxX = 208;
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Math.abs(v.boxX - 288) <= 20 && Math.abs(v.boxY - 144) <= 30;
			}
		}, 8000);
		// Near its spawn, with the player just below it (centre 12 px under its centre), it
		// heads for the player: it faces down, where it would roam any way.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Math.abs(v.boxX - 288) <= 14 && Math.abs(v.boxY - 144) <= 14;
			}
		}, 8000);
		Player p = GameWorld.player;
		place(v.boxX + v.width / 2 - p.width / 2, v.boxY + v.height / 2 + 12 - p.height / 2);
		for (int i = 0; i < 10; i++) {
			Phone.frames(1);
			assertEquals(5, v.direction);
		}
	}

	@Test
	public void wolfChasesThePlayerWhenNear() {
		final Actor wolf = world().findObjectById(6);
		final Player p = GameWorld.player;
		final int[] start = new int[1];
		// From its spawn (the wolf can get stuck in the grove that its home area overlaps); the
		// player north of its home area (80 px round the spawn): it roams on.
		((CharacterSprite) wolf).returnHome();
		place(440, 150);
		Phone.frames(5);
		assertTrue(wolf.state != 2);
		walk(Phone.DOWN, new Phone.Condition() {
			public boolean holds() {
				start[0] = Math.abs(wolf.boxX - p.boxX) + Math.abs(wolf.boxY - p.boxY);
				return wolf.state == 2;
			}
		});
		Phone.save("world_chase");
		// The player stands; the wolf comes to it, and its touch starts the battle.
		Phone.waitForState(32);
		assertTrue(Math.abs(wolf.boxX - p.boxX) + Math.abs(wolf.boxY - p.boxY) < start[0]);
		assertEquals(3, wolf.state);
	}
}

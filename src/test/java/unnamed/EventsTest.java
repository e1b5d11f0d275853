package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Events and scripts: the field 博望野外1 (the elder npc1, the chest box0, the signpost
 * sign1 that leads to the town) and the town 桃花村 (merchants shop0..shop3, the gate exit1 back).
 * One game for the class; each test first goes where it needs to be.
 */
public class EventsTest {

	static final String FIELD = "博望野外1", TOWN = "桃花村";

	@BeforeClass
	public static void start() {
		Phone.newGame();
	}

	static GameEngine game() {
		return GameEngine.getInstance();
	}

	/** Steps out of every NPC's reach, then puts the player at x, y: an NPC offers its label on approach. */
	static void approach(int x, int y) {
		place(200, 160);
		place(x, y);
	}

	/** Puts the standing player at x, y and lets the map run. */
	static void place(int x, int y) {
		GameWorld.player.setStateDirection(GameWorld.player.direction, (byte) 0);
		GameWorld.player.boxX = x;
		GameWorld.player.boxY = y;
		Phone.frames(3);
	}

	/** The field's gate script: back to the field below the signpost. */
	static void field() {
		if (!FIELD.equals(GameWorld.mapName)) {
			Dialog.getInstance().runAction("exit1");
			waitScriptEnd();
		}
	}

	/** Waits until the script has ended on the map. */
	static void waitScriptEnd() {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return game().state == 14 && game().dialog.isReady();
			}
		}, 5000);
	}

	/** Holds an arrow until the state leaves the map. */
	static void walkUntilEvent(int key) {
		walkUntil(key, new Phone.Condition() {
			public boolean holds() {
				return game().state != 14;
			}
		});
	}

	static void walkUntil(int key, Phone.Condition until) {
		Phone.press(key);
		try {
			Phone.waitFor(until, 5000);
		} finally {
			Phone.release(key);
		}
	}

	static int count(int item) {
		return GameTable.entries[item][0] == item ? GameTable.entries[item][1] : 0;
	}

	@Test
	public void theTouchButtonTalksToTheElderPagesAdvanceAndTheDialogueClosesToTheMap() {
		field();
		GameWorld.slotCount = 1;
		GameWorld.restoreParty();
		approach(160, 90);
		assertEquals("npc1", Dialog.getInstance().pendingAction);
		int[] talk = ShopScreen.buttonAreas[4];
		Phone.tap(talk[0] + 2, talk[1] + 2);
		assertEquals(16, game().state);
		assertEquals("老者", ShopScreen.getInstance().speakerName);
		assertFalse(game().dialog.isReady());
		Phone.save("events_talk");
		TextPager pager = ShopScreen.getInstance().dialoguePager;
		Phone.key(Phone.FIRE);
		assertSame("the next page", pager, ShopScreen.getInstance().dialoguePager);
		assertEquals(3, pager.topLine);
		Phone.key(Phone.FIRE);
		assertEquals(16, game().state);
		assertNotSame("the next words", pager, ShopScreen.getInstance().dialoguePager);
		Phone.tap(160, 120);
		// the elder's last words, then his timed panel, then the two heroes' words as each joins
		assertNull(ShopScreen.getInstance().dialoguePager);
		assertEquals(20, game().state);
		heroesJoin();
		assertEquals(3, GameWorld.slotCount);
		assertEquals("庄小蝶", GameWorld.party[1].name);
		assertEquals("龙龙玖", GameWorld.party[2].name);
		// talked to again with a hero already in the party: that hero is not added twice
		GameWorld.slotCount = 2;
		GameWorld.restoreParty();
		Dialog.getInstance().runAction("npc1");
		talkThrough();
		assertEquals("龙龙玖", GameWorld.party[2].name);
	}

	/** The elder's words page by page; his panel closes by itself; then the heroes' words. */
	static void talkThrough() {
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.FIRE);
		}
		heroesJoin();
	}

	/** 庄小蝶's words, then 龙龙玖's, each closed by the confirm key; then the script ends. */
	static void heroesJoin() {
		heroSays("庄小蝶");
		heroSays("龙龙玖");
		waitScriptEnd();
	}

	static void heroSays(final String hero) {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return game().state == 16 && hero.equals(ShopScreen.getInstance().speakerName);
			}
		}, 5000);
		Phone.key(Phone.FIRE);
	}

	@Test
	public void theTaskTabShowsTheMissionTheElderSet() {
		field();
		MissionData.getInstance().setCurrentIndex((short) -1);
		approach(160, 90);
		Phone.key(Phone.FIRE); // the confirm key talks to him
		talkThrough();
		assertEquals(1, MissionData.currentIndex);
		Phone.key('0');
		assertEquals(22, game().state);
		assertEquals(4, ShopScreen.getInstance().tabIndex);
		assertEquals("寻宝", game().currentTask.getCurrentName());
		Phone.save("events_task");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForState(14);
	}

	@Test
	public void theChestGivesItsItemAndGoldOnceAndStaysOpenAfterTheMapReloads() {
		field();
		int potions = count(61);
		int money = GameTable.getMoney();
		Actor chest = GameWorld.getInstance().findObjectById(2);
		assertEquals(0, chest.action);
		place(64, 234);
		assertEquals(potions + 2, count(61));
		assertEquals(money + 300, GameTable.getMoney());
		assertEquals(1, chest.action);
		Phone.save("events_chest");
		place(64, 300);
		place(64, 234);
		assertEquals(potions + 2, count(61));
		// the gate's script loads the field anew: the new chest is open
		Actor opened = chest;
		Dialog.getInstance().runAction("exit1");
		waitScriptEnd();
		chest = GameWorld.getInstance().findObjectById(2);
		assertNotSame(opened, chest);
		assertEquals(1, chest.action);
		place(64, 234);
		assertEquals(potions + 2, count(61));
		assertEquals(money + 300, GameTable.getMoney());
	}

	@Test
	public void theSignpostsTouchEventTakesThePlayerToTheTownAndTheGateBack() {
		field();
		place(352, 90);
		walkUntilEvent(Phone.UP);
		assertEquals(16, game().state);
		assertEquals("路牌", ShopScreen.getInstance().speakerName);
		Phone.key(Phone.FIRE);
		assertEquals(TOWN, GameWorld.mapName);
		assertEquals(33, game().state);
		waitScriptEnd();
		assertSame(GameWorld.player, GameWorld.getInstance().findObjectById(0));
		assertEquals(56, GameWorld.player.boxX);
		assertEquals(144, GameWorld.player.boxY);
		assertEquals("shop0", GameWorld.getInstance().findObjectById(2).label);
		Phone.save("events_town");
		walkUntil(Phone.LEFT, new Phone.Condition() {
			public boolean holds() {
				return FIELD.equals(GameWorld.mapName);
			}
		});
		waitScriptEnd();
		assertEquals(352, GameWorld.player.boxX);
		assertEquals(96, GameWorld.player.boxY);
		Phone.save("events_back");
	}

	@Test
	public void eachMerchantSellsItsCategoryAndRefusesTooLittleMoney() {
		field();
		Dialog.getInstance().runAction("sign1");
		Phone.waitForState(16);
		Phone.key(Phone.FIRE);
		waitScriptEnd();
		GameTable.setMoney(6000);
		// the first row of each category: 铁剑 100, 布衣 80, 小还丹 30
		int[] rows = { 0, 27, 60 };
		for (int c = 0; c < 3; c++) {
			approach(144 + 80 * c, 100);
			Phone.key(Phone.FIRE);
			Phone.key(Phone.FIRE);
			assertEquals(17, game().state);
			// exact money buys, by key and by touch
			GameTable.setMoney(GameTable.getPrice((short) rows[c]));
			int held = count(rows[c]);
			Phone.key(Phone.FIRE);
			Phone.key(Phone.FIRE);
			assertEquals(0, GameTable.getMoney());
			assertEquals(held + 1, count(rows[c]));
			Phone.save("events_shop" + c);
			Phone.key(Phone.RIGHT_SOFT);
			GameTable.setMoney(GameTable.getPrice((short) rows[c]));
			int[] buy = ShopScreen.buttonAreas[4];
			Phone.tap(buy[0] + 2, buy[1] + 2);
			Phone.tap(buy[0] + 2, buy[1] + 2);
			assertEquals(0, GameTable.getMoney());
			assertEquals(held += 2, count(rows[c]));
			Phone.key(Phone.RIGHT_SOFT);
			// too little money: refused with its message
			GameTable.setMoney(20);
			Phone.key(Phone.FIRE);
			Phone.key(Phone.FIRE);
			assertTrue(MenuTest.flag("shortOfMoney"));
			assertEquals(20, GameTable.getMoney());
			assertEquals(held, count(rows[c]));
			GameTable.setMoney(6000);
			// back closes the message, then the shop; its release must not open the menu
			Phone.key(Phone.RIGHT_SOFT);
			Phone.key(Phone.RIGHT_SOFT);
			assertEquals(14, game().state);
		}
		// category 3: 金刚丹 at 2000, a quantity dialog and a stock of 30
		approach(384, 100);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		assertTrue(MenuTest.flag("quantityDialog"));
		Phone.key(Phone.UP);
		Phone.key(Phone.RIGHT);
		Phone.save("events_shop3");
		// 12 x 2000 is more than 6000
		Phone.key(Phone.FIRE);
		assertTrue(MenuTest.flag("shortOfMoney"));
		assertEquals(30, ShopScreen.specialStock[0]);
		assertEquals(6000, GameTable.getMoney());
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		// 12 - 10 = 2
		Phone.key(Phone.DOWN);
		int held = count(71);
		Phone.key(Phone.FIRE);
		assertEquals(2000, GameTable.getMoney());
		assertEquals(held + 2, count(71));
		assertEquals(28, ShopScreen.specialStock[0]);
		Phone.key(Phone.FIRE);
		// 30 of the next row (stock 30), then the dialog on 金刚丹 again: 30 is cut to its 28
		GameTable.setMoney(999999);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertEquals(0, ShopScreen.specialStock[1]);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		held = count(71);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		assertEquals(0, ShopScreen.specialStock[0]);
		assertEquals(held + 28, count(71));
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(14, game().state);
	}

	@Test
	public void aLabelWithoutAScriptRunsNothingAndTheMapKeepsItsInput() {
		Dialog.getInstance().runAction("nobody");
		assertTrue(game().dialog.isReady());
		Phone.frames(2);
		assertEquals(14, game().state);
	}
}

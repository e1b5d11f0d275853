package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle: each test starts a new game, lets the first map's wolf touch the player
 * (or runs a story script) and plays the battle with keys. Where a roll must come out one way, a
 * test sets the rate that drives it.
 */
public class BattleTest {

	@BeforeClass
	public static void start() {
		Phone.newGame();
	}

	static BattleScreen battle() {
		return GameEngine.getInstance().battle;
	}

	/** A new game (the engine's state 35), with the heroes a script would have added. */
	static void newGame(String[] heroes) {
		// a test that ends in the middle of a battle leaves it as the battle's exits do, while
		// neither the map nor the battle runs
		boolean inBattle = GameEngine.getInstance().state == 32;
		if (inBattle) {
			GameWorld.getInstance().refreshObjects();
		}
		GameEngine.getInstance().showScreen((short) 35);
		Phone.waitForState(14);
		if (inBattle) {
			battle().reset();
		}
		for (int i = 0; i < heroes.length; i++) {
			GameWorld.addHero(heroes[i]);
		}
	}

	/** Puts the player beside the wolf at (480,288), which chases it; waits for the battle. */
	static BattleScreen meetWolf() {
		GameWorld.player.boxX = 440;
		GameWorld.player.boxY = 288;
		return waitBattle();
	}

	/** Beside the bandit of 博望野外1 at (64, 288), the confirm key runs his script: a story battle. */
	static BattleScreen meetBandit() {
		GameWorld.player.boxX = 96;
		GameWorld.player.boxY = 288;
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return "bandit1".equals(Dialog.getInstance().pendingAction);
			}
		}, 5000);
		Phone.key(Phone.FIRE);
		Phone.waitForState(16);
		Phone.key(Phone.FIRE);
		return waitBattle();
	}

	static BattleScreen waitBattle() {
		Phone.waitForState(32);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return battle().state > 1;
			}
		}, 20000);
		return battle();
	}

	/** Waits for the command prompt of the given ally slot. */
	static void waitTurn(final int ally) {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return battle().state == 2 && battle().activeAlly == ally;
			}
		}, 20000);
	}

	/** Waits for the enemies' phase, which follows the last ally's action. */
	static void waitEnemies() {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return battle().phase == battle().PHASE_ENEMY;
			}
		}, 20000);
	}

	static void waitEnemy(final int enemy) {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return battle().activeEnemy == enemy;
			}
		}, 20000);
	}

	static void waitState(final int state) {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return battle().state == state;
			}
		}, 20000);
	}

	/** Enemies that never evade and survive every blow of a test. */
	static void toughEnemies() {
		for (int i = 0; i < battle().enemies.length; i++) {
			BattleUnit e = battle().enemies[i];
			e.stats[10] = 0;
			e.stats[1] = 10000;
			e.hp = 10000;
		}
	}

	/** Keys from the command prompt: open the menu, step right to the tab, move down. */
	static void tab(int tab, int down) {
		Phone.key(Phone.FIRE);
		for (int i = 0; i < tab; i++) {
			Phone.key(Phone.RIGHT);
		}
		for (int i = 0; i < down; i++) {
			Phone.key(Phone.DOWN);
		}
	}

	/**
	 * Escape and drops have fixed small chances that no stat drives: while set, every roll of
	 * RandomUtil draws the given value (capped below the bound); -1 puts a new generator back.
	 */
	static void rolls(final int value) {
		try {
			java.lang.reflect.Field f = RandomUtil.class.getDeclaredField("random");
			f.setAccessible(true);
			f.set(null, value < 0 ? new Random() : new Random() {
				public int nextInt(int n) {
					return Math.min(value, n - 1);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int count(int item) {
		return GameTable.entries[item][0] == item ? GameTable.entries[item][1] : 0;
	}

	@Test
	public void aWolfTouchingThePlayerStartsTheBattleAndTheFasterSideOpens() {
		newGame(new String[0]);
		GameWorld.player.boxX = 440;
		GameWorld.player.boxY = 288;
		Phone.waitForState(32);
		Phone.frames(3);
		Phone.save("battle-loading");
		BattleScreen b = waitBattle();
		// 莫言 (speed 12) is faster than the wolves of 博望野外1 (types 3 and 4, speed 8 and 10)
		assertEquals(2, b.state);
		assertEquals(b.PHASE_ALLY, b.phase);
		assertTrue(BattleScreen.enemyCount == 1 || BattleScreen.enemyCount == 2);
		for (int i = 0; i < BattleScreen.enemyCount; i++) {
			assertTrue(b.enemies[i].name, "野狼".equals(b.enemies[i].name) || "山贼".equals(b.enemies[i].name));
		}
		Phone.save("battle-prompt");
		// a tap on the confirm corner opens the command menu as the confirm key does
		Phone.tap(20, GameEngine.screenHeight - 10);
		assertEquals(3, b.state);
		Phone.save("battle-menu");
	}

	@Test
	public void anAttackHitsAndItsCritAndComboRollsAddDamage() {
		newGame(new String[] { "龙龙玖", "庄小蝶" });
		BattleScreen b = meetWolf();
		toughEnemies();
		// in the enemies' phase 龙龙玖 evades and counters, and no enemy crits
		BattleUnit struck = b.allies[1];
		struck.stats[10] += 100 - struck.evadeRate();
		struck.stats[9] += 100 - struck.counterRate();
		struck.stats[6] -= struck.blockRate();
		for (int i = 0; i < b.enemies.length; i++) {
			b.enemies[i].stats[7] -= b.enemies[i].critRate();
		}
		// 莫言 hits plainly, 龙龙玖 always crits, 庄小蝶 always strikes again
		int[][] rates = { { 0, 0 }, { 100, 0 }, { 0, 100 } };
		for (int i = 0; i < 3; i++) {
			BattleUnit hero = b.allies[i];
			hero.stats[7] += rates[i][0] - hero.critRate();
			hero.stats[8] += rates[i][1] - hero.comboRate();
			waitTurn(i);
			tab(0, 0);
			Phone.key(Phone.FIRE);
			assertEquals(4, b.state);
			if (i == 0) {
				Phone.save("battle-target");
			}
			BattleUnit enemy = b.enemies[b.selectedEnemy];
			int before = enemy.getHp();
			if (i == 2) {
				rolls(1); // a hit of 90 % and +20 %, then two more at 80 % and 60 %
			}
			Phone.key(Phone.FIRE);
			if (i == 2) {
				Phone.frames(12);
				Phone.save("battle-attack");
			}
			if (i < 2) {
				waitTurn(i + 1);
			} else {
				waitEnemies();
			}
			// a hit is attack * 85..100 % - defense / 3, then +-20 %; a crit doubles it and a
			// combo adds one or two more
			int low = hero.getAttack() * 17 / 20 - enemy.getDefense() / 3;
			int high = hero.getAttack() - enemy.getDefense() / 3;
			int damage = before - enemy.getHp();
			if (i == 0) {
				assertTrue("plain " + damage, damage >= low - low / 5 && damage <= high + high / 5);
			} else if (i == 1) {
				assertTrue("crit " + damage, damage > high + high / 5);
			} else {
				int strike = hero.getAttack() * 18 / 20 - enemy.getDefense() / 3;
				strike += strike / 5;
				assertEquals(strike + strike * 80 / 100 + strike * 60 / 100, damage);
			}
		}
		// a roll of 1 aims each enemy at 龙龙玖: he evades the first; the second's blow lands, and
		// his counter reckons with that enemy's defense
		b.enemies[0].stats[4] += 90;
		waitEnemy(1);
		struck.stats[10] -= struck.evadeRate();
		int hp = struck.getHp();
		int enemyHp = b.enemies[1].getHp();
		waitEnemy(2);
		rolls(-1);
		assertTrue(struck.getHp() < hp);
		int counter = struck.getAttack() * 18 / 20 - b.enemies[1].getDefense() / 3;
		assertEquals(counter + counter / 5, enemyHp - b.enemies[1].getHp());
	}

	@Test
	public void skillsHitOneOrAllEnemiesAndHealAnAllyAndNeedQi() {
		newGame(new String[] { "龙龙玖", "庄小蝶" });
		GameWorld.roster[0].qi = 40; // spent in an earlier fight
		GameWorld.roster[0].skills[3][1] = 1; // 破军式, all enemies, 60 qi
		GameWorld.roster[1].skills[3][1] = 1; // 横扫千军, all enemies, 50 qi
		BattleScreen b = meetWolf();
		toughEnemies();
		// 莫言 lacks the qi for 破军式
		tab(1, 3);
		Phone.key(Phone.FIRE);
		assertEquals(10, b.state);
		Phone.save("battle-no-qi");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(3, b.state);
		// and strikes one enemy with 裂风斩 (20 qi): 85 % of attack 70 + 40 - defense / 3
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.UP);
		}
		Phone.key(Phone.FIRE);
		assertEquals(4, b.state);
		// aimed at the second enemy, while the first would evade anything
		Phone.key(Phone.DOWN);
		int target = b.selectedEnemy;
		assertEquals(1, target);
		b.enemies[0].stats[10] = 100;
		Phone.key(Phone.FIRE);
		waitTurn(1);
		b.enemies[0].stats[10] = 0;
		assertEquals(10000 - 59 - 40 + b.enemies[target].getDefense() / 3, b.enemies[target].getHp());
		assertEquals(20, b.allies[0].getQi());
		// 龙龙玖 sweeps all enemies with 横扫千军
		int[] hp = new int[BattleScreen.enemyCount];
		for (int i = 0; i < hp.length; i++) {
			hp[i] = b.enemies[i].getHp();
		}
		tab(1, 3);
		Phone.save("battle-skills");
		Phone.key(Phone.FIRE);
		Phone.frames(6);
		Phone.save("battle-skill-all");
		waitTurn(2);
		assertEquals(b.allies[1].getMaxQi() - 50, b.allies[1].getQi());
		for (int i = 0; i < hp.length; i++) {
			assertTrue("enemy " + i, b.enemies[i].getHp() < hp[i]);
		}
		// 庄小蝶 heals the wounded 莫言 with 回春术 (level 2: 25 % of his max HP)
		b.allies[0].changeHp(-100, false);
		tab(1, 0);
		Phone.key(Phone.FIRE);
		assertEquals(11, b.state);
		Phone.save("battle-skill-ally");
		Phone.key(Phone.FIRE);
		waitEnemies();
		assertEquals(b.allies[0].getMaxHp() - 100 + b.allies[0].getMaxHp() / 4, b.allies[0].getHp());
	}

	@Test
	public void itemsRestoreReviveAndTheSmokeBombEscapes() {
		newGame(new String[] { "龙龙玖", "庄小蝶" });
		GameTable.addItem((short) 70, (short) 1);
		BattleScreen b = meetWolf();
		toughEnemies();
		// 庄小蝶 is down; the revive (third in the bag: 60, 63, 68, 70) is refused for 龙龙玖
		b.allies[2].hp = 0;
		b.allies[2].alive = false;
		tab(2, 2);
		Phone.key(Phone.FIRE);
		Phone.save("battle-items");
		Phone.key(Phone.FIRE);
		assertEquals(12, b.state);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(12, b.state);
		assertEquals(3, count(68));
		Phone.save("battle-item-refused");
		// and brings 庄小蝶 back with 30 % of her max HP
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertTrue(b.allies[2].alive);
		assertEquals(b.allies[2].getMaxHp() * 30 / 100, b.allies[2].getHp());
		assertEquals(2, count(68));
		// 龙龙玖 drinks a 小还丹 (15 % + 50)
		waitTurn(1);
		b.allies[1].changeHp(-300, false);
		int hp = b.allies[1].getHp();
		tab(2, 0);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		assertEquals(1, b.selectedAlly);
		Phone.key(Phone.FIRE);
		assertEquals(hp + b.allies[1].getMaxHp() * 15 / 100 + 50, b.allies[1].getHp());
		assertEquals(9, count(60));
		// 庄小蝶 throws the smoke bomb and the battle ends on the map
		waitTurn(2);
		tab(2, 3);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.save("battle-smoke");
		assertEquals(0, count(70));
		Phone.key(Phone.FIRE);
		Phone.waitForState(14);
	}

	@Test
	public void theBattleShopSellsAtExactMoneyAndRefusesOneGoldShort() {
		newGame(new String[0]);
		BattleScreen b = meetWolf();
		// the second entry, 大还丹, costs 120
		tab(3, 1);
		GameTable.setMoney(120);
		Phone.key(Phone.FIRE);
		Phone.save("battle-shop");
		Phone.key(Phone.FIRE);
		assertEquals(0, GameTable.getMoney());
		assertEquals(1, count(61));
		Phone.save("battle-shop-bought");
		Phone.key(Phone.FIRE);
		GameTable.setMoney(119);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		assertEquals(119, GameTable.getMoney());
		assertEquals(1, count(61));
		assertEquals(3, b.state);
	}

	/** The flight command (the menu's last item) with the given escape roll; its notice closes. */
	static void flee(int roll, String screen) {
		rolls(roll);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		rolls(-1);
		Phone.save(screen);
		Phone.key(Phone.FIRE);
	}

	@Test
	public void fleeingFailsToTheNextAllyOrSucceedsToTheMap() {
		newGame(new String[] { "龙龙玖", "庄小蝶" });
		meetWolf();
		// escape needs a roll of at most 5 in 0..99
		flee(6, "battle-flee-failed");
		waitTurn(1);
		flee(5, "battle-flee");
		Phone.waitForState(14);
		assertEquals(0, BattleScreen.enemyCount);
	}

	@Test
	public void aWinPaysExpGoldAndDropsShowsTheLevelUpAndReturnsToTheMap() {
		newGame(new String[0]);
		BattleUnit hero = GameWorld.roster[0];
		hero.exp = 149; // one short of level 2
		hero.skills[3][1] = 1; // 破军式 strikes all enemies
		BattleScreen b = meetWolf();
		int exp = 0;
		int gold = GameTable.getMoney();
		int[] bag = { count(60), count(63), count(75) };
		for (int i = 0; i < b.enemies.length; i++) {
			b.enemies[i].stats[10] = 0;
			b.enemies[i].hp = 1;
			exp += b.enemies[i].expReward();
			gold += b.enemies[i].goldReward();
		}
		rolls(0); // every drop falls, and two 魔灵石
		tab(1, 3);
		Phone.key(Phone.FIRE);
		waitState(8);
		rolls(-1);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return BattleScreen.levelUpEffect.frameIndex > 0; // the level-up shows
			}
		}, 5000);
		Phone.save("battle-won");
		assertEquals(149 + exp, hero.exp);
		assertEquals(2, hero.level());
		assertEquals(gold, GameTable.getMoney());
		assertEquals(2, count(75) - bag[2]);
		assertEquals(b.enemies.length, count(60) - bag[0] + count(63) - bag[1]);
		Phone.key(Phone.FIRE);
		Phone.waitForState(14);
		Phone.frames(3);
		Phone.save("battle-back-on-map");
	}

	@Test
	public void theSlowerPartyIsStruckFirstAndDefeatLeadsToTheTitleMenu() {
		newGame(new String[0]);
		BattleUnit hero = GameWorld.roster[0];
		hero.stats[5] = 1;
		hero.hp = 1;
		hero.stats[6] = 0;
		hero.stats[10] = 0;
		BattleScreen b = meetBandit();
		assertEquals(b.PHASE_ENEMY, b.phase);
		waitState(7);
		Phone.save("battle-lost");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(6, GameEngine.getInstance().state);
		Phone.frames(3);
		Phone.save("battle-lost-title");
		// a new game from there, whose wolf battle is no story battle
		Phone.key(Phone.FIRE);
		Phone.waitForState(14);
		assertFalse(meetWolf().hasStory);
	}

	@Test
	public void aStoryBattleRefusesTheSmokeBombAndAWinReturnsToTheScript() {
		newGame(new String[0]);
		GameTable.addItem((short) 70, (short) 1);
		GameWorld.roster[0].skills[3][1] = 1; // 破军式 strikes all enemies
		BattleScreen b = meetBandit();
		assertTrue(b.hasStory);
		assertEquals("山贼", b.enemies[0].name);
		// the smoke bomb (fourth in the bag) is refused and kept
		tab(2, 3);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.save("battle-story-smoke");
		assertEquals(1, count(70));
		assertEquals(3, b.state);
		// the tab change closes the notice; a tap on the flight tab's confirm fails even on the
		// lowest roll, and the next confirm passes the turn
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		rolls(0);
		Phone.tap(20, GameEngine.screenHeight - 10);
		rolls(-1);
		Phone.key(Phone.FIRE);
		assertEquals(32, GameEngine.getInstance().state);
		waitTurn(0);
		for (int i = 0; i < b.enemies.length; i++) {
			b.enemies[i].stats[10] = 0;
			b.enemies[i].hp = 1;
		}
		// 破军式 (skill tab, fourth row) wins; the win returns to the map, where the script ends
		tab(1, 3);
		Phone.key(Phone.FIRE);
		waitState(8);
		Phone.key(Phone.FIRE);
		Phone.waitForState(14);
		assertTrue(Dialog.getInstance().isReady());
		// the notice stays with its battle: the next battle's item cursor moves
		meetWolf();
		tab(2, 1);
		assertEquals(1, battle().itemIndex);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The party: the new game's roster, experience and levels, and the skill table. Expected numbers
 * are the rows of the shipped tables: /unit.tbd (the heroes, and total exp 50 * (level^2 - 1))
 * and /skill.tbd (the skills and their upgrade costs).
 * One game for the class; the jobs run first, in order, on the started party.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyTest {

	@BeforeClass
	public static void newGame() {
		Phone.newGame();
	}

	@Test
	public void job1NewGameStartsWithTheInitRosterPartyAndAddHeroJoinsTheFixedHeroes() {
		assertEquals(1, GameWorld.slotCount);
		BattleUnit hero = GameWorld.party[0];
		assertSame(GameWorld.roster[0], hero);
		assertEquals("莫言", hero.name);
		assertEquals(1, hero.level());
		assertEquals(0, hero.equipment[3]); // initRoster's weapon, 铁剑
		assertEquals(60 + 10, hero.getAttack());
		assertNull(GameWorld.party[1]);

		GameWorld.addHero("龙龙玖");
		GameWorld.addHero("庄小蝶");
		GameWorld.addHero("龙龙玖"); // the party is full: nothing changes
		assertEquals(3, GameWorld.slotCount);
		BattleUnit second = GameWorld.party[1];
		assertSame(GameWorld.roster[1], second);
		assertEquals("龙龙玖", second.name);
		assertEquals(10, second.level());
		// 493 + helmet 36 (25) + armour 27 (20); addHero's hp 5520 is held at the maximum
		assertEquals(538, second.getMaxHp());
		assertEquals(538, second.getHp());
		assertEquals(200 + 25, second.getAttack()); // weapon 10, 钢枪
		assertEquals(4950, second.exp);
		assertEquals("庄小蝶", GameWorld.party[2].name);
		assertEquals(15, GameWorld.party[2].level());

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForState(22);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT); // the second member: 龙龙玖, Lv.10, full HP bar
		Phone.frames(3);
		Phone.save("party-status");
		Phone.key(Phone.LEFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForState(14);
	}

	@Test
	public void job2HeroGainsExpAndLevelsUpWithTheTableGrowth() {
		BattleUnit hero = GameWorld.party[0];
		assertFalse(hero.gainExp(149));
		assertEquals(1, hero.level());
		assertTrue(hero.gainExp(1));
		assertEquals(2, hero.level());
		// growth per level (36, 12, 16, 2): max HP, max qi, attack (+ the weapon's 10), defense
		assertEquals(196, hero.getMaxHp());
		assertEquals(72, hero.getMaxQi());
		assertEquals(76 + 10, hero.getAttack());
		assertEquals(12, hero.getDefense());
		assertEquals(150, hero.baseExp());
		assertEquals(400, hero.maxExp());
	}

	@Test
	public void job3UpgradeCostInTheMeridianTabAndHealAmountComeFromTheSkillTable() {
		assertEquals(100, GameTable.entries[75][1]);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForState(22);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.save("party-meridian");
		Phone.key(Phone.FIRE); // the first confirm arms the purchase
		Phone.key(Phone.FIRE); // the second pays
		assertEquals(2, GameWorld.roster[0].skills[0][1]);
		assertEquals(100 - 5, GameTable.entries[75][1]); // 裂风斩 to level 2 costs 5
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForState(14);

		// 庄小蝶's row 0 is 回春术, at level 2: 25% of the target's max HP
		BattleUnit healer = GameWorld.party[2];
		assertEquals("回春术", healer.skillName(0));
		assertEquals(2, healer.skills[0][1]);
		assertEquals(125, Formatter.healAmount(healer.skills[0][0], healer.skills[0][1], 500));
	}

	@Test
	public void ruleLevelUpSpansSeveralLevelsAndStopsAtTheLastOne() {
		BattleUnit hero = new BattleUnit(0);
		assertFalse(hero.gainExp(0));
		assertFalse(hero.gainExp(-50));
		assertEquals(0, hero.exp);
		assertTrue(hero.gainExp(400)); // exactly the start of level 3
		assertEquals(3, hero.level());
		assertEquals(160 + 2 * 36, hero.getMaxHp());
		assertTrue(hero.gainExp(10000000));
		assertEquals(50, hero.level()); // the table's last level
		assertEquals(130000, hero.exp);
		assertEquals(hero.maxExp(), hero.exp);
		assertFalse(hero.gainExp(1));
		assertEquals(130000, hero.exp);
		BattleUnit enemy = new BattleUnit(3);
		assertFalse(enemy.gainExp(100));
		assertEquals(1, enemy.level());
	}

	@Test
	public void ruleHpAndQiStayWithinZeroAndTheMaximum() {
		BattleUnit hero = new BattleUnit(1);
		int max = hero.getMaxHp();
		hero.changeHp(-100, true); // guarding halves the damage
		assertEquals(max - 50, hero.getHp());
		hero.changeHp(-100000, false);
		assertEquals(0, hero.getHp());
		hero.changeHp(100000, false);
		assertEquals(max, hero.getHp());
		hero.changeQi(-100000);
		assertEquals(0, hero.getQi());
		hero.changeQi(100000);
		assertEquals(hero.getMaxQi(), hero.getQi());
		hero.equipment[1] = 27; // armour with max HP +20, then taken off again
		hero.resetStats();
		assertEquals(max + 20, hero.getHp());
		hero.equipment[1] = -1;
		assertEquals(max, hero.getHp());
	}

	@Test
	public void ruleEquipmentBonusesAndPassivesRaiseTheirOwnStats() {
		BattleUnit plain = new BattleUnit(0);
		BattleUnit hero = new BattleUnit(0);
		hero.equipment[0] = 35; // 布巾: defense 3, max HP 10
		hero.equipment[2] = 44; // 草鞋: defense 2, evade 1
		hero.equipment[3] = 2; // 寒光剑: attack 45, crit 2
		hero.equipment[4] = 53; // 铜戒: max qi 25, block 3
		hero.bonusStats = new int[] { 2, 3, 4, 5 }; // items 73, 72, 71, 74
		hero.skills[4][1] = 1; // passive 刚劲: attack 10
		assertEquals(plain.getMaxHp() + 10, hero.getMaxHp());
		assertEquals(plain.getMaxQi() + 25, hero.getMaxQi());
		assertEquals(plain.getAttack() + 45 + 10, hero.getAttack());
		assertEquals(plain.getDefense() + 5, hero.getDefense());
		assertEquals(plain.critRate() + 2 + 2, hero.critRate());
		assertEquals(plain.counterRate() + 3, hero.counterRate());
		assertEquals(plain.blockRate() + 3 + 4, hero.blockRate());
		assertEquals(plain.comboRate() + 5, hero.comboRate());
		assertEquals(plain.evadeRate() + 1, hero.evadeRate());
	}

	@Test
	public void ruleLookupsWithNoSkillOrPastTheLastLevelGiveNothing() {
		// the menu asks for level + 1 before its level-5 cap, and draws empty rows (id -1)
		assertEquals(0, Formatter.computeCost(0, 6));
		assertEquals(0, Formatter.computeCost(-1, 1));
		assertEquals(0, Formatter.healAmount(14, 6, 500));
		assertEquals(0, Formatter.healAmount(-1, 1, 500));
		assertEquals("", Formatter.description(-1));
		assertEquals("", Formatter.skillName(-1));
		assertEquals(2, Formatter.getIconCell(-1).length);
		BattleUnit hero = new BattleUnit(0);
		assertEquals("", hero.skillName(7));
		assertEquals(0, hero.skillCost(-1));
		assertEquals(-1, hero.skillKind(1)); // not learned yet
	}
}

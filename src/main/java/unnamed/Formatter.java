package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The static skill table, read once from /skill.tbd on first use. Skill ids are row indices:
 * hero h owns ids 7h to 7h+6, the order of BattleUnit.skills. Per-level values are kept for
 * levels 1 to 5; lookups with an unknown id (such as -1) or a level outside 1..5 return an empty
 * value instead of throwing.
 *
 * File layout: int count, then per skill: short id, UTF name, UTF description, byte iconRow,
 * byte iconCol, byte kind, byte targetType, byte targetCount, byte levelCount, and per level:
 * byte upgradeCost, short qiCost, short power, short hpCost, byte critBonus, byte healPercent.
 * Kind 0 is a skill used in battle; the other kinds are passive and raise one stat by power
 * (1 attack, 2 defense, 3 max HP, 4 max qi, 5 crit, 6 block, 7 counter, 8 combo, 9 evade).
 */
public class Formatter {

	private static String[] names;
	private static String[] descriptions;
	private static byte[][] iconCells;
	private static byte[] kinds;
	private static byte[] targetTypes;
	private static byte[] targetCounts;
	private static byte[][] upgradeCosts;
	private static short[][] qiCosts;
	private static short[][] powers;
	private static short[][] hpCosts;
	private static byte[][] critBonuses;
	private static byte[][] healPercents;

	private static void load() {
		if (names != null) {
			return;
		}
		int count = 0;
		try {
			InputStream in = Formatter.class.getResourceAsStream("/skill.tbd");
			DataInputStream dis = new DataInputStream(in);
			count = dis.readInt();
			allocate(count);
			for (int i = 0; i < count; i++) {
				dis.readShort();
				names[i] = dis.readUTF();
				descriptions[i] = dis.readUTF();
				iconCells[i] = new byte[] { dis.readByte(), dis.readByte() };
				kinds[i] = dis.readByte();
				targetTypes[i] = dis.readByte();
				targetCounts[i] = dis.readByte();
				int levels = dis.readByte();
				upgradeCosts[i] = new byte[levels];
				qiCosts[i] = new short[levels];
				powers[i] = new short[levels];
				hpCosts[i] = new short[levels];
				critBonuses[i] = new byte[levels];
				healPercents[i] = new byte[levels];
				for (int j = 0; j < levels; j++) {
					upgradeCosts[i][j] = dis.readByte();
					qiCosts[i][j] = dis.readShort();
					powers[i][j] = dis.readShort();
					hpCosts[i][j] = dis.readShort();
					critBonuses[i][j] = dis.readByte();
					healPercents[i][j] = dis.readByte();
				}
			}
			dis.close();
		} catch (Exception e) {
			// A missing or short file leaves an empty table, so every lookup returns its default.
			e.printStackTrace();
			allocate(0);
		}
	}

	private static void allocate(int count) {
		names = new String[count];
		descriptions = new String[count];
		iconCells = new byte[count][];
		kinds = new byte[count];
		targetTypes = new byte[count];
		targetCounts = new byte[count];
		upgradeCosts = new byte[count][];
		qiCosts = new short[count][];
		powers = new short[count][];
		hpCosts = new short[count][];
		critBonuses = new byte[count][];
		healPercents = new byte[count][];
	}

	private static boolean valid(int id) {
		load();
		return id >= 0 && id < names.length;
	}

	/** Index into the per-level arrays of id, or -1 when the id or level is out of range. */
	private static int levelIndex(int id, int level) {
		if (!valid(id) || level < 1 || level > powers[id].length) {
			return -1;
		}
		return level - 1;
	}

	/** The skill's description; "" for an unknown id. */
	public static String description(int id) {
		return valid(id) ? descriptions[id] : "";
	}

	public static String skillName(int id) {
		return valid(id) ? names[id] : "";
	}

	/** {row, col} in the 4x4 "icon_hero skills" sheet; {0, 0} for an unknown id. */
	public static byte[] getIconCell(int id) {
		return valid(id) ? iconCells[id] : new byte[] { 0, 0 };
	}

	/** 魔灵石 needed to raise the skill to level; 0 past the last level (level 6) or for id -1. */
	public static byte computeCost(int id, int level) {
		int l = levelIndex(id, level);
		return l < 0 ? 0 : upgradeCosts[id][l];
	}

	/** HP a heal skill of this level restores to a target: its percent of targetMaxHp. */
	public static int healAmount(int skillId, int level, int targetMaxHp) {
		int l = levelIndex(skillId, level);
		return l < 0 ? 0 : targetMaxHp * healPercents[skillId][l] / 100;
	}

	/** 0 for a battle skill, the raised stat for a passive one, -1 for an unknown id. */
	static int kind(int id) {
		return valid(id) ? kinds[id] : -1;
	}

	/** 1 aims at enemies, 0 at allies. */
	static int targetType(int id) {
		return valid(id) ? targetTypes[id] : -1;
	}

	static int targetCount(int id) {
		return valid(id) ? targetCounts[id] : 0;
	}

	static int qiCost(int id, int level) {
		int l = levelIndex(id, level);
		return l < 0 ? 0 : qiCosts[id][l];
	}

	/** Damage added by a battle skill, or the stat gain of a passive one. */
	static int power(int id, int level) {
		int l = levelIndex(id, level);
		return l < 0 ? 0 : powers[id][l];
	}

	static int hpCost(int id, int level) {
		int l = levelIndex(id, level);
		return l < 0 ? 0 : hpCosts[id][l];
	}

	static int critBonus(int id, int level) {
		int l = levelIndex(id, level);
		return l < 0 ? 0 : critBonuses[id][l];
	}
}

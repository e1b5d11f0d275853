/*
 * Loads an item table from a binary resource into parallel static arrays with one slot per row,
 * and keeps the player's bag and money as static state. load must run first: it sets count and
 * fills the per-row arrays in read order, and initEntries then builds the bag sized by that count.
 * The bag is indexed by table row, and each slot holds that row index (or -1 when empty) and a
 * quantity. The filter methods select bag slots or table rows by the type byte. Lookups take a row
 * index, not the ids values read from the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameTable {

	/**
	 * Identifiers read from the file; the get...Ids methods return these values, while every
	 * accessor below takes a row index.
	 */
	public static int[] ids;
	public static String[] names;
	public static byte[] types;
	public static byte[] tiers;
	public static byte[] groups;
	public static int[] qiBonuses;
	public static int[] hpBonuses;
	public static int[] attacks;
	public static int[] defenses;
	public static int[] speeds;
	public static int[] critRates;
	public static int[] prices;
	public static int[] levels;
	public static String[] descriptions;
	public static byte[] ranks;
	public static byte[] sides;
	public static byte[] flags;
	public static int[] counterRates;
	public static int[] blockRates;
	public static int[] comboRates;
	public static int[] evadeRates;
	public static byte[][] iconCells;
	/**
	 * Number of rows read by load; it bounds the table scans and sizes the bag.
	 */
	private static int count;
	/**
	 * Starts at 6000 and changes only through setMoney and adjustMoney.
	 */
	private static int money = 6000;
	/**
	 * The bag holds one {row, quantity} pair per table row; row -1 with quantity 0 marks an empty
	 * slot.
	 */
	public static short[][] entries;

	public void load(String s) throws IOException {
		// getResourceAsStream resolves a path without a leading slash relative to this class's
		// package, and returns null when the resource is missing.
		InputStream r = getClass().getResourceAsStream(s);
		DataInputStream dis = new DataInputStream(r);
		// The leading 4-byte big-endian int fixes the length of every array allocated below.
		count = dis.readInt();
		ids = new int[count];
		names = new String[count];
		types = new byte[count];
		tiers = new byte[count];
		groups = new byte[count];
		qiBonuses = new int[count];
		hpBonuses = new int[count];
		attacks = new int[count];
		defenses = new int[count];
		speeds = new int[count];
		critRates = new int[count];
		prices = new int[count];
		levels = new int[count];
		descriptions = new String[count];
		ranks = new byte[count];
		sides = new byte[count];
		flags = new byte[count];
		counterRates = new int[count];
		blockRates = new int[count];
		comboRates = new int[count];
		evadeRates = new int[count];
		iconCells = new byte[count][2];
		// Fields are read in a fixed order that must match the file layout; reordering any read
		// would misalign every later field.
		for (int i = 0; i < count; ++i) {
			ids[i] = dis.readInt();
			names[i] = dis.readUTF();
			types[i] = dis.readByte();
			tiers[i] = dis.readByte();
			groups[i] = dis.readByte();
			qiBonuses[i] = dis.readInt();
			hpBonuses[i] = dis.readInt();
			attacks[i] = dis.readInt();
			defenses[i] = dis.readInt();
			speeds[i] = dis.readInt();
			critRates[i] = dis.readInt();
			prices[i] = dis.readInt();
			levels[i] = dis.readInt();
			descriptions[i] = dis.readUTF();
			ranks[i] = dis.readByte();
			sides[i] = dis.readByte();
			flags[i] = dis.readByte();
			counterRates[i] = dis.readInt();
			blockRates[i] = dis.readInt();
			comboRates[i] = dis.readInt();
			evadeRates[i] = dis.readInt();
			// The string is split on ';' by RandomUtil.splitBytes, replacing the two-byte
			// placeholder allocated above.
			iconCells[i] = RandomUtil.splitBytes(dis.readUTF(), ';');
		}
		dis.close();
		return;
	}

	/** get all held entries whose type is not 5, 6 or 7; null when there are none */
	public static short[][] getEquipmentEntries() {
		// Two passes over the bag, one to count and one to copy, skipping empty slots and types 5,
		// 6 and 7.
		int entriesCount = 0;

		// count the entries first
		for (int i = 0; i < entries.length; i++) {

			if (entries[i][0] == -1 || entries[i][1] == 0
					|| getType(entries[i][0]) == 5
					|| getType(entries[i][0]) == 6
					|| getType(entries[i][0]) == 7) {
			} else {
				entriesCount++;

			}
		}
		short[][] equipmentEntries = new short[entriesCount][2];
		// With no match this returns null rather than an empty array, so callers must check for
		// null, unlike getConsumableEntries.
		if (entriesCount == 0) {
			return null;
		}
		int copyEntriesIndex = 0;

		for (int i = 0; i < entries.length; i++) {
			if (entries[i][0] == -1 || entries[i][1] == 0
					|| getType(entries[i][0]) == 5
					|| getType(entries[i][0]) == 6
					|| getType(entries[i][0]) == 7) {
			} else {

				// The bag row itself is stored, not a copy, so changing a returned pair's quantity
				// changes the bag.
				equipmentEntries[copyEntriesIndex++] = entries[i];
			}
		}
		return equipmentEntries;
	}

	/** get all held entries whose type is 5 or 6 */
	public static short[][] getConsumableEntries() {
		int entriesCount = 0;

		// count the entries first
		for (int i = 0; i < entries.length; i++) {

			if (entries[i][0] == -1 || entries[i][1] == 0) {
			} else {
				if (getType(entries[i][0]) == 5 || getType(entries[i][0]) == 6) {
					entriesCount++;
				}
			}
		}
		// With no match this returns an empty array, not null.
		short[][] consumableEntries = new short[entriesCount][2];
		int copyEntriesIndex = 0;

		for (int i = 0; i < entries.length; i++) {
			if (entries[i][0] == -1 || entries[i][1] == 0) {
			} else {
				if (getType(entries[i][0]) == 5 || getType(entries[i][0]) == 6) {
					consumableEntries[copyEntriesIndex++] = entries[i];
				}
			}
		}
		return consumableEntries;
	}

	/**
	 * Selects held entries of type 5 only, using the same count-then-copy passes.
	 */
	public static short[][] getMedicineEntries() {
		int entriesCount = 0;

		// count the entries first
		for (int i = 0; i < entries.length; i++) {

			if (entries[i][0] == -1 || entries[i][1] == 0) {
			} else {
				if (getType(entries[i][0]) == 5) {
					entriesCount++;
				}
			}
		}
		short[][] medicineEntries = new short[entriesCount][2];
		int copyEntriesIndex = 0;

		for (int i = 0; i < entries.length; i++) {
			if (entries[i][0] == -1 || entries[i][1] == 0) {
			} else {
				if (getType(entries[i][0]) == 5) {
					medicineEntries[copyEntriesIndex++] = entries[i];
				}
			}
		}
		return medicineEntries;
	}

	/**
	 * Scans the whole table, not the bag, for type 3 rows and returns their file ids.
	 */
	public static int[] getWeaponIds() {
		int idsCopied = 0;

		for (int i = 0; i < GameTable.count; i++) {
			if (GameTable.getType(i) == 3) {
				idsCopied++;
			}
		}

		int[] weaponIds = new int[idsCopied];
		idsCopied = 0;

		for (int z = 0; z < GameTable.count; z++) {
			if (GameTable.getType(z) == 3) {
				weaponIds[idsCopied++] = GameTable.ids[z];
			}
		}
		return weaponIds;
	}

	/**
	 * Selects table rows of types 0, 1, 2 and 4 and returns their file ids.
	 */
	public static int[] getNormalIds() {
		int idsCopied = 0;

		for (int i = 0; i < GameTable.count; i++) {
			if (GameTable.getType(i) == 0 || GameTable.getType(i) == 1
					|| GameTable.getType(i) == 2 || GameTable.getType(i) == 4) {
				idsCopied++;
			}
		}

		int[] normalIds = new int[idsCopied];
		idsCopied = 0;

		for (int z = 0; z < GameTable.count; z++) {
			if (GameTable.getType(z) == 0 || GameTable.getType(z) == 1
					|| GameTable.getType(z) == 2 || GameTable.getType(z) == 4) {
				normalIds[idsCopied++] = GameTable.ids[z];
			}
		}
		return normalIds;
	}

	public static int[] getMedicineIds() {
		int idsCopied = 0;

		for (int i = 0; i < GameTable.count; i++) {
			if (GameTable.getType(i) == 5) {
				idsCopied++;
			}
		}

		int[] medicineIds = new int[idsCopied];
		idsCopied = 0;

		for (int z = 0; z < GameTable.count; z++) {
			if (GameTable.getType(z) == 5) {
				medicineIds[idsCopied++] = GameTable.ids[z];
			}
		}
		return medicineIds;
	}

	/**
	 * Each getSpecial method reads one column at a fixed row, so the table needs at least 75 rows.
	 */
	public static int getSpecialCrit() {
		return GameTable.attacks[73];
	}

	public static int getSpecialCounter() {
		return GameTable.counterRates[72];
	}

	public static int getSpecialCombo() {
		return GameTable.comboRates[74];
	}

	public static int getSpecialBlock() {
		return GameTable.blockRates[71];
	}

	/**
	 * Selects table rows of types 6 and 7 and returns their file ids.
	 */
	public static int[] getSpecialIds() {
		int idsCopied = 0;

		for (int i = 0; i < GameTable.count; i++) {
			if (GameTable.getType(i) == 6 || GameTable.getType(i) == 7) {
				idsCopied++;
			}
		}

		int[] specialIds = new int[idsCopied];
		idsCopied = 0;
		for (int z = 0; z < GameTable.count; z++) {
			if (GameTable.getType(z) == 6 || GameTable.getType(z) == 7) {
				specialIds[idsCopied++] = GameTable.ids[z];
			}
		}
		return specialIds;
	}

	/** set up the starting contents of the player's bag */
	public static void initEntries() {
		// Needs load first for count, and at least 76 rows because the starting stock writes rows
		// up to 75.
		entries = new short[count][2];
		for (int i = 0; i < entries.length; i++) {
			entries[i][0] = -1;
			entries[i][1] = 0;
		}

		entries[60][0] = 60;
		entries[60][1] = 10;

		entries[63][0] = 63;
		entries[63][1] = 10;

		entries[68][0] = 68;
		entries[68][1] = 3;

		entries[52][0] = 52;
		entries[52][1] = 1;
		entries[44][0] = 44;
		entries[44][1] = 1;
		entries[35][0] = 35;
		entries[35][1] = 1;

		entries[27][0] = 27;
		entries[27][1] = 1;

		// Row 75 starts at 100, above the 99 cap that addItem applies to other rows; its own cap
		// is 999.
		entries[75][0] = 75;
		entries[75][1] = 100;
	}

	/** get item's name */
	public static String getName(int id) {
		// Only the lower bound is checked; a negative id gives the placeholder string.
		if (id > -1)
			return names[id];
		return "无";
	}

	public static byte[] getIconCell(int id) {

		return iconCells[id];
	}

	/** get the item's name followed by its description */
	public static String getLabel(int id) {
		// Both bounds are checked, so any out-of-range id gives the placeholder.
		if (id > -1 && id < GameTable.count) {
			return names[id] + "  " + descriptions[id];
		}
		return "无";
	}

	/** get item's defense */
	public static int getDefense(int id) {
		// An id of -1 yields 0, so a missing item adds nothing to a sum; the other stat getters
		// follow the same rule.
		if (id != -1)
			return defenses[id];
		return 0;
	}

	/** get item's speed */
	public static int getSpeed(int id) {
		if (id != -1)
			return speeds[id];
		return 0;
	}

	public static int scaleByDefense(int id, int max) {
		if (id != -1) {
			int def = getDefense(id);
			// A value over 1000 packs two parts: the first two digits are a percent and the
			// remaining digits are added. For example, 1520 with max 200 gives 15*200/100 + 20 =
			// 50. Values of 1000 or less give 0, not max.
			if (def > 1000) {
				String str = new StringBuffer().append(def).append("")
						.toString();
				int percent = Integer.parseInt(str.substring(0, 2));
				int added = Integer.parseInt(str.substring(2));
				return (percent * max) / (100) + added;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Uses the same packed decoding as scaleByDefense: speed 3010 with max 100 gives 30*100/100 +
	 * 10 = 40.
	 */
	public static int scaleBySpeed(int id, int max) {
		if (id != -1) {
			int speed = getSpeed(id);
			if (speed > 1000) {
				String str = new StringBuffer().append(speed).append("")
						.toString();
				int percent = Integer.parseInt(str.substring(0, 2));
				int added = Integer.parseInt(str.substring(2));
				return (percent * max) / (100) + added;
			}
			return 0;
		}
		return 0;
	}

	/** get item's max qi bonus */
	public static int getQiBonus(int index) {
		if (index != -1)
			return qiBonuses[index];
		return 0;
	}

	/** get item's max HP bonus */
	public static int getHpBonus(int id) {
		if (id != -1)
			return hpBonuses[id];
		return 0;
	}

	/** get item's crit rate bonus */
	public static int getCritRate(int id) {
		if (id != -1)
			return critRates[id];
		return 0;
	}

	/** get item's attack */
	public static int getAttack(int id) {
		if (id != -1)
			return attacks[id];
		return 0;
	}

	/** get item's block rate bonus */
	public static int getBlockRate(int id) {
		if (id != -1)
			return blockRates[id];
		return 0;
	}

	/** get item's counter rate bonus */
	public static int getCounterRate(int id) {
		if (id != -1)
			return counterRates[id];
		return 0;
	}

	/** get item's combo rate bonus */
	public static int getComboRate(int id) {
		if (id != -1)
			return comboRates[id];
		return 0;
	}

	/** get item's price */
	public static int getPrice(short id) {
		if (id > -1)
			return prices[id];
		return 0;
	}

	/** get item's type */
	public static int getType(int index) {
		// No bounds check; the filters pass bag or table row indexes here.
		return types[index];
	}

	/** get item's tier */
	public static int getTier(int index) {
		return tiers[index];
	}

	/** get item's level */
	public static int getLevel(int id) {
		return levels[id];
	}

	/** add an item to the player's bag */
	public static void addItem(short id, short count) {
		// Ids outside the table are ignored without any message.
		if (id > -1 && id < GameTable.count) {
			// An empty slot takes the row and the count as given; the cap is applied only when
			// adding to an existing stack.
			if (entries[id][0] == -1) {
				entries[id][0] = id;
				entries[id][1] = count;
			} else if (entries[id][0] == id) {
				// For example, 95 + 10 = 105, which is lowered to 99; row 75 is capped at 999
				// instead.
				entries[id][1] += count;
				if (id != 75) {
					if (entries[id][1] > 99) {
						entries[id][1] = 99;
					}
				} else {
					if (entries[id][1] > 999) {
						entries[id][1] = 999;
					}
				}

			} else {
				// A slot holding a different row is left unchanged and only a message is printed.
				System.out.println("错误" + id + "    " + entries[id][0]);
			}
		}
	}

	/** get how much money the player has */
	public static int getMoney() {
		return money;
	}

	/** set how much money the player has */
	public static void setMoney(int num) {
		money = num;
	}

	/** change the amount he has */
	public static boolean adjustMoney(int num) {
		// Rejects spending beyond the balance: with money 6000, -7000 fails and leaves money
		// unchanged, while -6000 succeeds and leaves 0.
		if (-num > money) {
			return false; // not enough
		}
		money += num;
		// Gains are clamped, so 999000 + 5000 stores 999999.
		if (money > 999999) {
			money = 999999;
		}
		return true;
	}
}

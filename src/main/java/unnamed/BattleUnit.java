package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One fighter: a hero (types 0-2, held in GameWorld.roster and GameWorld.party) or an enemy
 * (types 3-30, built by BattleScreen for one battle). Base stats, rates, rewards, growth and the
 * starting skills come from the unit table /unit.tbd, read once on first use; skill values come
 * from Formatter. posX/posY is the point under the unit's feet. The battle sprite is loaded on
 * first need and again after release().
 *
 * File layout: int count, then per type: UTF name, UTF sheet, byte imageCount, imageCount x UTF
 * image, short level, int maxHp, int maxQi, int attack, int defense, int speed, byte blockRate,
 * byte critRate, byte comboRate, byte counterRate, byte evadeRate, short attackOffset, int
 * expReward, int goldReward, short dropItem, byte dropRate, 5 x int growth per level (maxHp,
 * maxQi, attack, defense, speed), short expCount, expCount x int (total exp at the start of level
 * 1, 2, ...; the last level is expCount - 1), byte skillCount, skillCount x (short id, byte level).
 */
public class BattleUnit extends SpriteAnimation {

	private static String[] typeNames;
	private static String[] sheets;
	private static String[][] images;
	private static int[][] baseStats;
	private static int[] offsets;
	private static int[] expRewards;
	private static int[] goldRewards;
	private static short[] dropItems;
	private static byte[] dropRates;
	private static int[][] growths;
	private static int[][] expTables;
	private static short[][][] startSkills;

	private int type;
	/** Current HP and qi (kept for saving too); the getters cap them at the maximum. */
	public int hp;
	public int qi;
	/** Total experience; heroes only. */
	public int exp;
	/** The hero's type, 0-2; -1 for an enemy. */
	public int heroId;
	/**
	 * Base stats: 0 level, 1 max HP, 2 max qi, 3 attack, 4 defense, 5 speed, then the rates in
	 * percent: 6 block, 7 crit, 8 combo, 9 counter, 10 evade.
	 */
	public int[] stats;
	/** Permanent gains from items 73, 72, 71 and 74: 0 crit, 1 counter, 2 block, 3 combo. */
	public int[] bonusStats = new int[4];
	/** Equipped item ids by slot (0 helmet, 1 armour, 2 shoes, 3 weapon, 4 accessory), -1 empty. */
	public short[] equipment = new short[] { -1, -1, -1, -1, -1 };
	/** {skill id, level} rows; level 0 is not learned yet. Rows 0-3 are battle skills. */
	public short[][] skills;
	/** How far short of its target an attacking enemy stops. */
	public int attackOffset;

	/** Display and action flags, written by BattleScreen only. */
	public int comboFlag, dodgeFlag, critFlag, hitFlag, counterFlag;
	public boolean skillUsed, itemUsed, alive, dying, injured, guarded;

	/** Set by update on the last frame of the current animation, cleared when one starts. */
	public boolean actionFinished;
	/** BattleScreen's playback step; animateTo sets it to the animation id. */
	public int actionState;

	private int fromX, fromY, toX, toY;

	/** A unit of the given type at its table level, alive, with full HP and qi. */
	public BattleUnit(int type) {
		loadTable();
		this.type = type;
		name = typeNames[type];
		stats = new int[baseStats[type].length];
		System.arraycopy(baseStats[type], 0, stats, 0, stats.length);
		attackOffset = offsets[type];
		heroId = expTables[type].length > 0 ? type : -1;
		exp = baseExp();
		skills = new short[startSkills[type].length][2];
		for (int i = 0; i < skills.length; i++) {
			skills[i][0] = startSkills[type][i][0];
			skills[i][1] = startSkills[type][i][1];
		}
		alive = true;
		visible = true;
		resetStats();
	}

	/** A unit standing at (x, y) with its sprite loaded. */
	public BattleUnit(int type, int x, int y) {
		this(type);
		setPosition(x, y);
	}

	/** The type whose name is s, or -1 when none has it. */
	public static int typeOf(String s) {
		loadTable();
		for (int i = 0; i < typeNames.length; i++) {
			if (typeNames[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	private static void loadTable() {
		if (typeNames != null) {
			return;
		}
		try {
			InputStream in = BattleUnit.class.getResourceAsStream("/unit.tbd");
			DataInputStream dis = new DataInputStream(in);
			int count = dis.readInt();
			typeNames = new String[count];
			sheets = new String[count];
			images = new String[count][];
			baseStats = new int[count][11];
			offsets = new int[count];
			expRewards = new int[count];
			goldRewards = new int[count];
			dropItems = new short[count];
			dropRates = new byte[count];
			growths = new int[count][5];
			expTables = new int[count][];
			startSkills = new short[count][][];
			for (int i = 0; i < count; i++) {
				typeNames[i] = dis.readUTF();
				sheets[i] = dis.readUTF();
				images[i] = new String[dis.readByte()];
				for (int j = 0; j < images[i].length; j++) {
					images[i][j] = dis.readUTF();
				}
				baseStats[i][0] = dis.readShort();
				for (int j = 1; j <= 5; j++) {
					baseStats[i][j] = dis.readInt();
				}
				for (int j = 6; j <= 10; j++) {
					baseStats[i][j] = dis.readByte();
				}
				offsets[i] = dis.readShort();
				expRewards[i] = dis.readInt();
				goldRewards[i] = dis.readInt();
				dropItems[i] = dis.readShort();
				dropRates[i] = dis.readByte();
				for (int j = 0; j < 5; j++) {
					growths[i][j] = dis.readInt();
				}
				expTables[i] = new int[dis.readShort()];
				for (int j = 0; j < expTables[i].length; j++) {
					expTables[i][j] = dis.readInt();
				}
				startSkills[i] = new short[dis.readByte()][2];
				for (int j = 0; j < startSkills[i].length; j++) {
					startSkills[i][j][0] = dis.readShort();
					startSkills[i][j][1] = dis.readByte();
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ stats

	public int level() {
		return stats[0];
	}

	public int getHp() {
		int max = getMaxHp();
		if (hp > max) {
			hp = max;
		}
		return hp;
	}

	public int getQi() {
		int max = getMaxQi();
		if (qi > max) {
			qi = max;
		}
		return qi;
	}

	public int getMaxHp() {
		return stats[1] + equipmentSum(1) + passiveSum(3);
	}

	public int getMaxQi() {
		return stats[2] + equipmentSum(2) + passiveSum(4);
	}

	public int getAttack() {
		return stats[3] + equipmentSum(3) + passiveSum(1);
	}

	public int getDefense() {
		return stats[4] + equipmentSum(4) + passiveSum(2);
	}

	/** The rates are percents, compared with rollDice(100). */
	public int blockRate() {
		return stats[6] + bonusStats[2] + equipmentSum(6) + passiveSum(6);
	}

	public int critRate() {
		return stats[7] + bonusStats[0] + equipmentSum(7) + passiveSum(5);
	}

	public int comboRate() {
		return stats[8] + bonusStats[3] + equipmentSum(8) + passiveSum(8);
	}

	public int counterRate() {
		return stats[9] + bonusStats[1] + equipmentSum(9) + passiveSum(7);
	}

	public int evadeRate() {
		return stats[10] + equipmentSum(10) + passiveSum(9);
	}

	/**
	 * Sum over the equipped items of the GameTable column that raises stat index s:
	 * hpBonuses max HP, qiBonuses max qi, attacks, defenses, critRates crit, blockRates block,
	 * comboRates combo, counterRates counter, evadeRates evade.
	 */
	private int equipmentSum(int s) {
		if (GameTable.ids == null) {
			return 0;
		}
		int sum = 0;
		for (int i = 0; i < equipment.length; i++) {
			int id = equipment[i];
			if (id < 0 || id >= GameTable.ids.length) {
				continue;
			}
			switch (s) {
			case 1:
				sum += GameTable.getHpBonus(id);
				break;
			case 2:
				sum += GameTable.getQiBonus(id);
				break;
			case 3:
				sum += GameTable.getAttack(id);
				break;
			case 4:
				sum += GameTable.getDefense(id);
				break;
			case 6:
				sum += GameTable.getBlockRate(id);
				break;
			case 7:
				sum += GameTable.getCritRate(id);
				break;
			case 8:
				sum += GameTable.getComboRate(id);
				break;
			case 9:
				sum += GameTable.getCounterRate(id);
				break;
			case 10:
				sum += GameTable.evadeRates[id];
				break;
			default:
				break;
			}
		}
		return sum;
	}

	/** Gain from the learned passive skills of the given kind (see Formatter). */
	private int passiveSum(int kind) {
		int sum = 0;
		for (int i = 0; i < skills.length; i++) {
			if (skills[i][1] > 0 && Formatter.kind(skills[i][0]) == kind) {
				sum += Formatter.power(skills[i][0], skills[i][1]);
			}
		}
		return sum;
	}

	/**
	 * Adds delta to HP, kept within 0..max HP; alive is left to the caller. A guarding unit
	 * takes half the damage.
	 */
	public void changeHp(int delta, boolean guarding) {
		if (guarding && delta < 0) {
			delta /= 2;
		}
		hp = getHp() + delta;
		if (hp < 0) {
			hp = 0;
		}
		getHp();
	}

	/** Adds delta to qi, kept within 0..max qi. */
	public void changeQi(int delta) {
		qi = getQi() + delta;
		if (qi < 0) {
			qi = 0;
		}
		getQi();
	}

	public boolean isGuarding() {
		return guarded;
	}

	/** Full HP and qi. */
	public void resetStats() {
		hp = getMaxHp();
		qi = getMaxQi();
	}

	/** Total exp at the start of the current level; 0 for an enemy. */
	public int baseExp() {
		int[] table = expTables[type];
		int l = level() - 1;
		if (table.length == 0 || l < 0) {
			return 0;
		}
		return table[Math.min(l, table.length - 1)];
	}

	/** Total exp needed for the next level; at the last level, exp stops there. */
	public int maxExp() {
		int[] table = expTables[type];
		if (table.length == 0) {
			return 1;
		}
		return table[Math.max(0, Math.min(level(), table.length - 1))];
	}

	/**
	 * Adds exp and raises the level, with the table's growth per level, while exp reaches the next
	 * level. Returns true when the level rose.
	 */
	public boolean gainExp(int amount) {
		int last = expTables[type].length - 1;
		if (last < 1 || amount <= 0) {
			return false;
		}
		int before = level();
		exp += amount;
		while (level() < last && exp >= maxExp()) {
			stats[0]++;
			for (int i = 0; i < 5; i++) {
				stats[i + 1] += growths[type][i];
			}
		}
		if (level() >= last && exp > maxExp()) {
			exp = maxExp();
		}
		return level() > before;
	}

	// ------------------------------------------------------------------ enemy rewards

	public int expReward() {
		return expRewards[type];
	}

	public int goldReward() {
		return goldRewards[type];
	}

	/** Percent chance that dropItem() is dropped. */
	public int dropRate() {
		return dropRates[type];
	}

	/** GameTable id of the drop, -1 for none. */
	public short dropItem() {
		return dropItems[type];
	}

	// ------------------------------------------------------------------ skills by list index

	/** The skill rows the battle menu lists: the same rows as skills. */
	public short[][] skillList() {
		return skills;
	}

	private int skillId(int i) {
		return i >= 0 && i < skills.length ? skills[i][0] : -1;
	}

	private int skillLevel(int i) {
		return i >= 0 && i < skills.length ? skills[i][1] : 0;
	}

	public String skillName(int i) {
		return Formatter.skillName(skillId(i));
	}

	public byte[] skillIcon(int i) {
		return Formatter.getIconCell(skillId(i));
	}

	public String skillDescription(int i) {
		return Formatter.description(skillId(i));
	}

	/** The skill's level; 0 when the row is not learned. */
	public int learnedLevel(int i) {
		return skillLevel(i);
	}

	/** 0 for a learned battle skill; passive and unlearned rows give a value that cannot be used. */
	public int skillKind(int i) {
		return skillLevel(i) > 0 ? Formatter.kind(skillId(i)) : -1;
	}

	public int skillTargetType(int i) {
		return Formatter.targetType(skillId(i));
	}

	public int skillTargetCount(int i) {
		return Formatter.targetCount(skillId(i));
	}

	/** Qi the skill costs. */
	public int skillCost(int i) {
		return Formatter.qiCost(skillId(i), skillLevel(i));
	}

	public int skillPower(int i) {
		return Formatter.power(skillId(i), skillLevel(i));
	}

	public int skillHpCost(int i) {
		return Formatter.hpCost(skillId(i), skillLevel(i));
	}

	public int skillCritBonus(int i) {
		return Formatter.critBonus(skillId(i), skillLevel(i));
	}

	// ------------------------------------------------------------------ sprite and actions

	/** Loads the battle sprite when it is missing (first use, or after release). */
	private void loadUnitSprite() {
		if (sprite == null) {
			try {
				loadSprite(sheets[type], images[type]);
			} catch (Exception e) {
				e.printStackTrace();
				sprite = null;
			}
		}
	}

	/** Frame count of the current animation; 1 when the sheet lacks it. */
	private int frameCount() {
		if (sprite == null || action < 0 || action >= sprite.actionCount) {
			return 1;
		}
		return Math.max(1, sprite.actions[action].count);
	}

	public void setPosition(int x, int y) {
		loadUnitSprite();
		moveTo(x, y);
	}

	/** Moves at once and cancels any move animateTo started. */
	public void moveTo(int x, int y) {
		posX = x;
		posY = y;
		fromX = toX = x;
		fromY = toY = y;
	}

	/** Starts animation a at frame 0; a move still under way ends at its goal at once. */
	public void setAnimation(byte a) {
		loadUnitSprite();
		moveTo(toX, toY);
		setAction(a);
		actionFinished = false;
	}

	/**
	 * Starts animation a, sets actionState to a, and walks to (x, y) so that the unit arrives on
	 * the animation's last frame.
	 */
	public void animateTo(byte a, int x, int y) {
		loadUnitSprite();
		setAction(a);
		actionState = a;
		actionFinished = false;
		fromX = posX;
		fromY = posY;
		toX = x;
		toY = y;
	}

	/**
	 * Advances one frame (looping) and the walk; on the last frame the unit stands at its goal and
	 * actionFinished is set.
	 */
	public void update() {
		loadUnitSprite();
		int count = frameCount();
		if (frameIndex < count - 1) {
			frameIndex++;
		} else {
			frameIndex = 0;
		}
		if (frameIndex >= count - 1) {
			posX = toX;
			posY = toY;
			actionFinished = true;
		} else {
			posX = fromX + (toX - fromX) * frameIndex / (count - 1);
			posY = fromY + (toY - fromY) * frameIndex / (count - 1);
		}
	}

	/** Draws the current frame with the bottom centre of the sheet's box at the unit's feet. */
	public void paintBody(Graphics g) {
		loadUnitSprite();
		if (sprite == null || action >= sprite.actionCount) {
			return;
		}
		try {
			frameId = sprite.actions[action].values[frameIndex];
			sprite.paintFrame(g, frameId, posX - width / 2, posY - height);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The crit or plain marker above the head; an enemy's is mirrored to face the other way. */
	public void drawMarker(Graphics g, Image icon, boolean isAlly) {
		if (icon == null) {
			return;
		}
		RandomUtil.drawRegion(g, icon, 0, 0, icon.getWidth(), icon.getHeight(), isAlly ? 0 : 2,
				posX - icon.getWidth() / 2, posY - height - icon.getHeight());
	}

	/** A hit effect over the body. */
	public void drawEffect(Graphics g, SpriteAnimation effect) {
		drawLooped(g, effect, posX, posY - height / 2);
	}

	/** The dodge effect over the body. */
	public void drawDodgeEffect(Graphics g, SpriteAnimation effect) {
		drawLooped(g, effect, posX, posY - height / 2);
	}

	/** The combo effect, whose action the caller picks, over the body. */
	public void drawComboEffect(Graphics g, SpriteAnimation effect) {
		drawLooped(g, effect, posX, posY - height / 2);
	}

	/** The shadow, centred on the feet. */
	public void drawShadow(Graphics g, Image shadow) {
		if (shadow != null) {
			g.drawImage(shadow, posX - shadow.getWidth() / 2, posY - shadow.getHeight() / 2, 0);
		}
	}

	/**
	 * Draws an effect shared by several units, its box centred on (x, y), and loops it; the frame
	 * is rewound first when the caller switched the effect to a shorter action.
	 */
	private void drawLooped(Graphics g, SpriteAnimation effect, int x, int y) {
		if (effect == null || effect.sprite == null || effect.action >= effect.sprite.actionCount) {
			return;
		}
		if (effect.frameIndex >= effect.sprite.actions[effect.action].count) {
			effect.frameIndex = 0;
		}
		effect.drawCycle(g, x - effect.width / 2, y - effect.height / 2);
	}
}

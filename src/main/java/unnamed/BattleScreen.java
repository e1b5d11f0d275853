/*
 * Runs a turn-based battle as a state machine driven by frames. updateState advances the logic
 * each tick, onKeyPressed and onPointerPressed read input according to the current state, and
 * paint draws the frame for that state. State 0 loads resources one runInitStep at a time until
 * battleStarted is set. State 1 picks which side opens by best speed. States 2 to 4, 11 and 12
 * collect the player's command and target, state 6 plays the chosen action out over many frames,
 * state 5 sets up an enemy's turn, 7 and 8 end the battle, and 10 shows a message. Many boolean
 * roll and prompt fields carry results from one frame-driven step to the next, and reset releases
 * everything so the next battle reloads from step 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗场景：回合流程、输入处理与战斗画面绘制。
 */
public class BattleScreen {

	/**
	 * allyCount and enemyCount are static, so every instance shares them. Init step 2 zeroes both,
	 * step 3 counts the non-null entries of allies, and pickEnemyCount sets enemyCount. Loops
	 * throughout walk indices 0 to count-1, so present units are taken to fill the low slots of
	 * each array. reset zeroes both again after releasing the units they cover.
	 */
	static int allyCount = 0;
	static int enemyCount = 0;
	/**
	 * allies is assigned GameWorld.party directly, so HP, flags and bonusStats changed here
	 * land on the same unit objects the map state holds. enemies is rebuilt in init step 5 with
	 * one new unit per enemyCount.
	 */
	BattleUnit[] allies;
	BattleUnit[] enemies;
	/**
	 * Holds one enemy type id per enemy. loadStageSetup fills it in init step 4 and step 5 reads
	 * it to construct the units. In a story battle, entry 0 is replaced by storyEnemyType.
	 */
	private int[] enemyTypes;
	/**
	 * Index into allies, not into allyOrder, of the ally a skill or item is aimed at. The skill
	 * target handlers take it from allyOrder. The item target handlers step it over every slot so
	 * that downed allies can be chosen.
	 */
	int selectedAlly;
	/**
	 * Index into enemies of the current attack target. It is taken from enemyOrder whenever that
	 * order is rebuilt, so a new choice never starts on a dead enemy.
	 */
	int selectedEnemy;
	/**
	 * The selected command tab, from 0 to 4. The left and right handlers wrap it. The handlers
	 * treat 0 as attack, 1 as the skill list, 2 as the item list, 3 as the shop and 4 as escape;
	 * the state 3 update and paintCommandPanel use the same mapping.
	 */
	int menuIndex = 0;

	/**
	 * Combo state for the ally's plain attack. rollAllyCombo sets comboReady and draws comboHits
	 * from RandomUtil.randomRange(1, 3). allyComboThird plays its third strike only when comboHits
	 * is 2. Every combo step clears critical first, so follow-up hits are computed without crit
	 * doubling.
	 */
	private boolean comboReady = false;
	private int comboHits = 0;
	private boolean critical = false;

	/**
	 * Results of the rolls for each hit. enemyCritical, playerEvaded and playerBlocked are rolled
	 * in enemyApproach before the enemy's blow lands. enemyEvaded is rolled when the ally's blow
	 * arrives. Each is cleared when its turn step closes.
	 */
	private boolean enemyCritical = false;
	private boolean playerEvaded = false;
	private boolean enemyEvaded = false;
	private boolean playerBlocked = false;

	/**
	 * Tracks a counter-attack during the enemy phase. -1 means there is no counter. 0 means the
	 * counter roll succeeded and counterEffect is playing. 1 means the ally is performing the
	 * counter strike. 2 means its damage has been applied. paintActors, enemyHitResolve and
	 * endEnemyTurn all branch on it.
	 */
	private byte counterStep = -1;
	/**
	 * Added to the ally crit threshold in checkAllyCrit. A support skill raises it in finishSkill.
	 * Init step 2 and the updates of states 7 and 8 set it back to 0, so a raise lasts for the
	 * rest of the battle.
	 */
	int critRateBonus;

	/**
	 * Treats the screen as a 24 by 32 grid; every stand point below is a whole multiple of a cell.
	 * For example, a 240 by 320 screen gives 10 by 10 cells, so ally slot 0 stands at (180, 150)
	 * and enemy slot 0 at (60, 100).
	 */
	int cellWidth = GameEngine.screenWidth / 24;
	int cellHeight = GameEngine.screenHeight / 32;
	/**
	 * Ally stand points on the right side, one per ally slot index, for up to three allies. Units
	 * walk back here after every action, and selection markers and effects are drawn relative to
	 * these points.
	 */
	final int[][] allyPositions = new int[][] {
			new int[] { cellWidth * 18, cellHeight * 15 }, new int[] { cellWidth * 20, cellHeight * 23 },
			new int[] { cellWidth * 20, cellHeight * 7 } };
	/**
	 * Enemy stand points on the left side. enemies[i] always uses row i, so a battle holds at most
	 * five enemies, which is also the largest count pickEnemyCount produces.
	 */
	final int[][] enemyPositions = new int[][] { new int[] { cellWidth * 6, cellHeight * 10 },
			new int[] { cellWidth * 6, cellHeight * 18 }, new int[] { cellWidth * 2, cellHeight * 14 },
			new int[] { cellWidth * 2, cellHeight * 6 }, new int[] { cellWidth * 2, cellHeight * 22 } };
	public final byte ACT_IDLE = 0x00;
	final byte ACT_MOVE = 0x01;
	final byte ACT_ATTACK = 0x02;
	final byte ACT_SKILL = 0x03;
	final byte ACT_ITEM = 0x04;
	final byte ACT_GUARD = 0x05;
	final byte ACT_ESCAPE = 0x06;
	final byte ACT_WAIT = 0x07;
	final byte ACT_RETREAT = 0x08;
	final byte ACT_DEFEND = 0x09;
	final byte ACT_CHARGE = 0x0A;
	final byte ACT_FLEE = 0x0B;
	final byte ACT_END = 0x0C;
	/**
	 * Current battle state, read by updateState, by both input handlers and by paint. 0 loads, 1
	 * picks initiative, 2 waits to open the command menu, 3 is the command menu, 4 chooses an
	 * enemy target, 5 sets up an enemy turn, 6 plays an action, 7 follows a wiped-out party, 8
	 * follows the last enemy's death, 10 shows message, 11 chooses a skill's ally target, and 12
	 * chooses an item's ally target.
	 */
	byte state = 0;
	/**
	 * setState saves the old state here, so the message state 10 can return to whichever state
	 * showed it.
	 */
	byte previousState;

	String message;

	private final int MENU_ATTACK = 0;
	private final int MENU_SKILL = 1;
	private final int MENU_ITEM = 2;
	private final int MENU_SHOP = 3;
	private final int MENU_ESCAPE = 4;

	/**
	 * Taken from the active ally's highlighted skill when it is confirmed in the command menu.
	 * castSkill, finishSkill and paintActors read them later to pick targets, flags and damage. A
	 * skillTargetType of 1 aims at enemies and 0 at allies. skillTargetCount is how many targets
	 * are taken from the front of the order list.
	 */
	private int skillTargetCount;
	private int skillTargetType;
	private int skillKind;

	/**
	 * activeAlly indexes allies for the unit acting in the ally phase. activeEnemy indexes enemies
	 * for the unit acting in the enemy phase. attackedAlly indexes allies for the ally that enemy
	 * attacks; state 5 picks it at random.
	 */
	int activeAlly = 0;
	int activeEnemy = 0;
	int attackedAlly = 0;

	/**
	 * The last damage an ally dealt to an enemy and the last an enemy dealt to an ally. They are
	 * fields because the frame-driven steps that compute a hit and apply it can differ.
	 */
	int damageDealt;
	int damageTaken;
	/**
	 * Which side acts in state 6, and the order in which paintActors layers the units. State 1
	 * chooses it by speed, and endAllyTurn and endEnemyTurn flip it.
	 */
	byte phase;
	final byte PHASE_ALLY = 0x01;
	final byte PHASE_ENEMY = 0x02;

	boolean battleStarted = false;
	/**
	 * allyOrder holds the indices of living allies in slot order and is rebuilt by buildAllyOrder.
	 * turnCounter counts the allies that have acted this phase, and allyCursor walks allyOrder
	 * during skill targeting. enemyOrder and enemyCursor play the same roles for living enemies.
	 */
	int[] allyOrder;
	int aliveAllyCount;
	int turnCounter = 0;
	int allyCursor = 0;
	int[] enemyOrder;
	int aliveEnemyCount;
	int enemyCursor = 0;
	/**
	 * Images and effects loaded by loadEffects in init step 6. The static ones are shared by every
	 * instance. reset nulls or releases them.
	 */
	Image nameplateImage;
	Image menuIcons;
	public Image gaugeImage;
	Image menuFrame;
	SpriteAnimation[][] effects;
	String[][] effectNames;
	static Image critIcon;
	static Image idleTurnIcon;
	static Image shadowImage;
	Image backgroundImage;
	static SpriteAnimation selectEffect;
	static SpriteAnimation dodgeEffect;
	static SpriteAnimation hitEffect;
	static SpriteAnimation backEffect;
	static SpriteAnimation comboEffect;
	static SpriteAnimation levelUpEffect; // 升级特效
	SpriteAnimation counterEffect;
	/**
	 * startStoryBattle sets these. A story battle replaces the first enemy's type with
	 * storyEnemyType and blocks the escape item. Both escape handlers also set the escape chance
	 * to -1 in a story battle.
	 */
	boolean hasStory = false;
	int storyEnemyType;
	/**
	 * Padding in pixels around the text inside the state 10 message panel.
	 */
	int messageMargin = 20;

	/**
	 * The wrapped description of the highlighted item or shop entry, rebuilt on every state 3
	 * update.
	 */
	String itemText;
	String[] itemLines;
	/**
	 * Cursor and window for the item list. itemIndex is the highlighted row in inventory, and
	 * itemScroll is the first of the two rows shown. itemRowOffset is the cursor's row within that
	 * window when the use prompt opened; it positions the prompt.
	 */
	int itemScroll = 0;
	public int itemTotal = 0;
	public int itemIndex = 0;
	public int itemRowOffset = 0;
	byte[] iconCell; // 当前绘制道具的图标单元格坐标
	/**
	 * Prompt flags for the item and shop tabs. itemConfirming shows the use prompt. buyPrompt
	 * shows the purchase prompt, boughtNotice the purchase notice, and noMoneyNotice the
	 * not-enough-gold notice.
	 */
	private boolean itemConfirming = false;
	private boolean buyPrompt = false;
	private boolean noMoneyNotice = false;
	private boolean boughtNotice = false;
	/**
	 * A snapshot of GameTable.getConsumableEntries(). Each row is read as [item id, count], and an id of -1
	 * marks an emptied slot.
	 */
	short[][] inventory;
	private boolean showItemEffect = false;
	/**
	 * Warnings that paintItemTarget shows on the item target screen. targetDeadWarning is raised
	 * when a restoring item is aimed at a downed ally. targetAliveWarning is raised when the revive
	 * item is aimed at a living one. Item 69 toggles statusNormalWarning. The next confirm only
	 * dismisses one of the first two.
	 */
	private boolean targetDeadWarning = false;
	private boolean targetAliveWarning = false;
	private boolean statusNormalWarning = false;
	/**
	 * Shown when the escape item is chosen in a story battle. The next confirm clears it without
	 * consuming anything.
	 */
	private boolean smokeBombRefused = false;
	/**
	 * Outcome panels of an escape attempt. escapeSucceeded shows success, and the next confirm
	 * resets the battle and leaves. escapeFailed shows failure, and the next confirm ends the
	 * active ally's action. While either panel is up, the tab cannot change.
	 */
	private boolean escapeSucceeded = false;
	private boolean escapeFailed = false;
	/**
	 * Escape threshold in percent, compared with RandomUtil.randomRange(0, 100). The escape succeeds
	 * when the threshold is greater than or equal to the roll.
	 */
	private int escapeChance;
	/**
	 * How many runInitStep calls have run so far. paintLoading widens the loading bar by a tenth
	 * of its full width for each step.
	 */
	int initStep = 0;
	int[] barPositions = new int[] { 0, GameEngine.screenHeight - 40, 130, 40 };
	int tickCounter = 0;
	/**
	 * Shop stock ids. shopCursor, shopScroll and shopRow work like the item list's cursor, window
	 * and prompt row.
	 */
	static int[] shopItems;
	int shopCount = 0;
	int shopCursor = 0;
	int shopScroll = 0;
	byte[] shopIcon;
	int shopRow = 0;
	/**
	 * The active ally's skill list, with the same two-row cursor and window as the item list.
	 * skillIcon and skillLines hold the icon cell and the wrapped description of the highlighted
	 * skill.
	 */
	int skillCount = 0;
	int skillCursor = 0;
	int skillScroll = 0;
	short[][] skills;
	String[] skillLines;
	byte[] skillIcon;
	/**
	 * Flags for which skill effect is playing; castSkill sets one according to the skill's target
	 * type and count. While any flag is true, paintActors advances the effect's frame and draws it
	 * on the targets. endAllyTurn clears all six.
	 */
	static boolean skillHitSingle = false;
	static boolean skillHitTwo = false;
	static boolean skillHitThree = false;
	static boolean skillHitFive = false;
	static boolean skillHitAlly = false;
	static boolean skillHitAllies = false;
	/**
	 * Geometry of the bottom command bar and of the result panel above it. The bar is 320 pixels
	 * wide and centred, so a 360-pixel screen gives panelX 20. The result panel is 165 pixels
	 * high, sits directly on top of the bar and starts 60 pixels right of the bar's left edge.
	 */
	static int panelWidth = 320;
	static int panelHeight = 75;
	static int panelX = (GameEngine.screenWidth - panelWidth) / 2;
	static int panelY = GameEngine.screenHeight - panelHeight;
	static int resultX = panelX + 60;
	static int resultY = panelY - 165;
	static int resultWidth = 240;
	static int resultHeight = 165;
	/**
	 * Frame count of the current variant of the playing skill effect; paintActors reads it again
	 * on every paint.
	 */
	int effectFrameCount;
	/**
	 * Per-hero stat snapshots taken by computeRewards. Rows are indexed by heroId; the columns are
	 * level, max HP, max qi, attack and defense. statsBefore is taken before grantRewards and
	 * statsAfter after it.
	 */
	private int[][] statsBefore;
	private int[][] statsAfter;
	/**
	 * leveledUp marks, by heroId, the heroes whose gainExp returned true; paintVictoryPanel draws
	 * levelUpEffect for them. totalExp and totalGold sum the experience and gold from all
	 * enemies. dropItems holds one drop per enemy plus a spare slot left at -1. dropBonus is the
	 * extra count added to item slot 75.
	 */
	private boolean[] leveledUp;
	private int totalExp = 0;
	private int totalGold = 0;
	private short[] dropItems;
	private short dropBonus;

	/**
	 * Keeps the outgoing state in previousState so state 10 can return to it on back. Every
	 * transition in this class goes through this method.
	 */
	public void setState(byte s) {
		previousState = state;
		state = s;
	}

	/**
	 * Loads each shared ShopScreen sheet only when it is null, so sheets still held are reused and
	 * those that reset nulled are loaded again. cursor is recreated on every call. badges
	 * only receives its three-slot array here; the portrait images themselves are loaded in init
	 * step 3.
	 */
	void loadImages() {
		ShopScreen.cursor = new SpriteAnimation("interface_ui_53",
				new String[] { "interface_ui_53" });
		if (null == ShopScreen.badges)
			ShopScreen.badges = new Image[3];
		if (null == ShopScreen.heroIcons)
			ShopScreen.heroIcons = RandomUtil.loadImage(GameConstants.resourceNames[9], (byte) 5);
		if (null == gaugeImage)
			gaugeImage = RandomUtil.loadImage(GameConstants.resourceNames[27], (byte) 5);
		if (null == ShopScreen.digitSheet)
			ShopScreen.digitSheet = RandomUtil.loadImage(GameConstants.resourceNames[26], (byte) 5);
		if (null == ShopScreen.selectImage)
			ShopScreen.selectImage = RandomUtil.loadImage(GameConstants.resourceNames[28], (byte) 5);
		if (null == ShopScreen.dividerImage)
			ShopScreen.dividerImage = RandomUtil.loadImage(GameConstants.resourceNames[15], (byte) 5);
		if (null == ShopScreen.barImage)
			ShopScreen.barImage = RandomUtil.loadImage(GameConstants.resourceNames[14], (byte) 5);
		if (null == ShopScreen.skillIconSheet)
			ShopScreen.skillIconSheet = RandomUtil.loadImage(GameConstants.resourceNames[51], (byte) 5);
		if (null == ShopScreen.frameImage)
			ShopScreen.frameImage = RandomUtil.loadImage(GameConstants.resourceNames[34], (byte) 5);
		if (null == ShopScreen.consumableIconSheet)
			ShopScreen.consumableIconSheet = RandomUtil.loadImage(GameConstants.resourceNames[49], (byte) 5);
		if (null == ShopScreen.moneyIcon)
			ShopScreen.moneyIcon = RandomUtil.loadImage(GameConstants.resourceNames[33], (byte) 5);
		if (null == ShopScreen.statBars)
			ShopScreen.statBars = RandomUtil.loadImage(GameConstants.resourceNames[6], (byte) 5);
	}

	/** 分步加载战斗资源，每次调用执行一步。 */
	public void runInitStep() {
		// The steps form a chain of dependencies. Step 0 resets map and UI state, step 1 loads the
		// shared sheets, step 2 clears escape state and takes the party, and step 3 places and
		// revives the allies. Step 4 needs allyCount to build allyOrder and pick the enemy count
		// and types, and step 5 needs those to create the enemies. Steps 6 to 8 load images and
		// effects, step 10 sets battleStarted, and step 9 or any step past 10 does nothing.
		switch (initStep) {
		case 0:
			GameWorld.getInstance().disposeObjects();
			GameWorld.restoreParty();
			ShopScreen.getInstance().init();
			break;
		case 1:
			loadImages();
			break;
		case 2:
			escapeSucceeded = false;
			escapeFailed = false;
			critRateBonus = 0;
			escapeChance = 5;
			allies = GameWorld.party;
			allyCount = 0;
			enemyCount = 0;
			break;
		case 3:
			// Counts the present allies and stands each one at its slot point. refreshAllyState
			// then sets the idle or injured pose from its current HP.
			for (int i = 0; i < allies.length; i++) {
				if (null != allies[i]) {
					allyCount++;
					allies[i].setPosition(allyPositions[i][0],
							allyPositions[i][1]);
					refreshAllyState(i);
				}
			}
			// The portrait and nameplate resources are chosen by slot index, at offsets 22+i and
			// 35+i. An ally downed in an earlier battle is restored to full stats and marked
			// alive, so every battle starts with the whole party standing.
			for (int i = 0; i < allyCount; i++) {
				ShopScreen.badges[i] = RandomUtil.loadImage(GameConstants.resourceNames[22 + i], (byte) 5);
				ShopScreen.portraits[i] = RandomUtil.loadImage(GameConstants.resourceNames[35 + i], (byte) 5);
				allies[i].guarded = false;
				if (!allies[i].alive) {
					allies[i].resetStats();
					System.out.println(allies[i].getHp());
					allies[i].alive = true;
					updateAllyStatus(i);
				}
			}
			// Clears the display and action flags left on each ally from an earlier battle.
			for (int i = 0; i < allyCount; i++) {
				allies[i].comboFlag = 0;
				allies[i].dodgeFlag = 0;
				allies[i].critFlag = 0;
				allies[i].hitFlag = 0;
				allies[i].counterFlag = 0;
				allies[i].skillUsed = false;
				allies[i].itemUsed = false;
			}
			for (int i = 0; i < enemyCount; i++) {
				enemies[i].dodgeFlag = 0;
				enemies[i].hitFlag = 0;
				enemies[i].critFlag = 0;
				enemies[i].skillUsed = false;
				enemies[i].itemUsed = false;
			}
			break;
		case 4:
			// The first living ally acts first and is also the first slot enemies may target.
			// pickEnemyCount reads allyCount, and loadStageSetup sizes enemyTypes from the
			// enemyCount that results.
			buildAllyOrder();
			activeAlly = allyOrder[0];
			attackedAlly = allyOrder[0];
			pickEnemyCount();
			loadStageSetup();
			if (hasStory)
				enemyTypes[0] = storyEnemyType;
			break;
		case 5:
			// Each enemy stands at the point with its own index and starts on animation 0. The
			// first living enemy becomes the default target.
			enemies = new BattleUnit[enemyCount];
			for (int i = 0; i < enemyCount; i++) {
				enemies[i] = new BattleUnit(enemyTypes[i], enemyPositions[i][0],
						enemyPositions[i][1]);
				enemies[i].setAnimation((byte) 0);
			}
			buildEnemyOrder();
			activeEnemy = 0;
			selectedEnemy = enemyOrder[activeEnemy];
			break;
		case 6:
			loadEffects();
			break;
		case 7:
			// A 3 by 4 grid of skill effects, one row per ally slot and one column per skill
			// index, looked up as effects[activeAlly][skillCursor]. Entry [2][3] also serves as
			// the item-use effect.
			effects = new SpriteAnimation[3][4];
			effectNames = new String[3][4];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					effectNames[i][j] = "effect_hero" + (i + 1) + "_" + (j + 1);
					effects[i][j] = new SpriteAnimation(effectNames[i][j], effectNames[i][j]);
				}
			}
			break;
		case 8:
			counterEffect = new SpriteAnimation("effect_back1", new String[] { "effect_back1" });
			break;
		case 10:
			battleStarted = true;
			break;
		default:
			break;
		}
		// Runs after every case, including the empty ones, so the loading bar keeps growing and
		// step 10 runs on the eleventh call.
		initStep++;
	}

	private void loadEffects() {
		nameplateImage = RandomUtil.loadImage(GameConstants.resourceNames[25], (byte) 5);
		menuIcons = RandomUtil.loadImage(GameConstants.resourceNames[32], (byte) 5);
		menuFrame = RandomUtil.loadImage(GameConstants.resourceNames[31], (byte) 5);
		critIcon = RandomUtil.loadImage(GameConstants.resourceNames[39], (byte) 5);
		idleTurnIcon = RandomUtil.loadImage(GameConstants.resourceNames[40], (byte) 5);
		shadowImage = RandomUtil.loadImage(GameConstants.resourceNames[67], (byte) 5);
		selectEffect = new SpriteAnimation("interface_ui_38", new String[] { "interface_ui_38" });
		dodgeEffect = new SpriteAnimation("effect_dodge", new String[] { "effect_dodge" });
		hitEffect = new SpriteAnimation("effect1", new String[] { "effect1" });
		backEffect = new SpriteAnimation("effect_back", new String[] { "effect_back" });
		comboEffect = new SpriteAnimation("effect_batter", new String[] { "effect_batter" });
		levelUpEffect = new SpriteAnimation("effect_levelup", new String[] { "effect_levelup" }); // 升级特效
	}

	/** 每帧推进战斗状态。 */
	public void updateState() {
		// Only states that need logic every frame appear here; input drives the others.
		switch (state) {
		case 0:
			// Loading runs one step per frame, and the battle itself starts on the frame that runs
			// step 10.
			runInitStep();
			if (battleStarted)
				setState((byte) 1);
			break;
		case 1:
			// Ties go to the allies. For example, an ally best speed of 12 against an enemy best
			// of 12 opens with the command prompt in state 2, while an enemy best of 13 opens with
			// enemy setup in state 5.
			phase = maxAllySpeed() >= maxEnemySpeed() ? PHASE_ALLY : PHASE_ENEMY;
			switch (phase) {
			case PHASE_ALLY:
				setState((byte) 2);
				break;
			case PHASE_ENEMY:
				setState((byte) 5);
				break;
			default:
				break;
			}
			break;
		case 3:
			// State 3 rebuilds the data for the open list on every frame, so a cursor move shows
			// on the next paint.
			switch (menuIndex) {
			case MENU_SKILL:
				skills = allies[activeAlly].skillList();
				if (null != skills)
					skillCount = skills.length;
				// Keeps the two-row window in range and slides it by one row when the cursor
				// leaves it. With four skills, scroll at 0 and the cursor moved to 2, the cursor
				// is past scroll+1, so scroll becomes 1 and rows 1 and 2 are shown.
				if (skillScroll + 1 > skillCount)
					skillScroll = skillCount - 1;
				if (skillScroll < 0)
					skillScroll = 0;
				if (skillCursor > skillScroll + 1)
					skillScroll++;
				if (skillCursor < skillScroll)
					skillScroll--;
				// The description is wrapped only when the skill reports lines; the wrap width is
				// the panel width less 18 pixels of margin.
				if (0 != allies[activeAlly].learnedLevel(skillCursor)) {
					skillLines = RandomUtil.wrapText(allies[activeAlly]
							.skillDescription(skillCursor), resultWidth - 18,
							GameEngine.charWidth);
				}
				break;
			case MENU_ITEM:
				inventory = GameTable.getConsumableEntries();
				itemTotal = inventory.length;
				// With an empty bag, or with the cursor past the end, the old description is kept
				// and paintItemList shows its empty-bag text instead.
				if (0 != itemTotal && itemIndex < itemTotal) {
					itemText = GameTable.getLabel(inventory[itemIndex][0]);
					itemLines = RandomUtil.wrapText(itemText, resultWidth - 18,
							GameEngine.charWidth);
				}
				if (itemScroll + 1 > itemTotal)
					itemScroll = itemTotal - 1;
				if (itemScroll < 0)
					itemScroll = 0;
				if (itemIndex > itemScroll + 1)
					itemScroll++;
				if (itemIndex < itemScroll)
					itemScroll--;
				break;
			case MENU_SHOP:
				// The description is wrapped twice each frame. The second wrap, at resultWidth -
				// 20, replaces the first and is what paintShopList draws.
				shopItems = GameTable.getMedicineIds();
				shopCount = shopItems.length;
				itemText = GameTable.getLabel(shopItems[shopCursor]);
				itemLines = RandomUtil.wrapText(itemText, resultWidth - 18,
						GameEngine.charWidth);
				if (shopScroll + 1 > shopCount)
					shopScroll = shopCount - 1;
				if (shopScroll < 0)
					shopScroll = 0;
				if (shopCursor > shopScroll + 1)
					shopScroll++;
				if (shopCursor < shopScroll)
					shopScroll--;
				itemText = GameTable.getLabel(shopItems[shopCursor]);
				itemLines = RandomUtil.wrapText(itemText, resultWidth - 20,
						GameEngine.charWidth);
				break;
			default:
				break;
			}
			break;
		case 5: {
			// State 5 picks the enemy's target. If every ally has both skillUsed and itemUsed set,
			// this frame does nothing and the state stays as it is. Otherwise the order is rebuilt
			// so a downed ally cannot be chosen, a random living ally becomes attackedAlly, and
			// playback starts.
			boolean skillDone = allies[0].skillUsed;
			boolean itemDone = allies[0].itemUsed;
			for (int i = 1; i < allyCount; i++) {
				skillDone = skillDone && allies[i].skillUsed;
				itemDone = itemDone && allies[i].itemUsed;
			}
			if (skillDone && itemDone) {
				break;
			}
			buildAllyOrder();
			attackedAlly = allyOrder[RandomUtil.randomRange(0, allyOrder.length)];
			setState((byte) 6);
			break;
		}
		case 6:
			// Playback goes by phase: playAllyAction drives the acting ally and
			// playEnemyAction drives the acting enemy.
			switch (phase) {
			case PHASE_ALLY:
				playAllyAction();
				break;
			case PHASE_ENEMY:
				playEnemyAction();
				break;
			default:
				break;
			}
			break;
		case 7:
			// The end screens clear the crit bonus on every frame until the player leaves.
			critRateBonus = 0;
			break;
		case 8:
			critRateBonus = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the highest stats[5] among all allies, downed ones included. It starts from
	 * allies[0], so at least one ally must be present.
	 */
	private int maxAllySpeed() {
		int max = allies[0].stats[5];
		for (int i = 0; i < allyCount; i++)
			if (max < allies[i].stats[5])
				max = allies[i].stats[5];
		return max;
	}

	/**
	 * Returns the highest stats[5] among the enemies. It starts from enemies[0], so at least one
	 * enemy must exist.
	 */
	private int maxEnemySpeed() {
		int max = enemies[0].stats[5];
		for (int i = 0; i < enemyCount; i++)
			if (max < enemies[i].stats[5])
				max = enemies[i].stats[5];
		return max;
	}

	/**
	 * Routes a touch according to the state. The buttonAreas indices match the key handler: 0 is
	 * up, 1 down, 2 left, 3 right, 4 confirm and 5 back, as each pointer handler and its key twin
	 * show.
	 */
	public void onPointerPressed(int x, int y) {
		switch (state) {
		case 2:
			// Opening the command menu starts on the attack tab with every list at its first
			// entry, and retargets the first living enemy.
			if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[4])) {
				menuIndex = MENU_ATTACK;
				itemIndex = 0;
				skillCursor = 0;
				itemConfirming = false;
				buildEnemyOrder();
				selectedEnemy = enemyOrder[0];
				enemyCursor = 0;
				setState((byte) 3);
			}
			break;
		case 3:
			handleMainPointer(x, y);
			break;
		case 4:
			handleTargetPointer(x, y);
			break;
		case 7:
			if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[5])) {
				// Leaving the state 7 screen releases the battle, reloads the map's sprites (a new
				// game or a load keeps the player), opens the main menu (screen 6) and, if music is
				// on, plays its track.
				reset();
				hasStory = false;
				GameWorld.getInstance().refreshObjects();
				GameEngine.getInstance().showScreen((short) 6);
				if (MidiPlayer.soundEnabled)
					GameEngine.getInstance().playMusic("/music/music_01.mid");
			}
			break;
		case 8:
			if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[4])) {
				// Leaving the victory screen clears the battle from the map and reloads its sprites.
				// Once the map is redrawn, a story battle restores the current track and returns to
				// the previous scene; an ordinary battle returns to the map (screen 14).
				reset();
				GameWorld.updateMapStatic();
				GameWorld.getInstance().refreshObjects();
				if (GameWorld.getInstance().spritesReloaded) {
					if (hasStory) {
						hasStory = false;
						if (MidiPlayer.soundEnabled)
							GameEngine.getInstance()
									.playMusic(GameEngine.getInstance().currentTrack);
						GameEngine.getInstance().goBack();
					} else {
						GameEngine.getInstance().showScreen((short) 14);
					}
				}
			}
			break;
		case 10:
			if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[5])) {
				setState(previousState);
			}
			break;
		case 11:
			handleSkillTargetPointer(x, y);
			break;
		case 12:
			handleItemTargetPointer(x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * The key twin of onPointerPressed, with the same routing by state. The state 7 screen is left
	 * with back; the victory screen and the command prompt take either confirm key.
	 */
	public void onKeyPressed(int keyCode) {
		switch (state) {
		case 2:
			if (InputQueue.isFireKey(keyCode, false)
					|| InputQueue.isLeftSoftKey(keyCode, false)) {
				menuIndex = MENU_ATTACK;
				itemIndex = 0;
				skillCursor = 0;
				itemConfirming = false;
				buildEnemyOrder();
				selectedEnemy = enemyOrder[0];
				enemyCursor = 0;
				setState((byte) 3);
			}
			break;
		case 3:
			handleMainKey(keyCode);
			break;
		case 4:
			handleTargetKey(keyCode);
			break;
		case 7:
			if (InputQueue.isRightSoftKey(keyCode, false)) {
				reset();
				hasStory = false;
				GameWorld.getInstance().refreshObjects();
				GameEngine.getInstance().showScreen((short) 6);
				if (MidiPlayer.soundEnabled)
					GameEngine.getInstance().playMusic("/music/music_01.mid");
			}
			break;
		case 8:
			if (InputQueue.isLeftSoftKey(keyCode, false)
					|| InputQueue.isFireKey(keyCode, false)) {
				reset();
				GameWorld.updateMapStatic();
				GameWorld.getInstance().refreshObjects();
				if (GameWorld.getInstance().spritesReloaded) {
					if (hasStory) {
						hasStory = false;
						if (MidiPlayer.soundEnabled)
							GameEngine.getInstance()
									.playMusic(GameEngine.getInstance().currentTrack);
						GameEngine.getInstance().goBack();
					} else {
						GameEngine.getInstance().showScreen((short) 14);
					}
				}
			}
			break;
		case 10:
			if (InputQueue.isRightSoftKey(keyCode, false)) {
				setState(previousState);
			}
			break;
		case 11:
			handleSkillTargetKey(keyCode);
			break;
		case 12:
			handleItemTargetKey(keyCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Steps allyCursor through allyOrder with wraparound, so only living allies can receive the
	 * skill. With allyOrder {0, 2} and the cursor at 0, up wraps to 1 and selects ally 2. Confirm
	 * starts playback only while the skill tab is selected, and back returns to the menu.
	 */
	private void handleSkillTargetPointer(int x, int y) {
		if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[0])) {
			if (allyCursor <= 0) {
				allyCursor = allyOrder.length - 1;
			} else {
				allyCursor--;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[1])) {
			if (allyCursor >= allyOrder.length - 1) {
				allyCursor = 0;
			} else {
				allyCursor++;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[2])) {
			if (allyCursor >= allyOrder.length - 1) {
				allyCursor = 0;
			} else {
				allyCursor++;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[3])) {
			if (allyCursor <= 0) {
				allyCursor = allyOrder.length - 1;
			} else {
				allyCursor--;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[4])) {
			switch (menuIndex) {
			case MENU_SKILL:
				setState((byte) 6);
				break;
			default:
				break;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[5])) {
			setState((byte) 3);
		}
	}

	/**
	 * The key twin of handleSkillTargetPointer: up and right step back, down and left step
	 * forward, each wrapping within allyOrder.
	 */
	private void handleSkillTargetKey(int keyCode) {
		if (InputQueue.isUpKey(keyCode, false)) {
			if (allyCursor <= 0) {
				allyCursor = allyOrder.length - 1;
			} else {
				allyCursor--;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (InputQueue.isDownKey(keyCode, false)) {
			if (allyCursor >= allyOrder.length - 1) {
				allyCursor = 0;
			} else {
				allyCursor++;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (InputQueue.isLeftKey(keyCode, false)) {
			if (allyCursor >= allyOrder.length - 1) {
				allyCursor = 0;
			} else {
				allyCursor++;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (InputQueue.isRightKey(keyCode, false)) {
			if (allyCursor <= 0) {
				allyCursor = allyOrder.length - 1;
			} else {
				allyCursor--;
			}
			selectedAlly = allyOrder[allyCursor];
		} else if (InputQueue.isFireKey(keyCode, false)
				|| InputQueue.isLeftSoftKey(keyCode, false)) {
			switch (menuIndex) {
			case MENU_SKILL:
				setState((byte) 6);
				break;
			default:
				break;
			}
		} else if (InputQueue.isRightSoftKey(keyCode, false)) {
			setState((byte) 3);
		}
	}

	/**
	 * Steps selectedAlly over every ally slot, downed ones included, because the revive item must
	 * reach them; with three allies, up from 0 wraps to 2. Confirm applies the highlighted
	 * inventory item to that ally and starts playback, or raises a warning instead.
	 */
	private void handleItemTargetPointer(int x, int y) {
		if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[0])) {
			if (selectedAlly <= 0) {
				selectedAlly = allyCount - 1;
			} else {
				selectedAlly--;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[1])) {
			if (selectedAlly >= allyCount - 1) {
				selectedAlly = 0;
			} else {
				selectedAlly++;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[2])) {
			if (selectedAlly >= allyCount - 1) {
				selectedAlly = 0;
			} else {
				selectedAlly++;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[3])) {
			if (selectedAlly <= 0) {
				selectedAlly = allyCount - 1;
			} else {
				selectedAlly--;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[4])) {
			// An open warning takes the confirm press that dismisses it, so nothing is used on
			// that press.
			if (targetDeadWarning) {
				targetDeadWarning = false;
				return;
			}
			if (targetAliveWarning) {
				targetAliveWarning = false;
				return;
			}
			// Ids 60 to 67 restore HP and qi through GameTable and work only on a living ally.
			// Aimed at a downed ally, they raise targetDeadWarning and nothing is consumed.
			switch (inventory[itemIndex][0]) {
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
				if (allies[selectedAlly].alive) {
					showItemEffect = true;
					allies[selectedAlly].changeHp(GameTable.scaleByDefense(inventory[itemIndex][0], allies[selectedAlly].getMaxHp()), false);
					allies[selectedAlly].changeQi(GameTable.scaleBySpeed(inventory[itemIndex][0], allies[selectedAlly].getMaxQi()));
					// updateAllyStatus works out the pose and the injured flag again from the new
					// HP.
					updateAllyStatus(selectedAlly);
					// Consuming an item counts down GameTable.entries for its id, and reaching
					// zero sets that slot's id to -1 to mark it empty.
					GameTable.entries[inventory[itemIndex][0]][1]--;
					if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
						GameTable.entries[inventory[itemIndex][0]][0] = -1;
					}
					setState((byte) 6);
					break;
				}
				targetDeadWarning = true;
				break;
			// Id 68 is the revive item and works only on a downed ally. After the restore,
			// updateAllyStatus marks the ally alive if its HP is above 0, and buildAllyOrder lets
			// it act and be targeted again.
			case 68: {
				if (allies[selectedAlly].alive) {
					targetAliveWarning = true;
					break;
				}
				showItemEffect = true;
				allies[selectedAlly].changeHp(GameTable.scaleByDefense(inventory[itemIndex][0], allies[selectedAlly].getMaxHp()), false);
				allies[selectedAlly].changeQi(GameTable.scaleBySpeed(inventory[itemIndex][0], allies[selectedAlly].getMaxQi()));
				updateAllyStatus(selectedAlly);
				buildAllyOrder();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			}
			// Id 69 only toggles statusNormalWarning: the first confirm shows it and the second
			// hides it, and nothing is consumed.
			case 69:
				if (statusNormalWarning) {
					statusNormalWarning = false;
					return;
				}
				statusNormalWarning = true;
				break;
			// Ids 71 to 74 each raise one bonusStats entry (2, 1, 0 and 3 in that order) by the
			// amount GameTable returns, then consume one item.
			case 71:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[2] += GameTable.getSpecialBlock();
				for (int i = 0; i < allies[selectedAlly].bonusStats.length; i++) {
					System.out.println(allies[selectedAlly].bonusStats[i]);
				}
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			case 72:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[1] += GameTable.getSpecialCounter();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			case 73:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[0] += GameTable.getSpecialCrit();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			case 74:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[3] += GameTable.getSpecialCombo();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			// Any other id does nothing, and the screen stays on item targeting.
			default:
				break;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[5])) {
			// Back returns to the command menu and closes the use prompt along with the dead and
			// alive target warnings.
			setState((byte) 3);
			targetDeadWarning = false;
			targetAliveWarning = false;
			itemConfirming = false;
		}
	}

	/**
	 * The key twin of handleItemTargetPointer, with the same wraparound over all ally slots and
	 * the same item effects on confirm.
	 */
	private void handleItemTargetKey(int keyCode) {
		if (InputQueue.isUpKey(keyCode, false)) {
			if (selectedAlly <= 0) {
				selectedAlly = allyCount - 1;
			} else {
				selectedAlly--;
			}
		} else if (InputQueue.isDownKey(keyCode, false)) {
			if (selectedAlly >= allyCount - 1) {
				selectedAlly = 0;
			} else {
				selectedAlly++;
			}
		} else if (InputQueue.isLeftKey(keyCode, false)) {
			if (selectedAlly >= allyCount - 1) {
				selectedAlly = 0;
			} else {
				selectedAlly++;
			}
		} else if (InputQueue.isRightKey(keyCode, false)) {
			if (selectedAlly <= 0) {
				selectedAlly = allyCount - 1;
			} else {
				selectedAlly--;
			}
		} else if (InputQueue.isFireKey(keyCode, false)
				|| InputQueue.isLeftSoftKey(keyCode, false)) {
			if (targetDeadWarning) {
				targetDeadWarning = false;
				return;
			}
			if (targetAliveWarning) {
				targetAliveWarning = false;
				return;
			}
			switch (inventory[itemIndex][0]) {
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
				if (allies[selectedAlly].alive) {
					showItemEffect = true;
					allies[selectedAlly].changeHp(GameTable.scaleByDefense(inventory[itemIndex][0], allies[selectedAlly].getMaxHp()), false);
					allies[selectedAlly].changeQi(GameTable.scaleBySpeed(inventory[itemIndex][0], allies[selectedAlly].getMaxQi()));
					updateAllyStatus(selectedAlly);
					GameTable.entries[inventory[itemIndex][0]][1]--;
					if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
						GameTable.entries[inventory[itemIndex][0]][0] = -1;
					}
					setState((byte) 6);
					break;
				}
				targetDeadWarning = true;
				break;
			case 68: {
				if (allies[selectedAlly].alive) {
					targetAliveWarning = true;
					break;
				}
				showItemEffect = true;
				allies[selectedAlly].changeHp(GameTable.scaleByDefense(inventory[itemIndex][0], allies[selectedAlly].getMaxHp()), false);
				allies[selectedAlly].changeQi(GameTable.scaleBySpeed(inventory[itemIndex][0], allies[selectedAlly].getMaxQi()));
				updateAllyStatus(selectedAlly);
				buildAllyOrder();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			}
			case 69:
				if (statusNormalWarning) {
					statusNormalWarning = false;
					return;
				}
				statusNormalWarning = true;
				break;
			case 71:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[2] += GameTable.getSpecialBlock();
				for (int i = 0; i < allies[selectedAlly].bonusStats.length; i++) {
					System.out.println(allies[selectedAlly].bonusStats[i]);
				}
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			case 72:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[1] += GameTable.getSpecialCounter();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			case 73:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[0] += GameTable.getSpecialCrit();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			case 74:
				showItemEffect = true;
				allies[selectedAlly].bonusStats[3] += GameTable.getSpecialCombo();
				GameTable.entries[inventory[itemIndex][0]][1]--;
				if (0 == GameTable.entries[inventory[itemIndex][0]][1]) {
					GameTable.entries[inventory[itemIndex][0]][0] = -1;
				}
				setState((byte) 6);
				break;
			default:
				break;
			}
		} else if (InputQueue.isRightSoftKey(keyCode, false)) {
			setState((byte) 3);
			targetDeadWarning = false;
			targetAliveWarning = false;
			itemConfirming = false;
		}
	}

	/**
	 * Steps enemyCursor through enemyOrder with wraparound, so only living enemies can be
	 * targeted. Confirm starts playback against selectedEnemy, and back returns to the menu.
	 */
	private void handleTargetPointer(int x, int y) {
		if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[0])) {
			if (enemyCursor <= 0) {
				enemyCursor = enemyOrder.length - 1;
			} else {
				enemyCursor--;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[1])) {
			if (enemyCursor >= enemyOrder.length - 1) {
				enemyCursor = 0;
			} else {
				enemyCursor++;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[2])) {
			if (enemyCursor >= enemyOrder.length - 1) {
				enemyCursor = 0;
			} else {
				enemyCursor++;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[3])) {
			if (enemyCursor <= 0) {
				enemyCursor = enemyOrder.length - 1;
			} else {
				enemyCursor--;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[4])) {
			countActiveEnemies();
			setState((byte) 6);
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[5])) {
			setState((byte) 3);
		}
	}

	/**
	 * The key twin of handleTargetPointer, with the same wraparound over enemyOrder.
	 */
	private void handleTargetKey(int keyCode) {
		if (InputQueue.isUpKey(keyCode, false)) {
			if (enemyCursor <= 0) {
				enemyCursor = enemyOrder.length - 1;
			} else {
				enemyCursor--;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (InputQueue.isDownKey(keyCode, false)) {
			if (enemyCursor >= enemyOrder.length - 1) {
				enemyCursor = 0;
			} else {
				enemyCursor++;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (InputQueue.isLeftKey(keyCode, false)) {
			if (enemyCursor >= enemyOrder.length - 1) {
				enemyCursor = 0;
			} else {
				enemyCursor++;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (InputQueue.isRightKey(keyCode, false)) {
			if (enemyCursor <= 0) {
				enemyCursor = enemyOrder.length - 1;
			} else {
				enemyCursor--;
			}
			selectedEnemy = enemyOrder[enemyCursor];
		} else if (InputQueue.isFireKey(keyCode, false)
				|| InputQueue.isLeftSoftKey(keyCode, false)) {
			countActiveEnemies();
			setState((byte) 6);
		} else if (InputQueue.isRightSoftKey(keyCode, false)) {
			setState((byte) 3);
		}
	}

	/**
	 * Handles touches on the command menu. Up and down move the active tab's cursor and stop at
	 * the ends instead of wrapping. Left and right change the tab, confirm acts on it, and back
	 * closes whatever prompt is open.
	 */
	private void handleMainPointer(int x, int y) {
		if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[0])) {
			switch (menuIndex) {
			case MENU_SKILL:
				if (skillCursor <= 0) {
					skillCursor = 0;
					break;
				}
				skillCursor--;
				break;
			case MENU_ITEM:
				if (itemIndex <= 0) {
					itemIndex = 0;
					break;
				}
				itemIndex--;
				break;
			case MENU_SHOP:
				if (shopCursor <= 0) {
					shopCursor = 0;
					break;
				}
				shopCursor--;
				break;
			default:
				break;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[1])) {
			switch (menuIndex) {
			case MENU_SKILL:
				// With an empty list, count - 1 is -1, so the cursor is set to -1.
				if (skillCursor >= skillCount - 1) {
					skillCursor = skillCount - 1;
					break;
				}
				skillCursor++;
				break;
			case MENU_ITEM:
				if (itemIndex >= itemTotal - 1) {
					itemIndex = itemTotal - 1;
					break;
				}
				itemIndex++;
				break;
			case MENU_SHOP:
				if (shopCursor >= shopCount - 1) {
					shopCursor = shopCount - 1;
					break;
				}
				shopCursor++;
				break;
			default:
				break;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[2])) {
			// Changing tab resets the list cursors and closes the use prompt. Tabs wrap, so
			// stepping down from 0 lands on 4. The tab cannot change while an escape outcome panel
			// is showing.
			itemIndex = 0;
			skillCursor = 0;
			itemScroll = 0;
			itemConfirming = false;
			smokeBombRefused = false;
			if (!escapeFailed && !escapeSucceeded) {
				if (menuIndex <= 0) {
					menuIndex = 4;
				} else {
					menuIndex--;
				}
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[3])) {
			itemScroll = 0;
			itemIndex = 0;
			skillCursor = 0;
			itemConfirming = false;
			smokeBombRefused = false;
			if (!escapeFailed && !escapeSucceeded) {
				if (menuIndex >= 4) {
					menuIndex = 0;
				} else {
					menuIndex++;
				}
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[4])) {
			switch (menuIndex) {
			case MENU_ATTACK:
				setState((byte) 4);
				break;
			case MENU_SKILL:
				// The skill's target data is cached for playback before qi is checked.
				skillTargetCount = allies[activeAlly].skillTargetCount(skillCursor);
				skillTargetType = allies[activeAlly].skillTargetType(skillCursor);
				skillKind = allies[activeAlly].skillKind(skillCursor);
				// Qi must cover the cost, and only kind-0 skills act. An enemy-target skill with
				// one target goes to enemy selection, and one with 2, 3 or 5 targets plays at
				// once. An ally-target skill with one target goes to ally selection, and one with
				// 3 targets plays at once. Any other kind or count leaves the menu open. Too
				// little qi shows a message in state 10.
				if (allies[activeAlly].getQi() >= allies[activeAlly].skillCost(skillCursor)) {
					if (skillKind == 0) {
						if (skillTargetType == 1) {
							switch (skillTargetCount) {
							case 1:
								setState((byte) 4);
								break;
							case 2:
							case 3:
							case 5:
								setState((byte) 6);
								break;
							default:
								break;
							}
						}
						if (skillTargetType == 0) {
							switch (skillTargetCount) {
							case 1:
								setState((byte) 11);
								break;
							case 3:
								setState((byte) 6);
								break;
							default:
								break;
							}
						}
					}
					break;
				}
				message = "您没有足够的真气";
				setState((byte) 10);
				break;
			case MENU_ITEM:
				// The item tab also hosts the escape item's outcome panels. After a successful
				// escape, the next confirm resets the battle and returns to the map.
				if (escapeSucceeded) {
					reset();
					GameWorld.updateMapStatic();
					GameWorld.getInstance().refreshObjects();
					GameEngine.getInstance().showScreen((short) 14);
					itemConfirming = false;
					escapeSucceeded = false;
				}
				// Once the failure panel is showing, the next confirm passes the turn: to state 5
				// when the active ally is in the last slot, otherwise to playback.
				if (escapeFailed) {
					escapeFailed = false;
					if (activeAlly == allyCount - 1) {
						setState((byte) 5);
					} else {
						setState((byte) 6);
					}
					return;
				}
				if (smokeBombRefused) {
					itemConfirming = false;
					smokeBombRefused = false;
					return;
				}
				// Second confirm on an item. Id 70 is the escape item: outside a story battle it
				// shows the success panel and counts down the inventory row itself. Any other id
				// moves to ally targeting in state 12.
				if (itemConfirming) {
					if (70 == inventory[itemIndex][0]) {
						if (hasStory) {
							smokeBombRefused = true;
							itemConfirming = false;
							return;
						}
						escapeSucceeded = true;
						inventory[itemIndex][1]--;
						if (0 == inventory[itemIndex][1]) {
							inventory[itemIndex][0] = -1;
						}
					} else {
						setState((byte) 12);
					}
				}
				// Every confirm that gets this far leaves the use prompt open and records the
				// cursor's row in the visible window, which positions the prompt.
				itemConfirming = true;
				itemRowOffset = itemIndex - itemScroll;
				break;
			case MENU_SHOP:
				// Shop confirm. The first confirm opens the purchase prompt. The next one buys a
				// single item when gold is at least the price, so 100 gold buys an item costing
				// 100. The prompt then shows the purchase notice or the not-enough-gold notice,
				// and a confirm on the purchase notice closes everything.
				if (buyPrompt) {
					if (boughtNotice) {
						boughtNotice = false;
						buyPrompt = false;
						return;
					}
					if (GameTable.getMoney() >= GameTable.getPrice((short) shopItems[shopCursor])) {
						boughtNotice = true;
						GameTable.addItem((short) shopItems[shopCursor], (short) 1);
						GameTable.adjustMoney(-GameTable.getPrice((short) shopItems[shopCursor]));
						buyPrompt = false;
					} else {
						noMoneyNotice = true;
						boughtNotice = false;
					}
				}
				// Runs after the purchase branch, so the prompt stays open to show its result.
				// shopRow places the prompt on the cursor's row.
				buyPrompt = true;
				shopRow = shopCursor - shopScroll;
				break;
			case MENU_ESCAPE:
				// Escape tab. The first confirm rolls the escape. On success the escape panel
				// shows and the next confirm resets and leaves. On failure the failure panel shows
				// and the next confirm ends the active ally's action.
				if (escapeFailed) {
					allies[activeAlly].actionState = 13;
					setState((byte) 6);
					escapeFailed = false;
					return;
				}
				if (escapeSucceeded) {
					reset();
					GameWorld.updateMapStatic();
					GameWorld.getInstance().refreshObjects();
					GameEngine.getInstance().showScreen((short) 14);
					escapeSucceeded = false;
					break;
				}
				// Story battles set the threshold to -1, which no roll reaches, and ordinary battles to
				// 5 before the roll, as in the key twin. For example, at 5 a roll of 3 escapes and a
				// roll of 40 fails.
				if (hasStory) {
					escapeChance = -1;
				} else {
					escapeChance = 5;
				}
				if (escapeChance >= RandomUtil.randomRange(0, 100)) {
					escapeSucceeded = true;
					break;
				}
				escapeFailed = true;
				break;
			default:
				break;
			}
		} else if (ShopScreen.inRect(x, y, ShopScreen.buttonAreas[5])) {
			// Back closes the item use prompt or every shop prompt; other tabs ignore it.
			switch (menuIndex) {
			case MENU_ITEM:
				itemConfirming = false;
				break;
			case MENU_SHOP:
				buyPrompt = false;
				boughtNotice = false;
				noMoneyNotice = false;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The key twin of handleMainPointer. Unlike the pointer version, up and down are ignored while
	 * an item or shop prompt is open, and left or right also close the shop prompts.
	 */
	private void handleMainKey(int keyCode) {
		if (InputQueue.isUpKey(keyCode, false)) {
			switch (menuIndex) {
			case MENU_SKILL:
				if (skillCursor <= 0) {
					skillCursor = 0;
					break;
				}
				skillCursor--;
				break;
			case MENU_ITEM:
				if (!itemConfirming && !smokeBombRefused) {
					if (itemIndex <= 0) {
						itemIndex = 0;
					} else {
						itemIndex--;
					}
				}
				break;
			case MENU_SHOP:
				if (!buyPrompt && !boughtNotice && !noMoneyNotice) {
					if (shopCursor <= 0) {
						shopCursor = 0;
					} else {
						shopCursor--;
					}
				}
				break;
			default:
				break;
			}
		} else if (InputQueue.isDownKey(keyCode, false)) {
			switch (menuIndex) {
			case MENU_SKILL:
				if (skillCursor >= skillCount - 1) {
					skillCursor = skillCount - 1;
					break;
				}
				skillCursor++;
				break;
			case MENU_ITEM:
				if (!itemConfirming && !smokeBombRefused) {
					if (itemIndex >= itemTotal - 1) {
						itemIndex = itemTotal - 1;
					} else {
						itemIndex++;
					}
				}
				break;
			case MENU_SHOP:
				if (!buyPrompt && !boughtNotice && !noMoneyNotice) {
					if (shopCursor >= shopCount - 1) {
						shopCursor = shopCount - 1;
					} else {
						shopCursor++;
					}
				}
				break;
			default:
				break;
			}
		} else if (InputQueue.isLeftKey(keyCode, false)) {
			buyPrompt = false;
			boughtNotice = false;
			noMoneyNotice = false;
			itemIndex = 0;
			skillCursor = 0;
			itemScroll = 0;
			itemConfirming = false;
			smokeBombRefused = false;
			if (!escapeFailed && !escapeSucceeded) {
				if (menuIndex <= 0) {
					menuIndex = 4;
				} else {
					menuIndex--;
				}
			}
		} else if (InputQueue.isRightKey(keyCode, false)) {
			buyPrompt = false;
			boughtNotice = false;
			noMoneyNotice = false;
			itemScroll = 0;
			itemIndex = 0;
			skillCursor = 0;
			itemConfirming = false;
			smokeBombRefused = false;
			if (!escapeFailed && !escapeSucceeded) {
				if (menuIndex >= 4) {
					menuIndex = 0;
				} else {
					menuIndex++;
				}
			}
		} else if (InputQueue.isFireKey(keyCode, false)
				|| InputQueue.isLeftSoftKey(keyCode, false)) {
			switch (menuIndex) {
			case MENU_ATTACK:
				setState((byte) 4);
				break;
			case MENU_SKILL:
				skillTargetCount = allies[activeAlly].skillTargetCount(skillCursor);
				skillTargetType = allies[activeAlly].skillTargetType(skillCursor);
				skillKind = allies[activeAlly].skillKind(skillCursor);
				if (allies[activeAlly].getQi() >= allies[activeAlly].skillCost(skillCursor)) {
					if (skillKind == 0) {
						if (skillTargetType == 1) {
							switch (skillTargetCount) {
							case 1:
								setState((byte) 4);
								break;
							case 2:
							case 3:
							case 5:
								setState((byte) 6);
								break;
							default:
								break;
							}
						}
						if (skillTargetType == 0) {
							switch (skillTargetCount) {
							case 1:
								setState((byte) 11);
								break;
							case 3:
								setState((byte) 6);
								break;
							default:
								break;
							}
						}
					}
					break;
				}
				message = "您没有足够的真气";
				setState((byte) 10);
				break;
			case MENU_ITEM:
				if (escapeSucceeded) {
					reset();
					GameWorld.updateMapStatic();
					GameWorld.getInstance().refreshObjects();
					itemConfirming = false;
					escapeSucceeded = false;
					GameEngine.getInstance().showScreen((short) 14);
				}
				if (escapeFailed) {
					escapeFailed = false;
					if (activeAlly == allyCount - 1) {
						setState((byte) 5);
					} else {
						setState((byte) 6);
					}
					return;
				}
				if (smokeBombRefused) {
					itemConfirming = false;
					smokeBombRefused = false;
					return;
				}
				if (itemConfirming) {
					if (70 == inventory[itemIndex][0]) {
						if (hasStory) {
							smokeBombRefused = true;
							itemConfirming = false;
							return;
						}
						escapeSucceeded = true;
						inventory[itemIndex][1]--;
						if (0 == inventory[itemIndex][1]) {
							inventory[itemIndex][0] = -1;
						}
					} else {
						setState((byte) 12);
					}
				}
				itemConfirming = true;
				itemRowOffset = itemIndex - itemScroll;
				break;
			case MENU_SHOP:
				if (buyPrompt) {
					if (boughtNotice) {
						boughtNotice = false;
						buyPrompt = false;
						return;
					}
					if (GameTable.getMoney() >= GameTable.getPrice((short) shopItems[shopCursor])) {
						boughtNotice = true;
						GameTable.addItem((short) shopItems[shopCursor], (short) 1);
						GameTable.adjustMoney(-GameTable.getPrice((short) shopItems[shopCursor]));
						buyPrompt = false;
					} else {
						noMoneyNotice = true;
						boughtNotice = false;
					}
				}
				buyPrompt = true;
				shopRow = shopCursor - shopScroll;
				break;
			case MENU_ESCAPE:
				if (escapeFailed) {
					allies[activeAlly].actionState = 13;
					setState((byte) 6);
					escapeFailed = false;
					return;
				}
				if (escapeSucceeded) {
					reset();
					GameWorld.updateMapStatic();
					GameWorld.getInstance().refreshObjects();
					GameEngine.getInstance().showScreen((short) 14);
					escapeSucceeded = false;
					break;
				}
				// Story battles set the threshold to -1, which no roll reaches, and ordinary battles to
				// 5 before the roll.
				if (hasStory) {
					escapeChance = -1;
				} else {
					escapeChance = 5;
				}
				if (escapeChance >= RandomUtil.randomRange(0, 100)) {
					escapeSucceeded = true;
					break;
				}
				escapeFailed = true;
				break;
			default:
				break;
			}
		} else if (InputQueue.isRightSoftKey(keyCode, false)) {
			switch (menuIndex) {
			case MENU_ITEM:
				itemConfirming = false;
				break;
			case MENU_SHOP:
				buyPrompt = false;
				boughtNotice = false;
				noMoneyNotice = false;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears the screen to a flat colour, then draws the frame for the current state. Every battle
	 * state draws the background twice: once as it is at the left, and once mirrored (transform 2
	 * is Sprite.TRANS_MIRROR) and anchored top-right (24 is Graphics.TOP | Graphics.RIGHT) at the
	 * screen width, which gives a symmetric backdrop.
	 */
	public void paint(Graphics g) {
		RandomUtil.fillRect(g, 0, 0, GameEngine.screenWidth,
				GameEngine.screenHeight, 0x534741);
		switch (state) {
		case 0:
			// State 0 shows only the loading screen: black, with the tip and the progress bar.
			g.setColor(0x000000);
			g.fillRect(0, 0, GameEngine.screenWidth,
					GameEngine.screenHeight);
			paintLoading(g);
			break;
		case 2:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintActingAlly(g);
			ShopScreen.drawBottomLeft(g);
			break;
		case 3:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintCommandPanel(g);
			break;
		case 4:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintEnemyOverlay(g);
			ShopScreen.drawBottomLeft(g);
			ShopScreen.drawBottomRight(g);
			break;
		case 5:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintEnemyPhase(g);
			break;
		case 6:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintActors(g);
			break;
		case 7:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintDefeatPanel(g);
			ShopScreen.drawBottomRight(g);
			break;
		case 8:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintVictoryPanel(g);
			ShopScreen.drawBottomLeft(g);
			break;
		case 10:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintMessage(g);
			break;
		case 11:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintSkillTarget(g);
			ShopScreen.drawBottomLeft(g);
			ShopScreen.drawBottomRight(g);
			break;
		case 12:
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight(), 2, GameEngine.screenWidth, 0, 24);
			paintItemTarget(g);
			ShopScreen.drawBottomLeft(g);
			ShopScreen.drawBottomRight(g);
			break;
		default:
			break;
		}
	}

	/** 加载界面：提示语与进度条。 */
	public void paintLoading(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		g.drawImage(ShopScreen.loadingBar, 3, GameEngine.screenHeight - 40, 0);
		g.setColor(0xffffff);
		g.drawString(GameConstants.tipMessages[ShopScreen.tipIndex],
				(GameEngine.screenWidth - GameConstants.tipMessages[ShopScreen.tipIndex]
						.length() * GameEngine.charWidth) / 2,
				GameEngine.screenHeight - 40 - 2 * GameEngine.lineHeight, 0);
		// The footer bar is built from one image. The whole image forms the left end at x 3, its
		// columns from 14 onward are tiled across the middle, and a mirrored copy forms the right
		// end. For a 240-pixel screen and a 40-pixel image, tileWidth is 26 and tileSpace 160,
		// which gives six full tiles and a partial tile 4 pixels wide.
		int tileWidth = ShopScreen.loadingBar.getWidth() - 14;
		int tileSpace = GameEngine.screenWidth - ShopScreen.loadingBar.getWidth() * 2;
		for (int i = 0; i < tileSpace / tileWidth; i++) {
			RandomUtil.drawRegion(
					g,
					ShopScreen.loadingBar,
					14,
					0,
					ShopScreen.loadingBar.getWidth() - 14,
					ShopScreen.loadingBar.getHeight(),
					0,
					i * (ShopScreen.loadingBar.getWidth() - 14)
							+ ShopScreen.loadingBar.getWidth(), GameEngine.screenHeight - 40);
		}
		if (tileSpace % tileWidth != 0) {
			RandomUtil.drawRegion(
					g,
					ShopScreen.loadingBar,
					14,
					0,
					tileSpace % tileWidth,
					ShopScreen.loadingBar.getHeight(),
					0,
					tileSpace / tileWidth * (ShopScreen.loadingBar.getWidth() - 14)
							+ ShopScreen.loadingBar.getWidth(), GameEngine.screenHeight - 40);
		}
		RandomUtil.drawRegion(g, ShopScreen.loadingBar, 0, 0, ShopScreen.loadingBar.getWidth(),
				ShopScreen.loadingBar.getHeight(), 2,
				GameEngine.screenWidth - ShopScreen.loadingBar.getWidth() - 3,
				GameEngine.screenHeight - 40);
		// The fill grows by a tenth of width - 34 for each init step; on a 240-pixel screen that
		// is 20 pixels per step.
		g.setColor(0x00ffff);
		g.fillRect(17, GameEngine.screenHeight - 40 + 7,
				(GameEngine.screenWidth - 34) / 10 * initStep, 6);
	}

	/**
	 * Draws the battle scene with a centred panel sized to the message. For example, an
	 * 8-character message at 12 pixels per character gives 96 pixels of text and, with the
	 * 20-pixel margin on each side, a 136-pixel panel.
	 */
	private void paintMessage(Graphics g) {
		paintActors(g);
		ShopScreen.drawFrame(g, (GameEngine.screenWidth - message.length() * GameEngine.charWidth)
				/ 2 - messageMargin, (GameEngine.screenHeight - (GameEngine.lineHeight + messageMargin * 2)) / 2,
				message.length() * GameEngine.charWidth + messageMargin * 2,
				GameEngine.lineHeight + messageMargin * 2);
		g.drawString(message, (GameEngine.screenWidth - message.length() * GameEngine.charWidth)
				/ 2, (GameEngine.screenHeight - GameEngine.lineHeight) / 2, 0);
		ShopScreen.drawBottomRight(g);
	}

	/**
	 * Victory screen. A title tab overlaps the top edge of the panel, each ally gets a row with
	 * portrait, level, experience bar and stats, and the gold, bonus and dropped items are listed
	 * below.
	 */
	private void paintVictoryPanel(Graphics g) {
		ShopScreen.drawFrame(g, ShopScreen.originX, ShopScreen.originY, ShopScreen.panelWidth, ShopScreen.panelHeight);
		ShopScreen.drawFrame(g, ShopScreen.originX + ShopScreen.panelWidth / 4, ShopScreen.originY - 20,
				ShopScreen.panelWidth / 2, 40);
		Font oldFont = g.getFont();
		g.setFont(GameEngine.font);
		RandomUtil.drawOutlinedText(g, GameConstants.battleResultMessages[0], ShopScreen.originX
				+ ShopScreen.panelWidth / 4
				+ (ShopScreen.panelWidth / 2 - GameConstants.battleResultMessages[0].length() * GameEngine.charWidth) / 2, ShopScreen.originY - 20
				+ (40 - GameEngine.lineHeight) / 2, 0xff0000, 0xffffff,
				(byte) 0);
		g.setFont(oldFont);
		for (int i = 0; i < allyCount; i++) {
			// Portraits are chosen by hero name rather than by slot, so each hero keeps its own
			// picture whichever slot it stands in.
			if ("莫言".equals(allies[i].name))
				g.drawImage(ShopScreen.badges[0], ShopScreen.originX + 20, ShopScreen.originY + 25
						+ i * 55, 0);
			if ("庄小蝶".equals(allies[i].name))
				g.drawImage(ShopScreen.badges[2], ShopScreen.originX + 20, ShopScreen.originY + 25
						+ i * 55, 0);
			if ("龙龙玖".equals(allies[i].name))
				g.drawImage(ShopScreen.badges[1], ShopScreen.originX + 20, ShopScreen.originY + 25
						+ i * 55, 0);
			g.drawString(
					"Lv." + allies[i].level(),
					ShopScreen.originX + 30,
					ShopScreen.originY + 25 + ShopScreen.badges[i].getHeight() + i * 55, 0);
			RandomUtil.drawRegion(g, ShopScreen.statBars, 0, ShopScreen.statBars.getHeight() / 6 * 2,
					ShopScreen.statBars.getWidth(), ShopScreen.statBars.getHeight() / 6,
					0, ShopScreen.originX + 120, ShopScreen.originY + 30 + i * 50);
			// The bar fills by the share of the current level's span already earned. For example,
			// exp 150 with base 100 and max 200 gives 50 of 100, half the bar. The fill is skipped
			// when gained equals the span.
			int expGained = allies[i].exp - allies[i].baseExp();
			int expSpan = allies[i].maxExp() - allies[i].baseExp();
			if (expSpan != expGained) {
				RandomUtil.drawRegion(
						g,
						ShopScreen.statBars,
						0,
						ShopScreen.statBars.getHeight() / 6 * 5,
						ShopScreen.statBars.getWidth() * expGained / expSpan,
						ShopScreen.statBars.getHeight() / 6,
						0,
						ShopScreen.originX + 120, ShopScreen.originY + 30 + i * 50);
			}
			g.setColor(0x00ff00);
			g.drawString("经验:", ShopScreen.originX + 80, ShopScreen.originY + 22 + i * 50, 0);
			g.setColor(0xfdc689);
			g.drawString(
					"生命:" + allies[i].getHp(),
					ShopScreen.originX + 80,
					ShopScreen.originY + 38 + i * 50, 0);
			g.drawString(
					"真气:" + allies[i].getQi(),
					ShopScreen.originX + 150,
					ShopScreen.originY + 38 + i * 50, 0);
			g.drawString(
					"攻击:" + allies[i].getAttack(),
					ShopScreen.originX + 80,
					ShopScreen.originY + 55 + i * 50, 0);
			g.drawString(
					"防御:" + allies[i].getDefense(),
					ShopScreen.originX + 150,
					ShopScreen.originY + 55 + i * 50, 0);
			// Heroes flagged during grantRewards get the level-up effect beside their row.
			if (leveledUp[allies[i].heroId]) {
				levelUpEffect.drawStep(g, ShopScreen.originX + 40,
						ShopScreen.originY + 25 + i * 50);
			}
		}
		ShopScreen.drawFrame(g, ShopScreen.originX, ShopScreen.originY + ShopScreen.panelHeight - 90, ShopScreen.panelWidth,
				ShopScreen.panelHeight - 130);
		g.drawString(GameConstants.rewardLabels[0] + totalGold, ShopScreen.originX + 20, ShopScreen.originY + 150, 0);
		g.drawString(GameConstants.rewardLabels[1] + dropBonus, ShopScreen.originX + 135,
				ShopScreen.originY + 150, 0);
		g.drawString(GameConstants.rewardLabels[2], ShopScreen.originX + 20, ShopScreen.originY + 180, 0);
		int shown = 0;
		// The first drop is drawn beside the label and later ones along the next line, 75 pixels
		// apart. Entries of -1 are skipped.
		for (int i = 0; i < dropItems.length; i++) {
			if (dropItems[i] > -1) {
				if (i == 0) {
					g.drawString(GameTable.getName(dropItems[i]), ShopScreen.originX + 100, ShopScreen.originY + 185, 0);
				} else {
					g.drawString(GameTable.getName(dropItems[i]), ShopScreen.originX + 17 + (i - 1) * 75, ShopScreen.originY + 205, 0);
					shown++;
				}
			}
		}
	}

	/**
	 * Drawn in state 7: a single panel with the title centred in it.
	 */
	private void paintDefeatPanel(Graphics g) {
		ShopScreen.drawFrame(g, ShopScreen.originX, ShopScreen.originY, ShopScreen.panelWidth, ShopScreen.panelHeight);
		g.setFont(GameEngine.font);
		RandomUtil.drawOutlinedText(g, GameConstants.battleResultMessages[1], ShopScreen.originX + ShopScreen.panelWidth
				/ 4
				+ (ShopScreen.panelWidth / 2 - GameConstants.battleResultMessages[1].length() * GameEngine.charWidth) / 2, ShopScreen.originY
				+ (ShopScreen.panelHeight - 40) / 2 + (40 - GameEngine.lineHeight) / 2,
				0x00ff00, 0xffffff, (byte) 0);
		g.setColor(0x00ff00);
	}

	/**
	 * Runs while the acting ally's actionState is 2. It clears the previous hit's roll flags. Once
	 * the run-up animation finishes, it starts animation 3 ending 50 pixels right of the target
	 * and rolls crit and combo for this attack. A crit lights the ally's turn icon.
	 */
	private void startAllyAttack() {
		if (critical)
			critical = false;
		if (comboReady)
			comboReady = false;
		if (playerEvaded)
			playerEvaded = false;
		if (allies[activeAlly].actionFinished) {
			allies[activeAlly].animateTo((byte) 3, enemyPositions[selectedEnemy][0] + 50,
					enemyPositions[selectedEnemy][1]);
			rollAllyCrit(activeAlly);
			if (critical)
				allies[activeAlly].critFlag = 1;
			rollAllyCombo(activeAlly);
		}
	}

	/**
	 * State 3 step: when the animation ends, the target's evasion is rolled. A plain attack plays
	 * animation 5; an evading target steps back (20 pixels in a combo, 10 otherwise) instead of
	 * showing animation 1 and the hit mark. From the skill tab, the ally instead moves to the
	 * casting step, actionState 4.
	 */
	private void allyAttackArrive() {
		if (allies[activeAlly].actionFinished) {
			rollEnemyEvade(selectedEnemy);
			switch (menuIndex) {
			case MENU_ATTACK:
				if (comboReady) {
					critical = false;
					comboEffect.action = 0;
					allies[activeAlly].animateTo((byte) 5, enemyPositions[selectedEnemy][0] + 50, enemyPositions[selectedEnemy][1]);
					if (enemyEvaded) {
						enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 20, enemyPositions[selectedEnemy][1]);
						break;
					}
					enemies[selectedEnemy].setAnimation((byte) 1);
					enemies[selectedEnemy].hitFlag = 1;
					break;
				}
				allies[activeAlly].animateTo((byte) 5, enemyPositions[selectedEnemy][0] + 50, enemyPositions[selectedEnemy][1]);
				if (enemyEvaded) {
					enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
					break;
				}
				enemies[selectedEnemy].setAnimation((byte) 1);
				enemies[selectedEnemy].hitFlag = 1;
				break;
			case MENU_SKILL:
				allies[activeAlly].actionState = 4;
				allies[activeAlly].setAnimation((byte) 4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * State 5 step at the end of the first strike; an evading enemy is first put back on its spot.
	 * With a combo it plays animation 6, shows the enemy's hit except for heroId 1 (whose hit
	 * shows in allyComboThird), and computes damage with critical already cleared. Without a combo
	 * the turn ends with this strike's damage. An evaded hit deals 0 and rerolls evasion for the
	 * next strike.
	 */
	private void allyComboSecond() {
		if (allies[activeAlly].actionFinished) {
			if (enemyEvaded) {
				enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0], enemyPositions[selectedEnemy][1]);
			}
			if (comboReady) {
				if (enemyEvaded) {
					enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0], enemyPositions[selectedEnemy][1]);
				}
				critical = false;
				allies[activeAlly].comboFlag = 1;
				comboEffect.action = 1;
				allies[activeAlly].animateTo((byte) 6, enemyPositions[selectedEnemy][0] + 50, enemyPositions[selectedEnemy][1]);
				if (allies[activeAlly].heroId != 1) {
					if (enemyEvaded) {
						enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 20, enemyPositions[selectedEnemy][1]);
					} else {
						enemies[selectedEnemy].setAnimation((byte) 1);
						enemies[selectedEnemy].hitFlag = 1;
					}
				}
				damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true);
			} else {
				allies[activeAlly].actionState = 13;
				if (critical) {
					enemies[selectedEnemy].critFlag = 1;
					damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true);
				} else {
					damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true);
				}
			}
			if (enemyEvaded) {
				damageDealt = 0;
				rollEnemyEvade(selectedEnemy);
			}
			enemies[selectedEnemy].changeHp(-damageDealt, enemies[selectedEnemy].isGuarding());
		}
	}

	/**
	 * State 6 step; heroId 1 shows its delayed hit at frame 2. When the animation ends, evasion is
	 * rerolled. A combo of two extra hits plays animation 7 for 80 percent damage, computed as
	 * damage * 80 / 100, so 149 becomes 119. Without a combo the turn ends
	 * with damage that takes any crit into account.
	 */
	private void allyComboThird() {
		if (allies[activeAlly].heroId == 1 && allies[activeAlly].frameIndex == 2) {
			if (enemyEvaded) {
				enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 20, enemyPositions[selectedEnemy][1]);
			} else {
				enemies[selectedEnemy].setAnimation((byte) 1);
				enemies[selectedEnemy].hitFlag = 1;
			}
		}
		if (allies[activeAlly].actionFinished) {
			if (enemyEvaded) {
				enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0], enemyPositions[selectedEnemy][1]);
				enemyEvaded = false;
				rollEnemyEvade(selectedEnemy);
			}
			if (comboReady) {
				if (comboHits == 2) {
					comboEffect.action = 2;
					allies[activeAlly].comboFlag = 1;
					critical = false;
					allies[activeAlly].animateTo((byte) 7, enemyPositions[selectedEnemy][0] + 50, enemyPositions[selectedEnemy][1]);
					if (enemyEvaded) {
						enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
					} else {
						enemies[selectedEnemy].setAnimation((byte) 1);
						enemies[selectedEnemy].hitFlag = 1;
					}
					damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true) * 80 / 100;
				} else {
					allies[activeAlly].actionState = 13;
				}
			} else {
				allies[activeAlly].actionState = 13;
				if (critical) {
					enemies[selectedEnemy].critFlag = 1;
					damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true);
				} else {
					damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true);
				}
			}
			if (enemyEvaded) {
				damageDealt = 0;
			}
			enemies[selectedEnemy].changeHp(-damageDealt, enemies[selectedEnemy].isGuarding());
		}
	}

	/**
	 * State 7 step. Each slot's finishing animation lands its hit on a fixed frame (9, 3 and 5 for
	 * slots 0, 1 and 2) and returns the enemy to idle on a later one (17, 11 and 13). When it
	 * ends, the damage is applied: cut to 60 percent in a combo by damage * 60 / 100, so 250 deals
	 * 150, and set to 0 if the enemy evaded.
	 */
	private void allyComboFinish() {
		switch (activeAlly) {
		case 0:
			if (allies[activeAlly].frameIndex == 9) {
				if (enemyEvaded) {
					enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 20, enemyPositions[selectedEnemy][1]);
				} else {
					enemies[selectedEnemy].setAnimation((byte) 1);
					enemies[selectedEnemy].hitFlag = 1;
				}
			}
			if (allies[activeAlly].frameIndex == 17) {
				enemies[selectedEnemy].setAnimation((byte) 0);
			}
			break;
		case 1:
			if (allies[activeAlly].frameIndex == 3) {
				if (enemyEvaded) {
					enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 20, enemyPositions[selectedEnemy][1]);
				} else {
					enemies[selectedEnemy].setAnimation((byte) 1);
					enemies[selectedEnemy].hitFlag = 1;
				}
			}
			if (allies[activeAlly].frameIndex == 11) {
				enemies[selectedEnemy].setAnimation((byte) 0);
			}
			break;
		case 2:
			if (allies[activeAlly].frameIndex == 5) {
				if (enemyEvaded) {
					enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 20, enemyPositions[selectedEnemy][1]);
				} else {
					enemies[selectedEnemy].setAnimation((byte) 1);
					enemies[selectedEnemy].hitFlag = 1;
				}
			}
			if (allies[activeAlly].frameIndex == 13) {
				enemies[selectedEnemy].setAnimation((byte) 0);
			}
			break;
		default:
			break;
		}
		if (allies[activeAlly].actionFinished) {
			if (enemyEvaded) {
				enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0], enemyPositions[selectedEnemy][1]);
				enemyEvaded = false;
				rollEnemyEvade(selectedEnemy);
			}
			if (critical) {
				damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true);
			} else {
				damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true);
			}
			allies[activeAlly].actionState = 13;
			if (comboReady) {
				damageDealt = calcDamage(critical, allies[activeAlly].getAttack(), enemies[selectedEnemy].getDefense(), true) * 60 / 100;
			}
			if (enemyEvaded) {
				damageDealt = 0;
			}
			enemies[selectedEnemy].changeHp(-damageDealt, enemies[selectedEnemy].isGuarding());
		}
	}

	/**
	 * State 13 step that closes an ally action. Pose and position are restored, each listed enemy
	 * is checked for death, and all skill effect flags are cleared. If no enemy lives, rewards are
	 * granted and state 8 follows. Otherwise targets and per-hit flags are reset, and turnCounter
	 * decides whether another ally acts or the enemy phase starts.
	 */
	private void endAllyTurn() {
		refreshAllyState(activeAlly);
		allies[activeAlly].moveTo(allyPositions[activeAlly][0], allyPositions[activeAlly][1]);
		enemies[selectedEnemy].setAnimation((byte) 0);
		// Deaths must be marked before countActiveEnemies runs, or an enemy killed by this action
		// would still be counted.
		for (int i = 0; i < enemyOrder.length; i++) {
			refreshEnemyState(enemyOrder[i]);
		}
		skillHitSingle = false;
		skillHitTwo = false;
		skillHitThree = false;
		skillHitFive = false;
		skillHitAlly = false;
		skillHitAllies = false;
		if (countActiveEnemies() == 0) {
			setState((byte) 8);
			computeRewards();
			return;
		}
		if (enemyEvaded) {
			enemies[selectedEnemy].dodgeFlag = 0;
			enemyEvaded = false;
		}
		buildEnemyOrder();
		activeEnemy = 0;
		selectedEnemy = enemyOrder[activeEnemy];
		for (int i = 0; i < enemyCount; i++) {
			enemies[i].hitFlag = 0;
		}
		for (int i = 0; i < allyCount; i++) {
			allies[i].comboFlag = 0;
		}
		comboEffect.action = 0;
		comboReady = false;
		// A revive item used while the acting ally's name matches either of two hero names moves
		// turnCounter forward one extra step.
		if (menuIndex == MENU_ITEM && inventory[itemIndex][0] == 68
				&& ("庄小蝶".equals(allies[activeAlly].name) || "龙龙玖".equals(allies[activeAlly].name))) {
			turnCounter++;
		}
		// The enemy phase begins once turnCounter reaches the last index of allyOrder. With three
		// living allies the counter reads 0, 1 and 2 after the first, second and third action; the
		// third action switches phase and resets it to 0.
		if (turnCounter >= allyOrder.length - 1) {
			turnCounter = 0;
			phase = PHASE_ENEMY;
			enemyCursor = 0;
			activeEnemy = enemyOrder[enemyCursor];
			allies[activeAlly].actionFinished = false;
			for (int i = 0; i < allyCount; i++) {
				allies[i].comboFlag = 0;
				allies[i].dodgeFlag = 0;
				allies[i].hitFlag = 0;
				allies[i].skillUsed = false;
				allies[i].itemUsed = false;
				allies[i].counterFlag = 0;
			}
			for (int i = 0; i < enemyCount; i++) {
				enemies[i].dodgeFlag = 0;
			}
			setState((byte) 5);
		} else {
			skillCursor = 0;
			turnCounter++;
			setState((byte) 2);
		}
		// Runs on both branches: activeAlly becomes the next living ally in order, or the first
		// one after a phase switch.
		activeAlly = allyOrder[turnCounter];
		counterStep = -1;
	}

	/**
	 * State 4 step, run once the casting animation ends. Evasion is rolled for each enemy the
	 * skill reaches, the matching effect flag is set so paintActors starts the effect, and
	 * playback moves on to finishSkill through actionState 15. Ally-target skills pay their qi
	 * here; enemy-target skills pay it in finishSkill.
	 */
	private void castSkill() {
		if (allies[activeAlly].actionFinished) {
			// Only enemy-target skills reach enemies: a single-target skill its chosen enemy, the
			// others the first skillTargetCount living enemies in order.
			for (int i = 0; i < enemyOrder.length; i++) {
				if (i < skillTargetCount && skillTargetType == 1) {
					rollEnemyEvade(skillTargetCount == 1 ? selectedEnemy : enemyOrder[i]);
				}
			}
			if (skillKind == 0) {
				if (skillTargetType == 1) {
					switch (skillTargetCount) {
					case 1:
						skillHitSingle = true;
						// Slot 1's single-target enemy skill also costs HP, taken through
						// skillHpCost.
						if (activeAlly == 1) {
							allies[activeAlly].changeHp(-allies[activeAlly].skillHpCost(skillCursor), false);
						}
						break;
					case 2:
						skillHitTwo = true;
						break;
					case 3:
						skillHitThree = true;
						break;
					case 5:
						skillHitFive = true;
						break;
					default:
						break;
					}
				}
				if (skillTargetType == 0) {
					switch (skillTargetCount) {
					case 1:
						switch (activeAlly) {
						case 1:
							skillHitAlly = true;
							allies[activeAlly].changeQi(-allies[activeAlly].skillCost(skillCursor));
							// Slot 1's single-target ally skill marks the chosen ally guarded.
							// enemyHitResolve then turns a non-critical hit on that ally back on
							// the attacking enemy.
							allies[selectedAlly].guarded = true;
							break;
						case 2:
							skillHitAlly = true;
							allies[activeAlly].changeQi(-allies[activeAlly].skillCost(skillCursor));
							break;
						default:
							break;
						}
						break;
					case 3:
						switch (activeAlly) {
						case 1:
							skillHitAllies = true;
							allies[activeAlly].changeQi(-allies[activeAlly].skillCost(skillCursor));
							break;
						case 2:
							skillHitAllies = true;
							allies[activeAlly].changeQi(-allies[activeAlly].skillCost(skillCursor));
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
			}
			allies[activeAlly].setAnimation((byte) 0);
			allies[activeAlly].actionState = 15;
			allies[activeAlly].actionFinished = false;
		}
	}

	/**
	 * State 15 step. While the effect plays, each slot's skill shows the target's hit on a fixed
	 * effect frame. When paintActors marks the effect finished, the skill's result is applied and
	 * the action ends with actionState 13.
	 */
	private void finishSkill() {
		if (skillHitSingle) {
			switch (activeAlly) {
			case 0:
				if (effects[activeAlly][skillCursor].frameIndex == 1) {
					if (enemyEvaded) {
						enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
						break;
					}
					enemies[selectedEnemy].setAnimation((byte) 1);
					enemies[selectedEnemy].hitFlag = 1;
				}
				break;
			case 1:
				if (effects[activeAlly][skillCursor].frameIndex == 6) {
					if (enemyEvaded) {
						enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
						break;
					}
					enemies[selectedEnemy].setAnimation((byte) 1);
					enemies[selectedEnemy].hitFlag = 1;
				}
				break;
			case 2:
				if (effects[activeAlly][skillCursor].frameIndex == 0) {
					if (enemyEvaded) {
						enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
						break;
					}
					enemies[selectedEnemy].setAnimation((byte) 1);
					enemies[selectedEnemy].hitFlag = 1;
				}
				break;
			default:
				break;
			}
		}
		if (skillHitTwo) {
			for (int i = 0; i < enemyOrder.length; i++) {
				if (i < skillTargetCount) {
					switch (activeAlly) {
					case 0:
						if (effects[activeAlly][skillCursor].frameIndex == 3) {
							if (enemyEvaded) {
								enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
								break;
							}
							enemies[enemyOrder[i]].setAnimation((byte) 1);
							enemies[enemyOrder[i]].hitFlag = 1;
						}
						break;
					default:
						break;
					}
				}
			}
		}
		if (skillHitFive) {
			for (int i = 0; i < enemyOrder.length; i++) {
				if (i < skillTargetCount) {
					switch (activeAlly) {
					case 0:
						if (effects[activeAlly][skillCursor].frameIndex == 3) {
							if (enemyEvaded) {
								enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
								break;
							}
							enemies[enemyOrder[i]].setAnimation((byte) 1);
							enemies[enemyOrder[i]].hitFlag = 1;
						}
						break;
					case 1:
						if (effects[activeAlly][skillCursor].frameIndex == 2) {
							if (enemyEvaded) {
								enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
								break;
							}
							enemies[enemyOrder[i]].setAnimation((byte) 1);
							enemies[enemyOrder[i]].hitFlag = 1;
						}
						break;
					case 2:
						if (effects[activeAlly][skillCursor].frameIndex == 2) {
							if (enemyEvaded) {
								enemies[selectedEnemy].moveTo(enemyPositions[selectedEnemy][0] - 10, enemyPositions[selectedEnemy][1]);
								break;
							}
							enemies[enemyOrder[i]].setAnimation((byte) 1);
							enemies[enemyOrder[i]].hitFlag = 1;
						}
						break;
					default:
						break;
					}
				}
			}
		}
		// Enemies whose animation has ended go back to idle, or are marked dead at 0 HP.
		for (int i = 0; i < enemyOrder.length; i++) {
			if (enemies[enemyOrder[i]].actionFinished) {
				refreshEnemyState(enemyOrder[i]);
			}
		}
		// paintActors sets finished when the effect wraps, so this branch needs a paint between
		// updates.
		if (effects[activeAlly][skillCursor].finished) {
			if (skillKind == 0) {
				if (skillTargetType == 1) {
					damageDealt = calcSkillDamage(allies[activeAlly].getAttack(), allies[activeAlly].skillPower(skillCursor), enemies[selectedEnemy].getDefense(), true);
					switch (skillTargetCount) {
					case 1: {
						damageDealt = calcSkillDamage(allies[activeAlly].getAttack(), allies[activeAlly].skillPower(skillCursor), enemies[selectedEnemy].getDefense(), true);
						if (enemyEvaded) {
							damageDealt = 0;
						}
						enemies[selectedEnemy].changeHp(-damageDealt, false);
						if (activeAlly == 0) {
							// Slot 0's single-target skill heals the caster by a tenth of the
							// damage, times learnedLevel. For example, 85 damage with a level of
							// 2 heals 8 * 2 = 16.
							allies[activeAlly].changeHp(damageDealt / 10 * allies[activeAlly].learnedLevel(skillCursor), false);
						}
						allies[activeAlly].changeQi(-allies[activeAlly].skillCost(skillCursor));
						break;
					}
					case 2:
					case 3:
					case 5: {
						// Each reached enemy takes damage worked out against its own defense, or
						// none when its dodgeFlag is 1 or 2.
						int[] damages = new int[enemyOrder.length];
						for (int i = 0; i < enemyOrder.length; i++) {
							if (i < skillTargetCount) {
								damages[i] = calcSkillDamage(allies[activeAlly].getAttack(), allies[activeAlly].skillPower(skillCursor), enemies[enemyOrder[i]].getDefense(), true);
								if (enemies[enemyOrder[i]].dodgeFlag == 1 || enemies[enemyOrder[i]].dodgeFlag == 2) {
									damages[i] = 0;
								}
								enemies[enemyOrder[i]].changeHp(-damages[i], false);
								damages[i] = 0;
							}
						}
						allies[activeAlly].changeQi(-allies[activeAlly].skillCost(skillCursor));
						break;
					}
					default:
						break;
					}
				}
				if (skillTargetType == 0) {
					switch (skillTargetCount) {
					case 1:
						switch (activeAlly) {
						case 2: {
							// Slot 2 heals the chosen ally, or every living ally in the
							// three-target case, by Formatter.healAmount of the skill's two data
							// values and the target's max HP.
							allies[selectedAlly].changeHp(Formatter.healAmount(allies[activeAlly].skills[skillCursor][0], allies[activeAlly].skills[skillCursor][1], allies[selectedAlly].getMaxHp()), false);
							break;
						}
						default:
							break;
						}
						break;
					case 3:
						switch (activeAlly) {
						case 1:
							// Slot 1's three-target skill raises the crit threshold for the rest
							// of the battle.
							critRateBonus += allies[activeAlly].skillCritBonus(skillCursor);
							break;
						case 2:
							for (int i = 0; i < allyOrder.length; i++) {
								allies[allyOrder[i]].changeHp(Formatter.healAmount(allies[activeAlly].skills[skillCursor][0], allies[activeAlly].skills[skillCursor][1], allies[allyOrder[i]].getMaxHp()), false);
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
			}
			allies[activeAlly].actionState = 13;
			allies[activeAlly].setAnimation((byte) 0);
		}
	}

	/** 我方行动阶段的动作分派。 */
	private void playAllyAction() {
		// An action starts only from the idle or injured state, actionState 0 or 10. A plain
		// attack moves the ally halfway toward the target: an ally at x 180 facing a target at x
		// 60 moves to x 120.
		if (allies[activeAlly].actionState == 0 || allies[activeAlly].actionState == 10) {
			switch (menuIndex) {
			case MENU_ATTACK:
				allies[activeAlly].animateTo((byte) 2, allyPositions[activeAlly][0] - (allyPositions[activeAlly][0] - enemyPositions[selectedEnemy][0]) / 2,
						allyPositions[activeAlly][1] - (allyPositions[activeAlly][1] - enemyPositions[selectedEnemy][1]) / 2);
				break;
			case MENU_SKILL:
				if (skillKind == 0) {
					switch (skillTargetType) {
					case 0:
						allies[activeAlly].actionState = 4;
						allies[activeAlly].setAnimation((byte) 0);
						break;
					case 1:
						allies[activeAlly].actionState = 4;
						allies[activeAlly].setAnimation((byte) 4);
						break;
					default:
						break;
					}
				}
				break;
			// On the item tab, playback only waits for the item effect to finish, clears finished
			// so the next use replays it, and ends the action.
			case MENU_ITEM:
				if (effects[2][3].finished) {
					showItemEffect = false;
					effects[2][3].finished = false;
					allies[activeAlly].actionState = 13;
				}
				break;
			default:
				break;
			}
		}
		// Each action step is its own method, run once per frame for as long as the ally's
		// actionState holds that value.
		switch (allies[activeAlly].actionState) {
		case 2:
			startAllyAttack();
			break;
		case 3:
			allyAttackArrive();
			break;
		case 4:
			castSkill();
			break;
		case 5:
			allyComboSecond();
			break;
		case 6:
			allyComboThird();
			break;
		case 7:
			allyComboFinish();
			break;
		case 13:
			endAllyTurn();
			break;
		case 15:
			finishSkill();
			break;
		default:
			break;
		}
	}

	/** 敌方行动阶段的动作分派。 */
	private void playEnemyAction() {
		// An idle enemy starts its run-up with animation 2 and actionState 2. Later frames
		// dispatch on the step it has reached, as playAllyAction does for allies.
		if (enemies[activeEnemy].actionState == 0) {
			enemies[activeEnemy].setAnimation((byte) 2);
			enemies[activeEnemy].actionState = 2;
		}
		switch (enemies[activeEnemy].actionState) {
		case 2:
			enemyApproach();
			break;
		case 3:
			enemyStrike();
			break;
		case 5:
			enemyHitResolve();
			break;
		case 13:
			endEnemyTurn();
			break;
		case 15:
			counterEffectDone();
			break;
		default:
			break;
		}
	}

	/**
	 * When the run-up ends, the enemy moves in front of its target, and this hit's crit, evasion
	 * and block are rolled in advance so enemyStrike can choose the ally's reaction.
	 */
	private void enemyApproach() {
		if (enemies[activeEnemy].actionFinished) {
			enemies[activeEnemy].animateTo((byte) 3, allyPositions[attackedAlly][0] - enemies[activeEnemy].attackOffset - 50, allyPositions[attackedAlly][1] + 2);
			rollEnemyCrit(activeEnemy);
			if (enemyCritical) {
				allies[attackedAlly].critFlag = 1;
			}
			rollAllyEvade(attackedAlly);
			rollAllyBlock(attackedAlly);
		}
	}

	/**
	 * Plays animation 5, the strike. The ally's reaction follows the earlier rolls: block
	 * animation 8 takes priority; otherwise the ally steps back on evasion or shows the hit, and
	 * these two happen only from the idle or injured state.
	 */
	private void enemyStrike() {
		if (enemies[activeEnemy].actionFinished) {
			enemies[activeEnemy].animateTo((byte) 5, allyPositions[attackedAlly][0] - 50, allyPositions[attackedAlly][1]);
			if (playerBlocked) {
				allies[attackedAlly].setAnimation((byte) 8);
			} else if (allies[attackedAlly].actionState == 10 || allies[attackedAlly].actionState == 0) {
				if (playerEvaded) {
					allies[attackedAlly].moveTo(allyPositions[attackedAlly][0] + 20, allyPositions[attackedAlly][1]);
				} else {
					allies[attackedAlly].setAnimation((byte) 1);
					allies[attackedAlly].hitFlag = 1;
				}
			}
		}
	}

	/**
	 * Runs when the strike ends. Damage is computed, zeroed on evasion (which also cancels the
	 * block), halved on block so 57 becomes 28, and reflected onto the enemy when the ally is
	 * guarded and the hit is not critical. A wiped-out party leads to state 7. Otherwise the
	 * ally's status is updated and a counter is rolled; a downed ally cannot counter.
	 */
	private void enemyHitResolve() {
		if (enemies[activeEnemy].actionFinished) {
			if (enemyCritical) {
				damageTaken = calcDamage(enemyCritical, enemies[activeEnemy].getAttack(), allies[attackedAlly].getDefense(), false);
			} else {
				damageTaken = calcDamage(enemyCritical, enemies[activeEnemy].getAttack(), allies[attackedAlly].getDefense(), false);
			}
			if (playerEvaded) {
				allies[attackedAlly].moveTo(allyPositions[attackedAlly][0], allyPositions[attackedAlly][1]);
				playerBlocked = false;
				damageTaken = 0;
			}
			if (playerBlocked) {
				playerEvaded = false;
				damageTaken /= 2;
			}
			if (allies[attackedAlly].guarded && !enemyCritical) {
				enemies[activeEnemy].changeHp(-damageTaken, false);
			} else {
				allies[attackedAlly].changeHp(-damageTaken, allies[attackedAlly].isGuarding());
			}
			if (countActiveAllies() == 0) {
				setState((byte) 7);
				return;
			}
			updateAllyStatus(attackedAlly);
			rollAllyCounter(attackedAlly);
			if (!allies[attackedAlly].alive) {
				counterStep = -1;
				allies[attackedAlly].counterFlag = 0;
			}
			// With a counter pending, the enemy stays in front of the ally and waits in
			// actionState 15 while counterEffect plays. Without one it walks home and the turn
			// closes in actionState 13.
			if (0 == counterStep) {
				playerBlocked = false;
				enemies[activeEnemy].setAnimation((byte) 0);
				enemies[activeEnemy].actionState = 15;
				enemies[activeEnemy].moveTo(allyPositions[attackedAlly][0] - 50, allyPositions[attackedAlly][1]);
			} else if (-1 == counterStep) {
				enemies[activeEnemy].actionState = 13;
				enemies[activeEnemy].setAnimation((byte) 0);
				enemies[activeEnemy].moveTo(enemyPositions[activeEnemy][0], enemyPositions[activeEnemy][1]);
			}
			enemies[activeEnemy].hitFlag = 1;
			enemies[activeEnemy].actionFinished = false;
		}
	}

	/**
	 * Once the counter effect has played, the ally performs its counter strike with animation and
	 * actionState 6, and the enemy plays animation 1. endEnemyTurn then waits for the strike to
	 * end.
	 */
	private void counterEffectDone() {
		if (counterEffect.finished) {
			counterStep = 1;
			allies[attackedAlly].counterFlag = 1;
			enemies[activeEnemy].setAnimation((byte) 1);
			enemies[activeEnemy].actionState = 13;
			allies[attackedAlly].setAnimation((byte) 6);
			allies[attackedAlly].actionState = 6;
		}
	}

	/**
	 * Closes an enemy action. After a counter it waits for the ally's strike, applies counter
	 * damage without a crit, and checks for both defeat and victory. Without a counter it only
	 * checks for defeat. In both cases the enemy walks home, enemyOrder is rebuilt, and either the
	 * next enemy acts or the ally phase begins from the first living ally with every per-hit flag
	 * cleared.
	 */
	private void endEnemyTurn() {
		if (1 == counterStep) {
			if (allies[attackedAlly].actionFinished) {
				allies[attackedAlly].counterFlag = 0;
				counterStep = 2;
				enemyCritical = false;
				playerEvaded = false;
				damageDealt = calcDamage(false, allies[attackedAlly].getAttack(), enemies[activeEnemy].getDefense(), true);
				allies[attackedAlly].actionFinished = false;
				updateAllyStatus(attackedAlly);
				refreshAllyState(attackedAlly);
				if (countActiveAllies() == 0) {
					setState((byte) 7);
					return;
				}
				enemies[activeEnemy].actionFinished = false;
				enemies[activeEnemy].changeHp(-damageDealt, false);
				refreshEnemyState(activeEnemy);
				if (countActiveEnemies() == 0) {
					computeRewards();
					setState((byte) 8);
					return;
				}
				if (enemies[activeEnemy].alive) {
					enemies[activeEnemy].animateTo((byte) 0, enemyPositions[activeEnemy][0], enemyPositions[activeEnemy][1]);
				}
				// enemyOrder is rebuilt before the cursor test, so an enemy killed by the counter
				// shortens it. With three enemies, the cursor at 1 and one enemy killed, the
				// length becomes 2 and the ally phase starts.
				buildEnemyOrder();
				if (enemyCursor >= enemyOrder.length - 1) {
					enemyCursor = 0;
					phase = PHASE_ALLY;
					buildAllyOrder();
					activeAlly = allyOrder[0];
					for (int i = 0; i < allyCount; i++) {
						allies[i].comboFlag = 0;
						allies[i].dodgeFlag = 0;
						allies[i].hitFlag = 0;
					}
					for (int i = 0; i < enemyCount; i++) {
						enemies[i].dodgeFlag = 0;
						enemies[i].hitFlag = 0;
					}
					setState((byte) 2);
				} else {
					enemyCursor++;
					setState((byte) 5);
				}
				counterStep = -1;
				activeEnemy = enemyOrder[enemyCursor];
			}
		} else if (-1 == counterStep) {
			if (countActiveAllies() == 0) {
				setState((byte) 7);
				return;
			}
			enemies[activeEnemy].actionFinished = false;
			updateAllyStatus(attackedAlly);
			refreshAllyState(attackedAlly);
			if (enemyCritical) {
				enemyCritical = false;
			}
			if (playerEvaded) {
				playerEvaded = false;
			}
			if (playerBlocked) {
				playerBlocked = false;
			}
			enemies[activeEnemy].animateTo((byte) 0, enemyPositions[activeEnemy][0], enemyPositions[activeEnemy][1]);
			buildEnemyOrder();
			if (enemyCursor >= enemyOrder.length - 1) {
				enemyCursor = 0;
				phase = PHASE_ALLY;
				buildAllyOrder();
				// On this path, the guard from slot 1's skill is cleared for selectedAlly when the
				// ally phase begins.
				allies[selectedAlly].guarded = false;
				activeAlly = allyOrder[0];
				for (int i = 0; i < allyCount; i++) {
					allies[i].comboFlag = 0;
					allies[i].dodgeFlag = 0;
					allies[i].hitFlag = 0;
				}
				for (int i = 0; i < enemyCount; i++) {
					enemies[i].dodgeFlag = 0;
					enemies[i].hitFlag = 0;
				}
				setState((byte) 2);
			} else {
				enemyCursor++;
				setState((byte) 5);
			}
			activeEnemy = enemyOrder[enemyCursor];
			for (int i = 0; i < enemyCount; i++) {
				enemies[i].hitFlag = 0;
			}
			for (int i = 0; i < allyCount; i++) {
				allies[i].hitFlag = 0;
			}
		}
	}

	/**
	 * The panel for the ally bars widens by 70 pixels for each extra living ally: 100 pixels for
	 * one ally, 240 for three. The selection marker floats 80 pixels above the acting ally.
	 */
	private void paintActingAlly(Graphics g) {
		paintActors(g);
		ShopScreen.drawFrame(g, panelX, panelY, 100
				+ (countActiveAllies() - 1) * 70, panelHeight);
		paintAllyBars(g);
		paintEnemyBars(g);
		selectEffect.drawCycle(g, allyPositions[activeAlly][0] - 8, allyPositions[activeAlly][1] - 80);
	}

	/**
	 * Same layout as paintActingAlly, with the marker over selectedAlly instead.
	 */
	private void paintSkillTarget(Graphics g) {
		paintActors(g);
		ShopScreen.drawFrame(g, panelX, panelY, 100
				+ (countActiveAllies() - 1) * 70, panelHeight);
		paintAllyBars(g);
		paintEnemyBars(g);
		selectEffect.drawCycle(g, allyPositions[selectedAlly][0] - 8, allyPositions[selectedAlly][1] - 80);
	}

	/**
	 * Same layout as the skill target view, plus a centred 150 by 50 panel for any warning that is
	 * raised.
	 */
	private void paintItemTarget(Graphics g) {
		paintActors(g);
		ShopScreen.drawFrame(g, panelX, panelY, 100
				+ (countActiveAllies() - 1) * 70, panelHeight);
		paintAllyBars(g);
		paintEnemyBars(g);
		selectEffect.drawCycle(g, allyPositions[selectedAlly][0] - 8, allyPositions[selectedAlly][1] - 80);
		g.setFont(GameEngine.font);
		if (targetDeadWarning) {
			ShopScreen.drawFrame(g, (GameEngine.screenWidth - 150) / 2, (GameEngine.screenHeight - 50) / 2, 150, 50);
			g.setColor(0x00ff00);
			g.drawString(GameConstants.battleMessages[0], (GameEngine.screenWidth - GameConstants.battleMessages[0].length() * GameEngine.charWidth)
					/ 2, (GameEngine.screenHeight - GameEngine.lineHeight) / 2, 0);
		}
		if (targetAliveWarning) {
			ShopScreen.drawFrame(g, (GameEngine.screenWidth - 150) / 2, (GameEngine.screenHeight - 50) / 2, 150, 50);
			g.setColor(0x00ff00);
			g.drawString(GameConstants.battleMessages[1], (GameEngine.screenWidth - GameConstants.battleMessages[1].length() * GameEngine.charWidth)
					/ 2, (GameEngine.screenHeight - GameEngine.lineHeight) / 2, 0);
		}
		if (statusNormalWarning) {
			ShopScreen.drawFrame(g, (GameEngine.screenWidth - 150) / 2, (GameEngine.screenHeight - 50) / 2, 150, 50);
			g.setColor(0x00ff00);
			g.drawString(GameConstants.battleMessages[2], (GameEngine.screenWidth - GameConstants.battleMessages[2].length() * GameEngine.charWidth)
					/ 2, (GameEngine.screenHeight - GameEngine.lineHeight) / 2, 0);
		}
		g.setFont(GameEngine.font);
	}

	/**
	 * One column per living ally, in order. Each gets its portrait and, chosen by name, one cell
	 * of the three-cell class icon strip, then HP and qi gauges. The gauge sheet holds four rows:
	 * HP frame, qi frame, HP fill and qi fill. Fills are clipped to the current share, so a
	 * 60-pixel gauge at 30 of 120 HP draws 15 pixels.
	 */
	private void paintAllyBars(Graphics g) {
		for (int i = 0; i < allyOrder.length; i++) {
			if (allies[allyOrder[i]].alive) {
				if ("莫言".equals(allies[allyOrder[i]].name)) {
					g.drawImage(ShopScreen.badges[0], panelX + (ShopScreen.badges[0]
							.getWidth() + 18) * i + 30, panelY + 10, 0);
					RandomUtil.drawRegion(
							g,
							ShopScreen.heroIcons,
							ShopScreen.heroIcons.getWidth() / 3 * 0,
							0,
							ShopScreen.heroIcons.getWidth() / 3,
							ShopScreen.heroIcons.getHeight(),
							0,
							panelX + (ShopScreen.badges[0].getWidth() + 18) * i + 37,
							panelY + 10 + ShopScreen.badges[0].getHeight() + 3);
				}
				if ("庄小蝶".equals(allies[allyOrder[i]].name)) {
					g.drawImage(ShopScreen.badges[2], panelX + (ShopScreen.badges[2]
							.getWidth() + 18) * i + 20, panelY + 10, 0);
					RandomUtil.drawRegion(
							g,
							ShopScreen.heroIcons,
							ShopScreen.heroIcons.getWidth() / 3 * 1,
							0,
							ShopScreen.heroIcons.getWidth() / 3,
							ShopScreen.heroIcons.getHeight(),
							0,
							panelX + (ShopScreen.badges[2].getWidth() + 18) * i + 27,
							panelY + 10 + ShopScreen.badges[2].getHeight() + 3);
				}
				if ("龙龙玖".equals(allies[allyOrder[i]].name)) {
					g.drawImage(ShopScreen.badges[1], panelX + (ShopScreen.badges[1]
							.getWidth() + 18) * i + 25, panelY + 10, 0);
					RandomUtil.drawRegion(
							g,
							ShopScreen.heroIcons,
							ShopScreen.heroIcons.getWidth() / 3 * 2,
							0,
							ShopScreen.heroIcons.getWidth() / 3,
							ShopScreen.heroIcons.getHeight(),
							0,
							panelX + (ShopScreen.badges[1].getWidth() + 18) * i + 32,
							panelY + 10 + ShopScreen.badges[1].getHeight() + 3);
				}
				RandomUtil.drawRegion(
						g,
						gaugeImage,
						0,
						0,
						gaugeImage.getWidth(),
						gaugeImage.getHeight() / 4,
						0,
						panelX
								+ (ShopScreen.badges[allyOrder[i]].getWidth() + 15)
								* i + 31,
						panelY + 10 + ShopScreen.badges[allyOrder[i]].getHeight()
								+ nameplateImage.getHeight() + 8);
				RandomUtil.drawRegion(
						g,
						gaugeImage,
						0,
						gaugeImage.getHeight() / 4,
						gaugeImage.getWidth(),
						gaugeImage.getHeight() / 4,
						0,
						panelX
								+ (ShopScreen.badges[allyOrder[i]].getWidth() + 15)
								* i + 31,
						panelY + 10 + ShopScreen.badges[allyOrder[i]].getHeight()
								+ nameplateImage.getHeight()
								+ gaugeImage.getHeight() / 4 + 15);
				RandomUtil.drawRegion(
						g,
						gaugeImage,
						0,
						gaugeImage.getHeight() / 2,
						gaugeImage.getWidth() * allies[allyOrder[i]].getHp()
								/ allies[allyOrder[i]].getMaxHp(),
						gaugeImage.getHeight() / 4,
						0,
						panelX
								+ (ShopScreen.badges[allyOrder[i]].getWidth() + 15)
								* i + 31,
						panelY + 10 + ShopScreen.badges[allyOrder[i]].getHeight()
								+ nameplateImage.getHeight() + 8);
				RandomUtil.drawRegion(
						g,
						gaugeImage,
						0,
						gaugeImage.getHeight() / 4 * 3,
						gaugeImage.getWidth() * allies[allyOrder[i]].getQi()
								/ allies[allyOrder[i]].getMaxQi(),
						gaugeImage.getHeight() / 4,
						0,
						panelX
								+ (ShopScreen.badges[allyOrder[i]].getWidth() + 15)
								* i + 31,
						panelY + 10 + ShopScreen.badges[allyOrder[i]].getHeight()
								+ nameplateImage.getHeight()
								+ gaugeImage.getHeight() / 4 + 15);
				RandomUtil.drawTextImage(
						g,
						ShopScreen.digitSheet,
						allies[allyOrder[i]].getHp() + "/"
								+ allies[allyOrder[i]].getMaxHp(), panelX
								+ (ShopScreen.badges[allyOrder[i]].getWidth() + 15)
								* i + 31, panelY + 15
								+ ShopScreen.badges[allyOrder[i]].getHeight()
								+ nameplateImage.getHeight(), 5, 0);
				RandomUtil.drawTextImage(
						g,
						ShopScreen.digitSheet,
						allies[allyOrder[i]].getQi() + "/"
								+ allies[allyOrder[i]].getMaxQi(), panelX
								+ (ShopScreen.badges[allyOrder[i]].getWidth() + 15)
								* i + 31, panelY + 28
								+ ShopScreen.badges[allyOrder[i]].getHeight()
								+ nameplateImage.getHeight(), 5, 0);
			}
		}
	}

	/**
	 * Draws an HP gauge under each enemy in enemyOrder. The frame is drawn only for an enemy that
	 * is alive or dying. The fill width is the gauge width times HP over max HP.
	 */
	void paintEnemyBars(Graphics g) {
		for (int i = 0; i < enemyOrder.length; i++) {
			if (enemies[enemyOrder[i]].alive || enemies[enemyOrder[i]].dying) {
				RandomUtil.drawRegion(
						g,
						gaugeImage,
						0,
						0,
						gaugeImage.getWidth(),
						gaugeImage.getHeight() / 4,
						0,
						enemies[enemyOrder[i]].posX - 15,
						enemies[enemyOrder[i]].posY + 8);
			}
			RandomUtil.drawRegion(
					g,
					gaugeImage,
					0,
					gaugeImage.getHeight() / 2,
					gaugeImage.getWidth() * enemies[enemyOrder[i]].getHp()
							/ enemies[enemyOrder[i]].getMaxHp(),
					gaugeImage.getHeight() / 4,
					0,
					enemies[enemyOrder[i]].posX - 15,
					enemies[enemyOrder[i]].posY + 8);
		}
	}

	/**
	 * Draws the battle scene, the enemy gauges and the active tab's panel, then the command bar on
	 * top. On the item and escape tabs, an escape outcome panel replaces the list.
	 */
	private void paintCommandPanel(Graphics g) {
		paintActors(g);
		paintEnemyBars(g);
		switch (menuIndex) {
		case MENU_SKILL:
			paintSkillMenu(g);
			break;
		case MENU_ITEM: {
			Font oldFont = g.getFont();
			g.setFont(GameEngine.font);
			if (escapeSucceeded) {
				ShopScreen.drawFrame(g, resultX, resultY, resultWidth,
						resultHeight);
				RandomUtil.drawOutlinedText(g, GameConstants.escapeMessages[0], resultX
						+ (resultWidth - GameConstants.escapeMessages[0]
								.length() * GameEngine.charWidth) / 2, resultY
						+ (resultHeight - GameEngine.lineHeight) / 2,
						0xff0000, 0xffffff, (byte) 0);
				g.setFont(oldFont);
				break;
			}
			if (escapeFailed) {
				ShopScreen.drawFrame(g, resultX, resultY, resultWidth,
						resultHeight);
				RandomUtil.drawOutlinedText(g, GameConstants.escapeMessages[1], resultX
						+ (resultWidth - GameConstants.escapeMessages[1]
								.length() * GameEngine.charWidth) / 2, resultY
						+ (resultHeight - GameEngine.lineHeight) / 2,
						0x00ff00, 0xffffff, (byte) 0);
				break;
			}
			paintItemList(g);
			break;
		}
		case MENU_SHOP:
			paintShopList(g);
			break;
		case MENU_ESCAPE: {
			Font oldFont = g.getFont();
			g.setFont(GameEngine.font);
			if (escapeSucceeded) {
				ShopScreen.drawFrame(g, resultX, resultY, resultWidth,
						resultHeight);
				RandomUtil.drawOutlinedText(g, GameConstants.escapeMessages[0], resultX
						+ (resultWidth - GameConstants.escapeMessages[0]
								.length() * GameEngine.charWidth) / 2, resultY
						+ (resultHeight - GameEngine.lineHeight) / 2,
						0xff0000, 0xffffff, (byte) 0);
			}
			if (escapeFailed) {
				ShopScreen.drawFrame(g, resultX, resultY, resultWidth,
						resultHeight);
				RandomUtil.drawOutlinedText(g, GameConstants.escapeMessages[1], resultX
						+ (resultWidth - GameConstants.escapeMessages[1]
								.length() * GameEngine.charWidth) / 2, resultY
						+ (resultHeight - GameEngine.lineHeight) / 2,
						0x00ff00, 0xffffff, (byte) 0);
			}
			g.setFont(oldFont);
			break;
		}
		default:
			break;
		}
		paintCommandBar(g);
		ShopScreen.drawBottomLeft(g);
	}

	/**
	 * Shows two rows starting at itemScroll; the highlighted row gets a highlight bar and yellow
	 * text. setColor keeps only the low 24 bits, so 0x0fffff00 draws as 0xffff00. Icons are cells
	 * of a sheet 5 columns wide and 3 rows high.
	 */
	private void paintItemList(Graphics g) {
		ShopScreen.drawFrame(g, resultX, resultY, resultWidth, resultHeight);
		RandomUtil.drawRegion(g, menuFrame, 0, 0, menuFrame.getWidth() / 3,
				menuFrame.getHeight(), 0,
				resultX + (resultWidth - menuFrame.getWidth() / 3) / 2,
				resultY + 10);
		int color = g.getColor();
		int rows = 2;
		for (int i = 0; i < rows; i++) {
			ShopScreen.drawBar(g, resultX + 10, resultY + 30 + i * 22, resultWidth - 20);
			if (i < itemTotal) {
				if (itemIndex == i + itemScroll) {
					ShopScreen.drawBarTiled(g, resultX + 40, resultY + 30 + i * 22, 160);
					g.setColor(0x0fffff00);
					g.drawString(
							GameTable.getName(inventory[itemScroll + i][0]),
							resultX + 40 + 40, resultY + 31 + i * 22, 0);
					g.drawString(inventory[itemScroll + i][1] + "", resultX
							+ 150, resultY + 31 + i * 22, 0);
				} else {
					g.setColor(0xaaaaaa);
					g.drawString(
							GameTable.getName(inventory[itemScroll + i][0]),
							resultX + 40 + 40, resultY + 31 + i * 22, 0);
					g.drawString(inventory[itemScroll + i][1] + "", resultX
							+ 150, resultY + 31 + i * 22, 0);
				}
				if (inventory[itemScroll + i][0] != -1) {
					iconCell = GameTable.getIconCell(inventory[itemScroll + i][0]);
					RandomUtil.drawRegion(g, ShopScreen.consumableIconSheet,
							iconCell[0] * ShopScreen.consumableIconSheet.getWidth() / 5,
							iconCell[1] * ShopScreen.consumableIconSheet.getHeight() / 3,
							ShopScreen.consumableIconSheet.getWidth() / 5,
							ShopScreen.consumableIconSheet.getHeight() / 3, 0,
							resultX + 12 + 40, resultY + 32 + i * 22);
				}
			}
		}
		g.setColor(0xffffff);
		// An empty bag shows a fixed notice instead of the description.
		if (0 != itemTotal) {
			for (int i = 0; i < itemLines.length; i++) {
				g.drawString(itemLines[i], resultX + 30, resultY + 80 + i * 20, 0);
			}
		} else {
			g.drawString("背包物品为空", resultX + 20, resultY + 130, 0);
		}
		g.drawImage(ShopScreen.dividerImage, resultX
				+ (resultWidth - ShopScreen.dividerImage.getWidth()) / 2, resultY + 75, 0);
		for (int i = 0; i < rows; i++) {
			if (i < itemTotal && itemIndex == i + itemScroll && !itemConfirming && !smokeBombRefused) {
				ShopScreen.cursor.drawCycle(g, resultX + 130, resultY + 50 + i * 22);
			}
		}
		g.setColor(color);
		if (0 != itemTotal && itemIndex < itemTotal && inventory[itemIndex][0] != -1) {
			ShopScreen.drawBottomLeft(g);
		}
		// The use prompt and its marker sit on the row recorded in itemRowOffset when the prompt
		// opened.
		if (itemConfirming) {
			ShopScreen.drawFrame(g, resultX + 50 + (100 - 3 * GameEngine.charWidth) / 2 - 20,
					resultY + 50 + itemRowOffset * GameEngine.lineHeight + (30 - GameEngine.lineHeight) / 2 - 5,
					GameEngine.font.stringWidth("使     用") + 40,
					GameEngine.lineHeight + 10);
			g.setColor(0x00ff00);
			g.drawString("使     用", resultX + 50 + (100 - 3 * GameEngine.charWidth) / 2,
					resultY + 50 + itemRowOffset * GameEngine.lineHeight + (30 - GameEngine.lineHeight) / 2, 0);
			ShopScreen.cursor.drawCycle(g, resultX + 120, resultY + 80 + itemRowOffset * GameEngine.lineHeight);
			ShopScreen.drawBottomRight(g);
		}
		if (smokeBombRefused) {
			ShopScreen.drawFrame(
					g,
					(GameEngine.screenWidth - GameEngine.font.stringWidth(GameConstants.battleMessages[3])) / 2 - 20,
					resultY + 150 - 5,
					GameEngine.font.stringWidth(GameConstants.battleMessages[3]) + 40,
					GameEngine.lineHeight + 10);
			g.setColor(0x00ff00);
			g.drawString(
					GameConstants.battleMessages[3],
					(GameEngine.screenWidth - GameEngine.font.stringWidth(GameConstants.battleMessages[3])) / 2,
					resultY + 150, 0);
			ShopScreen.cursor.drawCycle(g, resultX + 150, resultY + 145);
		}
	}

	/**
	 * Same two-row layout as the item list but using the third cell of menuFrame, plus the notices
	 * for the purchase prompt, the gold total and the price of the highlighted item.
	 */
	private void paintShopList(Graphics g) {
		ShopScreen.drawFrame(g, resultX, resultY, resultWidth, resultHeight);
		RandomUtil.drawRegion(
				g,
				menuFrame,
				menuFrame.getWidth() / 3 * 2,
				0,
				menuFrame.getWidth() / 3,
				menuFrame.getHeight(),
				0,
				resultX + (resultWidth - menuFrame.getWidth() / 3) / 2,
				resultY + 10);
		int color = g.getColor();
		g.setColor(0xfff000);
		int rows = 2;
		for (int i = 0; i < rows; i++) {
			ShopScreen.drawBar(g, resultX + 10, resultY + 30 + i * 22, resultWidth - 20);
			if (i < shopCount) {
				if (shopCursor == i + shopScroll) {
					ShopScreen.drawBarTiled(g, resultX + 10 + 30, resultY + 30 + i
							* 22, 160);
					g.setColor(0x0fffff00);
					g.drawString(GameTable.getName(shopItems[shopScroll + i]),
							resultX + 40 + 50, resultY + 30 + i * 22, 0);
				} else {
					g.setColor(0xaaaaaa);
					g.drawString(GameTable.getName(shopItems[shopScroll + i]),
							resultX + 40 + 50, resultY + 30 + i * 22, 0);
				}
				shopIcon = GameTable.getIconCell(shopItems[shopScroll + i]);
				RandomUtil.drawRegion(g, ShopScreen.consumableIconSheet,
						shopIcon[0] * ShopScreen.consumableIconSheet.getWidth() / 5,
						shopIcon[1] * ShopScreen.consumableIconSheet.getHeight() / 3,
						ShopScreen.consumableIconSheet.getWidth() / 5, ShopScreen.consumableIconSheet.getHeight() / 3,
						0, resultX + 12 + 40, resultY + 32 + i * 22);
			}
		}
		g.drawImage(ShopScreen.dividerImage, resultX
				+ (resultWidth - ShopScreen.dividerImage.getWidth()) / 2, resultY + 75, 0);
		g.setColor(0xffffff);
		for (int i = 0; i < itemLines.length; i++) {
			g.drawString(itemLines[i], resultX + 25,
					resultY + 80 + i * 20, 0);
		}
		for (int i = 0; i < rows; i++) {
			if (i < shopCount && shopCursor == i + shopScroll && !buyPrompt) {
				ShopScreen.cursor.drawCycle(g, resultX + 130, resultY + 50 + i * 22);
			}
		}
		g.setColor(color);
		ShopScreen.drawBottomLeft(g);
		g.setColor(0x00ff00);
		if (buyPrompt) {
			ShopScreen.drawFrame(
					g,
					resultX
							+ (resultWidth - GameEngine.font
									.stringWidth(GameConstants.shopMessages[0])) / 2
							- 20,
					resultY
							+ 50 + shopRow * GameEngine.lineHeight - 5,
					GameEngine.font.stringWidth(GameConstants.shopMessages[0]) + 40,
					GameEngine.lineHeight + 10);
			g.drawString(
					GameConstants.shopMessages[0],
					resultX
							+ (resultWidth - GameEngine.font
									.stringWidth(GameConstants.shopMessages[0])) / 2,
					resultY + 50 + shopRow * GameEngine.lineHeight, 0);
			ShopScreen.cursor.drawCycle(g, resultX + 120, resultY + 80 + shopRow * GameEngine.lineHeight);
			ShopScreen.drawBottomRight(g);
		}
		if (boughtNotice) {
			ShopScreen.drawFrame(g, resultX
					+ (resultWidth - GameEngine.font.stringWidth(GameConstants.shopMessages[1])) / 2
					- 20, resultY + 50 + shopRow * GameEngine.lineHeight - 5,
					GameEngine.font.stringWidth(GameConstants.shopMessages[1]) + 40,
					GameEngine.lineHeight + 10);
			g.drawString(
					GameConstants.shopMessages[1],
					resultX
						+ (resultWidth - GameEngine.font
							.stringWidth(GameConstants.shopMessages[1])) / 2,
					resultY + 50 + shopRow * GameEngine.lineHeight, 0);
			ShopScreen.cursor.drawCycle(g, resultX + 120, resultY + 80
						+ shopRow * GameEngine.lineHeight);
		}
		if (noMoneyNotice) {
			ShopScreen.drawFrame(g, resultX + 50, resultY + 50 + shopRow
					* GameEngine.lineHeight, 100, 30);
			g.setColor(0x00ff00);
			g.drawString(GameConstants.shopMessages[2], resultX + 50
					+ (100 - 3 * GameEngine.charWidth) / 2, resultY + 50
					+ shopRow * GameEngine.lineHeight
					+ (30 - GameEngine.lineHeight) / 2, 0);
			ShopScreen.cursor.drawCycle(g, resultX + 120, resultY + 80
						+ shopRow * GameEngine.lineHeight);
			ShopScreen.drawBottomRight(g);
		}
		g.drawImage(ShopScreen.moneyIcon, resultX + 30, resultY + resultHeight
				- ShopScreen.moneyIcon.getHeight() - 8, 0);
		g.setColor(0xffaa00);
		g.drawString(GameTable.getMoney() + "", resultX + ShopScreen.moneyIcon.getWidth()
				+ 35, resultY + resultHeight - ShopScreen.moneyIcon.getHeight() - 12, 0);
		g.drawString("价格:" + GameTable.getPrice((short) shopItems[shopCursor]),
				resultX + 130, resultY + 140, 0);
	}

	/**
	 * Uses the middle cell of menuFrame. Skill icons are square cells of a four-column sheet,
	 * sized from its width, with skillIcon[1] as the column and skillIcon[0] as the row.
	 */
	private void paintSkillMenu(Graphics g) {
		ShopScreen.drawFrame(g, resultX, resultY, resultWidth, resultHeight);
		RandomUtil.drawRegion(g, menuFrame, menuFrame.getWidth() / 3, 0,
				menuFrame.getWidth() / 3, menuFrame.getHeight(),
				0, resultX + (resultWidth - menuFrame.getWidth() / 3) / 2, resultY + 10);
		int color = g.getColor();
		g.setColor(0xfff000);
		int rows = 2;
		for (int i = 0; i < rows; i++) {
			ShopScreen.drawBar(g, resultX + 10, resultY + 30 + i * 22, resultWidth - 20);
			if (i < skillCount) {
				if (skillCursor == i + skillScroll) {
					ShopScreen.drawBarTiled(g, resultX + 40, resultY + 30 + i * 22, 160);
					g.setColor(0x0fffff00);
					g.drawString(
							allies[activeAlly].skillName(skillScroll + i),
							resultX + 40 + 40, resultY + 31 + i * 22, 0);
				} else {
					g.setColor(0xaaaaaa);
					g.drawString(
							allies[activeAlly].skillName(skillScroll + i),
							resultX + 40 + 40, resultY + 31 + i * 22, 0);
				}
				skillIcon = allies[activeAlly].skillIcon(skillScroll + i);
				RandomUtil.drawRegion(g, ShopScreen.skillIconSheet,
						skillIcon[1] * ShopScreen.skillIconSheet.getWidth() / 4,
						skillIcon[0] * ShopScreen.skillIconSheet.getWidth() / 4,
						ShopScreen.skillIconSheet.getWidth() / 4,
						ShopScreen.skillIconSheet.getWidth() / 4, 0, resultX + 12 + 40, resultY + 32 + i * 22);
			}
		}
		g.drawImage(ShopScreen.dividerImage, resultX
				+ (resultWidth - ShopScreen.dividerImage.getWidth()) / 2, resultY + 75, 0);
		// The marker loop covers five rows, but the window keeps the cursor within its first two
		// rows, so only those can match.
		int rowsSkill = 5;
		for (int i = 0; i < rowsSkill; i++) {
			if (i < skillCount && skillCursor == i + skillScroll) {
				ShopScreen.cursor.drawCycle(g, resultX + 130, resultY + 50 + i * 22);
			}
		}
		g.setColor(0xffffff);
		// A skill without description lines shows a fixed no-skill notice instead of its
		// description and cost.
		if (0 == allies[activeAlly].learnedLevel(skillCursor)) {
			g.drawString("当前没有任何技能", resultX + 20,
					resultY + 35 + rows * 20, 0);
		} else {
			for (int i = 0; i < skillLines.length; i++) {
				g.drawString(skillLines[i], resultX + 25, resultY + 75 + i
						* 20, 0);
			}
			g.drawString(GameConstants.requiredQiLabel
					+ allies[activeAlly].skillCost(skillCursor),
					resultX
							+ resultWidth
							- 40
							- GameEngine.font
									.stringWidth(GameConstants.requiredQiLabel
											+ allies[activeAlly]
													.skillCost(skillCursor)),
					resultY + 135, 0);
		}
		g.setColor(color);
	}

	/**
	 * Draws the command bar: five tabs whose frames step by half the slot sheet's width less 8, so
	 * they overlap. The left half of the slot sheet is the selected frame and the right half the
	 * others. The menu icon sheet has five columns, with the top row for the selected tab and the
	 * bottom row for the rest. The active ally's HP and qi gauges and its nameplate follow.
	 */
	void paintCommandBar(Graphics g) {
		ShopScreen.drawFrame(g, panelX, panelY, panelWidth, panelHeight);
		for (int i = 0; i < 5; i++) {
			if (i != menuIndex) {
				RandomUtil.drawRegion(g, ShopScreen.selectImage, ShopScreen.selectImage.getWidth() / 2, 0,
						ShopScreen.selectImage.getWidth() / 2, ShopScreen.selectImage.getHeight(),
						0, panelX + 90 + i
								* (ShopScreen.selectImage.getWidth() / 2 - 8), panelY + 5);
				RandomUtil.drawRegion(
						g,
						menuIcons,
						menuIcons.getWidth() / 5 * i,
						menuIcons.getHeight() / 2,
						menuIcons.getWidth() / 5,
						menuIcons.getHeight() / 2,
						0, panelX + 100
								+ i * (ShopScreen.selectImage.getWidth() / 2 - 8), panelY + 14);
			} else {
				RandomUtil.drawRegion(g, ShopScreen.selectImage, 0, 0, ShopScreen.selectImage.getWidth() / 2,
						ShopScreen.selectImage.getHeight(), 0, panelX + 90 + i
								* (ShopScreen.selectImage.getWidth() / 2 - 8), panelY + 5);
				RandomUtil.drawRegion(
						g,
						menuIcons,
						menuIcons.getWidth() / 5 * i,
						0,
						menuIcons.getWidth() / 5,
						menuIcons.getHeight() / 2,
						0, panelX + 100
								+ i * (ShopScreen.selectImage.getWidth() / 2 - 8), panelY + 14);
			}
		}
		RandomUtil.drawRegion(g, gaugeImage, 0, 0, gaugeImage.getWidth(),
				gaugeImage.getHeight() / 4, 0, panelX + 130, panelY + 45);
		RandomUtil.drawRegion(g, gaugeImage, 0, gaugeImage.getHeight() / 4,
				gaugeImage.getWidth(), gaugeImage.getHeight() / 4,
				0, panelX + 130, panelY + 60);
		RandomUtil.drawRegion(g, gaugeImage, 0, gaugeImage.getHeight() / 2,
				gaugeImage.getWidth() * allies[activeAlly].getHp()
						/ allies[activeAlly].getMaxHp(),
				gaugeImage.getHeight() / 4,
				0, panelX + 130, panelY + 45);
		RandomUtil.drawRegion(g, gaugeImage, 0, gaugeImage.getHeight() / 4 * 3,
				gaugeImage.getWidth() * allies[activeAlly].getQi()
						/ allies[activeAlly].getMaxQi(),
				gaugeImage.getHeight() / 4,
				0, panelX + 130, panelY + 60);
		RandomUtil.drawTextImage(g, ShopScreen.digitSheet, allies[activeAlly].getHp() + "/"
						+ allies[activeAlly].getMaxHp(), panelX + 130,
				panelY + 42, 5, 0);
		RandomUtil.drawTextImage(g, ShopScreen.digitSheet, allies[activeAlly].getQi() + "/"
						+ allies[activeAlly].getMaxQi(), panelX + 130,
				panelY + 57, 5, 0);
		if ("莫言".equals(allies[activeAlly].name)) {
			g.drawImage(ShopScreen.portraits[0], panelX, GameEngine.screenHeight
					- ShopScreen.portraits[0].getHeight(), 0);
		}
		if ("龙龙玖".equals(allies[activeAlly].name)) {
			g.drawImage(ShopScreen.portraits[1], panelX, GameEngine.screenHeight
					- ShopScreen.portraits[1].getHeight(), 0);
		}
		if ("庄小蝶".equals(allies[activeAlly].name)) {
			g.drawImage(ShopScreen.portraits[2], panelX, GameEngine.screenHeight
					- ShopScreen.portraits[2].getHeight(), 0);
		}
		if (itemConfirming || buyPrompt) {
			ShopScreen.drawBottomRight(g);
		}
	}

	private void paintEnemyPhase(Graphics g) {
		paintActors(g);
	}

	/**
	 * Draws the battle scene and enemy gauges with the selection marker 80 pixels above the
	 * targeted enemy.
	 */
	private void paintEnemyOverlay(Graphics g) {
		paintActors(g);
		paintEnemyBars(g);
		selectEffect.drawCycle(g, enemyPositions[selectedEnemy][0] - 8,
				enemyPositions[selectedEnemy][1] - 80);
	}

	/**
	 * Besides drawing, this advances every unit's animation through update() and the skill
	 * effect's frame, so action playback depends on paint being called.
	 */
	private void paintActors(Graphics g) {
		// 技能特效播放中：推进帧，播完时标记结束
		if (skillHitSingle || skillHitTwo || skillHitThree || skillHitFive || skillHitAlly || skillHitAllies) {
			// An effect with 8 frames counts from 0 to 7. The next paint resets it to 0 and sets
			// finished, which finishSkill waits for.
			effectFrameCount = effects[activeAlly][skillCursor].sprite.actions[effects[activeAlly][skillCursor].action].count;
			if (effects[activeAlly][skillCursor].frameIndex < effectFrameCount - 1) {
				effects[activeAlly][skillCursor].frameIndex++;
				effects[activeAlly][skillCursor].finished = false;
			} else {
				effects[activeAlly][skillCursor].frameIndex = 0;
				effects[activeAlly][skillCursor].finished = true;
			}
		}
		// In the ally phase enemies are drawn first, so allies stand in front. In the enemy phase
		// the order flips so the moving enemy is on top, except during a counter, when the
		// striking ally is drawn last.
		switch (phase) {
		case PHASE_ALLY:
			for (int i = 0; i < enemyCount; i++) {
				if (enemies[i].alive) {
					enemies[i].update();
					enemies[i].paintBody(g);
					if (enemies[i].dodgeFlag == 1) {
						enemies[i].drawDodgeEffect(g, dodgeEffect);
					}
					if (enemies[i].hitFlag == 1) {
						enemies[i].drawEffect(g, hitEffect);
					}
					if (enemies[i].critFlag != 0) {
						enemies[i].drawMarker(g, critIcon, false);
					} else {
						enemies[i].drawMarker(g, idleTurnIcon, false);
					}
				}
			}
			for (int i = 0; i < allyCount; i++) {
				allies[i].update();
				allies[i].paintBody(g);
				if (allies[i].comboFlag == 1) {
					allies[i].drawComboEffect(g, comboEffect);
					allies[i].drawMarker(g, idleTurnIcon, true);
				}
				if (allies[i].dodgeFlag == 1) {
					allies[i].drawDodgeEffect(g, dodgeEffect);
				}
				if (allies[i].critFlag != 0) {
					allies[i].drawMarker(g, critIcon, true);
				} else {
					allies[i].drawMarker(g, idleTurnIcon, true);
				}
				allies[i].drawShadow(g, shadowImage);
			}
			if (skillHitSingle) {
				effects[activeAlly][skillCursor].paintAt(g, enemyPositions[selectedEnemy][0] + 20, enemyPositions[selectedEnemy][1]);
			}
			if (skillHitTwo) {
				for (int i = 0; i < enemyOrder.length; i++) {
					if (i < skillTargetCount)
						effects[activeAlly][skillCursor].paintAt(g, enemyPositions[enemyOrder[i]][0],
								enemyPositions[enemyOrder[i]][1]);
				}
			}
			if (skillHitThree) {
				for (int i = 0; i < enemyOrder.length; i++) {
					if (i < skillTargetCount)
						effects[activeAlly][skillCursor].paintAt(g, enemyPositions[enemyOrder[i]][0], enemyPositions[enemyOrder[i]][1]);
				}
			}
			if (skillHitFive) {
				for (int i = 0; i < enemyOrder.length; i++) {
					if (i < skillTargetCount)
						effects[activeAlly][skillCursor].paintAt(g, enemyPositions[enemyOrder[i]][0], enemyPositions[enemyOrder[i]][1]);
				}
			}
			if (skillHitAlly) {
				switch (activeAlly) {
				case 1:
					effects[activeAlly][skillCursor].paintAt(g, allyPositions[selectedAlly][0], allyPositions[selectedAlly][1] - 20);
					break;
				case 2:
					effects[activeAlly][skillCursor].paintAt(g, allyPositions[selectedAlly][0], allyPositions[selectedAlly][1]);
					break;
				default:
					break;
				}
			}
			if (skillHitAllies) {
				for (int i = 0; i < allyOrder.length; i++) {
					if (i < skillTargetCount)
						effects[activeAlly][skillCursor].paintAt(g, allyPositions[allyOrder[i]][0],
								allyPositions[allyOrder[i]][1]);
				}
			}
			if (showItemEffect)
				effects[2][3].drawSequence(g, allyPositions[selectedAlly][0], allyPositions[selectedAlly][1]);
			break;
		case PHASE_ENEMY:
			if (1 == counterStep) {
				for (int i = 0; i < enemyCount; i++) {
					if (enemies[i].alive) {
						enemies[i].update();
						enemies[i].paintBody(g);
						if (comboReady) {
							enemies[i].drawMarker(g, idleTurnIcon, false);
						} else if (enemies[i].critFlag != 0) {
							enemies[i].drawMarker(g, critIcon, false);
						} else {
							enemies[i].drawMarker(g, idleTurnIcon, false);
						}
						if (enemies[i].hitFlag == 1)
							enemies[i].drawEffect(g, hitEffect);
					}
				}
				for (int i = 0; i < allyCount; i++) {
					allies[i].update();
					allies[i].paintBody(g);
					if (allies[i].hitFlag == 1)
						allies[i].drawEffect(g, hitEffect);
					if (playerBlocked)
						hitEffect.drawCycle(g, allyPositions[attackedAlly][0], allyPositions[attackedAlly][1] - 20);
					if (allies[i].counterFlag == 1)
						backEffect.drawCycle(g, allyPositions[i][0], allyPositions[i][1] - 60);
					if (allies[i].dodgeFlag == 1)
						allies[i].drawDodgeEffect(g, dodgeEffect);
					if (allies[i].critFlag != 0) {
						allies[i].drawMarker(g, critIcon, true);
					} else {
						allies[i].drawMarker(g, idleTurnIcon, true);
					}
				}
			} else {
				for (int i = 0; i < allyCount; i++) {
					allies[i].update();
					allies[i].paintBody(g);
					if (allies[i].hitFlag == 1)
						allies[i].drawEffect(g, hitEffect);
					if (playerBlocked)
						hitEffect.drawCycle(g, allyPositions[attackedAlly][0], allyPositions[attackedAlly][1] - 20);
					if (allies[i].dodgeFlag == 1)
						allies[i].drawDodgeEffect(g, dodgeEffect);
					if (allies[i].critFlag != 0) {
						allies[i].drawMarker(g, critIcon, true);
					} else {
						allies[i].drawMarker(g, idleTurnIcon, true);
					}
				}
				for (int i = 0; i < enemyCount; i++) {
					if (enemies[i].alive) {
						enemies[i].update();
						enemies[i].paintBody(g);
						if (comboReady) {
							enemies[i].drawMarker(g, idleTurnIcon, false);
						} else if (enemies[i].critFlag != 0) {
							enemies[i].drawMarker(g, critIcon, false);
						} else {
							enemies[i].drawMarker(g, idleTurnIcon, false);
						}
					}
				}
			}
			// While a counter is pending, counterEffect plays over the ally, and
			// counterEffectDone waits for it to finish.
			if (counterStep == 0)
				counterEffect.drawSequence(g, allyPositions[attackedAlly][0], allyPositions[attackedAlly][1] - 20);
			break;
		default:
			break;
		}
	}

	/** 按我方人数随机决定敌人数量。 */
	private void pickEnemyCount() {
		// The clock's remainder picks the count. One ally meets 1 or 2 enemies, two allies meet 2
		// to 4, three meet 3 to 5, and any other count meets 3. The maximum of five matches the
		// five enemy stand points.
		switch (allyCount) {
		case 1:
			if (System.currentTimeMillis() % 2L == 0L) {
				enemyCount = 1;
				break;
			}
			enemyCount = 2;
			break;
		case 2: {
			long roll = System.currentTimeMillis() % 3L;
			if (roll == 0L) {
				enemyCount = 2;
				break;
			}
			if (roll == 1L) {
				enemyCount = 3;
				break;
			}
			enemyCount = 4;
			break;
		}
		case 3: {
			long roll = System.currentTimeMillis() % 3L;
			if (roll == 0L) {
				enemyCount = 3;
				break;
			}
			if (roll == 1L) {
				enemyCount = 4;
				break;
			}
			enemyCount = 5;
			break;
		}
		default:
			enemyCount = 3;
			break;
		}
	}

	/**
	 * Restores the standing pose from HP: injured below a third of max HP, idle otherwise, downed
	 * when not alive. The test here is strict while updateAllyStatus uses at most a third, so at
	 * 30 of 90 HP this shows idle and updateAllyStatus shows injured.
	 */
	private void refreshAllyState(int allyIndex) {
		if (allies[allyIndex].alive) {
			if (allies[allyIndex].getHp() < allies[allyIndex].getMaxHp() / 3) {
				allies[allyIndex].setAnimation((byte) 10);
				allies[allyIndex].actionState = 10;
			} else {
				allies[allyIndex].setAnimation((byte) 0);
				allies[allyIndex].actionState = 0;
			}
		} else {
			allies[allyIndex].setAnimation((byte) 9);
			allies[allyIndex].actionState = 9;
		}
	}

	/**
	 * With scaled set, attack counts at 85 percent; skill power is added and a third of defense
	 * subtracted, and a negative result becomes 30. For example, attack 100, power 40 and defense
	 * 60 give 85 + 40 - 20 = 105.
	 */
	private int calcSkillDamage(int attack, int power, int defense, boolean scaled) {
		if (scaled)
			attack = attack * 17 / 20;
		int damage = attack + power - defense / 3;
		if (damage < 0)
			damage = 30;
		return damage;
	}

	/** 普通攻击伤害：可随机浮动，暴击翻倍，再加减五分之一的波动。 */
	private int calcDamage(boolean isCrit, int attack, int defense, boolean varied) {
		// For example, attack 100 with a factor of 20 stays 100; defense 30 leaves 90, a crit
		// makes 180, and the fifth is 36, so the result is 216 when the five-sided roll is below 3
		// and 144 otherwise. A negative result becomes 2.
		if (varied)
			attack = attack * RandomUtil.randomRange(17, 21) / 20;
		int damage = attack - defense / 3;
		if (isCrit)
			damage *= 2;
		int noise;
		if (RandomUtil.rollDice(5, true) < 3) {
			noise = damage / 5;
		} else {
			noise = -damage / 5;
		}
		damage = damage + noise;
		if (damage < 0)
			damage = 2;
		return damage;
	}

	/** 根据当前地图选择背景和敌人种类。 */
	private void loadStageSetup() {
		// Each known stage name chooses one of two backgrounds and a pair of enemy types, and each
		// enemy takes one type of the pair on a two-sided roll. For an unknown stage the
		// background is left as it was and every enemy type stays 0.
		enemyTypes = new int[enemyCount];
		if ("博望野外1".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[77], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 3;
					break;
				default:
					enemyTypes[i] = 4;
					break;
				}
			}
		} else if ("博望野外2".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[77], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 5;
					break;
				default:
					enemyTypes[i] = 6;
					break;
				}
			}
		} else if ("博望野外3".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[77], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 7;
					break;
				default:
					enemyTypes[i] = 8;
					break;
				}
			}
		} else if ("阳平关1".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 9;
					break;
				default:
					enemyTypes[i] = 10;
					break;
				}
			}
		} else if ("阳平关2".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 11;
					break;
				default:
					enemyTypes[i] = 12;
					break;
				}
			}
		} else if ("长沙郡".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 13;
					break;
				default:
					enemyTypes[i] = 14;
					break;
				}
			}
		} else if ("长沙野外".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[77], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 15;
					break;
				default:
					enemyTypes[i] = 16;
					break;
				}
			}
		} else if ("虎牢关1".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 17;
					break;
				default:
					enemyTypes[i] = 18;
					break;
				}
			}
		} else if ("虎牢关2".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 19;
					break;
				default:
					enemyTypes[i] = 20;
					break;
				}
			}
		} else if ("江夏郡".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 21;
					break;
				default:
					enemyTypes[i] = 22;
					break;
				}
			}
		} else if ("江夏野外".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[77], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 23;
					break;
				default:
					enemyTypes[i] = 24;
					break;
				}
			}
		} else if ("嘉峪关1".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 25;
					break;
				default:
					enemyTypes[i] = 26;
					break;
				}
			}
		} else if ("嘉峪关2".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 27;
					break;
				default:
					enemyTypes[i] = 28;
					break;
				}
			}
		} else if ("长安城".equals(GameWorld.mapName)) {
			backgroundImage = RandomUtil.loadImage(GameConstants.resourceNames[78], (byte) 5);
			for (int i = 0; i < enemyTypes.length; i++) {
				switch (RandomUtil.rollDice(2, true)) {
				case 0:
					enemyTypes[i] = 29;
					break;
				default:
					enemyTypes[i] = 30;
					break;
				}
			}
		}
	}

	/**
	 * An enemy at 0 HP or less is marked dead and no longer dying, which drops it from the order
	 * lists and gauge frames; a living one returns to idle.
	 */
	private void refreshEnemyState(int enemyIndex) {
		if (enemies[enemyIndex].getHp() <= 0) {
			enemies[enemyIndex].alive = false;
			enemies[enemyIndex].dying = false;
		} else {
			enemies[enemyIndex].setAnimation((byte) 0);
		}
	}

	/**
	 * Counts allies with alive set, among the first allyCount slots.
	 */
	private int countActiveAllies() {
		int count = 0;
		for (int i = 0; i < allyCount; i++) {
			if (allies[i].alive) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Packs the living ally slots in ascending order: alive flags true, false, true give {0, 2}.
	 * It must run again after any death or revival, because the cursors and turnCounter index into
	 * the result.
	 */
	void buildAllyOrder() {
		aliveAllyCount = countActiveAllies();
		allyOrder = new int[aliveAllyCount];
		int index = 0;
		for (int i = 0; i < allyCount; i++) {
			if (allies[i].alive) {
				allyOrder[index] = i;
				index++;
			}
		}
	}

	/**
	 * Packs the living enemy slots in ascending order, the same way buildAllyOrder does for
	 * allies.
	 */
	void buildEnemyOrder() {
		aliveEnemyCount = countActiveEnemies();
		enemyOrder = new int[aliveEnemyCount];
		int index = 0;
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].alive) {
				enemyOrder[index] = i;
				index++;
			}
		}
	}

	private int countActiveEnemies() {
		int count = 0;
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].alive) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sets alive, pose, actionState and injured from HP in three bands: 0 or less is downed, up to
	 * a third of max HP is injured, and above that is healthy. With 90 max HP, 30 HP is injured
	 * and 31 healthy.
	 */
	private void updateAllyStatus(int allyIndex) {
		if (allies[allyIndex].getHp() <= 0) {
			allies[allyIndex].alive = false;
			allies[allyIndex].setAnimation((byte) 9);
			allies[allyIndex].actionState = 9;
		} else if (allies[allyIndex].getHp() <= allies[allyIndex].getMaxHp() / 3 && allies[allyIndex].getHp() > 0) {
			allies[allyIndex].setAnimation((byte) 10);
			allies[allyIndex].actionState = 10;
			allies[allyIndex].alive = true;
			allies[allyIndex].injured = true;
		} else if (allies[allyIndex].getHp() > allies[allyIndex].getMaxHp() / 3) {
			allies[allyIndex].setAnimation((byte) 0);
			allies[allyIndex].actionState = 0;
			allies[allyIndex].alive = true;
			allies[allyIndex].injured = false;
		}
	}

	/**
	 * Each roll draws RandomUtil.rollDice(100, true) and succeeds below the unit's rate, so a rate
	 * of 25 succeeds on rolls under 25. The roll wrappers copy a success into this screen's flags.
	 * The check helpers for evasion, combo and counter also set the unit's own display flag.
	 */
	private boolean rollAllyBlock(int allyIndex) {
		boolean blocked = checkBlock(allies[allyIndex]);
		System.out.println("玩家是否格挡:" + blocked);
		if (blocked) {
			playerBlocked = true;
		}
		return blocked;
	}

	private boolean checkBlock(BattleUnit unit) {
		return RandomUtil.rollDice(100, true) < unit.blockRate();
	}

	private boolean rollAllyCrit(int allyIndex) {
		boolean crit = checkAllyCrit(allies[allyIndex]);
		System.out.println("玩家是否暴击:" + crit);
		if (crit) {
			critical = true;
		}
		return crit;
	}

	private boolean checkAllyCrit(BattleUnit unit) {
		// The ally crit threshold adds critRateBonus to the unit's own rate.
		return RandomUtil.rollDice(100, true) < unit.critRate() + critRateBonus;
	}

	private boolean rollEnemyCrit(int enemyIndex) {
		boolean crit = checkCrit(enemies[enemyIndex]);
		System.out.println("敌人是否暴击:" + crit);
		if (crit) {
			enemyCritical = true;
		}
		return crit;
	}

	private boolean checkCrit(BattleUnit unit) {
		return RandomUtil.rollDice(100, true) < unit.critRate();
	}

	private boolean rollAllyCombo(int allyIndex) {
		boolean combo = checkCombo(allies[allyIndex]);
		System.out.println("玩家是否连击:" + combo);
		if (combo) {
			comboReady = true;
			// allyComboThird reads comboHits to decide whether the third strike plays.
			comboHits = RandomUtil.randomRange(1, 3);
		}
		return combo;
	}

	private boolean checkCombo(BattleUnit unit) {
		boolean hit = RandomUtil.rollDice(100, true) < unit.comboRate();
		if (hit) {
			unit.comboFlag = 1;
		}
		return hit;
	}

	private boolean rollAllyEvade(int allyIndex) {
		boolean evaded = checkEvade(allies[allyIndex]);
		System.out.println("玩家是否闪避:" + evaded);
		if (evaded) {
			playerEvaded = true;
		}
		return evaded;
	}

	private boolean rollAllyCounter(int allyIndex) {
		boolean counter = checkCounter(allies[allyIndex]);
		System.out.println("玩家是否闪避:" + counter);
		if (counter) {
			// A successful counter sets counterStep to 0, and checkCounter sets the unit's
			// counterFlag; paintActors then starts the counter effect.
			counterStep = 0;
		}
		return counter;
	}

	private boolean checkCounter(BattleUnit unit) {
		boolean hit = RandomUtil.rollDice(100, true) < unit.counterRate();
		if (hit) {
			unit.counterFlag = 1;
		}
		return hit;
	}

	private boolean rollEnemyEvade(int enemyIndex) {
		boolean evaded = checkEvade(enemies[enemyIndex]);
		System.out.println("敌人是否闪避:" + evaded);
		if (evaded) {
			enemyEvaded = true;
		}
		return evaded;
	}

	private boolean checkEvade(BattleUnit unit) {
		boolean hit = RandomUtil.rollDice(100, true) < unit.evadeRate();
		if (hit) {
			unit.dodgeFlag = 1;
		}
		return hit;
	}

	/**
	 * Starts a story battle against the enemy type named enemyName. State 0 starts loading
	 * from initStep, which reset left at 0.
	 */
	public void startStoryBattle(String enemyName) {
		hasStory = true;
		storyEnemyType = BattleUnit.typeOf(enemyName);
		setState((byte) 0);
	}

	/** 记录结算前后的角色属性并发放奖励。 */
	private void computeRewards() {
		// Snapshots each ally's stats before and after grantRewards into rows indexed by heroId,
		// so heroId must be between 0 and 2.
		leveledUp = new boolean[3];
		for (int i = 0; i < 3; i++) {
			leveledUp[i] = false;
		}
		statsBefore = new int[3][5];
		for (int i = 0; i < allyCount; i++) {
			statsBefore[allies[i].heroId][0] = allies[i].level();
			statsBefore[allies[i].heroId][1] = allies[i].getMaxHp();
			statsBefore[allies[i].heroId][2] = allies[i].getMaxQi();
			statsBefore[allies[i].heroId][3] = allies[i].getAttack();
			statsBefore[allies[i].heroId][4] = allies[i].getDefense();
		}
		grantRewards();
		statsAfter = new int[3][5];
		for (int i = 0; i < allyCount; i++) {
			statsAfter[allies[i].heroId][0] = allies[i].level();
			statsAfter[allies[i].heroId][1] = allies[i].getMaxHp();
			statsAfter[allies[i].heroId][2] = allies[i].getMaxQi();
			statsAfter[allies[i].heroId][3] = allies[i].getAttack();
			statsAfter[allies[i].heroId][4] = allies[i].getDefense();
		}
	}

	/**
	 * Experience is split over allyCount, downed allies included, and only living allies receive
	 * it: 100 experience over three allies gives each 33. Each enemy's drop appears at its drop
	 * rate, and the spare last slot stays -1. The bonus is 1 or 2, awarded half the time. Every
	 * drop entry, -1 included, is passed to GameTable.addItem.
	 */
	private void grantRewards() {
		totalExp = 0;
		totalGold = 0;
		dropItems = new short[enemies.length + 1];
		dropBonus = 0;
		for (int i = 0; i < dropItems.length; i++) {
			dropItems[i] = -1;
		}
		for (int i = 0; i < enemies.length; i++) {
			totalExp += enemies[i].expReward();
			totalGold += enemies[i].goldReward();
			dropItems[i] = RandomUtil.randomRange(0, 100) < enemies[i].dropRate() ? enemies[i].dropItem() : (short) -1;
		}
		int bonusCount = RandomUtil.randomRange(0, 2) == 1 ? 1 : 2;
		dropBonus = RandomUtil.randomRange(0, 100) < 50 ? (short) bonusCount : (short) 0;
		for (int i = 0; i < allyCount; i++) {
			if (allies[i].alive && allies[i].gainExp(totalExp / allyCount)) {
				leveledUp[allies[i].heroId] = true;
			}
		}
		GameTable.adjustMoney(totalGold);
		GameTable.entries[75][1] += dropBonus;
		for (int i = 0; i < dropItems.length; i++) {
			GameTable.addItem(dropItems[i], (short) 1);
		}
	}

	/** 战斗结束后释放资源并复位所有状态。 */
	public void reset() {
		// Reads allyCount and enemyCount before zeroing them, so the units are released first. It
		// dereferences effects and counterEffect, so init must have reached step 8. Nulling
		// the shared images makes loadImages load them again, and setting initStep to 0 sends the
		// next battle back through loading.
		for (int i = 0; i < allyCount; i++) {
			allies[i].comboFlag = 0;
			allies[i].dodgeFlag = 0;
			allies[i].critFlag = 0;
			allies[i].hitFlag = 0;
			allies[i].counterFlag = 0;
			allies[i].skillUsed = false;
			allies[i].itemUsed = false;
			allies[i].release();
			ShopScreen.badges[i] = null;
			ShopScreen.portraits[i] = null;
		}
		for (int i = 0; i < enemyCount; i++) {
			enemies[i].dodgeFlag = 0;
			enemies[i].hitFlag = 0;
			enemies[i].critFlag = 0;
			enemies[i].skillUsed = false;
			enemies[i].itemUsed = false;
			enemies[i].release();
		}
		allyCount = 0;
		enemyCount = 0;
		selectedAlly = 0;
		selectedEnemy = 0;
		menuIndex = MENU_ATTACK;
		comboReady = false;
		comboHits = 0;
		critical = false;
		enemyCritical = false;
		playerEvaded = false;
		enemyEvaded = false;
		playerBlocked = false;
		counterStep = -1;
		activeAlly = 0;
		activeEnemy = 0;
		attackedAlly = 0;
		damageDealt = 0;
		damageTaken = 0;
		phase = 0;
		battleStarted = false;
		aliveAllyCount = 0;
		allyOrder = null;
		turnCounter = 0;
		allyCursor = 0;
		aliveEnemyCount = 0;
		enemyOrder = null;
		itemScroll = 0;
		itemTotal = 0;
		itemIndex = 0;
		itemRowOffset = 0;
		itemConfirming = false;
		buyPrompt = false;
		noMoneyNotice = false;
		boughtNotice = false;
		inventory = null;
		showItemEffect = false;
		targetDeadWarning = false;
		targetAliveWarning = false;
		escapeSucceeded = false;
		escapeFailed = false;
		escapeChance = 5;
		ShopScreen.heroIcons = null;
		gaugeImage = null;
		ShopScreen.digitSheet = null;
		ShopScreen.selectImage = null;
		ShopScreen.dividerImage = null;
		ShopScreen.barImage = null;
		ShopScreen.skillIconSheet = null;
		ShopScreen.skillIconSheet = null;
		ShopScreen.frameImage = null;
		ShopScreen.consumableIconSheet = null;
		ShopScreen.moneyIcon = null;
		ShopScreen.statBars = null;
		nameplateImage = null;
		menuIcons = null;
		menuFrame = null;
		critIcon = null;
		idleTurnIcon = null;
		shadowImage = null;
		backgroundImage = null;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				effects[i][j].release();
				effects[i][j] = null;
			}
		}
		counterEffect.release();
		backEffect.release();
		comboEffect.release();
		hitEffect.release();
		levelUpEffect.release();
		dodgeEffect.release();
		GameConstants.clearCache();
		initStep = 0;
		if (MidiPlayer.soundEnabled) {
			GameEngine.getInstance().playMusic(GameEngine.getInstance().currentTrack);
		}
	}
}

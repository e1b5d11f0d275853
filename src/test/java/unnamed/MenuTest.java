package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu (state 22), saving and loading. One game for the class, with its
 * record store in files under a fresh user.home, so that a second program (a child JVM) can start
 * on the same saves. Each test starts a new game (state 35) and works the menu with keys.
 */
public class MenuTest {

	static final File HOME = new File("target/menu-home").getAbsoluteFile();

	@BeforeClass
	public static void start() {
		delete(HOME);
		System.setProperty("user.home", HOME.getPath());
		Phone.rms = "file";
		Phone.newGame();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** A private field of the menu (ShopScreen). */
	static Object get(String name) {
		try {
			java.lang.reflect.Field f = ShopScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(ShopScreen.getInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int num(String name) {
		return ((Number) get(name)).intValue();
	}

	static boolean flag(String name) {
		return ((Boolean) get(name)).booleanValue();
	}

	static int state() {
		return GameEngine.getInstance().state;
	}

	/** A quick key, pressed and released within a frame: the menu screens act on the release. */
	static void key(int code) {
		Phone.press(code);
		Phone.release(code);
	}

	static void keys(int code, int times) {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}

	/** A new game on the map, as the title menu's new game makes it. */
	static void fresh() {
		GameEngine.getInstance().showScreen((short) 35);
		Phone.waitForState(14);
	}

	/** Moves a wrapping menu cursor (tab or system entry, six each) the short way round. */
	static void moveTo(String field, int value) {
		int down = (value - num(field) + 6) % 6;
		keys(down <= 3 ? Phone.DOWN : Phone.UP, down <= 3 ? down : 6 - down);
		assertEquals(field, value, num(field));
	}

	/** Opens the menu from the map with the right soft key and moves to a tab (depth 0). */
	static void tab(int tab) {
		key(Phone.RIGHT_SOFT);
		assertEquals(22, state());
		moveTo("tabIndex", tab);
	}

	/** Backs out of the menu to the map. */
	static void leave() {
		for (int i = 0; state() != 14; i++) {
			assertTrue(i < 3);
			key(Phone.RIGHT_SOFT);
		}
	}

	/** Items tab, inside, on the given panel (0 equipment, 1 consumables), cursor on row 0. */
	static void items(int panel) {
		tab(1);
		key(Phone.FIRE);
		key(panel == 0 ? Phone.LEFT : Phone.RIGHT);
		key(panel == 0 ? Phone.RIGHT : Phone.LEFT);
		assertEquals(panel, num("panel"));
	}

	/** Item row: its popup, the first action (use or equip), member 0, confirm. */
	static void useOnMember0() {
		key(Phone.FIRE);
		key(Phone.UP);
		key(Phone.FIRE);
		key(Phone.UP);
		key(Phone.FIRE);
	}

	/**
	 * Paints the current screen once more offscreen, so that a fault in its paint fails the test,
	 * and saves the phone's screen as target/screens/name.png.
	 */
	static void look(String name) {
		GameEngine.getInstance().paint(javax.microedition.lcdui.Image.createImage(320, 240).getGraphics());
		Phone.save(name);
	}

	@Test
	public void theMenuOpensAndClosesFromTheMap() {
		fresh();
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(22, state());
		assertEquals(0, num("state"));
		look("menu_open");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(14, state());
		Phone.key('0');
		assertEquals(22, state());
		assertEquals(4, num("tabIndex"));
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(14, state());
		// the right soft key's touch button, bottom right
		Phone.tap(300, 230);
		assertEquals(22, state());
		Phone.tap(300, 230);
		assertEquals(14, state());
	}

	@Test
	public void theStatusTabChangesMemberWithLeftAndRight() {
		fresh();
		// the menu's images as they are for one member, kept by the system tab's continue
		tab(5);
		leave();
		tab(5);
		key(Phone.FIRE);
		moveTo("menuIndex", 0);
		key(Phone.FIRE);
		assertEquals(14, state());
		GameWorld.addHero("\u9f99\u9f99\u7396");
		tab(0);
		key(Phone.FIRE);
		key(Phone.RIGHT);
		assertEquals(1, num("memberIndex"));
		look("menu_status");
		key(Phone.RIGHT);
		assertEquals(1, num("memberIndex"));
		key(Phone.LEFT);
		assertEquals(0, num("memberIndex"));
		leave();
	}

	@Test
	public void aPotionRestoresHpWithinTheMaximum() {
		fresh();
		BattleUnit hero = GameWorld.roster[0];
		hero.hp = hero.getMaxHp() - 5;
		items(1);
		// row 0, item 60: 15% of max HP + 50, kept within the maximum
		useOnMember0();
		assertEquals(hero.getMaxHp(), hero.hp);
		assertEquals(9, GameTable.entries[60][1]);
		look("menu_use");
		key(Phone.FIRE);
		assertEquals(0, num("itemStep"));
		leave();
	}

	@Test
	public void battleOnlyItemsAreRefusedAndItems71To74RaiseThePickedMembersStatForGood() {
		fresh();
		GameWorld.addHero("\u9f99\u9f99\u7396");
		GameTable.addItem((short) 73, (short) 1);
		int crit = GameWorld.roster[0].critRate();
		int crit1 = GameWorld.roster[1].critRate();
		items(1);
		// rows: 60, 63, 68 (battle only), 73
		keys(Phone.DOWN, 2);
		keys(Phone.FIRE, 2);
		assertTrue(flag("battleOnly"));
		assertEquals(3, GameTable.entries[68][1]);
		key(Phone.FIRE);
		assertEquals(0, num("itemStep"));
		key(Phone.DOWN);
		useOnMember0();
		assertEquals(crit + GameTable.attacks[73], GameWorld.roster[0].critRate());
		assertEquals(-1, GameTable.entries[73][0]);
		// another one: the status page shows member 0, member 1 is picked
		GameTable.addItem((short) 73, (short) 1);
		key(Phone.FIRE);
		key(Phone.DOWN);
		keys(Phone.FIRE, 2);
		key(Phone.DOWN);
		key(Phone.FIRE);
		assertEquals(crit1 + GameTable.attacks[73], GameWorld.roster[1].critRate());
		key(Phone.FIRE);
		leave();
	}

	@Test
	public void anItemIsEquipped() {
		fresh();
		BattleUnit hero = GameWorld.roster[0];
		int defense = hero.getDefense();
		items(0);
		// rows: 27 cloth armour, 35, 44, 52
		useOnMember0();
		assertEquals(27, hero.equipment[1]);
		assertEquals(-1, GameTable.entries[27][0]);
		assertEquals(defense + GameTable.defenses[27], hero.getDefense());
		look("menu_equip");
		key(Phone.FIRE);
		leave();
	}

	@Test
	public void equippingChecksTierAndLevelAndSwapsTheOldItemBack() {
		fresh();
		BattleUnit hero = GameWorld.roster[0];
		GameTable.addItem((short) 1, (short) 1); // sword: tier 1 (member 0), level 5
		GameTable.addItem((short) 9, (short) 1); // spear: tier 2 (member 1)
		items(0);
		// rows: 1, 9, 27, 35, 44, 52
		key(Phone.DOWN);
		useOnMember0();
		assertTrue("not for this member", flag("equipNotAllowed"));
		look("menu_tier");
		key(Phone.FIRE);
		key(Phone.RIGHT_SOFT);
		key(Phone.FIRE);
		key(Phone.UP);
		useOnMember0();
		assertTrue("level too low", flag("levelTooLow"));
		assertEquals(0, hero.equipment[3]);
		key(Phone.FIRE);
		hero.stats[0] = 5;
		key(Phone.FIRE);
		assertEquals(1, hero.equipment[3]);
		assertEquals("the old sword back in the bag", 1, GameTable.entries[0][1]);
		key(Phone.FIRE);
		leave();
	}

	@Test
	public void anItemSellsForAQuarterOfItsPrice() {
		fresh();
		int money = GameTable.getMoney();
		items(0);
		keys(Phone.DOWN, 3); // 52, red cord, price 70
		key(Phone.FIRE);
		key(Phone.DOWN); // the popup's second action
		key(Phone.FIRE);
		assertEquals(money + GameTable.prices[52] / 4, GameTable.getMoney());
		assertEquals(-1, GameTable.entries[52][0]);
		look("menu_sell");
		key(Phone.FIRE);
		// the next popup opens on its first action, by key and by touch
		key(Phone.FIRE);
		assertEquals(0, ShopScreen.actionIndex);
		key(Phone.DOWN);
		int[] ok = ShopScreen.buttonAreas[4];
		for (int i = 0; i < 3; i++) {
			Phone.tap(ok[0] + 2, ok[1] + 2); // sell, acknowledge, open
		}
		assertEquals(0, ShopScreen.actionIndex);
		leave();
	}

	@Test
	public void aMeridianUpgradeIsPaidWithStonesAndUnlocksTheNextSkills() {
		fresh();
		BattleUnit hero = GameWorld.roster[0];
		tab(2);
		keys(Phone.FIRE, 2);
		keys(Phone.UP, 6);
		key(Phone.FIRE);
		assertTrue("asks to confirm", flag("upgradeArmed"));
		key(Phone.FIRE);
		assertEquals(2, hero.skills[0][1]);
		assertEquals(100 - Formatter.computeCost(hero.skills[0][0], 2), GameTable.entries[75][1]);
		assertEquals(1, hero.skills[1][1]);
		assertEquals(1, hero.skills[4][1]);
		look("menu_upgrade");
		key(Phone.FIRE);
		leave();
	}

	@Test
	public void meridianUpgradesStopAtLevel5AndNeedStonesAndTheSkillBefore() {
		fresh();
		BattleUnit hero = GameWorld.roster[0];
		tab(2);
		keys(Phone.FIRE, 2);
		keys(Phone.UP, 6);
		hero.skills[0][1] = 5;
		key(Phone.FIRE);
		assertTrue("level 5 is the top", flag("skillAtMax"));
		key(Phone.FIRE);
		hero.skills[0][1] = 1;
		GameTable.entries[75][1] = 2;
		key(Phone.FIRE);
		assertTrue("too few stones", flag("notEnoughStones"));
		key(Phone.FIRE);
		GameTable.entries[75][1] = 100;
		keys(Phone.DOWN, 3); // skill 3 needs skill 2 at level 5
		key(Phone.FIRE);
		assertTrue(flag("blockedSlot3"));
		key(Phone.FIRE);
		assertFalse(flag("upgradeArmed"));
		assertEquals(100, GameTable.entries[75][1]);
		assertEquals(1, hero.skills[0][1]);
		assertEquals(0, hero.skills[3][1]);
		// the paid step from 4 to 5 succeeds and entry 2's unlocks 3 and 6; by key, then by touch
		hero.skills[1][1] = 2;
		hero.skills[2][1] = 4;
		key(Phone.UP);
		keys(Phone.FIRE, 2);
		assertTrue(flag("upgradeDone") && flag("skillsUnlocked"));
		assertEquals(5, hero.skills[2][1]);
		assertEquals(1, hero.skills[3][1]);
		key(Phone.FIRE);
		hero.skills[2][1] = 4;
		int[] ok = ShopScreen.buttonAreas[4];
		Phone.tap(ok[0] + 2, ok[1] + 2);
		Phone.tap(ok[0] + 2, ok[1] + 2);
		assertFalse(flag("skillAtMax"));
		assertEquals(5, hero.skills[2][1]);
		Phone.tap(ok[0] + 2, ok[1] + 2);
		leave();
	}

	@Test
	public void theSkillTabDescribesTheSelectedSkill() {
		fresh();
		tab(3);
		keys(Phone.FIRE, 2);
		keys(Phone.UP, 6);
		key(Phone.DOWN);
		assertEquals(1, num("skillRow"));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Formatter.description(GameWorld.roster[0].skills[1][0]).equals(get("statusText"));
			}
		}, 5000);
		look("menu_skills");
		leave();
	}

	/** White pixels where the task tab writes the mission's description. */
	static int descriptionPixels() {
		BufferedImage screen = Phone.screen();
		int n = 0;
		for (int y = ShopScreen.originY + 75; y < ShopScreen.originY + 75 + 2 * GameEngine.lineHeight; y++) {
			for (int x = ShopScreen.originX + 60; x < ShopScreen.originX + ShopScreen.panelWidth - 10; x++) {
				if ((screen.getRGB(x, y) & 0xffffff) == 0xffffff) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void theTaskTabShowsTheCurrentMission() {
		fresh();
		key('0');
		assertEquals(4, num("tabIndex"));
		assertEquals("no mission", 0, descriptionPixels());
		key(Phone.RIGHT_SOFT);
		MissionData.getInstance().setCurrentIndex((short) 0);
		key('0');
		assertTrue(descriptionPixels() > 0);
		look("menu_task");
		leave();
	}

	@Test
	public void theSystemTabOpensEachOfItsScreens() {
		fresh();
		tab(5);
		key(Phone.FIRE);
		int[] screens = { 36, 37, 40, 39, 41 };
		for (int i = 0; i < screens.length; i++) {
			moveTo("menuIndex", i + 1);
			key(Phone.FIRE);
			assertEquals(screens[i], state());
			look("menu_system" + screens[i]);
			// back with the touch button, bottom right
			Phone.tap(300, 230);
			assertEquals("back from " + screens[i], 22, state());
		}
		moveTo("menuIndex", 0);
		key(Phone.FIRE);
		assertEquals("continue", 14, state());
		// a merchant's shop, left before the menu and the title menu are drawn again
		ShopScreen.setCategory(0);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(14, state());
		tab(5);
		look("menu_after_shop");
		key(Phone.FIRE);
		moveTo("menuIndex", 5);
		key(Phone.FIRE);
		key(Phone.LEFT_SOFT);
		assertEquals("the title menu", 6, state());
		look("menu_title");
	}

	@Test
	public void loadingAnEmptySlotShowsItsMessageAndDoesNothing() {
		fresh();
		tab(5);
		key(Phone.FIRE);
		moveTo("menuIndex", 2);
		key(Phone.FIRE);
		assertEquals(37, state());
		keys(Phone.DOWN, 2);
		int x = GameWorld.player.boxX;
		key(Phone.FIRE);
		assertEquals(37, state());
		assertTrue(flag("noArchive"));
		look("menu_load_empty");
		key(Phone.FIRE);
		assertFalse(flag("noArchive"));
		assertEquals(x, GameWorld.player.boxX);
		// backing out with the message shown, by key and by touch, clears it
		key(Phone.FIRE);
		key(Phone.RIGHT_SOFT);
		assertFalse(flag("noArchive"));
		key(Phone.FIRE);
		assertEquals(37, state());
		key(Phone.FIRE);
		Phone.tap(300, 230);
		assertEquals(22, state());
		assertFalse(flag("noArchive"));
		leave();
	}

	/** What a save keeps, as one line. */
	static String game() {
		StringBuffer s = new StringBuffer();
		s.append(GameWorld.mapName).append(' ').append(GameWorld.player.boxX).append(',').append(GameWorld.player.boxY);
		s.append(" money ").append(GameTable.getMoney()).append(" bag");
		for (int i = 0; i < GameTable.entries.length; i++) {
			if (GameTable.entries[i][0] != -1) {
				s.append(' ').append(GameTable.entries[i][0]).append('x').append(GameTable.entries[i][1]);
			}
		}
		s.append(" party ").append(GameWorld.slotCount);
		for (int i = 0; i < GameWorld.slotCount; i++) {
			BattleUnit u = GameWorld.party[i];
			s.append(' ').append(u.name).append(" lv").append(u.level()).append(" hp").append(u.hp).append(" exp").append(u.exp)
					.append(" eq");
			for (int k = 0; k < u.equipment.length; k++) {
				s.append(',').append(u.equipment[k]);
			}
			s.append(" sk");
			for (int k = 0; k < u.skills.length; k++) {
				s.append(',').append(u.skills[k][1]);
			}
		}
		s.append(" chest3 ").append(GameWorld.getInstance().treasureBoxes[3]).append(" mission ").append(MissionData.currentIndex);
		return s.toString();
	}

	/** Saves into slot 0 from the map: system tab, save, confirm (after the overwrite question). */
	static void saveToSlot0(boolean overwrite) {
		tab(5);
		key(Phone.FIRE);
		moveTo("menuIndex", 1);
		key(Phone.FIRE);
		assertEquals(36, state());
		keys(Phone.UP, 2);
		key(Phone.FIRE);
		assertEquals("overwrite question", overwrite, flag("confirmingOverwrite"));
		if (overwrite) {
			look("menu_overwrite");
		}
		key(Phone.FIRE);
		assertEquals(22, state());
		leave();
	}

	@Test
	public void aSaveOverwrittenAfterTheConfirmLoadsBackInGameAndAfterARestart() throws Exception {
		fresh();
		GameWorld.addHero("\u9f99\u9f99\u7396");
		saveToSlot0(false);
		assertTrue(GameEngine.getInstance().slotFilled[0]);
		assertEquals(GameWorld.mapName, GameText.slotLabels[0]);
		// play on: another place, money, bag, party, chest and mission; then overwrite the save
		GameWorld.player.boxX = 160;
		GameWorld.player.boxY = 128;
		GameTable.setMoney(4321);
		GameTable.addItem((short) 61, (short) 2);
		GameWorld.roster[0].gainExp(200);
		GameWorld.roster[1].equipment[4] = 52;
		GameWorld.getInstance().treasureBoxes[3] = 1;
		MissionData.getInstance().setCurrentIndex((short) 1);
		saveToSlot0(true);
		String saved = game();
		// change it all again, then the in-game load (37)
		GameWorld.player.boxX = 96;
		GameTable.setMoney(1);
		GameTable.entries[61][1] = 9;
		GameWorld.roster[0].hp = 1;
		GameWorld.slotCount = 1;
		GameWorld.getInstance().treasureBoxes[3] = 0;
		MissionData.getInstance().setCurrentIndex((short) 2);
		tab(5);
		key(Phone.FIRE);
		moveTo("menuIndex", 2);
		key(Phone.FIRE);
		keys(Phone.UP, 2);
		// the empty slot 1 first: its message shows; then the filled slot 0 loads and clears it
		key(Phone.DOWN);
		key(Phone.FIRE);
		assertTrue(flag("noArchive"));
		key(Phone.UP);
		key(Phone.FIRE);
		assertEquals(14, state());
		assertEquals(saved, game());
		look("menu_loaded");
		tab(5);
		key(Phone.FIRE);
		moveTo("menuIndex", 2);
		key(Phone.FIRE);
		assertEquals(37, state());
		assertFalse(flag("noArchive"));
		leave();
		// a second program on the same record store: the title menu's load (9)
		Process p = new ProcessBuilder(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + HOME.getPath(), "-cp", System.getProperty("java.class.path"), MenuTest.class.getName() })
				.redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		java.io.PrintStream log = new java.io.PrintStream(new java.io.FileOutputStream("target/menu-restart.log"), true, "UTF-8");
		String label = null;
		String loaded = null;
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			log.println(line);
			if (line.startsWith("LABEL ")) {
				label = line.substring(6);
			} else if (line.startsWith("GAME ")) {
				loaded = line.substring(5);
			}
		}
		p.waitFor();
		log.close();
		assertEquals("slot 0 read at the start (see target/menu-restart.log)", GameWorld.mapName + " true", label);
		assertEquals("loaded from the title menu", saved, loaded);
	}

	/** The restarted program: title menu, load (9), slot 0; prints the label and the game. */
	public static void main(String[] args) throws Exception {
		try {
			System.setOut(new java.io.PrintStream(System.out, true, "UTF-8"));
			Phone.rms = "file";
			Phone.title();
			System.out.println("LABEL " + GameText.slotLabels[0] + " " + GameEngine.getInstance().slotFilled[0]);
			Phone.key(Phone.DOWN);
			Phone.key(Phone.FIRE);
			Phone.waitForState(9);
			Phone.key(Phone.FIRE);
			Phone.waitForState(14);
			System.out.println("GAME " + game());
		} finally {
			System.exit(0);
		}
	}
}

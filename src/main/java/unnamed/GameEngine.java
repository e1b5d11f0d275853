package unnamed;

import com.db.DBAgameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's one engine: screen metrics and font, the screen state machine, input and paint
 * dispatch to the screen of the current state, and the music.
 */
public class GameEngine {

	public static GameEngine instance;

	public static int screenWidth;

	public static int screenHeight;

	public static Font font;

	/** Height of one text line. */
	public static int lineHeight;

	/** Width of one CJK character, used to wrap and centre text. */
	public static int charWidth;

	/** The current screen; see showScreen. */
	public short state;

	/** The screen that was current before the last showScreen. */
	public short returnScreen;

	/** The screen just left, named by the caller after a state change. */
	public short subState;

	public MidiPlayer musicPlayer;

	/** Path of the music that plays now; a battle restores it when it ends. */
	public String currentTrack;

	/** The battle of state 32. */
	public BattleScreen battle;

	/** The map's event and script controller; the map takes input only while it is ready. */
	public Dialog dialog;

	/** The dialogue box's "next" marker. */
	public SpriteAnimation nextMarker;

	public MissionData currentTask;

	/** The save slot the save and load screens point at, 0 to 2. */
	public int selectedSlot;

	public boolean[] slotFilled = new boolean[3];

	/** Record store of the three save slots, records 1 to 3. */
	private static final String SAVE_STORE = "rpgSaves";

	/** Set when a key press changed the screen; its release is then not handed on. */
	private boolean pressLeftScreen;

	/** The map a new game starts on. */
	private static final String FIRST_MAP = "\u535a\u671b\u91ce\u59161";

	private GameEngine() {
	}

	public static GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}

	public void init(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		lineHeight = font.getHeight();
		charWidth = font.charWidth('\u4e2d');
		currentTrack = "/music/music_01.mid";
		currentTask = MissionData.getInstance();
		dialog = Dialog.getInstance();
		ShopScreen screen = ShopScreen.getInstance();
		screen.initLayout();
		screen.computeTouchZones();
		ShopScreen.loadCloseButton();
		screen.loadTabImages();
		screen.loadImages();
		battle = new BattleScreen();
		try {
			new GameTable().load(GameText.equipPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		readSlots();
		state = 5;
	}

	/**
	 * Input first: InputQueue hands the pending key or touch to the send methods. While the canvas
	 * is covered (GameHost.paused) no screen runs; the confirm key's release resumes.
	 */
	public void update() {
		InputQueue.getInstance().update();
		if (GameHost.paused) {
			return;
		}
		ShopScreen screen = ShopScreen.getInstance();
		switch (state) {
		case 6:
			// The logo plays when the title menu first shows; its last frame asks for screen 6.
			if (screen.introFrame < 60) {
				screen.update();
			}
			break;
		case 14:
			GameWorld.getInstance().updateAllObjects();
			screen.updateMessage();
			break;
		case 16:
			screen.updateText();
			break;
		case 17:
			screen.updateItems();
			break;
		case 20:
			screen.updateDelay();
			break;
		case 22:
			screen.refreshList();
			break;
		case 32:
			battle.updateState();
			break;
		case 33:
			screen.tickTimeout();
			break;
		case 35:
			loadNewGame();
			break;
		case 201:
			if (PayManager.getInstance().purchase((byte) 1)) {
				showScreen((short) 35);
				setSubState((short) 6);
			} else {
				showScreen((short) 6);
			}
			break;
		case 202:
			PayManager.getInstance().showMore();
			showScreen((short) 6);
			break;
		case 203:
			PayManager.getInstance().exitGame();
			DBAgameMidlet.instance.bRunning = false;
			break;
		}
	}

	/**
	 * The screen of the current state. The in-game screens draw over the map; the close button
	 * of an open message comes last.
	 */
	public void paint(Graphics g) {
		ShopScreen screen = ShopScreen.getInstance();
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (state) {
		case 14:
		case 16:
		case 17:
		case 20:
		case 22:
		case 39:
		case 40:
			GameWorld.getInstance().paint(g);
			break;
		}
		switch (state) {
		case 1:
			screen.paintSelector(g);
			break;
		case 2:
			screen.paintSecondary(g);
			break;
		case 3:
			screen.paintOptionPanel(g);
			break;
		case 5:
			screen.paintIntro(g);
			break;
		case 6:
			if (screen.introFrame < 60) {
				screen.drawButtons(g);
			} else {
				screen.paintPanel(g);
			}
			break;
		case 9:
			screen.drawSaveSlots(g);
			break;
		case 14:
			screen.drawMessage(g);
			break;
		case 16:
			screen.drawInfo(g);
			break;
		case 17:
			screen.paintMenu(g);
			break;
		case 20:
			screen.drawSlide(g);
			break;
		case 22:
			screen.paintPage(g);
			break;
		case 27:
			screen.paintOutro(g);
			break;
		case 32:
			battle.paint(g);
			break;
		case 33:
			screen.paintOverlayPage(g);
			break;
		case 34:
			screen.drawLoading(g);
			break;
		case 35:
			screen.drawBottomBar(g);
			break;
		case 36:
			screen.drawConfirm(g);
			break;
		case 37:
			screen.drawLoadSlots(g);
			break;
		case 39:
			screen.drawScrollList(g);
			break;
		case 40:
			screen.paintSelection(g);
			break;
		case 41:
			screen.paintPause(g);
			break;
		case 42:
			screen.drawPrompt(g);
			break;
		}
		screen.drawOverlay(g);
	}

	/** True would make the canvas loop skip its pacing; no screen needs that. */
	public boolean isRunning() {
		return false;
	}

	public void keyPressed(int key) {
		InputQueue.getInstance().onPress(key);
	}

	public void keyReleased(int key) {
		InputQueue.getInstance().onRelease(key);
	}

	public void pointerPressed(int x, int y) {
		InputQueue.getInstance().queuePointerPress(x, y);
	}

	public void pointerReleased(int x, int y) {
		InputQueue.getInstance().queuePointerRelease(x, y);
	}

	/**
	 * A key's release goes to the screen that had its press: when the press left the screen (the
	 * shop or the in-game help going back), the screen it opened does not also act on the release.
	 * A press while the canvas is covered does not reach the hidden screen.
	 */
	public void sendKey(int key) {
		short before = state;
		if (!GameHost.paused) {
			ShopScreen.getInstance().onKeyPressed(key);
		}
		pressLeftScreen = state != before;
	}

	public void sendKeyUp(int key) {
		if (!pressLeftScreen) {
			ShopScreen.getInstance().onKeyReleased(key);
		}
		pressLeftScreen = false;
	}

	public void sendPointer(int x, int y) {
		ShopScreen.getInstance().onPointerPressed(x, y);
	}

	public void sendPointerUp(int x, int y) {
		ShopScreen.getInstance().onPointerReleased(x, y);
	}

	/**
	 * Makes screen current; the in-game menu and the shop load their images on entry, the menu
	 * also when a member has joined since its last load.
	 */
	public void showScreen(short screen) {
		returnScreen = state;
		state = screen;
		if (screen == 22 && (ShopScreen.getInstance().listIcon == null || ShopScreen.portraits[GameWorld.slotCount - 1] == null)) {
			ShopScreen.getInstance().loadAllImages();
		} else if (screen == 17) {
			ShopScreen.getInstance().loadImages();
		}
	}

	/**
	 * Names the screen just left after a state change; the in-game menu and the shop free their
	 * images then.
	 */
	public void setSubState(short screen) {
		subState = screen;
		ShopScreen shop = ShopScreen.getInstance();
		if (screen == 22) {
			shop.releaseImages();
			shop.reloadImages();
		} else if (screen == 17) {
			shop.unloadImages();
			shop.freeBuffers();
			shop.freeSlotImages();
			shop.freeIcons();
			// as on leaving the menu: the menu loads its images again when next opened, and the
			// title menu gets back the frames freeBuffers dropped
			shop.releaseImages();
			shop.reloadImages();
		}
	}

	/**
	 * The new game (state 35): a fresh party, bag, money, chests and mission, then the first map
	 * with the player where the map places it, and the map screen.
	 */
	private void loadNewGame() {
		GameWorld world = GameWorld.getInstance();
		GameWorld.initRoster();
		GameWorld.slotCount = 1;
		for (int i = 0; i < world.treasureBoxes.length; i++) {
			world.treasureBoxes[i] = 0;
		}
		GameTable.initEntries();
		GameTable.setMoney(6000);
		MissionData.getInstance().setCurrentIndex((short) -1);
		enterMap(FIRST_MAP);
		world.followPlayer();
		Dialog.progressBar.setValue(Dialog.progressBar.getMaxValue());
		showScreen((short) 14);
	}

	/** Makes name the current map; its file places the player, or moves the one there is. */
	public void enterMap(String name) {
		GameWorld world = GameWorld.getInstance();
		GameWorld.mapName = name;
		if (GameWorld.player != null) {
			world.resetWorld();
		}
		world.loadMap(name);
	}

	/** Reads the label and flag of each slot, so the load screens show them after a restart. */
	private void readSlots() {
		try {
			RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
			for (int i = 0; i < store.getNumRecords(); i++) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
				slotFilled[i] = in.readBoolean();
				if (slotFilled[i]) {
					GameText.slotLabels[i] = in.readUTF();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the game into selectedSlot, whose label and flag the caller has set: the map and the
	 * player's place, money and bag, the party, the opened chests and the mission.
	 */
	public void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(true);
			out.writeUTF(GameText.slotLabels[selectedSlot]);
			out.writeUTF(GameWorld.mapName);
			out.writeInt(GameWorld.player.boxX);
			out.writeInt(GameWorld.player.boxY);
			out.writeByte(GameWorld.player.direction);
			out.writeInt(GameTable.getMoney());
			for (int i = 0; i < GameTable.entries.length; i++) {
				out.writeShort(GameTable.entries[i][0]);
				out.writeShort(GameTable.entries[i][1]);
			}
			out.writeByte(GameWorld.slotCount);
			for (int i = 0; i < GameWorld.roster.length; i++) {
				BattleUnit unit = GameWorld.roster[i];
				out.writeInt(unit.heroId);
				out.writeInt(unit.hp);
				out.writeInt(unit.qi);
				out.writeInt(unit.exp);
				writeInts(out, unit.stats);
				writeInts(out, unit.bonusStats);
				for (int k = 0; k < unit.equipment.length; k++) {
					out.writeShort(unit.equipment[k]);
				}
				for (int k = 0; k < unit.skills.length; k++) {
					out.writeShort(unit.skills[k][0]);
					out.writeShort(unit.skills[k][1]);
				}
			}
			GameWorld.getInstance().writeBoxes(out);
			out.writeShort(MissionData.currentIndex);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
			while (store.getNumRecords() < slotFilled.length) {
				store.addRecord(new byte[] { 0 }, 0, 1);
			}
			store.setRecord(selectedSlot + 1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static void readInts(DataInputStream in, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
	}

	/** Loads selectedSlot, written by saveGame, and goes to its map. */
	public void loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(selectedSlot + 1)));
			store.closeRecordStore();
			in.readBoolean();
			in.readUTF();
			GameWorld world = GameWorld.getInstance();
			String map = in.readUTF();
			int x = in.readInt();
			int y = in.readInt();
			byte direction = in.readByte();
			GameTable.setMoney(in.readInt());
			if (GameTable.entries == null) {
				// loaded from the title menu before any new game: no bag yet
				GameTable.initEntries();
			}
			for (int i = 0; i < GameTable.entries.length; i++) {
				GameTable.entries[i][0] = in.readShort();
				GameTable.entries[i][1] = in.readShort();
			}
			GameWorld.slotCount = in.readByte();
			for (int i = 0; i < GameWorld.roster.length; i++) {
				BattleUnit unit = new BattleUnit(in.readInt());
				unit.hp = in.readInt();
				unit.qi = in.readInt();
				unit.exp = in.readInt();
				readInts(in, unit.stats);
				readInts(in, unit.bonusStats);
				for (int k = 0; k < unit.equipment.length; k++) {
					unit.equipment[k] = in.readShort();
				}
				for (int k = 0; k < unit.skills.length; k++) {
					unit.skills[k][0] = in.readShort();
					unit.skills[k][1] = in.readShort();
				}
				GameWorld.roster[i] = unit;
			}
			GameWorld.restoreParty();
			world.readBoxes(in);
			MissionData.getInstance().setCurrentIndex(in.readShort());
			enterMap(map);
			GameWorld.player.boxX = x;
			GameWorld.player.boxY = y;
			GameWorld.player.setStateDirection(direction, (byte) 0);
			world.followPlayer();
			showScreen((short) 14);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void goBack() {
		showScreen(returnScreen);
	}

	public void playMusic(String path) {
		currentTrack = path;
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		createMusicPlayer();
	}

	public void createMusicPlayer() {
		musicPlayer = new MidiPlayer(currentTrack, -1);
		musicPlayer.play();
	}

	public void resumeMusic() {
		if (musicPlayer != null) {
			musicPlayer.play();
		}
	}

	public void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
	}
}

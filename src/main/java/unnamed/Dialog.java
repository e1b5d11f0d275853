package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;

/**
 * The map's event and script controller. runAction starts the script /script/label.p; the
 * script runs while the map (state 14) is the current screen, and a command that opens another
 * screen (a dialogue, the shop, a panel, a text page, a battle) pauses it until the map is back.
 * It also holds the label the confirm key runs and the tile message shown over the map.
 * <p>
 * Script layout (DataInputStream): short command count, then per command a byte op and its
 * arguments: 0 say (UTF speaker, UTF portrait image or "", UTF text); 1 give item (short id, short
 * amount); 2 give money (int amount); 3 shop (byte category); 4 mission (short index); 5 change
 * map (UTF map name, short x, short y, byte direction); 6 panel (UTF text, short delay, 0 waits for
 * the confirm key); 7 text page (UTF text, short timeout); 8 story battle (UTF enemy name); 9 a hero
 * joins the party (UTF hero name; one already in the party is left alone).
 */
public class Dialog {

	public static Dialog instance;

	/** Progress of the new game's loading screen. */
	public static Gauge progressBar = new Gauge(null, false, 100, 0);

	/** Label of the NPC in reach; the confirm key or the touch button runs it. */
	public String pendingAction;

	/** Label of the chest being opened. */
	public String chestLabel;

	/** Tile message shown over the map until dismissed; null when none. */
	public String message;

	private DataInputStream script;

	private int remaining;

	public static Dialog getInstance() {
		if (instance == null) {
			instance = new Dialog();
		}
		return instance;
	}

	/** True while no script runs: the map takes the player's input. */
	public boolean isReady() {
		return script == null;
	}

	public void runAction(String label) {
		try {
			script = new DataInputStream(new ByteArrayInputStream(RandomUtil.readAll(getClass().getResourceAsStream(
					GameText.scriptPath + "/" + label + GameText.scriptExtension))));
			remaining = script.readShort();
		} catch (Exception e) {
			System.out.println("script " + label + ": " + e);
			script = null;
		}
	}

	/**
	 * A touch object finished its animation: run its event. The object fires again every other
	 * frame, so this does nothing while a script runs.
	 */
	public void runObjectAction(int mapId) {
		if (script == null) {
			runAction(GameWorld.getInstance().findObjectById(mapId).label);
		}
	}

	/** Runs the script's commands while the map is the current screen. */
	public void runScript() {
		try {
			while (script != null && GameEngine.getInstance().state == 14) {
				if (remaining-- <= 0) {
					script = null;
				} else {
					runCommand(script.readByte());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			script = null;
		}
	}

	private void runCommand(byte op) throws IOException {
		GameEngine game = GameEngine.getInstance();
		ShopScreen screen = ShopScreen.getInstance();
		int width = GameEngine.screenWidth - 20;
		switch (op) {
		case 0:
			screen.speakerName = script.readUTF();
			String portrait = script.readUTF();
			screen.portrait = portrait.length() > 0 ? RandomUtil.loadImage(portrait, (byte) 5) : null;
			// the portrait sits at the box's right edge: the text keeps clear of it
			screen.dialoguePager = new TextPager(script.readUTF(), screen.portrait == null ? width : width
					- screen.portrait.getWidth(), 3, GameEngine.font, GameEngine.lineHeight);
			screen.advanceInterval = 0;
			game.showScreen((short) 16);
			break;
		case 1:
			short id = script.readShort();
			GameTable.addItem(id, script.readShort());
			screen.showMessage(GameText.rewardLabels[2] + GameTable.getName(id));
			break;
		case 2:
			int money = script.readInt();
			GameTable.adjustMoney(money);
			screen.showMessage(GameText.rewardLabels[0] + money);
			break;
		case 3:
			ShopScreen.setCategory(script.readByte());
			break;
		case 4:
			MissionData.getInstance().setCurrentIndex(script.readShort());
			break;
		case 5:
			game.enterMap(script.readUTF());
			GameWorld.player.boxX = script.readShort();
			GameWorld.player.boxY = script.readShort();
			GameWorld.player.setStateDirection(script.readByte(), (byte) 0);
			GameWorld.getInstance().followPlayer();
			break;
		case 6:
			screen.banner = new TextPager(script.readUTF(), width - 20, 3, GameEngine.font, GameEngine.lineHeight);
			screen.bannerWidth = 0;
			screen.delayLimit = script.readShort();
			game.showScreen((short) 20);
			break;
		case 7:
			screen.overlayPager = new TextPager(script.readUTF(), width, 8, GameEngine.font, GameEngine.lineHeight);
			screen.overlayLimit = script.readShort();
			screen.overlayElapsed = 0;
			game.showScreen((short) 33);
			break;
		case 8:
			game.battle.startStoryBattle(script.readUTF());
			game.showScreen((short) 32);
			break;
		case 9:
			String hero = script.readUTF();
			for (int i = 0; i < GameWorld.slotCount; i++) {
				if (GameWorld.party[i].name.equals(hero)) {
					hero = null;
				}
			}
			if (hero != null) {
				GameWorld.addHero(hero);
			}
			break;
		}
	}

	/** Draws the tile message in a box at the top of the map. */
	public void drawHud(Graphics g) {
		if (message != null) {
			String[] lines = RandomUtil.wrapText(message, GameEngine.screenWidth - 40, GameEngine.charWidth);
			RandomUtil.drawPanel(g, ShopScreen.frameTile, null, 10, 10, GameEngine.screenWidth - 20, lines.length
					* GameEngine.lineHeight + 10);
			for (int i = 0; i < lines.length; i++) {
				RandomUtil.drawOutlinedText(g, lines[i], 20, 15 + i * GameEngine.lineHeight, 0xFFFFFF, -1);
			}
		}
	}

	public void showTileMessage(String text) {
		message = text;
	}

	public void dismiss() {
		message = null;
	}

	/** The dialogue box closed; the script goes on once the map is back. */
	public void close() {
		message = null;
	}

	/** The panel or text page the script opened is over: the offered label is dropped. */
	public void reset() {
		pendingAction = null;
	}

	/** The confirm key on a panel: the same as a tap on it. */
	public void select() {
		ShopScreen.getInstance().finishDelay();
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map of the current field, read from /map/name.m. It holds a ground layer drawn under
 * the objects, an overlay layer drawn over them and a walk layer, and it places the map's objects
 * and tile messages into GameWorld.
 *
 * File layout (DataInputStream, big-endian):
 * short tileWidth, tileHeight, tileCountX, tileCountY; UTF tileset image name;
 * byte[tileCountX*tileCountY] ground, overlay and walk layers, row by row (tile index into the
 * tileset, read left to right and top to bottom; -1 draws nothing; walk 1 = walkable, 0 = blocked);
 * short objectCount; per object: short mapId, short templateId, byte kind, UTF name, UTF sheet,
 * byte imageCount, imageCount x UTF image, short x, short y, byte direction, UTF label ("" = none),
 * short param (kind 9: treasure index, kind 13: patrol length), byte layer;
 * short messageCount; per message: short tileX, short tileY, UTF text.
 */
public class Command {

	public short tileWidth;
	public short tileHeight;
	public short tileCountX;
	public short tileCountY;
	public short pixelWidth;
	public short pixelHeight;

	/**
	 * Screen offset of the map, added to every sprite draw. Always 0: maps are at least as large
	 * as the view, which GameWorld's camera clamp needs.
	 */
	public int originX;
	public int originY;

	private int viewWidth;
	private int viewHeight;

	// View origin in map pixels
	private int viewX;
	private int viewY;

	private Image tileset;
	private byte[] ground;
	private byte[] overlay;
	private byte[] walk;

	/**
	 * placeObjects: also create the map's objects and tile messages (every caller passes true).
	 */
	public Command(String fileName, int viewWidth, int viewHeight, boolean placeObjects) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		load(fileName, placeObjects);
	}

	public void load(String fileName, boolean placeObjects) {
		dispose();
		InputStream is = getClass().getResourceAsStream(GameText.mapPath + "/" + fileName + GameText.mapExtension);
		try {
			DataInputStream in = new DataInputStream(is);
			tileWidth = in.readShort();
			tileHeight = in.readShort();
			tileCountX = in.readShort();
			tileCountY = in.readShort();
			pixelWidth = (short) (tileCountX * tileWidth);
			pixelHeight = (short) (tileCountY * tileHeight);
			tileset = RandomUtil.loadImage(in.readUTF(), (byte) 3);
			ground = new byte[tileCountX * tileCountY];
			overlay = new byte[tileCountX * tileCountY];
			walk = new byte[tileCountX * tileCountY];
			in.readFully(ground);
			in.readFully(overlay);
			in.readFully(walk);
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				readObject(in, placeObjects);
			}
			count = in.readShort();
			for (int i = 0; i < count; i++) {
				Message msg = new Message(in.readShort(), in.readShort(), in.readUTF());
				if (placeObjects) {
					GameWorld.getInstance().messages.addElement(msg);
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("地图错误   " + fileName);
			e.printStackTrace();
		}
		setPosition(0, 0);
	}

	/**
	 * Kind 0 is the player: created once, later maps only move it. Kind 3 is a ChaseSprite, any
	 * other kind a CharacterSprite. An opened chest starts on its open action.
	 */
	private void readObject(DataInputStream in, boolean placeObjects) throws Exception {
		int mapId = in.readShort();
		TileMap cfg = new TileMap();
		cfg.itemId = in.readShort();
		cfg.type = in.readByte();
		cfg.name = in.readUTF();
		cfg.description = in.readUTF();
		cfg.options = new String[in.readByte()];
		for (int i = 0; i < cfg.options.length; i++) {
			cfg.options[i] = in.readUTF();
		}
		int x = in.readShort();
		int y = in.readShort();
		byte dir = in.readByte();
		String label = in.readUTF();
		int param = in.readShort();
		byte layer = in.readByte();
		if (!placeObjects) {
			return;
		}
		GameWorld world = GameWorld.getInstance();
		Actor actor;
		if (cfg.type == 0) {
			if (GameWorld.player != null) {
				GameWorld.player.boxX = x;
				GameWorld.player.boxY = y;
				GameWorld.player.setStateDirection(dir, (byte) 0);
				return;
			}
			GameWorld.player = new Player(mapId, cfg, x, y);
			actor = GameWorld.player;
		} else if (cfg.type == 3) {
			actor = new ChaseSprite(mapId, cfg, null, x, y);
		} else {
			actor = new CharacterSprite(mapId, cfg, x, y);
			((CharacterSprite) actor).treasureIndex = param;
		}
		actor.setStateDirection(dir, (byte) 0);
		if (cfg.type == 9 && world.hasTreasure(param)) {
			actor.setAction((byte) 1);
		}
		actor.gridIndex = param;
		actor.label = label.length() == 0 ? null : label;
		actor.layer = layer;
		world.addObject(actor);
	}

	/**
	 * TRUE when the tile can be walked on; a tile outside the map is not.
	 */
	public boolean isWalkableAt(int tileX, int tileY) {
		if (walk == null || tileX < 0 || tileY < 0 || tileX >= tileCountX || tileY >= tileCountY) {
			return false;
		}
		return walk[tileY * tileCountX + tileX] != 0;
	}

	/**
	 * The view origin in map pixels, as the camera sets it.
	 */
	public void setPosition(int x, int y) {
		viewX = x;
		viewY = y;
	}

	/**
	 * Moves the view and the camera to x, y, clamped to the map (a huge x means the right edge).
	 */
	public void scroll(int x, int y) {
		if (x > pixelWidth - viewWidth) {
			x = pixelWidth - viewWidth;
		}
		if (x < 0) {
			x = 0;
		}
		if (y > pixelHeight - viewHeight) {
			y = pixelHeight - viewHeight;
		}
		if (y < 0) {
			y = 0;
		}
		GameWorld.cameraX = x;
		GameWorld.cameraY = y;
		setPosition(x, y);
	}

	public void drawBackground(Graphics g, int x, int y) {
		drawLayer(g, ground, x, y);
	}

	public void drawForeground(Graphics g, int x, int y) {
		drawLayer(g, overlay, x, y);
	}

	// Draws the tiles of one layer that lie in the view, at screen offset x, y.
	private void drawLayer(Graphics g, byte[] layer, int x, int y) {
		if (tileset == null || layer == null) {
			return;
		}
		int cols = tileset.getWidth() / tileWidth;
		int fromX = Math.max(0, viewX / tileWidth);
		int fromY = Math.max(0, viewY / tileHeight);
		int toX = Math.min(tileCountX - 1, (viewX + viewWidth) / tileWidth);
		int toY = Math.min(tileCountY - 1, (viewY + viewHeight) / tileHeight);
		for (int ty = fromY; ty <= toY; ty++) {
			for (int tx = fromX; tx <= toX; tx++) {
				int tile = layer[ty * tileCountX + tx];
				if (tile < 0) {
					continue;
				}
				RandomUtil.drawRegion(g, tileset, (tile % cols) * tileWidth, (tile / cols) * tileHeight, tileWidth,
						tileHeight, 0, x + originX + tx * tileWidth - viewX, y + originY + ty * tileHeight - viewY);
			}
		}
	}

	/**
	 * Drops the tile image; load reads it again.
	 */
	public void dispose() {
		tileset = null;
	}

	/**
	 * Per-frame tile step. Empty: the map format has no animated tiles.
	 */
	public static void update() {
	}

	/**
	 * Empty for the same reason as update.
	 */
	public static void updateStatic() {
	}
}

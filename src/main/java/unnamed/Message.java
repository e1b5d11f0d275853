package unnamed;

/**
 * A text shown each time the player steps onto its tile (GameWorld.updateCurrentTile).
 */
public class Message {
	public int tileX;
	public int tileY;
	public String text;

	public Message(int tileX, int tileY, String text) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.text = text;
	}
}

/*
 * Holds an item's data in public fields and has no behaviour.
 */
package unnamed;

public  class TileMap {
	public short itemId;
	public String name;
	public String description;
	public String[] options;
	public byte type;
}

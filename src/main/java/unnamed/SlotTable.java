/*
 * Drawing data for one frame: parallel arrays of length size give each part's image, part ID,
 * transform and offset, and three rectangles hold the attack, collision and body areas.
 */
package unnamed;

public class SlotTable {
    public int size;

    public int[] imageIds;

    public int[] partIds;

    public int[] transforms;

    public int[] xOffsets;

    public int[] yOffsets;

    public SourceRect attackRect;

    public SourceRect collisionRect;

    public SourceRect bodyRect;

    /**
     * Starts false, although all three rectangles are created either way.
     */
    boolean hasAttackRect;

    public SlotTable(int count) {
        size = count;
        imageIds = new int[count];
        partIds = new int[count];
        transforms = new int[count];
        xOffsets = new int[count];
        yOffsets = new int[count];
        attackRect = new SourceRect();
        collisionRect = new SourceRect();
        bodyRect = new SourceRect();
        hasAttackRect = false;
    }
}

package unnamed;

/**
 * Parallel per-slot arrays, all of length size, fixed at construction and starting at zero.
 */
public class SlotTable {
    public int size;

    public int[] keys;

    public int[] hits;

    public int[] levels;

    public int[] timers;

    public int[] scores;

    public SourceRect primaryList;

    public SourceRect secondaryList;

    public SourceRect tertiaryList;

    boolean dirty;

    public SlotTable(int count) {
        size = count;
        keys = new int[count];
        hits = new int[count];
        levels = new int[count];
        timers = new int[count];
        scores = new int[count];
        primaryList = new SourceRect();
        secondaryList = new SourceRect();
        tertiaryList = new SourceRect();
        dirty = false;
    }
}

package unnamed;

/**
 * Element type of ShopScreen.slots. The array is allocated but never filled or read, so the
 * class holds no members.
 */
public class ShopSlot {
}

/*
 * One key record for InputQueue: key code, state code and held-tick count.
 */
package unnamed;

public class EventSlot {
	public int key;
	public int state;
	public int counter;
}

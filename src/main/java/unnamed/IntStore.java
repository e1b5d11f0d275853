/*
 * Fixed-size int array with its length and a dirty flag, initially false.
 */
package unnamed;

public class IntStore {
	// 数值数组
	public int[] values;

	// 数值数组的长度
	public int count;

	public boolean dirty;

	public IntStore(int num) {
		count = num;
		values = new int[count];
		dirty = false;
	}

}

/*
 * A widget that keeps up to ten children in a fixed array and finds the visible child under a
 * point, descending into nested containers.
 */
package unnamed;

public abstract class ChildContainer extends Widget {
    public Widget[] children;

    public int childCount = 0;

    public ChildContainer() {
        children = new Widget[10];
    }

    /**
     * The point is converted to local coordinates first, and the first visible match in array
     * order wins. A nested container returns its own result, even null, with no fallback to later
     * siblings.
     */
    public Widget findChildAt(int x, int y) {
        int count = childCount;
        x = x - getX();
        y = y - getY();
        for (int i = 0; i < count; i++) {
            Widget child = children[i];
            if (child.isVisible() && child.contains(x, y)) {
                if (child instanceof ChildContainer) {
                    return ((ChildContainer) child).findChildAt(x, y);
                }
                return child;
            }
        }
        return null;
    }
}

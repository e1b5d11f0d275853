/*
 * Base for UI components: position, drawing offset, size, bit flags where 1 is visible and 2 is
 * selectable, and event handlers keyed by EventType.
 */
package unnamed;

import java.util.Hashtable;

/**
 * 组件
 */
public abstract class Widget {
    //设置独立的标识
    public static int NO_INDEX = -1;
    //X，Y坐标
    public int x,y;
    //标识的向x,y绘制的位置也不固定
    public int offsetX, offsetY;
    //宽高
    public int width, height;
    //标注组件的属性(默认可见)
    private int flags = 0x01;
    //事件处理器(默认容量为1)
    public Hashtable handlers = new Hashtable(1);

	//组件的构造函数
    Widget() {
        // init runs during construction, before a subclass's own field initialisers.
        init();
    }

    //初始化函数(自动调用)
    public void init() {
    }

    //调用注册的事件处理器
    public void fireEvent(EventType type) {
        // A type with no handler makes get return null, and the call then throws
        // NullPointerException.
        EventHandler handler = (EventHandler) handlers.get(type);
        handler.onEvent(null);
    }

    //获取X坐标
    public final int getX() {
        return x;
    }
    //获取Y坐标
    public final int getY() {
        return y;
    }

    //判断坐标落在组件范围内，则返回true
    protected final boolean contains(int x, int y)  {
        // Right and bottom edges are excluded: x 10 and width 5 cover 10 to 14.
        return (x >= this.x) && (x < this.x + width) && (y >= this.y) && (y < this.y + height);
    }

    //判断组件是否可选择
    public boolean isSelectable() {
        return hasFlag(2);
    }

    //判断组件是否可见
    public boolean isVisible() {
        return hasFlag(1);
    }

    //判断是否设置了组件标志
    public boolean hasFlag(int flagMask) {
        return (flags & flagMask) != 0;
    }
}

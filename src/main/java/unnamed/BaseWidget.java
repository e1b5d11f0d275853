/*
 * Abstract widget base holding position, size, speed, angle, a bit-flag word tested by hasFlag,
 * and an event-type-to-handler table that fireEvent dispatches through.
 */
package unnamed;

import java.util.Hashtable;

public abstract class BaseWidget
{
    public static int NONE = -1;
    public int x;
    public int y;
    public int width;
    public int height;
    public int speed;
    public int angle;
    /**
     * Starts with only bit 1 set, so isRunning (bit 2) is false initially: 1 & 2 = 0.
     */
    private int flags = 1;

    public Hashtable listeners = new Hashtable(1);

    BaseWidget()
    {
        reset();
    }

    public void reset()
    {
    }

    public void fireEvent(EventType eventType)
    {
        EventHandler handler = (EventHandler) listeners.get(eventType);
        // The handler receives null rather than an event object.
        handler.onEvent(null);
    }

    public boolean isRunning()
    {
        return hasFlag(2);
    }

    public boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }
}

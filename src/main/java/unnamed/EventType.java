/*
 * A typesafe enumeration of UI event kinds. Each constant is a single instance created once, so
 * events compare by reference, and toString returns the name the constant was built with.
 */
package unnamed;

public final class EventType {
    public static final EventType ACTION = new EventType("ACTION");

    public static final EventType SELECTION = new EventType("SELECTION");

    public static final EventType VALUE_CHANGED = new EventType(
            "VALUE_CHANGED");

    public static final EventType FOCUS_GAINED = new EventType("FOCUS_GAINED");

    public static final EventType FOCUS_LOST = new EventType("FOCUS_LOST");

    public static final EventType KEY_PRESSED = new EventType("KEY_PRESSED");

    public static final EventType POINTER_DRAGGED = new EventType(
            "POINTER_DRAGGED");

    public static final EventType POINTER_PRESSED = new EventType(
            "POINTER_PRESSED");

    public static final EventType POINTER_RELEASED = new EventType(
            "POINTER_RELEASED");

    public static final EventType VIEW_CLOSING = new EventType("VIEW_CLOSING");

    private String name;

    /**
     * Because the constructor is private, the listed constants stay the only instances.
     */
    private EventType(String type) {
        name = type;
    }

    public String toString() {
        return name;
    }
}

package unnamed;

/**
 * Handler a Widget registers for an EventType; fireEvent calls it with a null argument.
 */
public interface EventHandler {
	void onEvent(Object arg);
}

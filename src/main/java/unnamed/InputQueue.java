/*
 * Collects input from the platform's event callbacks and hands it to GameEngine once per update. A
 * press, release or pointer event is stored as one pending action under the instance lock, so only
 * the last one before update is sent. The static key tests can consume a key event before it is
 * sent. Alongside this, update drains queue into four held-key slots, counting the ticks a key is
 * held and freeing released slots.
 */
package unnamed;

/**
 * 添加输入命令的操作
 */
public class InputQueue {

	public static InputQueue instance;

	static GameEngine engine;

	public static EventSlot[] queue;

	public static int queueCount;

	public static EventSlot[] slots;

	private final int MODE_SELECT = 1;

	private final int MODE_RELEASE = 2;

	/**
	 * 0 none, 1 press, 2 release; flushPointer sends and clears it.
	 */
	private int pointerAction = 0;

	public static int pendingX = -1;

	public static int pendingY = -1;

	/**
	 * Static so the static key tests can read and clear it: 0 none, 1 press, 2 release.
	 */
	private static int keyAction = 0;

	private int pendingKey = 0;

	public static void initialize() {
		instance = new InputQueue();
		engine = GameHost.engine;
		createSlots();
	}

	/**
	 * Raw MIDP key code to the code the key tests (isUpKey and the others) take: digits 2, 4, 5,
	 * 6 and 8 keep their value, 0 is 10, the arrows are 20 to 23 (up, down, left, right), fire is
	 * 24 and the left and right soft keys are 25 and 26. Other codes pass unchanged.
	 */
	public static int mapKey(int key) {
		switch (key) {
		case -1:
			return 20;
		case -2:
			return 21;
		case -3:
			return 22;
		case -4:
			return 23;
		case -5:
			return 24;
		case -6:
			return 25;
		case -7:
			return 26;
		case '0':
			return 10;
		}
		if (key > '0' && key <= '9') {
			return key - '0';
		}
		return key;
	}

	public static InputQueue getInstance() {
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	/**
	 * Both arrays have four entries, so queueCount must stay at or below 4 and at most four keys
	 * are held at once.
	 */
	public static void createSlots() {
		queue = new EventSlot[4];
		slots = new EventSlot[4];
		for (int i = 0; i < 4; i++) {
			slots[i] = new EventSlot();
			queue[i] = new EventSlot();
		}
	}
	//更新队列
	public void update() {
		EventSlot slot;
		synchronized (this) {
			int index = 0;
			for (index = 0; index < queueCount; index++) {
				slot = queue[index];
				// mapKey leaves its own results unchanged, since all of them lie below '0', so
				// mapping an already mapped key here changes nothing.
				slot.key = mapKey(slot.key);
				switch (slot.state) {
					case 0x1:
						addDownSlot(slot.key);
						break;
					case 0x2:
						addUpSlot(slot.key);
						break;
				}
			}
			queueCount = 0;
		}

		// State 3 is held and its counter counts ticks; state 4, set by a release, is freed and
		// the slots are compacted.
		for (int i = 0; i < 4; i++) {
			slot = slots[i];
			switch (slot.state) {
				case 0x3:
					handleDown(slot);
					slot.counter += 1;
					break;
				case 0x4:
					handleUp(slot);
					slot.state = 0;
					compactSlots();
					break;
			}
		}
		flushKey();
		flushPointer();
	}

	private void compactSlots() {
		// Each free slot is swapped with the next, moving free slots back: [0,3,3,0] becomes
		// [3,0,3,0], then [3,3,0,0].
		for (int i = 0; i < 4; i++) {
			if (slots[i].state == 0) {
				slots[i].key = 0;
				slots[i].counter = 0;
				EventSlot t = null;
				int j = i + 1;
				if (j < 4) {
					t = slots[i];
					slots[i] = slots[j];
					slots[j] = t;
					t = null;
				}
			}
		}
	}

	public void onPress(int key) {
		synchronized (this) {
			keyAction = 1;
			pendingKey = mapKey(key);
		}
	}

	public void onRelease(int key) {
		synchronized (this) {
			keyAction = 2;
			pendingKey = mapKey(key);
		}
	}

	private void addDownSlot(int key) {
		// The first free slot takes the key as held; later slots holding the same key are freed.
		// With all four slots busy the press is lost.
		boolean add = false;
		int i = 0;
		for (i = 0; i < 4; i++) {
			EventSlot slot = slots[i];
			if ((slot.state == 0) && (!add)) {
				slot.key = key;
				slot.state = 3;
				slot.counter = 0;
				add = true;
			} else if ((add) && (slot.key == key) && (slot.state != 0)) {
				slot.state = 0;
				slot.key = 0;
				slot.counter = 0;
			}
		}
	}

	private void addUpSlot(int key) {
		boolean find = false;
		// Marks the first slot holding key as released; a key that is not held is ignored.
		for (int i = 0; i < 4; i++) {
			EventSlot slot = slots[i];
			if ((slot.state != 0) && (slot.key == key)) {
				find = true;
				slot.state = 4;
				break;
			}
		}
	}

	/**
	 * True when any key event is pending and key is one of the listed values; pendingKey is
	 * not compared. With consume set, the event is consumed and flushKey sends nothing.
	 */
	public static boolean isDownKey(int key, boolean consume) {
		if ((keyAction != 0) && ((key == 8) || (key == 21))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean isZeroKey(int key, boolean consume) {
		if ((keyAction != 0) && ((key == 10))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean isUpKey(int key, boolean consume) {
		if ((keyAction != 0) && ((key == 2) || (key == 20))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean isLeftKey(int key, boolean consume) {
		if ((keyAction != 0) && ((key == 4) || (key == 22))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean isRightKey(int key, boolean consume) {
		if ((keyAction != 0) && ((key == 6) || (key == 23))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean isFireKey(int key, boolean consume) {
		if ((keyAction != 0) && ((key == 5) || (key == 24))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean isLeftSoftKey(int key, boolean consume) {
		// The soft keys match only 25 and 26, with no digit alias.
		if ((keyAction != 0) && ((key == 25))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean isRightSoftKey(int key, boolean consume) {

		if ((keyAction != 0) && ((key == 26))) {
			if (consume) {
				keyAction = 0;
			}
			return true;
		}
		return false;
	}

	private void handleDown(EventSlot state) {

	}

	private void handleUp(EventSlot state) {

	}

	/**
	 * keyAction 1 sends a press and 2 sends a release, then it is cleared.
	 */
	private synchronized void flushKey() {
		switch (keyAction) {
			case 1:
				GameEngine.getInstance().sendKey(pendingKey);
				keyAction = 0;
				break;
			case 2:
				GameEngine.getInstance().sendKeyUp(pendingKey);
				keyAction = 0;
				break;
		}
	}

	private synchronized void flushPointer() {
		// 1 sends a pointer press and 2 a release at pendingX, pendingY, then it is cleared.
		switch (pointerAction) {
			case 1:
				GameEngine.getInstance().sendPointer(pendingX, pendingY);
				pointerAction = 0;
				break;
			case 2:
				GameEngine.getInstance().sendPointerUp(pendingX, pendingY);
				pointerAction = 0;
				break;
		}
	}

	/**
	 * A press queued after another but before update replaces it.
	 */
	public void queuePointerPress(int x, int y) {
		synchronized (this) {
			pointerAction = 1;
			pendingX = x;
			pendingY = y;
		}
	}

	/**
	 * The next update sends a pointer release at x, y.
	 */
	public void queuePointerRelease(int x, int y) {
		synchronized (this) {
			pointerAction = 2;
			pendingX = x;
			pendingY = y;
		}
	}

}

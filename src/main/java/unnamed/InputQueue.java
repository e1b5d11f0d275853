package unnamed;

/**
 * 添加输入命令的操作
 */
public class InputQueue {

	public static InputQueue instance;

	static GameEngine handler;

	public static EventSlot[] queue;

	public static int queueCount;

	public static EventSlot[] slots;

	private final int MODE_SELECT = 1;

	private final int MODE_RELEASE = 2;

	private int pendingAction = 0;

	public static int pendingX = -1;

	public static int pendingY = -1;

	private static int keyState = 0;

	private int pendingValue = 0;

	/**
	 * Takes GameHost.engine as it is at this moment.
	 */
	public static void initialize() {
		instance = new InputQueue();
		handler = GameHost.engine;
		createSlots();
	}

	/**
	 * Raw MIDP key code to the key group the consumeKeyGroup tests name: digits 2, 4, 5, 6 and 8
	 * keep their value, 0 is 10, the arrows are 20 to 23 (up, down, left, right), fire is 24 and
	 * the left and right soft keys are 25 and 26. Other codes pass unchanged.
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
			// Entries past queueCount are left in place but ignored.
			queueCount = 0;
		}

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
					// Compaction bubbles a free slot to the end: [free, A, B, C] becomes [A, B, C,
					// free].
					compactSlots();
					break;
			}
		}
		flushKey();
		flushPending();
	}

	private void compactSlots() {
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

	/**
	 * Only the latest press or release is kept. A second call before update overwrites the first.
	 */
	public void onPress(int key) {
		synchronized (this) {
			int k = mapKey(key);
			keyState = 1;
			pendingValue = k;
		}
	}

	public void onRelease(int key) {
		synchronized (this) {
			int k = mapKey(key);
			keyState = 2;
			pendingValue = k;
		}
	}

	/**
	 * Takes the first free slot, then frees later slots with the same key. If all four slots are
	 * busy, the press is dropped.
	 */
	private void addDownSlot(int key) {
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

	/**
	 * Marks the first active slot with this key as released. An unmatched key is ignored.
	 */
	private void addUpSlot(int key) {
		boolean find = false;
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
	 * True when any key event is pending and keyGroup is one of the listed values; pendingValue is
	 * not compared. With store set, the event is consumed and flushKey sends nothing.
	 */
	public static boolean consumeKeyGroupA(int keyGroup, boolean store) {
		if ((keyState != 0) && ((keyGroup == 8) || (keyGroup == 21))) {
			if (store) {
				keyState = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean consumeKeyGroupB(int keyGroup, boolean store) {
		if ((keyState != 0) && ((keyGroup == 10))) {
			if (store) {
				keyState = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean consumeKeyGroupC(int keyGroup, boolean store) {
		if ((keyState != 0) && ((keyGroup == 2) || (keyGroup == 20))) {
			if (store) {
				keyState = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean consumeKeyGroupD(int keyGroup, boolean store) {
		if ((keyState != 0) && ((keyGroup == 4) || (keyGroup == 22))) {
			if (store) {
				keyState = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean consumeKeyGroupE(int keyGroup, boolean store) {
		if ((keyState != 0) && ((keyGroup == 6) || (keyGroup == 23))) {
			if (store) {
				keyState = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean consumeKeyGroupF(int keyGroup, boolean store) {
		if ((keyState != 0) && ((keyGroup == 5) || (keyGroup == 24))) {
			if (store) {
				keyState = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean consumeKeyGroupG(int keyGroup, boolean store) {
		if ((keyState != 0) && ((keyGroup == 25))) {
			if (store) {
				keyState = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean consumeKeyGroupH(int keyGroup, boolean store) {

		if ((keyState != 0) && ((keyGroup == 26))) {
			if (store) {
				keyState = 0;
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
	 * keyState 1 sends a press and 2 sends a release, then it is cleared.
	 */
	private synchronized void flushKey() {
		switch (keyState) {
			case 1:
				GameEngine.getInstance().sendKey(pendingValue);
				keyState = 0;
				break;
			case 2:
				GameEngine.getInstance().sendKeyUp(pendingValue);
				keyState = 0;
				break;
		}
	}

	private synchronized void flushPending() {
		switch (pendingAction) {
			case 1:
				GameEngine.getInstance().sendPointer(pendingX, pendingY);
				pendingAction = 0;
				break;
			case 2:
				GameEngine.getInstance().sendPointerUp(pendingX, pendingY);
				pendingAction = 0;
				break;
		}
	}

	/**
	 * The next update sends a pointer event at x, y.
	 */
	public void queueMove(int x, int y) {
		synchronized (this) {
			pendingAction = 1;
			pendingX = x;
			pendingY = y;
		}
	}

	/**
	 * The next update sends a pointer release at x, y.
	 */
	public void queueClear(int x, int y) {
		synchronized (this) {
			pendingAction = 2;
			pendingX = x;
			pendingY = y;
		}
	}

}

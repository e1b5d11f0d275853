package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one engine: screen metrics and font, the screen state machine, input and paint
 * dispatch to the screen of the current state, and the music.
 */
public class GameEngine {

	public static GameEngine instance;

	public static int screenWidth;

	public static int screenHeight;

	public static Font font;

	/** Height of one text line. */
	public static int lineHeight;

	/** Width of one CJK character, used to wrap and centre text. */
	public static int charWidth;

	/** The current screen; see showScreen. */
	public short state;

	/** The screen that was current before the last showScreen. */
	public short returnScreen;

	/** The screen just left, named by the caller after a state change. */
	public short subState;

	public MidiPlayer musicPlayer;

	/** Path of the music that plays now; a battle restores it when it ends. */
	public String currentTrack;

	private GameEngine() {
	}

	public static GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}

	public void init(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		lineHeight = font.getHeight();
		charWidth = font.charWidth('\u4e2d');
		currentTrack = "/music/music_01.mid";
		state = 5;
	}

	/** Input first: InputQueue hands the pending key or touch to the send methods. */
	public void update() {
		InputQueue.getInstance().update();
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/** True would make the canvas loop skip its pacing; no screen needs that. */
	public boolean isRunning() {
		return false;
	}

	public void keyPressed(int key) {
		InputQueue.getInstance().onPress(key);
	}

	public void keyReleased(int key) {
		InputQueue.getInstance().onRelease(key);
	}

	public void pointerPressed(int x, int y) {
		InputQueue.getInstance().queueMove(x, y);
	}

	public void pointerReleased(int x, int y) {
		InputQueue.getInstance().queueClear(x, y);
	}

	public void sendKey(int key) {
	}

	public void sendKeyUp(int key) {
	}

	public void sendPointer(int x, int y) {
	}

	public void sendPointerUp(int x, int y) {
	}

	public void showScreen(short screen) {
		returnScreen = state;
		state = screen;
	}

	public void setSubState(short screen) {
		subState = screen;
	}

	public void goBack() {
		showScreen(returnScreen);
	}

	public void playMusic(String path) {
		currentTrack = path;
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		createMusicPlayer();
	}

	public void createMusicPlayer() {
		musicPlayer = new MidiPlayer(currentTrack, -1);
		musicPlayer.play();
	}

	public void resumeMusic() {
		if (musicPlayer != null) {
			musicPlayer.play();
		}
	}

	public void stop() {
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
	}
}

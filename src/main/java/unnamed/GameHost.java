/*
 * Connects the platform screen to the game engine singleton. The constructor records the screen
 * size and initialises the engine, and input callbacks are passed straight to it. runFrame
 * performs one engine update and paint draws one frame. The static paused flag replaces normal
 * drawing with a centred hint until the next pointer press.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameHost {
    public static GameEngine engine;

    public static boolean paused = false;

    public static int screenWidth;

    public static int screenHeight;

    public static boolean initialized;

    public static int fps;

    public static int frameDelay = 80;

    /**
     * The screen size must be stored before initEngine runs, because initEngine passes it to
     * engine.init.
     */
    public GameHost(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        initialized = true;
        initEngine();
    }

    public void onPointer(int x, int y) {
        // While paused, paint shows only a hint. The first tap clears it and resumes music if
        // sound is on, and the tap still reaches the engine.
        if (paused) {
            paused = false;
            if (!paused && MidiPlayer.soundEnabled) {
                engine.resumeMusic();
            }
        }
        engine.pointerPressed(x, y);
    }

    public void onPointerUp(int x, int y) {
        engine.pointerReleased(x, y);
    }

    public void onKeyPressed(int key) {
        engine.keyPressed(key);
    }

    public void onKeyReleased(int key) {
        engine.keyReleased(key);
    }

    public void initEngine() {
        engine = GameEngine.getInstance();
        engine.init(screenWidth, screenHeight);
    }

    public boolean isRunning() {
        return engine.isRunning();
    }

    public void runFrame() {
        engine.update();
    }

    public void paint(Graphics g) {
        if (paused) {
            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            g.setColor(16776960);
            // The hint is centred horizontally by its font width and vertically by one line
            // height.
            g.drawString(GameText.continueHint, (GameEngine.screenWidth - GameEngine.font
                    .stringWidth(GameText.continueHint)) / 2,
                    (GameEngine.screenHeight - GameEngine.lineHeight) / 2, 0);
            g.setColor(0);
        } else {
            engine.paint(g);
        }
    }
}

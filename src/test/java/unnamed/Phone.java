package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import com.db.DBAgameMidlet;

/**
 * Test helper: starts the game the way the phone does (MicroEmulator's headless host, a 320x240
 * screen, records in memory) and presses keys and taps on its canvas. One game a JVM: the game
 * keeps its state in statics, so each test class runs in its own JVM (see the pom).
 */
public class Phone {

	/** Raw MIDP key codes. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public interface Condition {
		boolean holds();
	}

	private static DisplayAccess display;

	/** The record store kind of the host: "memory", or "file" (under user.home, kept across JVMs). */
	public static String rms = "memory";

	public static void start() {
		Thread host = new Thread(new Runnable() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", rms, "--appclassloader", "system",
						"--resizableDevice", "320", "240", DBAgameMidlet.class.getName() });
			}
		});
		host.setDaemon(true);
		host.start();
		waitFor(new Condition() {
			public boolean holds() {
				return DBAgameMidlet.instance != null && MIDletBridge.getMIDletAccess(DBAgameMidlet.instance) != null
						&& MIDletBridge.getMIDletAccess(DBAgameMidlet.instance).getDisplayAccess() != null
						&& GameEngine.instance != null && GameHost.fps > 0; // a whole frame has run
			}
		}, 20000);
		display = MIDletBridge.getMIDletAccess(DBAgameMidlet.instance).getDisplayAccess();
	}

	/**
	 * Test code only: swaps the payment stand-in in PayManager for one that answers paid, so the
	 * jobs behind the purchase can be reached.
	 */
	public static void paid() {
		try {
			java.lang.reflect.Field payment = PayManager.class.getDeclaredField("payment");
			payment.setAccessible(true);
			payment.set(PayManager.getInstance(), new xunyangpay.inter.Pay() {
				public void setPicUrl(String url) {
				}

				public boolean pay(javax.microedition.midlet.MIDlet m, javax.microedition.lcdui.Displayable d, int price,
						String name, int currency) {
					return true;
				}

				public void exit(javax.microedition.midlet.MIDlet m) {
				}

				public void more(javax.microedition.midlet.MIDlet m) {
				}

				public void gameStart() {
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the game, answers the music prompt with no and waits for the title menu. */
	public static void title() {
		start();
		// A key before the prompt (state 5) is shown is lost while the engine still loads.
		waitForState(5);
		key(RIGHT_SOFT);
		waitFor(new Condition() {
			public boolean holds() {
				return ShopScreen.getInstance().introFrame >= 60;
			}
		}, 20000);
	}

	/** From the start: paid, then the title menu's new game, and waits for the map. */
	public static void newGame() {
		title();
		paid();
		key(FIRE);
		waitForState(14);
	}

	public static void waitForState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return GameEngine.getInstance().state == state;
			}
		}, 20000);
	}

	public static void waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in " + millis + " ms");
			}
			sleep(20);
		}
	}

	/** A few frames of the game loop (80 ms each). */
	public static void frames(int n) {
		sleep(n * 90L);
	}

	/** Press, then release after two frames; the game sees each in its own frame. */
	public static void key(int code) {
		display.keyPressed(code);
		frames(2);
		display.keyReleased(code);
		frames(2);
	}

	/** Holds a key down until release(code): the map walks while an arrow is held. */
	public static void press(int code) {
		display.keyPressed(code);
	}

	public static void release(int code) {
		display.keyReleased(code);
		frames(2);
	}

	public static void tap(int x, int y) {
		display.pointerPressed(x, y);
		frames(2);
		display.pointerReleased(x, y);
		frames(2);
	}

	/** The screen as the phone shows it. */
	public static BufferedImage screen() {
		return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage())
				.getImage();
	}

	public static void save(String name) {
		try {
			new File("target/screens").mkdirs();
			ImageIO.write(screen(), "png", new File("target/screens/" + name + ".png"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

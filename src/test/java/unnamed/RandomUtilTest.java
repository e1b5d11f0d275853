/*
 * Checks RandomUtil's drawing and text helpers; Phone.start runs the emulator once for the class,
 * so that MIDP images and graphics can be created.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RandomUtilTest {

	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	/** Bars at 0 HP and regions past an image's edge are drawn by the screens; neither may throw. */
	@Test
	public void drawRegionClampsToTheImage() {
		Image sheet = Image.createImage(10, 10);
		Graphics sheetGraphics = sheet.getGraphics();
		sheetGraphics.setColor(0xFF0000);
		sheetGraphics.fillRect(0, 0, 10, 10);
		Image target = Image.createImage(30, 10);
		Graphics g = target.getGraphics();
		RandomUtil.drawRegion(g, sheet, 0, 0, 0, 10, 0, 0, 0);
		// The region from x 5 asks for 25 px of a 10 px sheet; the test expects only target
		// columns 10 to 14 to turn red, with column 15 keeping the new mutable image's white.
		RandomUtil.drawRegion(g, sheet, 5, 0, 25, 10, 0, 10, 0);
		int[] pixel = new int[1];
		target.getRGB(pixel, 0, 1, 14, 5, 1, 1);
		assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
		target.getRGB(pixel, 0, 1, 15, 5, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void textAndTablesSplitAsTheCallersRead() {
		// A null text gives null rather than an empty array.
		assertArrayEquals(new String[] { "abc", "de" }, RandomUtil.wrapText("abcde", 36, 12));
		assertNull(RandomUtil.wrapText((String) null, 36, 12));
		assertArrayEquals(new byte[] { 3, 1 }, RandomUtil.splitBytes("3;1", ';'));
		assertArrayEquals(new String[] { "fc=1", "bc=2" }, RandomUtil.split("fc=1;bc=2", ';'));
	}
}

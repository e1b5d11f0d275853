package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: random numbers, rectangle tests, image loading, clamped region drawing, text
 * wrapping and drawing, and string splitting.
 */
public class RandomUtil {

	private static Random random = new Random();

	/** Glyph order of the bitmap digit sheets drawn by drawTextImage. */
	private static final String DIGITS = "0123456789/";

	/** Uniform over [min, max), the upper bound excluded. */
	public static int randomRange(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + random.nextInt(max - min);
	}

	/** 0..n-1 when nonNegative is set, otherwise a signed remainder of n. */
	public static int rollDice(int n, boolean nonNegative) {
		if (nonNegative) {
			return random.nextInt(n);
		}
		return random.nextInt() % n;
	}

	public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** The rectangles are relative to the two positions. */
	public static boolean collides(int x1, int y1, SourceRect r1, int x2, int y2, SourceRect r2) {
		return rectsIntersect(x1 + r1.srcX, y1 + r1.srcY, r1.srcWidth, r1.srcHeight, x2 + r2.srcX, y2
				+ r2.srcY, r2.srcWidth, r2.srcHeight);
	}

	/**
	 * Loads /png/name.png, or null with the reason printed. Mode 3 (sprite layers) is kept in
	 * GameText.cache until clearCache; UI images (mode 5) are not cached, so nulling them frees them.
	 */
	public static Image loadImage(String name, byte mode) {
		String path = GameText.pngPath + name + GameText.pngExtension;
		Image image = mode == 3 ? (Image) GameText.cache.get(path) : null;
		if (image != null) {
			return image;
		}
		try {
			image = Image.createImage(RandomUtil.class.getResourceAsStream(path));
			if (mode == 3) {
				GameText.cache.put(path, image);
			}
		} catch (Exception e) {
			System.out.println("image " + path + ": " + e);
		}
		return image;
	}

	/**
	 * Draws the source region at top-left x, y. The region is clamped to the image, an empty one
	 * draws nothing, and a transform outside 0..7 is taken as 0.
	 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		if (img == null) {
			return;
		}
		if (sx < 0) {
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			sy = 0;
		}
		w = Math.min(w, img.getWidth() - sx);
		h = Math.min(h, img.getHeight() - sy);
		if (w <= 0 || h <= 0) {
			return;
		}
		if (transform < 0 || transform > 7) {
			transform = 0;
		}
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Fills in color and leaves the current colour as it was for the text drawn next. */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
		int old = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(old);
	}

	/**
	 * Nine-part frame cut from frameTile, filled with the flat colour 0x534741 (every caller passes
	 * a null fill).
	 */
	public static void drawPanel(Graphics g, Image frameTile, Image fill, int x, int y, int w, int h) {
		int srcW = frameTile.getWidth() / 3;
		int srcH = frameTile.getHeight() / 3;
		int marginW = frameTile.getWidth() / 2;
		int marginH = frameTile.getHeight() / 2;
		fillRect(g, x, y, w, h, 0x534741);
		for (int i = x + marginW; i < x + w - marginW; i += 5) {
			drawRegion(g, frameTile, srcW, 0, 5, 5, 0, i, y);
			drawRegion(g, frameTile, srcW, 0, 5, 4, 1, i, y + h - 4);
		}
		for (int i = y + marginH; i < y + h - marginH; i += 5) {
			drawRegion(g, frameTile, 0, srcH, 4, 5, 0, x, i);
			drawRegion(g, frameTile, 0, srcH, 5, 5, 2, x + w - 5, i);
		}
		drawRegion(g, frameTile, 0, 0, marginW, marginH, 0, x, y);
		drawRegion(g, frameTile, marginW, 0, marginW, marginH, 0, x + w - marginW, y);
		drawRegion(g, frameTile, 0, marginH, marginW, marginH, 0, x, y + h - marginH);
		drawRegion(g, frameTile, marginW, marginH, marginW, marginH, 0, x + w - marginW, y + h - marginH);
	}

	/** Text at top-left x, y; outlineColor -1 draws no outline. style does not change the output. */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int color, int outlineColor, byte style) {
		if (outlineColor != -1) {
			g.setColor(outlineColor);
			g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawOutlinedText(Graphics g, String s, int x, int y, int color, int outlineColor) {
		drawOutlinedText(g, s, x, y, color, outlineColor, (byte) 0);
	}

	/**
	 * Draws digits and '/' from a one-row sheet in the order "0123456789/": each glyph is
	 * cellWidth wide and the next one starts gap pixels after it.
	 */
	public static void drawTextImage(Graphics g, Image sheet, String s, int x, int y, int cellWidth, int gap) {
		if (sheet == null) {
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			int glyph = DIGITS.indexOf(s.charAt(i));
			if (glyph >= 0) {
				drawRegion(g, sheet, glyph * cellWidth, 0, cellWidth, sheet.getHeight(), 0, x, y);
			}
			x += cellWidth + gap;
		}
	}

	/** Fixed-width wrap: width / charWidth characters a line. Null text gives null. */
	public static String[] wrapText(String text, int width, int charWidth) {
		if (text == null) {
			return null;
		}
		int perLine = Math.max(1, width / charWidth);
		String[] lines = new String[(text.length() + perLine - 1) / perLine];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = text.substring(i * perLine, Math.min(text.length(), (i + 1) * perLine));
		}
		return lines;
	}

	/** Wraps each paragraph by the font's widths; an empty paragraph stays one blank line. */
	public static String[] wrapText(String[] paragraphs, int width, Font font) {
		Vector lines = new Vector();
		for (int p = 0; p < paragraphs.length; p++) {
			String text = paragraphs[p];
			int start = 0;
			do {
				int end = start;
				while (end < text.length() && font.substringWidth(text, start, end - start + 1) <= width) {
					end++;
				}
				if (end == start && end < text.length()) {
					end++;
				}
				lines.addElement(text.substring(start, end));
				start = end;
			} while (start < text.length());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String[] split(String s, char sep) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** split, with each element read as a number. */
	public static byte[] splitBytes(String s, char sep) {
		String[] parts = split(s, sep);
		byte[] result = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = (byte) Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	/** Reads the stream to its end; a null stream throws. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

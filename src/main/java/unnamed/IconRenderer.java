package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the inline icon a TextPager line names by ColorSpec.imageId.
 */
public interface IconRenderer {
	/** Number of icons; an id from 0 to getCount() - 1 is valid. */
	int getCount();

	void drawIcon(Graphics g, int imageId, int x, int y);
}

/*
 * Holds one static clip rectangle shared by drawing code: setClip stores it, and applyClip
 * restores it on a Graphics, as TextPager does after drawing each icon.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ClipRegion {
    public static int cachedX = -1;

    public static int cachedY = -1;

    public static int clipX;

    public static int clipY;

    public static int clipWidth;

    public static int clipHeight;

    public static Hashtable cache = new Hashtable();

    public static void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static void applyClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}

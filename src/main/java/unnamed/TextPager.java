/*
 * Breaks a string into lines that fit a width and draws them either page by page or as an
 * upward-scrolling marquee. Each line is a Vector of ColorSpec markers (colour changes or inline
 * icons) and String runs. A brace whose contents parse as a tag becomes a marker, and any other
 * brace is kept as text. charWidthAt looks one character ahead, and when it meets a brace it
 * leaves the parsed tag and its closing index in currentTag and tagEnd for the layout loop.
 * drawLine replays a line, switching colours at markers and drawing icons through the shared
 * static iconRenderer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
    private int textColor;

    private int outlineColor;

    public int lineHeight;

    public int linesPerPage = 1;

    public int topLine;

    public int offsetY;

    public int scrollStep;

    public int width;

    public int height;

    /**
     * Index of the closing brace found by the last charWidthAt call, or -1 if there is none.
     */
    private int tagEnd = 0;

    /**
     * When the text fits on one line, this holds its laid-out width, which centerSingleLine uses.
     */
    public int cursorX;

    public boolean atTop;

    public boolean atBottom;

    public boolean scrolling;

    public boolean scrollDone;

    private Font font;

    private Vector lines = new Vector();

    /**
     * Static, so it is shared by every pager; the constructor that takes a renderer replaces it
     * for all of them.
     */
    public static IconRenderer iconRenderer;

    ColorSpec currentTag;

    /**
     * Added to the x position of every line that drawPage draws.
     */
    private int centerOffset;

    /**
     * Marquee form. Layout runs while linesPerPage is still 1, and linesPerPage is then set to the
     * full line count so that drawPage draws every line. Scrolling starts at scrollStart only when
     * the text is taller than the page; for example, 5 lines of 12 px give 60, which exceeds 50.
     */
    public TextPager(String str, int pageWidth, int pageHeight, int scrollSpeed, int scrollStart, Font pageFont) {
        lineHeight = pageFont.getHeight();
        layoutText(str, pageWidth, pageFont);
        linesPerPage = lines.size();
        width = pageWidth;
        height = pageHeight;
        scrollStep = scrollSpeed;
        offsetY = 0;
        if (lines.size() * lineHeight > pageHeight) {
            scrolling = true;
            offsetY = scrollStart;
        }
    }

    /**
     * Shifts the line by half the free width; for example, width 100 and cursorX 40 give 30.
     */
    public void centerSingleLine() {
        if (linesPerPage <= 1) {
            centerOffset = width - cursorX >> 1;
        }
    }

    /**
     * Paged form. The row height may differ from the font height, and linesPerPage is set before
     * layout so that atBottom is computed for the real page size.
     */
    public TextPager(String str, int pageWidth, int rows, Font pageFont, int rowHeight) {
        lineHeight = rowHeight;
        linesPerPage = rows;
        width = pageWidth;
        height = rows * rowHeight;
        layoutText(str, pageWidth, pageFont);
    }

    public TextPager(String str, int pageWidth, int rows, Font pageFont, int rowHeight, IconRenderer iconRenderer) {
        this(str, pageWidth, rows, pageFont, rowHeight);
        width = pageWidth;
        height = rows * rowHeight;
        TextPager.iconRenderer = iconRenderer;
    }

    /**
     * Each line starts with the current colour marker before its first word, so a colour set on an
     * earlier line carries over. Breaks can fall inside words because the test runs after every
     * character.
     */
    public void layoutText(String str, int lineWidth, Font pageFont) {
        font = pageFont;
        int lineStarted = 0;
        ColorSpec currentColor = new ColorSpec(16777215, -1);
        lines.removeAllElements();
        Vector currentLine = new Vector();
        StringBuffer word = new StringBuffer();
        // The appended newline flushes the last word into a line. Any empty line this leaves at
        // the end is removed below.
        str = new StringBuffer().append(str).append('\n').toString();
        int currentWidth = 0;
        boolean shouldBreak = false;
        currentTag = null;
        tagEnd = 0;
        // Primes currentTag and tagEnd in case the string begins with a brace.
        charWidthAt(str, 0);
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
            case '\n':	// 10
                if (i + 1 < str.length()) {
                    charWidthAt(str, i + 1);
                }
                shouldBreak = true;
                break;

            // currentTag describes the tag starting at i, because the previous step's look-ahead
            // parsed it. Pending text is flushed first so it keeps the old colour, and i jumps to
            // tagEnd so the loop increment moves past the closing brace.
            case '{':
                if (currentTag == null) {
                    word.append('{');
                } else {
                    if (word.length() > 0) {
                        currentWidth += pageFont.stringWidth(word.toString());
                        cursorX = currentWidth;
                        if (lineStarted == 0) {
                            lineStarted = 1;
                            currentLine.addElement(currentColor);
                        }
                        currentLine.addElement(word.toString());
                        word = null;
                        word = new StringBuffer();
                    }
                    if (currentTag.hasImageId()) {
                        currentLine.addElement(currentTag);
                        currentWidth += iconWidth(currentTag.imageId);
                        cursorX = currentWidth;
                    } else {
                        currentColor = new ColorSpec(currentTag);
                        currentLine.addElement(currentTag);
                        // Marks the line as started so that the colour marker is not added a
                        // second time before the next word.
                        lineStarted = 1;
                    }
                    i = tagEnd;
                }
                if (exceedsWidth(currentWidth + pageFont.stringWidth(word.toString()), charWidthAt(str, i + 1), lineWidth)) {
                    shouldBreak = true;
                }
                break;

            default:
                word.append(ch);
                // Breaks when the width so far plus the next character's width would exceed the
                // limit; for example, 92 + 10 > 100 breaks here.
                if (exceedsWidth(currentWidth + pageFont.stringWidth(word.toString()), charWidthAt(str, i + 1), lineWidth)) {
                    shouldBreak = true;
                }
                break;
            }
            if (shouldBreak) {
                currentWidth = 0;
                if (word.length() > 0) {
                    if (lineStarted == 0) {
                        lineStarted = 1;
                        currentLine.addElement(currentColor);
                    }
                    currentLine.addElement(word.toString());
                    cursorX += pageFont.stringWidth(word.toString());
                    word = null;
                    word = new StringBuffer();
                }
                lines.addElement(currentLine);
                lineStarted = 0;
                currentLine = null;
                currentLine = new Vector();
                shouldBreak = false;
            }
        }
        // The appended newline always closes at least one line, so the list is never empty at this
        // point.
        if (((Vector) lines.elementAt(lines.size() - 1)).isEmpty()) {
            lines.removeElementAt(lines.size() - 1);
        }
        topLine = 0;
        atTop = true;
        if (linesPerPage >= lines.size()) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    /**
     * Returns 0 for a newline and for a colour tag, 18 for an icon tag, and the character's own
     * width for a brace that does not parse. As a side effect it sets currentTag and tagEnd. The
     * appended newline guarantees that layoutText's look-ahead indexes stay inside the string.
     */
    public int charWidthAt(String str, int index) {
        char ch = str.charAt(index);
        switch (ch) {
        case '\n':
            return 0;

        case '{':
            tagEnd = str.indexOf('}', index);
            currentTag = tagEnd < 0 ? null : ColorSpec.parse(str.substring(index + 1, tagEnd));
            if (currentTag == null) {
                return font.charWidth('{');
            }
            if (currentTag.hasImageId()) {
                return iconWidth(currentTag.imageId);
            }
            return 0;
        }
        return font.charWidth(ch);
    }

    /**
     * Advances a whole page. When no further page exists, it sets atBottom and scrollDone without
     * moving.
     */
    public void scrollDown() {
        scrollDone = false;
        if (topLine + linesPerPage < lines.size()) {
            topLine += linesPerPage;
            if (topLine <= 0) {
                atTop = true;
            } else {
                atTop = false;
            }
        } else {
            atBottom = true;
            scrollDone = true;
        }
    }

    /**
     * Moves the text up by scrollStep. Once all of it has passed above the start (for example,
     * offsetY at or below -60 for 5 lines of 12 px), it restarts at the page bottom and sets
     * scrollDone for that call.
     */
    public void scrollMarquee() {
        scrollDone = false;
        if (scrolling) {
            offsetY -= scrollStep;
            if (offsetY <= -lines.size() * lineHeight) {
                offsetY = height;
                scrollDone = true;
            }
        }
    }

    public void advance() {
        scrollDown();
    }

    public void pageForward() {
        scrollDown();
    }

    public void drawLine(Graphics g, int lineIndex, int x, int y) {
        Vector currentLine = (Vector) lines.elementAt(lineIndex);
        for (int i = 0; i < currentLine.size(); i++) {
            Object part = currentLine.elementAt(i);
            // textColor and outlineColor persist between calls, so a line without a colour marker
            // uses the last colour drawn.
            if (part instanceof ColorSpec) {
                ColorSpec tag = (ColorSpec) part;
                if (tag.hasImageId()) {
                    if (iconRenderer != null) {
                        // Icons are drawn with their bottom on the font baseline line, and the
                        // clip is restored afterwards. Without a renderer, an icon is skipped and
                        // takes no horizontal space.
                        iconRenderer.drawIcon(g, tag.imageId, x + 1,
                                y + font.getHeight() - iconHeight(i));
                        ClipRegion.applyClip(g);
                        x += iconWidth(tag.imageId);
                    }
                } else {
                    textColor = tag.color;
                    outlineColor = tag.borderColor;
                }
            } else {
                String text = (String) part;
                RandomUtil.drawOutlinedText(g, text, x, y, textColor, outlineColor, (byte) 0);
                x += font.stringWidth(text);
            }
        }
    }

    /**
     * Every line gets the same offsetY, and lines past the end of the text are skipped.
     */
    public void drawPage(Graphics g, int x, int y) {
        for (int i = 0; i < linesPerPage; i++) {
            if (topLine + i < lines.size()) {
                drawLine(g, topLine + i, x + centerOffset, y + offsetY);
                y += getLineHeight();
            }
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getPageHeight() {
        return lineHeight * linesPerPage;
    }

    private boolean exceedsWidth(int currentWidth, int charWidth, int maxWidth) {
        return currentWidth + charWidth > maxWidth;
    }

    /**
     * Every icon is laid out as 18 by 16 pixels, whatever its ID.
     */
    private int iconWidth(int iconId) {
        return 18;
    }

    private int iconHeight(int iconId) {
        return 16;
    }
}

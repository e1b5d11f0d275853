/*
 * Loads and frees a set of shared static images, draws a screen of prompt lines with two choice
 * labels, and maps soft keys or touch areas on that prompt to leaving, returning to the main menu
 * or calling openWap. It also plays a frame-counted button intro animation. update advances
 * animFrame2 once per call and drawButtons draws the picture for the current frame, so the
 * caller's loop must drive both together; after frame 60, update passes control to screen 6. The
 * image fields are static, so loadImages and unloadImages affect every instance, and unloadImages
 * must see the same loadLevel that loadImages saw.
 */
package unnamed;

import com.db.DBAgameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance keeps its own animation counter and button images, while the loaded interface
 * images, cursor and game are shared statics.
 */
public class ShopMenu {
    public int counter = 0;
    /**
     * Touch rectangles read by handlePointer: index 0 is the decline area and index 1 the accept
     * area. Both must exist before a pointer event is handled, and their format is whatever inRect
     * expects.
     */
    public int[][] arrowAreas;

    /**
     * Sets what the prompt's two choices do. With 5, decline returns to the main menu, and accept
     * calls openWap and sets Clock.stopped while the run continues. With any other value, 6
     * included, either choice ends the run.
     */
    private int buttonMode = 0;
    private static byte pendingKey = -1;

    /**
     * These references are static and shared by every ShopMenu, so unloadImages on one instance
     * clears them for all.
     */
    public static Image backgroundImage;
    public static Image arrowImage, frameImage;
    public static Image dividerImage;
    public static Image largeImage, itemIconSheet;
    public static Image disabledIcon, keyIconImage;

    /**
     * Chooses the extra image that loadImages and unloadImages handle: 0 or 1 means itemIconSheet,
     * 2 or 3 means largeImage, and any other value means neither.
     */
    static byte loadLevel = 0;

    public static Cursor cursor;
    /**
     * Shared Screen used for navigation and the menu timer. It must be assigned before any path in
     * update, handleKey3 or handlePointer reaches it, or that path throws NullPointerException.
     */
    static Screen game;
    public Image buttonRight;
    public Image buttonCenter;
    /**
     * Only 0 has a layout in drawButtons; any other value leaves just the black fill and the
     * backdrop.
     */
    public byte layoutMode = 0;
    public Image buttonLeft;
    /**
     * Intro frame counter that starts at 0 and is advanced by update up to 60; drawButtons chooses
     * what to draw from it.
     */
    public int animFrame2;
    public Image centerMarker;
    public Image activateSelection;
    public Image frameBottomRight;
    public Image leftIcon;
    public Image arrowImage2;
    final int slotCount = 6;
    int iconHeight;
    int cursorGap = 4;
    int rowHeight = 30;
    public Image backdrop;

    /**
     * Creates a new cursor on every call. backgroundImage is loaded only when it is null, so it is
     * kept across repeated calls until unloadImages clears it.
     */
    public void loadImages() {
        cursor = new Cursor("interface_ui_53", new String[]{"interface_ui_53"});

        if (null == backgroundImage) {
            backgroundImage = GraphicsUtil.loadImage(Strings.imageNames[33],
                    (byte) 5);
        }
        // These five are loaded on every call, replacing any earlier reference.
        disabledIcon = GraphicsUtil.loadImage(Strings.imageNames[12],
                (byte) 5);
        keyIconImage = GraphicsUtil.loadImage(Strings.imageNames[14],
                (byte) 5);
        arrowImage = GraphicsUtil
                .loadImage(Strings.imageNames[8], (byte) 5);
        frameImage = GraphicsUtil.loadImage(Strings.imageNames[34],
                (byte) 5);

        dividerImage = GraphicsUtil.loadImage(Strings.imageNames[15],
                (byte) 5);

        // Example: loadLevel 2 loads largeImage through loadImageRaw and leaves itemIconSheet
        // untouched, while a value such as 4 loads neither.
        switch (loadLevel) {
            case 0:
            case 1:
                itemIconSheet = GraphicsUtil.loadImage(Strings.imageNames[50], (byte) 5);
                break;
            case 2:
            case 3:
                largeImage = GraphicsUtil.loadImageRaw(
                        Strings.imageNames[49], (byte) 5);
                break;
        }

    }

    /**
     * Drops the static references so the images can be collected. cursor.reset() needs cursor to
     * be non-null, which holds once loadImages has run.
     */
    public void unloadImages() {

        backgroundImage = null;

        cursor.reset();

        disabledIcon = null;
        keyIconImage = null;
        frameImage = null;
        arrowImage = null;

        dividerImage = null;
        // Must see the same loadLevel as the matching loadImages; if it changed in between, the
        // image loaded earlier keeps its reference.
        switch (loadLevel) {
            case 0:
            case 1:
                itemIconSheet = null;
                break;
            case 2:
            case 3:
                largeImage = null;
                break;
        }
    }

    /**
     * Clears the whole screen to black, draws promoLines centred in yellow, and puts the two
     * choice labels in the bottom corners.
     */
    public void drawPrompt(javax.microedition.lcdui.Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Screen.width, Screen.height);

        g.setColor(0xffff00);
        for (int i = 0; i < Strings.promoLines.length; i++) {

            // Each line is centred horizontally by its own width. The vertical start assumes a
            // block of three lines of lineHeight plus 5, whatever the array's length: with height
            // 320 and lineHeight 20 the start is (320 - 75) / 2 = 122, and lines fall at 122, 142
            // and 162. MIDP treats anchor 0 as top-left.
            g.drawString(Strings.promoLines[i], (Screen.width - Screen.font
                    .stringWidth(Strings.promoLines[i])) / 2,
                    (Screen.height - (Screen.lineHeight + 5) * 3) / 2
                            + (i * Screen.lineHeight), 0);
        }

        // draw Say No!
        g.drawString(
                "否",
                0,
                (Screen.height - Screen.lineHeight),
                0);
        // draw Say Yes!
        g.drawString(
                "是",
                (Screen.width - Screen.lineHeight),
                (Screen.height - Screen.lineHeight),
                0);
    }

    // left soft key declines, right soft key opens the wap page
    private void handleKey3(int keyCode) {

        // The G group is tested first, so a key that matches both groups runs only the decline
        // branch. With any buttonMode other than 5, both branches end the run by clearing
        // bRunning.
        if (KeyInput.consumeKeyGroupG(keyCode, false)) {
            if (buttonMode == 5) {
                game.showScreen(game.mainMenuScreen);
            } else if (buttonMode == 6) {
                DBAgameMidlet.instance.bRunning = false;
            } else {
                DBAgameMidlet.instance.bRunning = false;
            }
        } else if (KeyInput.consumeKeyGroupH(keyCode, false)) {
            // Only mode 5 keeps the application running after openWap; it sets Clock.stopped
            // instead.
            if (buttonMode == 5) {
                DBAgameMidlet.instance.openWap();
                Clock.stopped = true;
            } else if (buttonMode == 6) {
                DBAgameMidlet.instance.openWap();
                DBAgameMidlet.instance.bRunning = false;
            } else {
                DBAgameMidlet.instance.openWap();
                DBAgameMidlet.instance.bRunning = false;
            }
        }
    }


    // touch counterpart of handleKey3: area 0 declines, area 1 opens the wap page
    private void handlePointer(int curPX, int curPY) {
        // Area 0 is tested first, so a touch where the rectangles overlap counts as decline, and a
        // touch outside both does nothing. Each branch does the same as its handleKey3 counterpart
        // for every buttonMode.
        if (inRect(curPX, curPY, arrowAreas[0])) {
            if (buttonMode == 5) {
                game.showScreen(game.mainMenuScreen);
            } else if (buttonMode == 6) {
                DBAgameMidlet.instance.bRunning = false;
            } else {
                DBAgameMidlet.instance.bRunning = false;
            }
        } else if (inRect(curPX, curPY, arrowAreas[1])) {

            if (buttonMode == 5) {
                DBAgameMidlet.instance.openWap();
                Clock.stopped = true;
            } else if (buttonMode == 6) {
                DBAgameMidlet.instance.openWap();
                DBAgameMidlet.instance.bRunning = false;
            } else {
                DBAgameMidlet.instance.openWap();
                DBAgameMidlet.instance.bRunning = false;
            }

        }
    }


    /**
     * Redraws the full frame on each call: black fill, the optional centred backdrop, then the
     * picture for animFrame2 when layoutMode is 0. buttonLeft, buttonCenter, buttonRight,
     * centerMarker, leftIcon and arrowImage2 must be set before layoutMode 0 is drawn, because
     * their sizes are read on every frame.
     */
    public void drawButtons(Graphics g) {

        g.setColor(0x000000);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // Shift binds looser than minus, so x is (width - imageWidth) / 2: a 200-pixel-wide
        // backdrop on a 240-pixel screen is drawn at 20.
        if (backdrop != null)
            g.drawImage(backdrop, Screen.width - backdrop.getWidth() >> 1,
                    Screen.height - backdrop.getHeight() >> 1, 0);
        switch (layoutMode) {
            case 0:
                // Resting row of three: with width 240 and a 60-pixel buttonCenter, buttonLeft
                // starts at 120 - 60 - 28 = 32, buttonCenter at 90 and buttonRight at 153, each
                // centred vertically on its own height.
                int xOffset1 = Screen.width / 2 - buttonCenter.getWidth() - 28;
                int yOffset1 = Screen.height / 2 - buttonLeft.getHeight() / 2;

                int xOffset2 = Screen.width / 2 - buttonCenter.getWidth() / 2;
                int yOffset2 = Screen.height / 2 - buttonCenter.getHeight() / 2;

                int xOffset3 = Screen.width / 2 + buttonCenter.getWidth() / 2 + 3;
                int yOffset3 = Screen.height / 2 - buttonRight.getHeight() / 2;

                // The centre slot sits one pixel left of true centre and three pixels up. xOffset5
                // and xOffset6 are the right and left slots, one centerMarker width plus one pixel
                // away, whichever image is drawn in them.
                int xOffset4 = Screen.width / 2 - centerMarker.getWidth() / 2 - 1;
                int yOffset6 = Screen.height / 2 - centerMarker.getHeight() / 2 - 3;

                int xOffset5 = xOffset4 + centerMarker.getWidth() + 1;
                int xOffset6 = xOffset4 - centerMarker.getWidth() - 1;

                int optionOffset = 2;

                // Second row: buttonLeft at xOffset7, leftIcon to its left with a 4-pixel gap, and
                // arrowImage2 at xOffset7 plus 4 plus arrowImage2's own width.
                int xOffset7 = xOffset4 + 2;
                int xOffset8 = xOffset7 - (leftIcon.getWidth()) - 4;

                int xOffset9 = xOffset7 + 4 + (arrowImage2.getWidth());

                // All three second-row images come to rest six pixels below yOffset6, where their
                // slide-in frames end.
                int yOffset8 = yOffset6 + 3 * 2;
                int yOffset9 = yOffset6 + 3 * 2;
                int yOffset10 = yOffset6 + 3 * 2;
                // one layout per animation frame
                switch (animFrame2) {
                    // Frames 0 to 10, and any value outside 11 to 60, show the three buttons at
                    // rest.
                    default:
                        g.drawImage(buttonLeft, xOffset1, yOffset1, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, xOffset2, yOffset2, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, xOffset3, yOffset3, Graphics.TOP | Graphics.LEFT);
                        break;
                    // Frames 11 to 13 push the row down by 2, 5 and then 8 pixels.
                    case 11:
                        optionOffset = 2;
                        g.drawImage(buttonLeft, xOffset1, yOffset1 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, xOffset2, yOffset2 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, xOffset3, yOffset3 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 12:
                        optionOffset = 5;
                        g.drawImage(buttonLeft, xOffset1, yOffset1 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, xOffset2, yOffset2 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, xOffset3, yOffset3 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 13:
                        optionOffset = 8;
                        g.drawImage(buttonLeft, xOffset1, yOffset1 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, xOffset2, yOffset2 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, xOffset3, yOffset3 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    // Frames 14 to 26 flash frameBottomRight, activateSelection and centerMarker
                    // across the centre, right and left slots; frame 17 draws nothing beyond the
                    // backdrop.
                    case 14:
                        g.drawImage(frameBottomRight, xOffset4, yOffset6, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 15:
                        g.drawImage(activateSelection, xOffset4,
                                yOffset6, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 16:
                        g.drawImage(centerMarker, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 17:

                        break;
                    case 18:
                        g.drawImage(frameBottomRight, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 19:
                        g.drawImage(activateSelection, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(frameBottomRight, xOffset5, yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 20:
                        g.drawImage(centerMarker, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(activateSelection, xOffset5, yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 21:
                        g.drawImage(centerMarker, xOffset5, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(frameBottomRight, xOffset6, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 22:
                        g
                                .drawImage(activateSelection, xOffset6,
                                        yOffset6,
                                        Graphics.TOP | Graphics.LEFT);
                        g.drawImage(frameBottomRight, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 23:
                        g.drawImage(frameBottomRight, xOffset5, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(activateSelection, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(centerMarker, xOffset6, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 24:
                        g.drawImage(activateSelection, xOffset5, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(centerMarker, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 25:
                        g.drawImage(frameBottomRight, xOffset6, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(centerMarker, xOffset5, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 26:
                        g.drawImage(activateSelection, xOffset6,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(frameBottomRight, xOffset4, yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        break;


                    // Frames 27 to 32 slide buttonLeft up through offsets 15, 12, 8, 4, 0 and 4
                    // below yOffset6. From frame 33 it sits at yOffset8, six below, which gives a
                    // small bounce before it settles.
                    case 27: {
                        optionOffset = 3 * 5;

                        g.drawImage(centerMarker, xOffset6,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(frameBottomRight, xOffset5, yOffset6, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, xOffset7, yOffset6 + optionOffset, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                    case 28:
                        optionOffset = 3 * 4;
                        g.drawImage(activateSelection, xOffset5,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, xOffset7, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 29:
                        optionOffset = 8;
                        g.drawImage(frameBottomRight, xOffset6,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(centerMarker, xOffset5, yOffset6, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, xOffset7, yOffset6 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 30:
                        optionOffset = 4;
                        g.drawImage(activateSelection, xOffset6,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, xOffset7, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 31:
                        optionOffset = 0;
                        g.drawImage(centerMarker, xOffset6, yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(frameBottomRight, xOffset5, yOffset6, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, xOffset7, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 32:
                        optionOffset = 4;
                        g.drawImage(activateSelection, xOffset5,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, xOffset7, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    // Frames 33 to 38 repeat the same offsets for leftIcon while buttonLeft stays
                    // at rest; frames 34 and 38 draw no highlight image.
                    case 33:
                        optionOffset = 3 * 5;
                        g.drawImage(centerMarker, xOffset5,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 34:
                        optionOffset = 3 * 4;

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 35:
                        optionOffset = 8;
                        g.drawImage(frameBottomRight, xOffset5,
                                yOffset6, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 36:
                        optionOffset = 4;
                        g.drawImage(activateSelection, xOffset5,
                                yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 37:
                        optionOffset = 0;
                        g.drawImage(centerMarker, xOffset5, yOffset6,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 38:
                        optionOffset = 4;

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);

                        break;

                    // Frames 39 to 44 repeat the offsets for arrowImage2, with the other two at
                    // rest.
                    case 39:
                        optionOffset = 3 * 5;

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset9,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(arrowImage2, xOffset9, yOffset6 + optionOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 40:
                        optionOffset = 3 * 4;

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset9,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(arrowImage2, xOffset9, yOffset6 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 41:
                        optionOffset = 8;

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset9,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(arrowImage2, xOffset9, yOffset6 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 42:
                        optionOffset = 4;

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset9,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(arrowImage2, xOffset9, yOffset6 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 43:
                        optionOffset = 0;

                        g.drawImage(buttonLeft, xOffset7, yOffset8,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset9,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(arrowImage2, xOffset9, yOffset6 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 44:
                        optionOffset = 4;

                        g.drawImage(buttonLeft, xOffset7, yOffset8, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, xOffset8, yOffset9, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(arrowImage2, xOffset9, yOffset6 + optionOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    // Frames 45 to 60 hold the final picture while update ticks the menu timer.
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                        g.drawImage(buttonLeft, xOffset7, yOffset8, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(leftIcon, xOffset8, yOffset9, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(arrowImage2, xOffset9, yOffset10, Graphics.TOP | Graphics.LEFT);
                        break;
                }

                break;


        }

    }


    /**
     * Starting from 0, it takes 60 calls to reach frame 60. The next call, and every later call
     * while animFrame2 stays at 60, asks game for screen 6 with sub-state 0.
     */
    public void update() {
        // The menu timer ticks only once the final picture is showing, and only while
        // Flags.enabled is set.
        if (animFrame2 >= 45) {
            if (Flags.enabled) {
                game.menuTimer.tick();
            }
        }

        // The counter is not advanced at 60, so it never goes past 60 and drawButtons keeps
        // showing the final frame.
        if (animFrame2 == 60) {
            game.setScreen((short) 6);
            game.setSubState((short) 0);
        } else
            animFrame2++;

    }
}

/*
 * Lays out and paints a family of centred menu panels, option toggles, paged text lists and
 * full-screen yes/no dialogs, and keeps list scroll windows in step with their cursors. One
 * instance is shared through getInstance. Images come from RandomUtil.loadImage, indexed into
 * GameText.imageNames. Their sizes feed the screen rectangles, each stored as {x, y, width,
 * height} in an int array. initLayout, or reloadImages after releaseImages, must run before any
 * paint method, because painting reads bgFrame, panelImage, panelShadow and the cell and frame
 * sizes derived from them. loadAllImages must run after initLayout because its row rectangles are
 * built from the static originX and originY.
 */
package unnamed;

import com.db.DBAgameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen {
    /**
     * Shared engine reference. loadTabImages writes game.nextMarker through it, so it must be
     * assigned before that call.
     * It stays null until init() runs; nearly every method reads game.state or
     * calls game.showScreen through it.
     */
    static GameEngine game;
    public Widget archive = null;
    /**
     * The single shared object. It is built on the first getInstance call and reused after that.
     */
    private static ShopScreen instance = null;
    private static byte pendingKey = -1;
    /**
     * Fixed capacity of 100 slots, allocated once when the class loads and shared by every use of
     * the class.
     */
    public static ShopSlot[] slots = new ShopSlot[100];
    public String speakerName;
    public Image portrait = null;
    public static Image heroIcons = null;
    public static Image bgImage = null;
    public static Image fillImage = null;
    public Image buttonImage = null;
    public static Image closeButtonImage = null;
    /**
     * Stays null until loadCloseButton sizes it to the close-button image in the bottom-right
     * corner.
     * The rectangle tested only while Dialog.getInstance().message is non-null. A tap inside it
     * dismisses the dialog, and no screen sees that tap.
     * drawOverlay reads index 0 as x and index 1 as y.
     */
    public static int[] closeButtonBounds;
    public static Image statBars = null;
    public static Image arrowImage = null;
    public static Image frameImage = null;
    int barHeight;
    public Image leftIcon = null;
    public Image rightIcon = null;
    public Image buttonRight = null;
    public Image buttonCenter = null;
    public Image buttonLeft = null;
    public Image backdrop = null;
    public Image logoFlash1 = null;
    public Image logoFlash2 = null;
    public Image logoFlash3 = null;
    public TextPager banner = null;
    public int delayLimit = 0;
    /**
     * Stays null until initLayout or reloadImages fills it. Entries 0 to 3 are zero-size
     * placeholders; entries 4 to 6 sit on the bottom edge.
     * Touch rectangles indexed by role. In handleNavigation, 0 steps back, 1 steps forward, 2 and
     * 3 move sideways, 4 confirms, 5 goes back a level and 6 leaves for screen 14.
     * Rectangles hit-tested with inRect: handleListTouch reads indices 0, 1, 4 and 5, and
     * handleTouchMusic reads only index 5 as its back button.
     * Each entry is a rectangle {x, y, w, h}; handleSlotTouch uses entry 0 to step the slot up, 1
     * to step it down, 4 to confirm and 5 to cancel.
     * Touch targets, tested by handleShopTouch in this order: 0 moves up or adds 10, 1 moves down
     * or subtracts 10, 2 and 3 step the quantity by one, 4 buys or confirms, and 5 cancels.
     */
    public static int[][] buttonAreas = null;
    static Image bottomBar = null;
    private final int listWidth = 146;
    /**
     * Font height plus 4 pixels. It is computed when the object is constructed, so GameEngine.font
     * must exist before the first getInstance call.
     * Toast panel height: font height plus 4, so the text can be centred with 2 pixels above and
     * below.
     */
    private final int lineHeight = GameEngine.font.getHeight() + 4;
    private int messageHalfWidth;
    private int messageScroll;
    private final byte STATE_HIDDEN = 0;
    private final byte STATE_SHOWN = 1;
    private final byte STATE_CLOSING = 2;
    /**
     * Top-left corner of the centred 240x260 box set by initLayout. It is static, so loadAllImages
     * reads whatever the most recent layout left here.
     */
    public static int originX;
    public static int originY;
    /**
     * Six stacked rectangles, one per list row, built by loadAllImages from originX, originY and
     * the list icon size.
     * One {x, y, width, height} entry per tab; drawTabs reads entries 0 to tabCount - 1 and puts
     * the tab cursor at the bottom-right corner of the selected entry.
     */
    private int[][] rowBounds;
    int padding = 4;
    final int KIND_0 = 0;
    final int KIND_1 = 1;
    final int KIND_2 = 2;
    final int KIND_3 = 3;
    final int KIND_4 = 4;
    final int KIND_5 = 5;
    final int KIND_7 = 7;
    final int KIND_8 = 8;
    int iconHeight;
    int iconOffsetX;
    int iconOffsetY;
    int cursorGap = 4;
    int rowHeight = 30;
    Image listIcon;
    public static Image tabIcons = null;
    public static Image barImage = null;
    public static Image dividerImage = null;
    public static Image optionOffImage = null;
    public static Image digitSheet = null;
    public static Image selectImage = null;
    public static Image loadingBar = null;
    public TextPager overlayPager = null;
    public Image panelImage = null;
    public Image panelShadow = null;
    private int menuLeft;
    private int menuTop;
    /**
     * Static and reassigned while laying out: initLayout sets 260 and then 240 for the height,
     * while reloadImages leaves it at 260. Every box derived afterwards uses the latest value.
     */
    public static int panelWidth;
    public static int panelHeight;
    public int[][] buttonBounds;
    private final byte OPTION_0 = 0;
    private final byte OPTION_1 = 1;
    private final byte OPTION_2 = 2;
    private final byte OPTION_3 = 3;
    private final byte OPTION_4 = 4;
    private final byte OPTION_5 = 5;
    private final byte OPTION_6 = 6;
    private String[] labels;
    private int boxLeft;
    private int boxTop;
    /**
     * Zero-based page being shown. paintSelector treats it together with labelCount (index of the
     * last page) and linesPerPage (lines per page).
     */
    private byte currentPage = 0;
    private final byte ACTION_NONE = 0;
    public int[][] musicRegions;
    private final byte ACTION_A = 0;
    private final byte ACTION_B = 1;
    private int secondaryX;
    private int secondaryY;
    private String[] detailLines;
    private byte detailPageIndex = 0;
    /**
     * Lines per page for the detail text in paintSecondary, used the same way as linesPerPage is
     * for labels.
     */
    private int detailLinesPerPage = 0;
    public int[][] detailRects;
    private final byte MODE_X = 0;
    private final byte MODE_Y = 1;
    public final byte TYPE_0 = 0;
    public final byte TYPE_1 = 1;
    public final byte TYPE_2 = 2;
    private boolean confirmingSave = false;
    private TextPager rootMenu;
    public static Image skillIconSheet = null;
    public static Image titleSheet = null;
    String statusText;
    Image portraitFrame = null;
    Image highlightImage = null;
    Image starImage = null;
    private static boolean notEnoughStones = false;
    private static boolean blockedSlot1 = false;
    private static boolean blockedSlot2 = false;
    private static boolean blockedSlot3 = false;
    private static boolean blockedSlot4 = false;
    private static boolean blockedSlot5 = false;
    private static boolean blockedSlot6 = false;
    /**
     * Seven fixed {x, y} offset pairs, indexed by row.
     * Per skill slot, the offset from portraitFrame's top-left corner where that slot's highlight
     * goes; the skill cursor adds 18 to both coordinates.
     */
    int[][] cursorOffsets = {
        {24, 8},
        {16, 24},
        {7, 46},
        {11, 75},
        {32, 24},
        {41, 45},
        {37, 75}
    };
    int cellWidth;
    int cellHeight;
    int frameHeight;
    int frameOffsetX;
    int frameOffsetY;
    int itemSpacing = 20;
    int lineSpacing = 5;
    /**
     * Index of the first visible row in the panel-0 list. refreshList keeps it in range and
     * follows equipIndex one step per call; potionScroll does the same for the panel-1 list.
     * Index of the first inventory entry in the visible window; visible slot i shows
     * equipItems[equipScroll + i].
     * Scroll offset of the panel-0 list. Subtracting it from equipIndex gives the cursor's row in
     * the visible window.
     */
    int equipScroll = 0;
    private boolean qiRestored = false;
    private boolean bothRestored = false;
    private boolean blockRaised = false;
    private boolean counterRaised = false;
    private boolean critRaised = false;
    private boolean comboRaised = false;
    private boolean equipDone = false;
    private boolean levelTooLow = false;
    public static int potionIndex = 0;
    private final int FLAG_NONE = 0;
    private final int FLAG_SET = 1;
    static Image frameTile = null;
    byte[] weaponTags;
    byte[] armorTags;
    byte[] medicineTags;
    byte[] specialTags;

    /**
     * Forwards a per-frame update to rootMenu. It does nothing while no root menu is attached.
     */
    public void tickMenu() {
        if (this.rootMenu != null) {
            this.rootMenu.scrollMarquee();
        }
    }

    /**
     * Recomputes list data for the section chosen by tabIndex. Section 1 reloads the plain or
     * mid table, depending on panel, rewraps the selected entry's label and moves the scroll
     * window. Section 3 rebuilds the wrapped description of the roster member at memberIndex for
     * skill slot skillRow. Other sections are left unchanged.
     */
    public void refreshList() {
        switch (tabIndex) {
            case 1:
                switch (panel) {
                    case 0:
                        // The plain table can come back null. That case is treated as an empty
                        // list, so equipCount becomes 0 and no label lookup happens.
                        equipItems = GameTable.getEquipmentEntries();
                        if (equipItems != null) {
                            equipCount = equipItems.length;
                            // The label is rebuilt only for a non-empty list with the cursor in
                            // range. Otherwise selName and currentLines keep their previous
                            // text.
                            if (0 != equipCount && equipIndex < equipCount) {
                                selName = GameTable.getLabel(equipItems[equipIndex][0]);
                                // Wraps to a 162-pixel width using the engine's fixed
                                // per-character width estimate.
                                currentLines = RandomUtil.wrapText(selName, 162, GameEngine.charWidth);
                            }
                        } else {
                            equipCount = 0;
                        }
                        // Clamps the window start to at most equipCount - 3, then to at least 0.
                        // For example, 5 items with equipScroll 4 gives 2, and 2 items gives -1,
                        // which then becomes 0.
                        if (equipScroll + 3 > equipCount) {
                            equipScroll = equipCount - 3;
                        }
                        if (equipScroll < 0) {
                            equipScroll = 0;
                        }
                        // Moves the window by at most one row per call when the cursor leaves the
                        // rows equipScroll to equipScroll + 3. With equipScroll 0 and equipIndex 4,
                        // equipScroll becomes 1; a jump of several rows takes several calls to
                        // catch up.
                        if (equipIndex > equipScroll + 3) {
                            equipScroll++;
                        }
                        if (equipIndex < equipScroll) {
                            equipScroll--;
                        }
                        return;
                    case 1:
                        // Same steps as the plain list, applied to the mid table with potionIndex,
                        // potionScroll and a 160-pixel wrap width.
                        potionItems = GameTable.getConsumableEntries();
                        potionCount = potionItems.length;
                        if (0 != potionCount && potionIndex < potionCount) {
                            selName = GameTable.getLabel(potionItems[potionIndex][0]);
                            currentLines = RandomUtil.wrapText(selName, 160, GameEngine.charWidth);
                        }
                        if (potionScroll + 3 > potionCount) {
                            potionScroll = potionCount - 3;
                        }
                        if (potionScroll < 0) {
                            potionScroll = 0;
                        }
                        if (potionIndex > potionScroll + 3) {
                            potionScroll++;
                        }
                        if (potionIndex < potionScroll) {
                            potionScroll--;
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                // Formats the first id of skill slot skillRow for roster member memberIndex. The
                // text is then wrapped to 170 pixels with a per-character width one less than
                // normal, so more characters fit on each line.
                statusText = Formatter.description(GameWorld.roster[memberIndex].skills[skillRow][0]);
                descriptionLines = RandomUtil.wrapText(statusText, 170, GameEngine.charWidth - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object from then
     * on.
     */
    public static ShopScreen getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Publishes instance before calling init(), so any getInstance call made during init returns
     * this object instead of building a second one.
     */
    private static void createInstance() {
        instance = new ShopScreen();
        init();
    }

    /**
     * Builds two square hit areas, each lineHeight*2 on a side, in the bottom-left and
     * bottom-right corners. For example, a 240x320 screen with lineHeight 20 gives {0,280,40,40}
     * and {200,280,40,40}.
     */
    public void computeTouchZones() {
        this.choiceAreas = new int[][]{
            {0, (short) (GameEngine.screenHeight - (GameEngine.lineHeight * 2)), (short) (GameEngine.lineHeight * 2), (short) (GameEngine.lineHeight * 2)},
            {(short) (GameEngine.screenWidth - (GameEngine.lineHeight * 2)), (short) (GameEngine.screenHeight - (GameEngine.lineHeight * 2)), (short) (GameEngine.lineHeight * 2), (short) (GameEngine.lineHeight * 2)}
        };
    }

    /**
     * Full layout pass. It centres a 240x260 box to get originX and originY, loads the panel
     * images, derives the cell and frame sizes, then centres a 240x240 box for the selector,
     * option and detail screens. Last, it builds the bottom-bar areas and list bounds. On a
     * 240x320 screen, originY is 30 and boxTop is 40.
     */
    public void initLayout() {
        panelWidth = 240;
        panelHeight = 260;
        originX = (GameEngine.screenWidth - panelWidth) / 2;
        originY = (GameEngine.screenHeight - panelHeight) / 2;
        if (this.bgFrame == null) {
            // bgFrame is loaded only when absent, while frameTile, panelImage and panelShadow are
            // reloaded on every call.
            this.bgFrame = RandomUtil.loadImage(GameText.imageNames[45], (byte) 5);
        }
        frameTile = RandomUtil.loadImage(GameText.imageNames[5], (byte) 5);
        this.panelImage = RandomUtil.loadImage(GameText.imageNames[43], (byte) 5);
        this.panelShadow = RandomUtil.loadImage(GameText.imageNames[42], (byte) 5);
        cursor = new SpriteAnimation("interface_ui_53", new String[]{"interface_ui_53"});
        // The cell size is the whole panelImage. Every button, region and frame offset below
        // depends on it, so the image must load before this point.
        this.cellWidth = this.panelImage.getWidth();
        this.cellHeight = this.panelImage.getHeight();
        this.menuLeft = 40;
        // Centres six rows of cellHeight + lineSpacing vertically. For example, with cellHeight 30
        // and a 320-pixel screen: 6*35 = 210, so menuTop is (320-210)/2 = 55.
        this.menuTop = (GameEngine.screenHeight - ((this.cellHeight + this.lineSpacing) * 6)) / 2;
        this.frameWidth = this.panelShadow.getWidth();
        // panelShadow is treated as nine stacked frames, as in reloadImages. The paint methods pick
        // the frame at frameHeight * buttonMode or at a fixed row (2, 3, 7 or 8).
        this.frameHeight = this.panelShadow.getHeight() / 9;
        // Offsets that centre one shadow frame inside one panel cell.
        this.frameOffsetX = (this.cellWidth - this.frameWidth) / 2;
        this.frameOffsetY = (this.cellHeight - this.frameHeight) / 2;
        // Splits the bottom panel cell, placed two cell heights above the screen bottom, into
        // three hit areas: the left quarter, the right quarter and the middle half. For example, a
        // 240-wide screen with cellWidth 200 gives x=20 w=50, x=170 w=50 and x=70 w=100.
        this.buttonBounds = new int[][]{
            {(GameEngine.screenWidth - this.cellWidth) / 2, GameEngine.screenHeight - (this.cellHeight * 2), this.cellWidth / 4, this.cellHeight},
            {((GameEngine.screenWidth - this.cellWidth) / 2) + ((this.cellWidth / 4) * 3), GameEngine.screenHeight - (this.cellHeight * 2), this.cellWidth / 4, this.cellHeight},
            {((GameEngine.screenWidth - this.cellWidth) / 2) + (this.cellWidth / 4), GameEngine.screenHeight - (this.cellHeight * 2), this.cellWidth / 2, this.cellHeight}
        };
        panelWidth = 240;
        panelHeight = 240;
        this.boxLeft = (GameEngine.screenWidth - panelWidth) / 2;
        this.boxTop = (GameEngine.screenHeight - panelHeight) / 2;
        this.secondaryX = this.boxLeft;
        this.secondaryY = this.boxTop;
        // Two rows at 2/5 and 3/5 of the box height. With boxTop 40 and panelHeight 240 they start
        // at y 136 and y 184. paintOptionPanel draws its toggle rows here.
        this.musicRegions = new int[][]{
            {this.boxLeft + ((panelWidth - this.cellWidth) / 2), this.boxTop + ((panelHeight / 5) * 2), this.cellWidth, this.cellHeight},
            {this.boxLeft + ((panelWidth - this.cellWidth) / 2), this.boxTop + ((panelHeight / 5) * 3), this.cellWidth, this.cellHeight}
        };
        bottomBar = RandomUtil.loadImage(GameText.imageNames[2], (byte) 5);
        // Each bottom-edge area is one third of the bottomBar image's height. Entry 4 is at the
        // left edge; entries 5 and 6 are the same rectangle at the right edge.
        buttonAreas = new int[][]{
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, GameEngine.screenHeight - (bottomBar.getHeight() / 3), bottomBar.getWidth(), bottomBar.getHeight() / 3},
            {GameEngine.screenWidth - bottomBar.getWidth(), GameEngine.screenHeight - (bottomBar.getHeight() / 3), bottomBar.getWidth(), bottomBar.getHeight() / 3},
            {GameEngine.screenWidth - bottomBar.getWidth(), GameEngine.screenHeight - (bottomBar.getHeight() / 3), bottomBar.getWidth(), bottomBar.getHeight() / 3}
        };
        // computeListBounds reads boxLeft, boxTop, cellHeight and panelHeight, so it has to run
        // after they are set above.
        loadFrameImages();
        layoutPages();
        layoutDetailPages();
        computeListBounds();
    }

    /**
     * Each of these three screens is a full-screen confirm dialog that differs only in its
     * GameText prompt.
     */
    public void paintIntro(Graphics graphics) {
        drawConfirmDialog(graphics, GameText.musicPrompt);
    }

    public void paintOutro(Graphics graphics) {
        drawConfirmDialog(graphics, GameText.exitPrompt);
    }

    public void paintPause(Graphics graphics) {
        drawConfirmDialog(graphics, GameText.mainMenuPrompt);
    }

    /**
     * Draws the centred background, then the panel cell at the same spot as buttonBounds. Over it
     * goes the shadow frame chosen by buttonMode, centred with frameOffsetX and frameOffsetY.
     */
    public void paintPanel(Graphics graphics) {
        graphics.drawImage(this.bgFrame, (GameEngine.screenWidth - this.bgFrame.getWidth()) / 2, (GameEngine.screenHeight - this.bgFrame.getHeight()) / 2, 0);
        RandomUtil.drawRegion(graphics, this.panelImage, 0, 0, this.cellWidth, this.cellHeight, 0, (GameEngine.screenWidth - this.cellWidth) / 2, GameEngine.screenHeight - (this.cellHeight * 2));
        RandomUtil.drawRegion(graphics, this.panelShadow, 0, this.frameHeight * this.buttonMode, this.frameWidth, this.frameHeight, 0, ((GameEngine.screenWidth - this.cellWidth) / 2) + this.frameOffsetX, (GameEngine.screenHeight - (this.cellHeight * 2)) + this.frameOffsetY);
    }

    /**
     * Draws the boxed list one page at a time. labelCount 0 means a single page showing every
     * label. The page equal to labelCount runs to the end of the array, and other pages show
     * linesPerPage labels. For example, 12 labels with linesPerPage 5 and labelCount 2 give pages
     * 0-5, 5-10 and 10-12.
     */
    public void paintSelector(Graphics graphics) {
        graphics.drawImage(this.bgFrame, (GameEngine.screenWidth - this.bgFrame.getWidth()) / 2, (GameEngine.screenHeight - this.bgFrame.getHeight()) / 2, 0);
        drawFrame(graphics, this.boxLeft, this.boxTop, panelWidth, panelHeight);
        RandomUtil.drawRegion(graphics, this.panelImage, 0, 0, this.cellWidth, this.cellHeight, 0, this.boxLeft + ((panelWidth - this.cellWidth) / 2), this.boxTop);
        RandomUtil.drawRegion(graphics, this.panelShadow, 0, this.frameHeight * this.buttonMode, this.frameWidth, this.frameHeight, 0, (this.boxLeft + ((panelWidth - this.cellWidth) / 2)) + this.frameOffsetX, this.boxTop + this.frameOffsetY);
        // Saves and restores the caller's colour around the list text.
        int color = graphics.getColor();
        graphics.setColor(16737792);
        if (this.labelCount == 0) {
            drawLabelRange(graphics, 0, this.labels.length, this.labels, this.labelBounds[0][0], this.labelBounds[0][1]);
        } else if (this.currentPage == this.labelCount) {
            drawLabelRange(graphics, this.currentPage * this.linesPerPage, this.labels.length, this.labels, this.labelBounds[0][0], this.labelBounds[0][1]);
        } else {
            drawLabelRange(graphics, this.currentPage * this.linesPerPage, (this.currentPage + 1) * this.linesPerPage, this.labels, this.labelBounds[0][0], this.labelBounds[0][1]);
        }
        graphics.setColor(color);
        // nextPageImage is drawn at the second label position only when there is more than one
        // page.
        if (this.labelCount != 0) {
            graphics.drawImage(this.nextPageImage, this.labelBounds[1][0], this.labelBounds[1][1], 0);
        }
        drawBottomRight(graphics);
    }

    /**
     * Draws the box, its title cell and the two toggle rows. The highlight cell lands on the first
     * or second row depending on MidiPlayer.soundEnabled. Both rows get the left half of the
     * shadow frame, then a right-hand slice drawn 3/5 of the frame width in. With frameWidth 100,
     * row 0 takes source x 50 width 23 and row 1 takes source x 75 width 25, both drawn at offset
     * 60.
     */
    public void paintOptionPanel(Graphics graphics) {
        graphics.drawImage(this.bgFrame, (GameEngine.screenWidth - this.bgFrame.getWidth()) / 2, (GameEngine.screenHeight - this.bgFrame.getHeight()) / 2, 0);
        drawFrame(graphics, this.boxLeft, this.boxTop, panelWidth, panelHeight);
        RandomUtil.drawRegion(graphics, this.panelImage, 0, 0, this.cellWidth, this.cellHeight, 0, this.boxLeft + ((panelWidth - this.cellWidth) / 2), this.boxTop);
        RandomUtil.drawRegion(graphics, this.panelShadow, 0, this.frameHeight * this.buttonMode, this.frameWidth, this.frameHeight, 0, (this.boxLeft + ((panelWidth - this.cellWidth) / 2)) + this.frameOffsetX, this.boxTop + this.frameOffsetY);
        RandomUtil.drawRegion(graphics, this.panelImage, 0, 0, this.cellWidth, this.cellHeight, 0, this.musicRegions[0][0], MidiPlayer.soundEnabled ? this.musicRegions[0][1] : this.musicRegions[1][1]);
        RandomUtil.drawRegion(graphics, this.panelShadow, 0, this.frameHeight * this.buttonMode, this.frameWidth / 2, this.frameHeight, 0, this.musicRegions[0][0] + this.frameOffsetX, this.musicRegions[0][1] + this.frameOffsetY);
        RandomUtil.drawRegion(graphics, this.panelShadow, 0, this.frameHeight * this.buttonMode, this.frameWidth / 2, this.frameHeight, 0, this.musicRegions[1][0] + this.frameOffsetX, this.musicRegions[1][1] + this.frameOffsetY);
        RandomUtil.drawRegion(graphics, this.panelShadow, this.frameWidth / 2, this.frameHeight * this.buttonMode, (this.frameWidth / 4) - 2, this.frameHeight, 0, (this.musicRegions[0][0] + ((this.frameWidth / 5) * 3)) + this.frameOffsetX, this.musicRegions[0][1] + this.frameOffsetY);
        RandomUtil.drawRegion(graphics, this.panelShadow, (this.frameWidth / 4) * 3, this.frameHeight * this.buttonMode, this.frameWidth / 4, this.frameHeight, 0, (this.musicRegions[1][0] + ((this.frameWidth / 5) * 3)) + this.frameOffsetX, this.musicRegions[1][1] + this.frameOffsetY);
        drawBottomRight(graphics);
    }

    /**
     * Draws labelList[first] up to but not including labelList[last], one per lineHeight, starting
     * at y. The separate row counter makes every page begin at the same top line. Callers must
     * keep last within the array length.
     */
    private void drawLabelRange(Graphics graphics, int first, int last, String[] labelList, int x, int y) {
        int row = 0;
        for (int index = first; index < last; index++) {
            graphics.drawString(labelList[index], x, y + (row * GameEngine.lineHeight), 0);
            row++;
        }
    }

    /**
     * Same paging rules as paintSelector, applied to detailLines, detailPageCount, detailPageIndex
     * and detailLinesPerPage, inside the box at secondaryX and secondaryY.
     */
    public void paintSecondary(Graphics graphics) {
        graphics.drawImage(this.bgFrame, (GameEngine.screenWidth - this.bgFrame.getWidth()) / 2, (GameEngine.screenHeight - this.bgFrame.getHeight()) / 2, 0);
        drawFrame(graphics, this.secondaryX, this.secondaryY, panelWidth, panelHeight);
        RandomUtil.drawRegion(graphics, this.panelImage, 0, 0, this.cellWidth, this.cellHeight, 0, this.secondaryX + ((panelWidth - this.cellWidth) / 2), this.secondaryY);
        RandomUtil.drawRegion(graphics, this.panelShadow, 0, this.frameHeight * this.buttonMode, this.frameWidth, this.frameHeight, 0, (this.secondaryX + ((panelWidth - this.cellWidth) / 2)) + this.frameOffsetX, this.secondaryY + this.frameOffsetY);
        int color = graphics.getColor();
        graphics.setColor(16737792);
        if (this.detailPageCount == 0) {
            drawLabelRange(graphics, 0, this.detailLines.length, this.detailLines, this.detailRects[0][0], this.detailRects[0][1]);
        } else if (this.detailPageIndex == this.detailPageCount) {
            drawLabelRange(graphics, this.detailPageIndex * this.detailLinesPerPage, this.detailLines.length, this.detailLines, this.detailRects[0][0], this.detailRects[0][1]);
        } else {
            drawLabelRange(graphics, this.detailPageIndex * this.detailLinesPerPage, (this.detailPageIndex + 1) * this.detailLinesPerPage, this.detailLines, this.detailRects[0][0], this.detailRects[0][1]);
        }
        graphics.setColor(color);
        if (this.detailPageCount != 0) {
            graphics.drawImage(this.nextPageImage, this.detailRects[1][0], this.detailRects[1][1], 0);
        }
        drawBottomRight(graphics);
    }

    /**
     * Clears the whole screen, then centres the prompt using text.length() * charWidth, which
     * assumes every character has that width. The two fixed one-character strings land inside the
     * bottom-left and bottom-right squares that computeTouchZones builds.
     */
    private void drawConfirmDialog(Graphics graphics, String text) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        graphics.setColor(16776960);
        graphics.drawString(text, (GameEngine.screenWidth - (text.length() * GameEngine.charWidth)) / 2, (GameEngine.screenHeight - GameEngine.lineHeight) / 2, 0);
        graphics.drawString("\u662f", 0, GameEngine.screenHeight - GameEngine.lineHeight, 0);
        graphics.drawString("\u5426", GameEngine.screenWidth - GameEngine.lineHeight, GameEngine.screenHeight - GameEngine.lineHeight, 0);
    }

    /**
     * Writes the static game field, so game must already be assigned.
     */
    public void loadTabImages() {
        this.buttonImage = RandomUtil.loadImage(GameText.imageNames[62], (byte) 5);
        loadingBar = RandomUtil.loadImage(GameText.imageNames[0], (byte) 5);
        game.nextMarker = new SpriteAnimation("interface_ui_43", new String[]{"interface_ui_43"});
    }

    /**
     * Sizes the close-button rectangle to its image and pins it to the bottom-right corner.
     */
    public static void loadCloseButton() {
        closeButtonImage = RandomUtil.loadImage(GameText.imageNames[65], (byte) 5);
        closeButtonBounds = new int[]{GameEngine.screenWidth - closeButtonImage.getWidth(), GameEngine.screenHeight - closeButtonImage.getHeight(), closeButtonImage.getWidth(), closeButtonImage.getHeight()};
    }

    public void loadDialogBackground() {
        this.bgFrame = RandomUtil.loadImage(GameText.imageNames[45], (byte) 5);
    }

    /**
     * Drops the reference, so the image can be reclaimed when nothing else holds it.
     */
    public void releaseButtonImage() {
        if (this.buttonImage != null) {
            this.buttonImage = null;
        }
    }

    /**
     * Loads the images for the main list screen and derives sprite-sheet cell sizes from them. The
     * list icon sheet has two columns, the tab sheet has six columns and two rows, and statBars
     * has six stacked frames.
     */
    public void loadAllImages() {
        if (this.buttonImage != null) {
            this.buttonImage = null;
        }
        this.panelImage = RandomUtil.loadImage(GameText.imageNames[43], (byte) 5);
        this.panelShadow = RandomUtil.loadImage(GameText.imageNames[42], (byte) 5);
        cursor = new SpriteAnimation("interface_ui_53", new String[]{"interface_ui_53"});
        fillImage = RandomUtil.loadImage(GameText.imageNames[63], (byte) 5);
        optionOffImage = RandomUtil.loadImage(GameText.imageNames[16], (byte) 5);
        dividerImage = RandomUtil.loadImage(GameText.imageNames[15], (byte) 5);
        // One portrait and one badge per slot, read from consecutive image-name indices starting
        // at 54 and 22.
        for (int slot = 0; slot < GameWorld.slotCount; slot++) {
            portraits[slot] = RandomUtil.loadImage(GameText.imageNames[54 + slot], (byte) 5);
            badges[slot] = RandomUtil.loadImage(GameText.imageNames[22 + slot], (byte) 5);
        }
        digitSheet = RandomUtil.loadImage(GameText.imageNames[26], (byte) 5);
        moneyIcon = RandomUtil.loadImage(GameText.imageNames[33], (byte) 5);
        barImage = RandomUtil.loadImage(GameText.imageNames[14], (byte) 5);
        this.portraitFrame = RandomUtil.loadImage(GameText.imageNames[19], (byte) 5);
        titleSheet = RandomUtil.loadImage(GameText.imageNames[12], (byte) 5);
        statBars = RandomUtil.loadImage(GameText.imageNames[6], (byte) 5);
        this.barWidth = statBars.getWidth();
        this.barHeight = statBars.getHeight() / 6;
        consumableIconSheet = RandomUtil.loadImage(GameText.imageNames[49], (byte) 5);
        itemIconSheet = RandomUtil.loadImage(GameText.imageNames[50], (byte) 5);
        skillIconSheet = RandomUtil.loadImage(GameText.imageNames[51], (byte) 5);
        this.starImage = RandomUtil.loadImage(GameText.imageNames[18], (byte) 5);
        this.listIcon = RandomUtil.loadImage(GameText.imageNames[3], (byte) 5);
        tabIcons = RandomUtil.loadImage(GameText.imageNames[4], (byte) 5);
        this.iconHalfWidth = this.listIcon.getWidth() / 2;
        this.iconHeight = this.listIcon.getHeight();
        this.tabIconWidth = tabIcons.getWidth() / 6;
        this.tabIconHeight = tabIcons.getHeight() / 2;
        // Offsets that centre a single tab icon inside a half-width cell of the list icon.
        this.iconOffsetX = (this.iconHalfWidth - this.tabIconWidth) / 2;
        this.iconOffsetY = (this.iconHeight - this.tabIconHeight) / 2;
        arrowImage = RandomUtil.loadImage(GameText.imageNames[8], (byte) 5);
        frameImage = RandomUtil.loadImage(GameText.imageNames[34], (byte) 5);
        // Six rows starting rowHeight below originY, stacked by the icon height and inset by
        // cursorGap. For example, originY 30 and iconHeight 25 put the rows at y 60, 85, 110, 135,
        // 160 and 185.
        this.rowBounds = new int[][]{
            {originX + this.cursorGap, originY + this.rowHeight, this.iconHalfWidth, this.iconHeight},
            {originX + this.cursorGap, originY + this.rowHeight + this.iconHeight, this.iconHalfWidth, this.iconHeight},
            {originX + this.cursorGap, originY + this.rowHeight + (this.iconHeight * 2), this.iconHalfWidth, this.iconHeight},
            {originX + this.cursorGap, originY + this.rowHeight + (this.iconHeight * 3), this.iconHalfWidth, this.iconHeight},
            {originX + this.cursorGap, originY + this.rowHeight + (this.iconHeight * 4), this.iconHalfWidth, this.iconHeight},
            {originX + this.cursorGap, originY + this.rowHeight + (this.iconHeight * 5), this.iconHalfWidth, this.iconHeight}
        };
        heroIcons = RandomUtil.loadImage(GameText.imageNames[9], (byte) 5);
        this.highlightImage = RandomUtil.loadImage(GameText.imageNames[20], (byte) 5);
        this.nextPageImage = RandomUtil.loadImage(GameText.imageNames[46], (byte) 5);
    }

    /**
     * Drops references to the list and panel images, so they can be reclaimed when nothing else
     * holds them. bgFrame, frameTile, bottomBar and buttonImage stay loaded. Afterwards
     * reloadImages restores what the paint methods need.
     */
    public void releaseImages() {
        this.panelImage = null;
        this.panelShadow = null;
        this.nextPageImage = null;
        fillImage = null;
        optionOffImage = null;
        dividerImage = null;
        for (int slot = 0; slot < 3; slot++) {
            portraits[slot] = null;
            badges[slot] = null;
        }
        digitSheet = null;
        moneyIcon = null;
        barImage = null;
        this.portraitFrame = null;
        titleSheet = null;
        titleSheet = null;
        consumableIconSheet = null;
        itemIconSheet = null;
        skillIconSheet = null;
        this.starImage = null;
        this.listIcon = null;
        tabIcons = null;
        arrowImage = null;
        arrowImage = null;
        heroIcons = null;
        heroIcons = null;
        this.starImage = null;
    }

    /**
     * Relayout after releaseImages. It reloads only the images that are missing, except
     * nextPageImage, which is always reloaded. It keeps panelHeight at 260 for the boxes and splits
     * panelShadow into nine frames. Unlike initLayout, it does not load the frame images or
     * rebuild listBounds.
     */
    public void reloadImages() {
        if (this.bgFrame == null) {
            this.bgFrame = RandomUtil.loadImage(GameText.imageNames[45], (byte) 5);
        }
        if (null == frameTile) {
            frameTile = RandomUtil.loadImage(GameText.imageNames[5], (byte) 5);
        }
        if (null == this.panelImage) {
            this.panelImage = RandomUtil.loadImage(GameText.imageNames[43], (byte) 5);
        }
        if (null == this.panelShadow) {
            this.panelShadow = RandomUtil.loadImage(GameText.imageNames[42], (byte) 5);
        }
        cursor = new SpriteAnimation("interface_ui_53", new String[]{"interface_ui_53"});
        this.cellWidth = this.panelImage.getWidth();
        this.cellHeight = this.panelImage.getHeight();
        this.menuLeft = 40;
        this.menuTop = (GameEngine.screenHeight - ((this.cellHeight + this.lineSpacing) * 6)) / 2;
        this.frameWidth = this.panelShadow.getWidth();
        this.frameHeight = this.panelShadow.getHeight() / 9;
        this.frameOffsetX = (this.cellWidth - this.frameWidth) / 2;
        this.frameOffsetY = (this.cellHeight - this.frameHeight) / 2;
        this.buttonBounds = new int[][]{
            {(GameEngine.screenWidth - this.cellWidth) / 2, GameEngine.screenHeight - (this.cellHeight * 2), this.cellWidth / 4, this.cellHeight},
            {((GameEngine.screenWidth - this.cellWidth) / 2) + ((this.cellWidth / 4) * 3), GameEngine.screenHeight - (this.cellHeight * 2), this.cellWidth / 4, this.cellHeight},
            {((GameEngine.screenWidth - this.cellWidth) / 2) + (this.cellWidth / 4), GameEngine.screenHeight - (this.cellHeight * 2), this.cellWidth / 2, this.cellHeight}
        };
        panelWidth = 240;
        panelHeight = 260;
        this.boxLeft = (GameEngine.screenWidth - panelWidth) / 2;
        this.boxTop = (GameEngine.screenHeight - panelHeight) / 2;
        this.secondaryX = this.boxLeft;
        this.secondaryY = this.boxTop;
        this.musicRegions = new int[][]{
            {this.boxLeft + ((panelWidth - this.cellWidth) / 2), this.boxTop + ((panelHeight / 5) * 2), this.cellWidth, this.cellHeight},
            {this.boxLeft + ((panelWidth - this.cellWidth) / 2), this.boxTop + ((panelHeight / 5) * 3), this.cellWidth, this.cellHeight}
        };
        if (null == bottomBar) {
            bottomBar = RandomUtil.loadImage(GameText.imageNames[2], (byte) 5);
        }
        buttonAreas = new int[][]{
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, 0, 0, 0},
            {0, GameEngine.screenHeight - (bottomBar.getHeight() / 3), bottomBar.getWidth(), bottomBar.getHeight() / 3},
            {GameEngine.screenWidth - bottomBar.getWidth(), GameEngine.screenHeight - (bottomBar.getHeight() / 3), bottomBar.getWidth(), bottomBar.getHeight() / 3},
            {GameEngine.screenWidth - bottomBar.getWidth(), GameEngine.screenHeight - (bottomBar.getHeight() / 3), bottomBar.getWidth(), bottomBar.getHeight() / 3}
        };
        this.nextPageImage = RandomUtil.loadImage(GameText.imageNames[46], (byte) 5);
    }

    /**
     * Three rows 160 pixels wide, centred in the box and starting two cell heights below its top,
     * 5 pixels apart. Their height is (panelHeight - cellHeight - 4*padding) / 4. For example,
     * panelHeight 240 and cellHeight 30 give (240-30-16)/4 = 48, with rows at boxTop+60, +113 and
     * +166.
     */
    public void computeListBounds() {
        int width = 160;
        int height = (panelHeight - this.cellHeight - (this.padding * 4)) / 4;
        this.listBounds = new int[][]{
            {this.boxLeft + ((panelWidth - width) / 2), this.boxTop + (this.cellHeight * 2), width, height},
            {this.boxLeft + ((panelWidth - width) / 2), this.boxTop + (this.cellHeight * 2) + height + 5, width, height},
            {this.boxLeft + ((panelWidth - width) / 2), this.boxTop + (this.cellHeight * 2) + (height * 2) + 10, width, height}
        };
    }

    /**
     * Loads the nine border and button images stored under image-name indices 68 to 76. initLayout
     * is what calls this method.
     */
    private void loadFrameImages() {
        this.backdrop = RandomUtil.loadImage(GameText.imageNames[71], (byte) 5);
        this.logoFlash1 = RandomUtil.loadImage(GameText.imageNames[74], (byte) 5);
        this.logoFlash2 = RandomUtil.loadImage(GameText.imageNames[75], (byte) 5);
        this.logoFlash3 = RandomUtil.loadImage(GameText.imageNames[76], (byte) 5);
        this.buttonLeft = RandomUtil.loadImage(GameText.imageNames[69], (byte) 5);
        this.buttonRight = RandomUtil.loadImage(GameText.imageNames[70], (byte) 5);
        this.buttonCenter = RandomUtil.loadImage(GameText.imageNames[68], (byte) 5);
        this.leftIcon = RandomUtil.loadImage(GameText.imageNames[73], (byte) 5);
        this.rightIcon = RandomUtil.loadImage(GameText.imageNames[72], (byte) 5);
    }

/*
 * Draws the screens of a party status menu: a column of tabs, a task panel, a skill panel for one
 * member, a text menu, a party list with HP, MP and experience bars, a blinking continue prompt,
 * and help and service text split into pages. Every draw method positions itself from the shared
 * originX and originY and reads the roster in GameWorld, so images and origins must be set before
 * any of them runs. The byte state decides which animated cursor is shown, memberIndex picks the
 * member and upgradeSlot picks the skill slot. layoutPages must run before layoutDetailPages,
 * because only layoutPages loads nextPageImage.
 */
  /**
   * Width of one half of listIcon: the left half is the selected tab background, the right half
   * the unselected one.
   */
  int iconHalfWidth;
  /**
   * Width of one icon cell in tabIcons; tab index times this value gives the cell's x in the
   * sheet.
   */
  int tabIconWidth;
  /**
   * Height of one row in tabIcons: row 0 holds the selected icons, the row at this offset the
   * unselected ones.
   */
  int tabIconHeight;
  /**
   * Centered on the screen by drawLoading behind the continue prompt.
   */
  private Image bgFrame;
  /**
   * Loaded once in layoutPages; its height is kept free at the bottom of the text area, and both
   * layout methods place their second rectangle where it sits.
   */
  private Image nextPageImage;
  /**
   * Number of wrapped help lines shown per page.
   * Number of labels on each page of drawScrollList.
   */
  private int linesPerPage = 0;
  /**
   * Selected skill slot, 0 to 6. It indexes both the member's skills table and cursorOffsets, and
   * the message flags below also read neighbouring slots relative to it.
   * Upgrade entry 0..6 on state 2 row 2; it indexes GameWorld.roster[memberIndex].skills, whose
   * column 0 goes to the cost formula and whose column 1 is the entry's level.
   */
  public static byte upgradeSlot = 0;
  /**
   * Counts 0, 1, 2 so the prompt shows on two frames out of three.
   */
  private int blinkFrame;

  /**
   * Wraps the help text to the width of the text box and works out how many lines fit on a page
   * and how many full pages result. For example, a box 120 px high with 16 px lines holds 120 / 16
   * + 1 = 8 lines, and 20 wrapped lines give 20 / 8 = 2 pages, since the division drops the
   * remainder.
   */
  public void layoutPages() {
    if (null == nextPageImage) {
      nextPageImage = RandomUtil.loadImage(GameText.imageNames[46], (byte) 5);
    }
    // Entry 0 is the text area inset by padding inside the panel, below one cell height, with room
    // for the bottom image taken off its height. Entry 1 is the strip at the bottom of the screen
    // where nextPageImage is drawn.
    labelBounds = new int[][] {
      { boxLeft + padding * 2, boxTop + padding + cellHeight, panelWidth - padding * 2, panelHeight - padding * 2 - cellHeight - nextPageImage.getHeight() - padding },
      { 0, GameEngine.screenHeight - nextPageImage.getHeight(), nextPageImage.getWidth(), nextPageImage.getHeight() }
    };
    labels = RandomUtil.wrapText(GameText.helpText, labelBounds[0][2], GameEngine.font);
    linesPerPage = labelBounds[0][3] / GameEngine.lineHeight + 1;
    labelCount = labels.length / linesPerPage;
    // Each new layout starts on the first page.
    currentPage = 0;
  }

  /**
   * Same paging as layoutPages, for the service text. It reads nextPageImage without loading it, so
   * layoutPages must have run first.
   */
  public void layoutDetailPages() {
    detailRects = new int[][] {
      { boxLeft + padding * 2, boxTop + padding + cellHeight, panelWidth - padding * 2, panelHeight - padding * 2 - cellHeight - nextPageImage.getHeight() - padding },
      { 0, GameEngine.screenHeight - nextPageImage.getHeight(), nextPageImage.getWidth(), nextPageImage.getHeight() }
    };
    detailLines = RandomUtil.wrapText(GameText.serviceInfo, detailRects[0][2], GameEngine.font);
    detailLinesPerPage = detailRects[0][3] / GameEngine.lineHeight + 1;
    detailPageCount = detailLines.length / detailLinesPerPage;
    detailPageIndex = 0;
  }

  /**
   * The prompt is centered by its character count times charWidth, which treats every character as
   * the same width, and sits two lines above the screen bottom.
   */
  public void drawLoading(Graphics graphics) {
    graphics.drawImage(bgFrame, (GameEngine.screenWidth - bgFrame.getWidth()) / 2, (GameEngine.screenHeight - bgFrame.getHeight()) / 2, 0);
    int color = graphics.getColor();
    graphics.setColor(16777215);
    // the prompt is hidden every third frame so it blinks
    blinkFrame++;
    if (blinkFrame == 3) {
      blinkFrame = 0;
    } else {
      graphics.drawString(GameText.continuePrompt, (GameEngine.screenWidth - GameText.continuePrompt.length() * GameEngine.charWidth) / 2, GameEngine.screenHeight - GameEngine.lineHeight * 2, 0);
    }
    // Restores the caller's color, so it is not left at white for later drawing.
    graphics.setColor(color);
  }

  /**
   * The selected tab uses the left half of listIcon and the top row of its icon cell; other tabs
   * use the right half and the second row.
   */
  private void drawTabs(Graphics graphics) {
    for (int index = 0; index < tabCount; index++) {
      if (tabIndex == index) {
        RandomUtil.drawRegion(graphics, listIcon, 0, 0, iconHalfWidth, iconHeight, 0, rowBounds[index][0], rowBounds[index][1]);
        RandomUtil.drawRegion(graphics, tabIcons, index * tabIconWidth, 0, tabIconWidth, tabIconHeight, 0, rowBounds[index][0] + iconOffsetX, rowBounds[index][1] + iconOffsetY);
      } else {
        RandomUtil.drawRegion(graphics, listIcon, iconHalfWidth, 0, iconHalfWidth, iconHeight, 0, rowBounds[index][0], rowBounds[index][1]);
        RandomUtil.drawRegion(graphics, tabIcons, index * tabIconWidth, tabIconHeight, tabIconWidth, tabIconHeight, 0, rowBounds[index][0] + iconOffsetX, rowBounds[index][1] + iconOffsetY);
      }
    }
    // The arrow sits just right of the tab column, cursorGap pixels past its width.
    graphics.drawImage(optionOffImage, originX + iconHalfWidth + cursorGap, originY + 4, 0);
    if (state == 0) {
      cursor.drawCycle(graphics, rowBounds[tabIndex][0] + rowBounds[tabIndex][2] - cursorGap, rowBounds[tabIndex][1] + rowBounds[tabIndex][3]);
    }
  }

  /**
   * Draws the header image centered in the area right of the tab column, a divider and a bar, then
   * the current task's title and its wrapped description.
   */
  private void drawTaskPanel(Graphics graphics) {
    int color = graphics.getColor();
    graphics.setColor(16776960);
    graphics.drawImage(fillImage, originX + iconHalfWidth + (panelWidth - iconHalfWidth - fillImage.getWidth()) / 2, originY + 15, 0);
    graphics.drawImage(dividerImage, originX + 55, originY + 20 + fillImage.getHeight(), 0);
    drawBarTiled(graphics, originX + 60, originY + 50, panelWidth - 80);
    String title = game.currentTask.getCurrentName();
    // Wrapped by fixed character width to the panel width less 70 px. A null result draws no
    // description lines.
    String[] lines = RandomUtil.wrapText(game.currentTask.getCurrentDescription(), panelWidth - 70, GameEngine.charWidth);
    graphics.setColor(16776960);
    // With no title a fixed literal is drawn at a fixed position. Otherwise the title is centered
    // over the panelWidth - 80 px bar by its character count.
    if (null == title) {
      graphics.drawString("\u6682\u65e0\u4efb\u52a1", originX + 60 + (160 - 4 * GameEngine.lineHeight) / 2, originY + 43, 0);
    } else {
      graphics.drawString(title, originX + 60 + (panelWidth - 80 - title.length() * GameEngine.charWidth) / 2, originY + 51, 0);
    }
    graphics.setColor(16777215);
    if (null != lines) {
      for (int i = 0; i < lines.length; i++) {
        graphics.drawString(lines[i], originX + 60, originY + 75 + i * GameEngine.lineHeight, 0);
      }
    }
    graphics.setColor(color);
  }

  /**
   * Draws the selected member's portrait, level, hero icon and skill highlights, then the selected
   * skill's name, stars and upgrade cost, then any message whose flag is set.
   */
  private void drawMemberDetail(Graphics graphics) {
    graphics.drawImage(portraits[memberIndex], originX + 60, originY + 20, 0);
    // The level is drawn in black one pixel down and right, then in white on top, giving it a drop
    // shadow.
    graphics.setColor(0);
    graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[memberIndex].level()).toString(), originX + 61, originY + 21, 0);
    graphics.setColor(16777215);
    graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[memberIndex].level()).toString(), originX + 60, originY + 20, 0);
    int portraitX = originX + 140;
    int portraitY = originY + 55;
    graphics.drawImage(dividerImage, originX + iconHalfWidth + cursorGap, portraitY + portraitFrame.getHeight(), 0);
    graphics.drawImage(portraitFrame, portraitX, portraitY, 0);
    // starImage holds two star frames side by side: filled on the left, empty on the right.
    int starHalfWidth = starImage.getWidth() / 2;
    int starHeight = starImage.getHeight();
    // arrowImage is split into two halves, drawn on either side of where the hero icon goes.
    RandomUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 60, originY + 22 + portraits[memberIndex].getHeight());
    RandomUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0,
        originX + 60 + heroIcons.getWidth() / 3 + arrowImage.getWidth() / 2, originY + 22 + portraits[memberIndex].getHeight());
    // each hero has its own frame in the three-frame icon sheet
    if ("\u83ab\u8a00".equals(GameWorld.roster[memberIndex].name)) {
      RandomUtil.drawRegion(graphics, heroIcons, 0, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 60 + arrowImage.getWidth() / 2,
          originY + 20 + portraits[memberIndex].getHeight() + 1);
    }
    if ("\u9f99\u9f99\u7396".equals(GameWorld.roster[memberIndex].name)) {
      RandomUtil.drawRegion(graphics, heroIcons, heroIcons.getWidth() / 3 * 2, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0,
          originX + 60 + arrowImage.getWidth() / 2, originY + 20 + portraits[memberIndex].getHeight() + 1);
    }
    if ("\u5e84\u5c0f\u8776".equals(GameWorld.roster[memberIndex].name)) {
      RandomUtil.drawRegion(graphics, heroIcons, heroIcons.getWidth() / 3, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0,
          originX + 60 + arrowImage.getWidth() / 2, originY + 20 + portraits[memberIndex].getHeight() + 1);
    }
    // Highlights each of the seven slots whose level, column 1 of the skills row, is above zero.
    for (int slot = 0; slot < 7; slot++) {
      if (GameWorld.roster[memberIndex].skills[slot][1] > 0) {
        graphics.drawImage(highlightImage, portraitX + cursorOffsets[slot][0], portraitY + cursorOffsets[slot][1], 0);
      }
    }
    String skill = GameWorld.roster[memberIndex].skillName(upgradeSlot);
    short level = GameWorld.roster[memberIndex].skills[upgradeSlot][1];
    graphics.setColor(16776960);
    // The name is centered over the five-star row, whose width is five star widths.
    graphics.drawString(skill, portraitX + (starHalfWidth * 5 - skill.length() * GameEngine.charWidth) / 2, portraitY - 40, 0);
    for (byte star = 0; star < 5; star++) {
      // Stars with index below the level are filled. Level 3, for example, fills stars 0 to 2 and
      // leaves 3 and 4 empty.
      if (level >= star + 1) {
        RandomUtil.drawRegion(graphics, starImage, 0, 0, starHalfWidth, starHeight, 0, portraitX + star * starHalfWidth, portraitY - starHeight);
      } else {
        RandomUtil.drawRegion(graphics, starImage, starHalfWidth, 0, starHalfWidth, starHeight, 0, portraitX + star * starHalfWidth, portraitY - starHeight);
      }
    }
    if (state == 1) {
      cursor.drawCycle(graphics, originX + 120, originY + 80);
    }
    if (state == 2 && !(skillAtMax || notEnoughStones || upgradeArmed || upgradeDone || skillsUnlocked
        || blockedSlot1 || blockedSlot2 || blockedSlot3 || blockedSlot4 || blockedSlot5 || blockedSlot6)) {
      cursor.drawCycle(graphics, portraitX + cursorOffsets[upgradeSlot][0] + 18, portraitY + cursorOffsets[upgradeSlot][1] + 18);
    }
    graphics.setColor(16777215);
    // Cost is looked up from the skill id in column 0 and the level one above the current one.
    graphics.drawString(new StringBuffer().append("\u5347\u7ea7\u6280\u80fd\u9700\u9b54\u7075\u77f3:")
        .append(Formatter.computeCost(GameWorld.roster[memberIndex].skills[upgradeSlot][0], GameWorld.roster[memberIndex].skills[upgradeSlot][1] + 1)).toString(), originX + 65, originY + 155, 0);
    graphics.drawString(new StringBuffer().append("\u5269\u4f59\u9b54\u7075\u77f3:").append(GameTable.entries[75][1]).toString(),
        originX + 65, originY + 177, 0);
    graphics.drawString(GameText.levelUpMessages[6], originX + 5, originY + panelWidth - 5, 0);
    if (skillAtMax) {
      graphics.setColor(65280);
      drawLabel(graphics, "\u6280\u80fd\u5df2\u662f\u6700\u9ad8\u7b49\u7ea7", originX + 70 + (150 - 8 * GameEngine.charWidth) / 2, originY + 75 + potionRow * GameEngine.lineHeight);
    }
    if (notEnoughStones) {
      drawLabel(graphics, GameText.levelUpMessages[0], originX + 70 + (150 - GameText.levelUpMessages[0].length() * GameEngine.charWidth) / 2, originY + 70 + (30 - GameEngine.lineHeight) / 2);
    }
    if (upgradeArmed) {
      drawLabel(graphics, GameText.levelUpMessages[1], originX + 70 + (150 - GameText.levelUpMessages[1].length() * GameEngine.charWidth) / 2, originY + 75);
    }
    // Reads slots upgradeSlot + 1 and upgradeSlot + 4, so while this flag is set upgradeSlot must
    // be at most 2 to stay inside the seven skill rows.
    if (skillsUnlocked) {
      String firstSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot + 1][0]);
      String secondSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot + 4][0]);
      String unlockedSkills = new StringBuffer().append(firstSkill).append(",").append(secondSkill).toString();
      drawTwoLineLabel(graphics, GameText.levelUpMessages[5], unlockedSkills, originX + 70 + (160 - GameEngine.font.stringWidth(unlockedSkills)) / 2, originY + 110);
    }
    if (upgradeDone) {
      drawLabel(graphics, GameText.levelUpMessages[2], originX + 70 + (150 - GameText.levelUpMessages[2].length() * GameEngine.charWidth) / 2, originY + 75);
    }
    // The three flags below read slot upgradeSlot - 1, so while any of them is set upgradeSlot must
    // be at least 1. The last of them ends with message 7 instead of 4.
    if (blockedSlot1) {
      String requiredSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot - 1][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(requiredSkill).append(GameText.levelUpMessages[4]).toString();
      drawLabel(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedSlot2) {
      String requiredSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot - 1][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(requiredSkill).append(GameText.levelUpMessages[4]).toString();
      drawLabel(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedSlot3) {
      String requiredSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot - 1][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(requiredSkill).append(GameText.levelUpMessages[7]).toString();
      drawLabel(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    // These three read slot upgradeSlot - 4, so while any of them is set upgradeSlot must be at
    // least 4.
    if (blockedSlot4) {
      String requiredSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot - 4][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(requiredSkill).append(GameText.levelUpMessages[4]).toString();
      drawLabel(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedSlot5) {
      String requiredSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot - 4][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(requiredSkill).append(GameText.levelUpMessages[4]).toString();
      drawLabel(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedSlot6) {
      String requiredSkill = Formatter.skillName(GameWorld.roster[memberIndex].skills[upgradeSlot - 4][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(requiredSkill).append(GameText.levelUpMessages[7]).toString();
      drawLabel(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
  }

  /**
   * Menu rows are spaced 22 px apart. The selected row gets a 140 px bar at x + 75; the others get
   * a narrower 120 px dim bar at x + 85. Each label is centered in its own bar by character count.
   */
  private void drawMenuItems(Graphics graphics) {
    for (int i = 0; i < GameText.menuItems.length; i++) {
      if (menuIndex == i) {
        graphics.setColor(16776960);
        drawBarTiled(graphics, originX + 75, originY + 45 + i * 22, 140);
        graphics.drawString(GameText.menuItems[i], originX + 75 + (140 - GameText.menuItems[i].length() * GameEngine.charWidth) / 2, originY + 46 + i * 22, 0);
      } else {
        graphics.setColor(9276813);
        drawBar(graphics, originX + 85, originY + 45 + i * 22, 120);
        graphics.drawString(GameText.menuItems[i], originX + 85 + (120 - GameText.menuItems[i].length() * GameEngine.charWidth) / 2, originY + 46 + i * 22, 0);
      }
    }
    if (state == 1) {
      cursor.drawCycle(graphics, originX + 190, originY + 70 + menuIndex * 22);
    }
  }

  /**
   * Each roster member takes a 70 px tall row. The member's name decides which hero icon frame and
   * badge are drawn, followed by three stat labels, their bars with value text, and a divider
   * under the row.
   */
  private void drawPartyList(Graphics graphics) {
    for (int i = 0; i < GameWorld.slotCount; i++) {
      if ("\u83ab\u8a00".equals(GameWorld.roster[i].name)) {
        RandomUtil.drawRegion(graphics, heroIcons, 0, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 52 + arrowImage.getWidth() / 2,
            originY + 30 + i * 70 + badges[i].getHeight());
        graphics.drawImage(badges[0], originX + 60, originY + 30 + i * 70, 0);
      }
      if ("\u9f99\u9f99\u7396".equals(GameWorld.roster[i].name)) {
        RandomUtil.drawRegion(graphics, heroIcons, heroIcons.getWidth() / 3 * 2, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0,
            originX + 52 + arrowImage.getWidth() / 2, originY + 30 + i * 70 + badges[i].getHeight());
        graphics.drawImage(badges[1], originX + 60, originY + 30 + i * 70, 0);
      }
      if ("\u5e84\u5c0f\u8776".equals(GameWorld.roster[i].name)) {
        RandomUtil.drawRegion(graphics, heroIcons, heroIcons.getWidth() / 3, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0,
            originX + 52 + arrowImage.getWidth() / 2, originY + 30 + i * 70 + badges[i].getHeight());
        graphics.drawImage(badges[2], originX + 60, originY + 30 + i * 70, 0);
      }
      graphics.setColor(16752136);
      graphics.drawString(GameText.statNames[0], originX + 63 + portraits[i].getWidth(), originY + 10 + i * 70, 0);
      graphics.setColor(57847);
      graphics.drawString(GameText.statNames[1], originX + 63 + portraits[i].getWidth(), originY + 30 + i * 70, 0);
      graphics.setColor(716720);
      graphics.drawString(GameText.statNames[2], originX + 63 + portraits[i].getWidth(), originY + 50 + i * 70, 0);
      // Draws statBars's strips 0, 1 and 2 as the backgrounds of the three bars, 20 px apart.
      for (int tick = 0; tick < 3; tick++) {
        RandomUtil.drawRegion(graphics, statBars, 0, tick * barHeight, barWidth, barHeight, 0, originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2,
            originY + i * 70 + (tick + 1) * 20);
      }
      // statBars rows 3, 4 and 5 hold the HP, MP and experience fills, cut to a width in
      // proportion to the value. For example, barWidth 60 with 30 of 120 HP gives 60 * 30 / 120 =
      // 15 px.
      RandomUtil.drawRegion(graphics, statBars, 0, barHeight * 3, barWidth * GameWorld.roster[i].getHp() / GameWorld.roster[i].getMaxHp(), barHeight, 0,
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + 20 + i * 70);
      RandomUtil.drawTextImage(graphics, digitSheet, new StringBuffer().append(GameWorld.roster[i].getHp()).append("/").append(GameWorld.roster[i].getMaxHp()).toString(),
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + barHeight + 15 + i * 70 - digitSheet.getHeight(), 5, 0);
      RandomUtil.drawRegion(graphics, statBars, 0, barHeight * 3 + barHeight, barWidth * GameWorld.roster[i].getQi() / GameWorld.roster[i].getMaxQi(), barHeight, 0,
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + 40 + i * 70);
      RandomUtil.drawTextImage(graphics, digitSheet, new StringBuffer().append(GameWorld.roster[i].getQi()).append("/").append(GameWorld.roster[i].getMaxQi()).toString(),
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + barHeight + 35 + i * 70 - digitSheet.getHeight(), 5, 0);
      // experience gained within the current level, out of the experience the level needs
      int numerator = GameWorld.roster[i].exp - GameWorld.roster[i].baseExp();
      int denominator = GameWorld.roster[i].maxExp() - GameWorld.roster[i].baseExp();
      // The experience fill is skipped when the experience gained in this level equals the amount
      // the level needs.
      if (denominator != numerator) {
        RandomUtil.drawRegion(graphics, statBars, 0, barHeight * 3 + 2 * barHeight, barWidth * numerator / denominator, barHeight, 0,
            originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + 60 + i * 70);
      }
      RandomUtil.drawTextImage(graphics, digitSheet, new StringBuffer().append(GameWorld.roster[i].exp).append("/").append(GameWorld.roster[i].maxExp()).toString(),
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + barHeight + 45 + i * 70, 5, 0);
      graphics.drawImage(dividerImage, originX + iconHalfWidth, originY + 70 + i * 70, 0);
    }
  }

/*
 * Paints the pages of an in-game menu panel with the MIDP Graphics API: a character's stats and
 * equipment, a skill list, an equipment inventory with sell and equip steps, and a consumable-use
 * flow with result messages. paintPage is the entry point; it draws the frame and tabs, then picks
 * a page by tabIndex. All drawing is placed relative to the static originX/originY and sized by
 * panelWidth/panelHeight. Which overlay appears is driven entirely by instance fields (state,
 * itemStep, the boolean result flags, cursor indices) that other code must set before a repaint.
 * Party data comes from GameWorld.roster, indexed by memberIndex or potionMember.
 */
    /**
     * Indexed by memberIndex on the detail and skill pages, so memberIndex must stay below 3 while
     * those pages are shown.
     */
    public static Image[] portraits = new Image[3];
    /**
     * Per-character header image drawn at the top of the skill page, indexed by memberIndex like
     * portraits.
     */
    public static Image[] badges = new Image[3];
    /**
     * barWidth and barHeight size one strip of statBars. Strips 0 to 2 are empty bar backgrounds;
     * strips 3, 4 and 5 are the HP, MP and experience fills.
     */
    int barWidth;
    /**
     * Sub-mode of the current page: on the detail page 1 shows the cursor, and on the skill page 1
     * and 2 place the cursor in different spots.
     * Menu depth used by handleNavigation: 0 picks a row, 1 acts inside it, 2 runs the
     * skill-upgrade dialog. Button 5 lowers it by one.
     */
    private byte state;
    /**
     * Row of the highlighted skill on the skill page; also sets the cursor's height when state is
     * 2.
     * Cursor on state 2 row 3, clamped to 0..6 with no wrap-around.
     */
    byte skillRow = 0;
    /**
     * Drawn line by line below the divider on the skill page, so it must be non-null before that
     * page paints.
     */
    String[] descriptionLines;
    /**
     * Scratch result of Formatter.getIconCell: element 0 is the row and element 1 the column in
     * the 4 by 4 skillIconSheet grid.
     */
    byte[] skillCell;
    /**
     * Text lines for the selected inventory item, drawn only while equipCount is non-zero.
     */
    static String[] currentLines;
    /**
     * Absolute index into equipItems of the selected entry, not relative to the window.
     */
    public static int equipIndex = 0;
    /**
     * Vertical offset, in text lines, of the popup options and messages; actionIndex picks one of
     * the two options 30 px apart.
     * Row of the opened item relative to the scroll start equipScroll, recorded when the action
     * popup opens.
     */
    public static int actionRow;
    /**
     * Scratch result of GameTable.getIconCell: element 0 is the column in the 7-column itemIconSheet
     * and element 1 the row in its 3 rows.
     */
    byte[] equipTags;
    /**
     * Per-usable-item data; element [potionIndex][0] is what the result messages pass to
     * GameTable's scale functions.
     * Per-entry pairs: [k][0] is an id passed to GameTable.getName, or -1 for an empty slot that
     * gets no icon or left button; [k][1] is the number drawn beside the name.
     * Panel 1 rows: column 0 is both the item id switched on and the index into GameTable.entries,
     * and column 1 must be non-zero for the stat effects to apply.
     */
    short[][] potionItems;
    /**
     * Roster index of the target character in the item-use flow; the cursor moves down 55 px per
     * member.
     * Roster member that a panel 1 item is used on, clamped to 0..GameWorld.slotCount-1 in the
     * picker step.
     */
    private int potionMember = 0;
    /**
     * Step of the equipment and item-use flows: 0 is the list, 1 the list with a popup, 2 choosing
     * a party member.
     * Step inside the inventory: 0 browsing the list, 1 action popup, 2 choosing a roster member.
     * Confirm advances it and the result flags send it back to 0.
     */
    byte itemStep = 0;

    /**
     * Fills three bars, each as width times current over maximum; for example barWidth 60, HP 30
     * and max HP 120 gives a 15 px fill. The page also shows money, a name icon, a 2 by 3 grid of
     * battle stats and one row per equipment slot.
     */
    private void drawCharacterDetail(Graphics graphics) {
        graphics.drawImage(portraits[this.memberIndex], originX + 60, originY + 20, 0);
        // level label with a one-pixel shadow
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.memberIndex].level()).toString(), originX + 61, originY + 16, 0);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.memberIndex].level()).toString(), originX + 60, originY + 15, 0);
        // The money icon sits at the panel's bottom-left corner, and the amount is drawn just
        // right of it.
        graphics.drawImage(moneyIcon, originX + 5, ((originY + panelHeight) - moneyIcon.getHeight()) - 5, 0);
        graphics.setColor(16755200);
        graphics.drawString(new StringBuffer().append(GameTable.getMoney()).append("").toString(), originX + moneyIcon.getWidth() + 5, ((originY + panelHeight) - moneyIcon.getHeight()) - 7, 0);
        graphics.setColor(16752136);
        graphics.drawString(GameText.statNames[0], originX + 62 + portraits[this.memberIndex].getWidth(), originY + 20, 0);
        graphics.setColor(57847);
        graphics.drawString(GameText.statNames[1], originX + 62 + portraits[this.memberIndex].getWidth(), originY + 40, 0);
        graphics.setColor(716720);
        graphics.drawString(GameText.statNames[2], originX + 62 + portraits[this.memberIndex].getWidth(), originY + 60, 0);
        // empty bar backgrounds
        for (int i = 0; i < 3; i++) {
            // Each background comes from strip i of statBars and is placed 20 px lower per row,
            // at the same x as the fills below.
            RandomUtil.drawRegion(graphics, statBars, 0, i * this.barHeight, this.barWidth, this.barHeight, 0, originX + 65 + portraits[this.memberIndex].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + ((i + 1) * 20));
        }
        // The HP fill uses strip 3 and lines up with the first background; its text sits 8 px
        // above the bar.
        RandomUtil.drawRegion(graphics, statBars, 0, this.barHeight * 3, (this.barWidth * GameWorld.roster[this.memberIndex].getHp()) / GameWorld.roster[this.memberIndex].getMaxHp(), this.barHeight, 0, originX + 65 + portraits[this.memberIndex].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 20);
        RandomUtil.drawTextImage(graphics, digitSheet, new StringBuffer().append(GameWorld.roster[this.memberIndex].getHp()).append("/").append(GameWorld.roster[this.memberIndex].getMaxHp()).toString(), originX + 65 + portraits[this.memberIndex].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 12, 5, 0);
        // The MP fill uses strip 4 and lines up with the second background, 20 px lower.
        RandomUtil.drawRegion(graphics, statBars, 0, (this.barHeight * 3) + this.barHeight, (this.barWidth * GameWorld.roster[this.memberIndex].getQi()) / GameWorld.roster[this.memberIndex].getMaxQi(), this.barHeight, 0, originX + 65 + portraits[this.memberIndex].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 40);
        RandomUtil.drawTextImage(graphics, digitSheet, new StringBuffer().append(GameWorld.roster[this.memberIndex].getQi()).append("/").append(GameWorld.roster[this.memberIndex].getMaxQi()).toString(), originX + 65 + portraits[this.memberIndex].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 32, 5, 0);
        // experience progress within the current level
        int gained = GameWorld.roster[this.memberIndex].exp - GameWorld.roster[this.memberIndex].baseExp();
        int span = GameWorld.roster[this.memberIndex].maxExp() - GameWorld.roster[this.memberIndex].baseExp();
        // When progress equals the span, at the level-up threshold, the fill is skipped entirely.
        if (span != gained) {
            RandomUtil.drawRegion(graphics, statBars, 0, (this.barHeight * 3) + (2 * this.barHeight), (this.barWidth * gained) / span, this.barHeight, 0, originX + 65 + portraits[this.memberIndex].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 60);
        }
        // The text shows the raw total exp over the next-level threshold, not the in-level
        // progress the bar uses.
        RandomUtil.drawTextImage(graphics, digitSheet, new StringBuffer().append(GameWorld.roster[this.memberIndex].exp).append("/").append(GameWorld.roster[this.memberIndex].maxExp()).toString(), originX + 65 + portraits[this.memberIndex].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 52, 5, 0);
        // The arrow image holds two halves. The left half is drawn at the portrait's left, and the
        // right half is pushed one icon third plus half an arrow further right, leaving room for
        // the icon between them.
        RandomUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 60, originY + 23 + portraits[this.memberIndex].getHeight());
        RandomUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, (originX + 60) + (heroIcons.getWidth() / 3) + (arrowImage.getWidth() / 2), originY + 23 + portraits[this.memberIndex].getHeight());
        // heroIcons holds three equal horizontal cells; each of the three known roster names picks
        // one (cells 0, 2 and 1 in order). Any other name draws no icon.
        if ("莫言".equals(GameWorld.roster[this.memberIndex].name)) {
            RandomUtil.drawRegion(graphics, heroIcons, 0, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 60 + (arrowImage.getWidth() / 2), originY + 20 + portraits[this.memberIndex].getHeight() + 1);
        }
        if ("龙龙玖".equals(GameWorld.roster[this.memberIndex].name)) {
            RandomUtil.drawRegion(graphics, heroIcons, (heroIcons.getWidth() / 3) * 2, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 60 + (arrowImage.getWidth() / 2), originY + 20 + portraits[this.memberIndex].getHeight() + 1);
        }
        if ("庄小蝶".equals(GameWorld.roster[this.memberIndex].name)) {
            RandomUtil.drawRegion(graphics, heroIcons, heroIcons.getWidth() / 3, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 60 + (arrowImage.getWidth() / 2), originY + 20 + portraits[this.memberIndex].getHeight() + 1);
        }
        graphics.setColor(16631433);
        // Two rows of three boxes, 60 px apart horizontally and 22 px vertically; the labels below
        // land at the same x positions 60, 120 and 180.
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 3; column++) {
                drawBar(graphics, originX + 58 + (column * 60), originY + 95 + (row * 22), 58);
            }
        }
        // Row 0 of battleStatLabels pairs with attack, defense and crit rate, and row 1 with block,
        // counter and combo rates.
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[0][0]).append(GameWorld.roster[this.memberIndex].getAttack()).toString(), originX + 60, originY + 95, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[0][1]).append(GameWorld.roster[this.memberIndex].getDefense()).toString(), originX + 120, originY + 95, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[0][2]).append(GameWorld.roster[this.memberIndex].critRate()).toString(), originX + 180, originY + 95, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[1][0]).append(GameWorld.roster[this.memberIndex].blockRate()).toString(), originX + 60, originY + 117, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[1][1]).append(GameWorld.roster[this.memberIndex].counterRate()).toString(), originX + 120, originY + 117, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[1][2]).append(GameWorld.roster[this.memberIndex].comboRate()).toString(), originX + 180, originY + 117, 0);
        graphics.drawImage(dividerImage, originX + 50, originY + 135, 0);
        // One 22 px row per equipment entry; equipSlotLabels must have at least as many entries as
        // the character's equipment array.
        for (int slot = 0; slot < GameWorld.roster[this.memberIndex].equipment.length; slot++) {
            drawBar(graphics, originX + 70, originY + 140 + (slot * 22), 150);
            graphics.drawString(GameText.equipSlotLabels[slot], originX + 75, originY + 140 + (slot * 22), 0);
            graphics.drawString(GameTable.getName(GameWorld.roster[this.memberIndex].equipment[slot]), originX + 130, originY + 140 + (slot * 22), 0);
        }
        if (this.state == 1) {
            cursor.drawCycle(graphics, originX + 120, originY + 80);
        }
    }

    /**
     * Frame and tabs are always painted first so every page draws over them; the bottom-left
     * element is omitted on page 1 and page 4.
     */
    public void paintPage(Graphics graphics) {
        drawFrame(graphics, originX, originY, panelWidth, panelHeight);
        drawTabs(graphics);
        switch (this.tabIndex) {
            case 0:
                drawCharacterDetail(graphics);
                drawBottomRight(graphics);
                drawBottomLeft(graphics);
                break;
            case 1:
                drawTabPanel(graphics);
                break;
            case 2:
                drawMemberDetail(graphics);
                drawBottomRight(graphics);
                drawBottomLeft(graphics);
                break;
            case 3:
                drawSkillPage(graphics);
                // On page 3 the bottom-left element is hidden once state moves past 1.
                if (this.state == 0 || this.state == 1) {
                    drawBottomLeft(graphics);
                }
                drawBottomRight(graphics);
                break;
            case 4:
                drawTaskPanel(graphics);
                drawBottomRight(graphics);
                break;
            case 5:
                drawMenuItems(graphics);
                drawBottomLeft(graphics);
                drawBottomRight(graphics);
                break;
            default:
                return;
        }
    }

    /**
     * Lists each skill slot in a 21 px row with its label, icon and level, then the description
     * lines below a divider. A slot counts as empty when its id is -1 or its level is 0, and then
     * a placeholder text is shown.
     */
    private void drawSkillPage(Graphics graphics) {
        graphics.drawImage(badges[this.memberIndex], originX + 60, originY + 14, 0);
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.memberIndex].level()).toString(), originX + 61, originY + 17, 0);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.memberIndex].level()).toString(), originX + 61, originY + 16, 0);
        graphics.setColor(16631433);
        for (int i = 0; i < GameWorld.roster[this.memberIndex].skills.length; i++) {
            drawBar(graphics, originX + 60, originY + 35 + (i * 21), 165);
            // The selector is drawn before the row's text so the text stays visible on top of it.
            if (i == this.skillRow) {
                drawBarTiled(graphics, originX + 60, originY + 35 + (this.skillRow * 21), 165);
            }
            if (GameWorld.roster[this.memberIndex].skills[i][0] != -1 && GameWorld.roster[this.memberIndex].skills[i][1] != 0) {
                this.skillCell = Formatter.getIconCell(GameWorld.roster[this.memberIndex].skills[i][0]);
                // The icon cell's offset is its index times a quarter of the sheet: with skillCell
                // {2, 1} and a 64 px sheet, x is 16 and y is half the sheet's height.
                RandomUtil.drawRegion(graphics, skillIconSheet, (this.skillCell[1] * skillIconSheet.getWidth()) / 4, (this.skillCell[0] * skillIconSheet.getHeight()) / 4, skillIconSheet.getWidth() / 4, skillIconSheet.getHeight() / 4, 0, originX + 105, originY + 36 + (i * 21));
                graphics.drawString(new StringBuffer().append(Formatter.skillName(GameWorld.roster[this.memberIndex].skills[i][0])).append(" Lv:").append(GameWorld.roster[this.memberIndex].skills[i][1]).toString(), originX + 120, originY + 36 + (i * 21), 0);
            } else {
                graphics.drawString("暂无此招式", originX + 128, originY + 35 + (i * 21), 0);
            }
            graphics.drawString(new StringBuffer().append(GameText.skillLabel).append(i).append(":").toString(), originX + 61, originY + 36 + (i * 21), 0);
        }
        // Same arrow and name-icon layout as the detail page, shifted into the header row.
        RandomUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 70 + portraits[this.memberIndex].getWidth(), originY + 22);
        RandomUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, (originX + 125) + (heroIcons.getWidth() / 3) + (arrowImage.getWidth() / 2), originY + 22);
        if ("莫言".equals(GameWorld.roster[this.memberIndex].name)) {
            RandomUtil.drawRegion(graphics, heroIcons, 0, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 70 + portraits[this.memberIndex].getWidth() + (arrowImage.getWidth() / 2), originY + 21);
        }
        if ("龙龙玖".equals(GameWorld.roster[this.memberIndex].name)) {
            RandomUtil.drawRegion(graphics, heroIcons, (heroIcons.getWidth() / 3) * 2, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 70 + portraits[this.memberIndex].getWidth() + (arrowImage.getWidth() / 2), originY + 21);
        }
        if ("庄小蝶".equals(GameWorld.roster[this.memberIndex].name)) {
            RandomUtil.drawRegion(graphics, heroIcons, heroIcons.getWidth() / 3, 0, heroIcons.getWidth() / 3, heroIcons.getHeight(), 0, originX + 70 + portraits[this.memberIndex].getWidth() + (arrowImage.getWidth() / 2), originY + 21);
        }
        graphics.drawImage(dividerImage, originX + 55, originY + 180, 0);
        for (int line = 0; line < this.descriptionLines.length; line++) {
            graphics.drawString(this.descriptionLines[line], originX + 55, originY + 182 + (line * 20), 0);
        }
        // State 1 puts the cursor in the header between the arrows; state 2 moves it down beside
        // the selected skill row.
        if (this.state == 1) {
            cursor.drawCycle(graphics, (originX + 125) + (heroIcons.getWidth() / 3) + (arrowImage.getWidth() / 2), originY + 40);
        }
        if (this.state == 2) {
            cursor.drawCycle(graphics, originX + 205, originY + 60 + (this.skillRow * 21));
        }
        graphics.setColor(16777215);
    }

    /**
     * Draws a window of rowsPerPage inventory rows starting at equipScroll, with the selection
     * highlighted, an icon per item, money, and the selected item's description. With rowsPerPage 4
     * and equipScroll 3, rows 3 to 6 are shown, and slot 1 is highlighted when equipIndex is 4.
     */
    private void drawItemPage(Graphics graphics) {
        RandomUtil.drawRegion(graphics, titleSheet, 0, 0, titleSheet.getWidth() / 5, titleSheet.getHeight() / 2, 0, (originX + 90) + (titleSheet.getWidth() / 4), originY + 20);
        RandomUtil.drawRegion(graphics, titleSheet, titleSheet.getWidth() / 5, titleSheet.getHeight() / 2, titleSheet.getWidth() / 5, titleSheet.getHeight() / 2, 0, originX + 90, originY + 20);
        graphics.drawImage(moneyIcon, originX + 5, ((originY + panelHeight) - moneyIcon.getHeight()) - 5, 0);
        graphics.setColor(16755200);
        graphics.drawString(new StringBuffer().append(GameTable.getMoney()).append("").toString(), originX + moneyIcon.getWidth() + 5, ((originY + panelHeight) - moneyIcon.getHeight()) - 7, 0);
        // The caller's colour is saved here and put back after the list, so drawing the list
        // leaves it unchanged.
        int color = graphics.getColor();
        graphics.setColor(16773120);
        // visible window of the inventory list, scrolled by equipScroll
        for (int i = 0; i < this.rowsPerPage; i++) {
            drawBar(graphics, originX + 60, originY + 50 + (i * 22), 160);
            // The bound is i < equipCount, not equipScroll + i < equipCount, so equipItems must
            // have rows up to equipScroll plus the visible slots.
            if (i < equipCount) {
                if (equipIndex == i + this.equipScroll) {
                    drawBarTiled(graphics, originX + 60, originY + 50 + (i * GameEngine.lineHeight), 160);
                    graphics.setColor(268435200);
                    // The selected row uses the highlight colour and the other rows use grey; both
                    // draw the name at x 80 and the count at x 195.
                    if (0 != equipCount && this.equipItems != null) {
                        graphics.drawString(GameTable.getName(this.equipItems[this.equipScroll + i][0]), originX + 80, originY + 50 + (i * 22), 0);
                        graphics.drawString(new StringBuffer().append(this.equipItems[this.equipScroll + i][1]).append("").toString(), originX + 195, originY + 50 + (i * 22), 0);
                    }
                } else {
                    graphics.setColor(11184810);
                    if (0 != equipCount && this.equipItems != null) {
                        graphics.drawString(GameTable.getName(this.equipItems[this.equipScroll + i][0]), originX + 80, originY + 50 + (i * 22), 0);
                        graphics.drawString(new StringBuffer().append(this.equipItems[this.equipScroll + i][1]).append("").toString(), originX + 195, originY + 50 + (i * 22), 0);
                    }
                }
                if (this.equipItems != null && this.equipItems[this.equipScroll + i][0] != -1 && 0 != equipCount && this.equipItems != null) {
                    this.equipTags = GameTable.getIconCell(this.equipItems[this.equipScroll + i][0]);
                    // The icon's cell is the tag column times a seventh of the sheet width and the
                    // tag row times a third of its height.
                    RandomUtil.drawRegion(graphics, itemIconSheet, (this.equipTags[0] * itemIconSheet.getWidth()) / 7, (this.equipTags[1] * itemIconSheet.getHeight()) / 3, itemIconSheet.getWidth() / 7, itemIconSheet.getHeight() / 3, 0, originX + 62, originY + 50 + (i * 22));
                }
            }
        }
        graphics.setColor(16777215);
        // When the inventory is empty, a fixed empty-bag message replaces the description lines.
        if (0 != equipCount) {
            for (int line = 0; line < currentLines.length; line++) {
                graphics.drawString(currentLines[line], originX + 65, originY + 150 + (line * 20), 0);
            }
        } else {
            graphics.drawString("装备背包为空", originX + 70, originY + 150, 0);
        }
        for (int row = 0; row < this.rowsPerPage; row++) {
            // The cursor appears only in state 1 on the list step (itemStep 0), beside the selected
            // visible row.
            if (row < equipCount && 0 != equipCount && equipIndex == row + this.equipScroll && this.state == 1 && this.itemStep == 0) {
                cursor.drawCycle(graphics, originX + 190, originY + 70 + (row * 22));
            }
        }
        graphics.drawImage(dividerImage, originX + 50, originY + 55 + (this.rowsPerPage * 22), 0);
        graphics.setColor(color);
        // The bottom-left element is shown only when the selection points at a real item row with
        // an id other than -1.
        if (0 != equipCount && equipIndex < equipCount && this.equipItems != null && this.equipItems[equipIndex][0] != -1) {
            drawBottomLeft(graphics);
        }
        drawBottomRight(graphics);
    }

    /**
     * Draws the equipment flow by itemStep: the plain list, then the list with an equip or sell
     * popup, then a party list to pick who equips. In step 1, actionPopup shows the two options and
     * saleDone shows the money gained from a sale. In step 2, one of three result flags replaces
     * the cursor with a message.
     */
    private void drawEquipPage(Graphics graphics) {
        switch (this.itemStep) {
            case 0:
                drawItemPage(graphics);
                return;
            case 1:
                drawItemPage(graphics);
                if (this.actionPopup) {
                    // The two options sit 30 px apart, matching the actionIndex * 30 cursor
                    // offset.
                    drawHighlight(graphics, "装  备", originX + 135, originY + 75 + (actionRow * GameEngine.lineHeight));
                    drawHighlight(graphics, "出  售", originX + 135, originY + 105 + (actionRow * GameEngine.lineHeight));
                    cursor.drawCycle(graphics, originX + 180, originY + 100 + (actionRow * GameEngine.lineHeight) + (actionIndex * 30));
                }
                if (this.saleDone && this.equipItems != null) {
                    graphics.setColor(16776960);
                    // The message is centred in a 180 px area assuming 7 character widths; with
                    // charWidth 12 it starts 48 px in.
                    drawLabel(graphics, new StringBuffer().append("获得金钱").append(this.cost).toString(), originX + 60 + ((180 - (GameEngine.charWidth * 7)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
                    System.out.println(new StringBuffer().append("获得金钱").append(this.cost).toString());
                    graphics.setColor(65280);
                    return;
                }
                return;
            case 2:
                drawPartyList(graphics);
                drawBottomRight(graphics);
                drawBottomLeft(graphics);
                if (this.equipNotAllowed) {
                    graphics.setColor(65280);
                    // Each message is centred in 180 px using its own character count: 11, 4 and
                    // 6.
                    drawLabel(graphics, "装备不适用于此角色", originX + 56 + ((180 - (11 * GameEngine.charWidth)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
                }
                if (this.equipDone) {
                    graphics.setColor(65280);
                    drawLabel(graphics, "装备成功", originX + 56 + ((180 - (4 * GameEngine.charWidth)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
                }
                if (this.levelTooLow) {
                    graphics.setColor(65280);
                    drawLabel(graphics, "角色等级不足", originX + 56 + ((180 - (6 * GameEngine.charWidth)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
                }
                // The selection cursor is drawn only while no result message is showing, so a
                // message replaces it until its flag is cleared.
                if (!this.equipNotAllowed && !this.equipDone && !this.levelTooLow) {
                    cursor.drawCycle(graphics, originX + 110, originY + 50 + (this.equipMember * 55));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the item-use flow by itemStep: the item list, the list with a use prompt or a
     * battle-only notice, then a party list and the effect message for the chosen member. Each
     * effect amount is recomputed on every paint from potionItems and the target's current stats.
     */
    private void drawSkillUsePage(Graphics graphics) {
        switch (this.itemStep) {
            case 0:
                drawPotionPage(graphics);
                return;
            case 1:
                drawPotionPage(graphics);
                // Nothing beyond the list is drawn when there are no items or potionIndex is out of
                // range, which also keeps the potionItems lookups below from running.
                if (0 == potionCount || potionIndex >= potionCount) {
                    return;
                }
                if (this.usePopup) {
                    drawLabel(graphics, "使    用", originX + 120, originY + 75 + (potionRow * GameEngine.lineHeight));
                }
                if (this.battleOnly) {
                    drawLabel(graphics, "只能战斗中使用", originX + 60 + ((180 - (7 * GameEngine.charWidth)) / 2), originY + 70 + ((30 - GameEngine.lineHeight) / 2) + (potionRow * GameEngine.lineHeight));
                    return;
                }
                return;
            case 2:
                // The party list and cursor appear only when items exist, but the result messages
                // below are drawn either way.
                if (0 != potionCount) {
                    drawPartyList(graphics);
                    drawBottomRight(graphics);
                    drawBottomLeft(graphics);
                    cursor.drawCycle(graphics, originX + 110, originY + 50 + (this.potionMember * 55));
                }
                // result messages, centred in the panel
                if (this.hpRestored) {
                    // Centring: with panelWidth 240, a 6-character message and charWidth 12, x is
                    // originX + 60 + (210 - 72) / 2 = originX + 129. Vertically it sits in the
                    // panel's middle.
                    int hpGain = GameTable.scaleByDefense(this.potionItems[potionIndex][0], GameWorld.roster[this.potionMember].getMaxHp());
                    String hpText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[0]).append("+").append(hpGain).toString();
                    drawLabel(graphics, hpText, originX + 60 + ((panelWidth - 30) - (hpText.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.qiRestored) {
                    int qiGain = GameTable.scaleBySpeed(this.potionItems[potionIndex][0], GameWorld.roster[this.potionMember].getMaxQi());
                    String qiText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[1]).append("+").append(qiGain).toString();
                    drawLabel(graphics, qiText, originX + 60 + ((panelWidth - 30) - (qiText.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                // When both stats change, two lines are drawn half a line above and below the
                // centre so they do not overlap.
                if (this.bothRestored) {
                    int hpGain = GameTable.scaleByDefense(this.potionItems[potionIndex][0], GameWorld.roster[this.potionMember].getMaxHp());
                    int qiGain = GameTable.scaleBySpeed(this.potionItems[potionIndex][0], GameWorld.roster[this.potionMember].getMaxQi());
                    String hpText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[0]).append("+").append(hpGain).toString();
                    String qiText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[1]).append("+").append(qiGain).toString();
                    drawLabel(graphics, hpText, originX + 60 + ((panelWidth - 30) - (hpText.length() * GameEngine.charWidth)) / 2, (originY + ((panelHeight - GameEngine.lineHeight) / 2)) - (GameEngine.lineHeight / 2));
                    drawLabel(graphics, qiText, originX + 60 + ((panelWidth - 30) - (qiText.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2) + (GameEngine.lineHeight / 2));
                }
                if (this.blockRaised) {
                    // The remaining flags each show one stat from statNames 3 to 6 with an amount
                    // taken from GameTable; if several flags are set, their messages overlap at
                    // the same spot.
                    int blockGain = GameTable.getSpecialBlock();
                    String blockText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[3]).append("+").append(blockGain).toString();
                    drawLabel(graphics, blockText, originX + 60 + ((panelWidth - 30) - (blockText.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.counterRaised) {
                    int counterGain = GameTable.getSpecialCounter();
                    String counterText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[4]).append("+").append(counterGain).toString();
                    drawLabel(graphics, counterText, originX + 60 + ((panelWidth - 30) - (counterText.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.critRaised) {
                    int critGain = GameTable.getSpecialCrit();
                    String critText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[5]).append("+").append(critGain).toString();
                    drawLabel(graphics, critText, originX + 60 + ((panelWidth - 30) - (critText.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.comboRaised) {
                    int comboGain = GameTable.getSpecialCombo();
                    String comboText = new StringBuffer().append(GameWorld.roster[this.potionMember].name).append(GameText.statNames[6]).append("+").append(comboGain).toString();
                    drawLabel(graphics, comboText, originX + 60 + ((panelWidth - 30) - (comboText.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                    return;
                }
                return;
            default:
                return;
        }
    }

/*
 * Draws a shop-style set of item list pages, plus a loading screen with a tip and progress bar, a
 * full-screen text page, and a timed return to menu state 14. Each list page uses three numbers:
 * how many entries exist, the absolute index of the selected entry, and the index of the first
 * visible entry. rowsPerPage rows are drawn, so row i shows entry first+i. Positions are offsets
 * from the static originX/originY. Names, icon cells and prices come from GameTable, while state,
 * itemStep, buyPrompt and quantityDialog are read to decide whether the cursor and page arrows
 * appear.
 */
/*数量上限*/
   final int tabCount = 6;

   /**
    * Blinking selection marker. Pages call drawCycle on it only for the row whose absolute index
    * equals the selected index.
    */
   public static SpriteAnimation cursor;

   /*计时*/
   public int overlayLimit = 0;
   /**
    * Elapsed-time accumulator for tickTimeout, compared against overlayLimit. The key handlers and
    * tickTimeout reset it to zero whenever they return to menu state 14.
    */
   public int overlayElapsed = 0;
   /*物品图标*/
   public static Image consumableIconSheet;
   /**
    * Icon sheet cut into a 7-column by 3-row grid by the weapon and armor pages.
    * consumableIconSheet is cut into 5 by 3 by the other pages.
    */
   public static Image itemIconSheet;
   /**
    * First visible potion entry. Row i of the page shows potionItems[potionScroll + i], and
    * potionIndex is compared against i + potionScroll, so both are absolute indices.
    */
   int potionScroll = 0;/*起始值*/

   /**
    * Scratch array overwritten for every drawn row. Element 0 is the icon column and element 1 is
    * the icon row in the sheet.
    */
   byte[] potionTags;
   /**
    * Rows drawn per page by every list page. It also places the divider at originY + 55 +
    * rowsPerPage * 22, which with 4 rows is originY + 143.
    */
   int rowsPerPage = 4;/*每页数量*/

   /*提示文字索引*/
   public static int tipIndex = 0;
   /*武器*/
   static int[] weaponIds;
   /*护甲*/
   static int[] normalIds;
   /**
    * Armor list, same scheme: armorCount entries, armorIndex selected, armorScroll first
    * visible, ids in normalIds.
    */
   int armorCount = 0;/*数量*/
   /*配件*/
   static int[] medicineIds;
   /**
    * Medicine list, same scheme: medicineCount entries, medicineIndex selected, medicineScroll
    * first visible, ids in medicineIds.
    */
   int medicineCount = 0;/*数量*/
   /*魔法*/
   static int[] specialIds;
   /**
    * Special list, same scheme: specialCount entries, specialIndex selected, specialScroll first
    * visible, ids in specialIds. The per-entry count shown comes from specialStock.
    */
   int specialCount=0;/*数量*/
   /**
    * Empty rows still get a dark bar, so the page keeps its height when fewer than rowsPerPage
    * entries exist. Only rows with i < potionCount get text and icons.
    */
   private void drawPotionPage(Graphics graphics) {

      /*切换按键*/
      RandomUtil.drawRegion(graphics, ShopScreen.titleSheet, 0, ShopScreen.titleSheet.getHeight()/ 2, ShopScreen.titleSheet.getWidth()/ 5, ShopScreen.titleSheet.getHeight() / 2, 0, originX + 90+ShopScreen.titleSheet.getWidth()/ 4, originY + 20);

      // Both tab buttons are cells of titleSheet, a 5-column by 2-row grid. The first uses
      // column 0 of the lower half, this one column 1 of the upper half, and the two sit width/4
      // apart.
      RandomUtil.drawRegion(graphics, ShopScreen.titleSheet, ShopScreen.titleSheet.getWidth() / 5, 0, ShopScreen.titleSheet.getWidth()/ 5, ShopScreen.titleSheet.getHeight() / 2, 0, originX + 90, originY + 20);
      /*绘制条目*/
      int colorOld=graphics.getColor();

      graphics.setColor(0xFFF000);
      for (int i = 0; i < rowsPerPage; i++) {
         /*条目*/
         drawBar(graphics, originX + 60, originY + 50 + i * 22, 160);
         if (i < potionCount) {

            if (potionIndex == i + potionScroll) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 60, originY + 50 + i * 22, 60+100);

               // MIDP setColor ignores the high byte, so 0x0FFFFF00 draws as yellow for the
               // selected row. Other rows are grey.
               graphics.setColor(0x0FFFFF00);
            } else {

               graphics.setColor(0xAAAAAA);
            }

            // Guards the name and count text so it is only drawn when the list is non-empty and
            // the selection is in range.
            if(0!=potionCount && potionIndex<potionCount) {
               graphics.drawString(GameTable.getName(potionItems[potionScroll + i][0]), originX + 80, originY + 50 + i * 22, Graphics.LEFT | Graphics.TOP);
               graphics.drawString(potionItems[potionScroll + i][1] + "", originX + 190, originY + 50 + i * 22, Graphics.LEFT | Graphics.TOP);



            }
            if(potionItems[potionScroll+i][0]!=-1 && 0!=potionCount) {
               // Cells are fetched with the item id in potionItems. The cell is picked from a 5 by
               // 3 grid: with a 100x60 sheet and cell {2,1}, the source is x 40, y 20, size 20x20.
               potionTags = GameTable.getIconCell(potionItems[potionScroll+i][0]);
               RandomUtil.drawRegion(graphics, ShopScreen.consumableIconSheet, potionTags[0] * ShopScreen.consumableIconSheet.getWidth() / 5, potionTags[1] * ShopScreen.consumableIconSheet.getHeight() / 3, ShopScreen.consumableIconSheet.getWidth() / 5, ShopScreen.consumableIconSheet.getHeight() / 3, 0, originX + 62, originY + 50 + i * 22+3);
            }

         }
      }

      /*属性*/
      graphics.setColor(0xFFFFFF);
      if(0!=potionCount){
         // Description lines are spaced 20 px apart below the list. A null array draws nothing
         // here, unlike the other pages, which read currentLines without a null check.
         if (currentLines != null) {
            for (int i = 0; i < currentLines.length; i++) {
               graphics.drawString(currentLines[i], originX + 65, originY + 150 + i * 20, Graphics.LEFT | Graphics.TOP);
            }
         }
      }else{
         /*--药品背包为空--*/
         graphics.drawString("药品背包为空", originX + 65, originY + 150, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < rowsPerPage; i++) {
         if (i < potionCount && potionIndex == i + potionScroll && 0!=potionCount ) {
            // The cursor is shown only when state is 1 and itemStep is 0, in addition to the row
            // being the selected one.
            if(state==1&&itemStep==0)
               cursor.drawCycle(graphics, originX + 190, originY + 70 + i * 22);//选中状态在第i条目录下
         }
      }


      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 50, originY+ 55+ rowsPerPage * 22 , Graphics.LEFT | Graphics.TOP);


      graphics.setColor(colorOld);
      /*绘制按键*/
      if(0!=potionCount  && potionIndex <potionCount && potionItems[potionIndex][0]!=-1) {
         drawBottomLeft(graphics);
      }
      drawBottomRight(graphics);
   }




   /**
    * Lays out a wider list (220 px bars) with icon, name and price per row. The description box is
    * framed by the top half of frameImage at +40 and its bottom half at +140, centred in
    * panelWidth.
    */
   private void drawWeaponPage(Graphics graphics) {
      int colorOld=graphics.getColor();

      /*绘制条目*/

      graphics.setColor(0xFFF000);
      for (int i = 0; i < rowsPerPage; i++) {
         /*条目*/
         drawBar(graphics, originX + 10, originY + 50 + i * 22, 220);
         if (i < weaponCount) {

            if (weaponIndex == i + weaponScroll) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 10, originY + 50 + i * 22, 60+160);

               graphics.setColor(0x0FFFFF00);
            } else {
               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(weaponIds[weaponScroll+i]), originX + 30, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            weaponTags = GameTable.getIconCell(weaponIds[weaponScroll + i]);
            // Icon source cell on a 7 by 3 grid: a 140x60 sheet with cell {3,2} gives source x 60,
            // y 40, size 20x20.
            RandomUtil.drawRegion(graphics, ShopScreen.itemIconSheet, weaponTags[0] * ShopScreen.itemIconSheet.getWidth() / 7, weaponTags[1] * ShopScreen.itemIconSheet.getHeight() / 3, ShopScreen.itemIconSheet.getWidth() / 7, ShopScreen.itemIconSheet.getHeight() / 3, 0, originX + 12, originY + 51 + i * 22);

            graphics.drawString("价格:" + GameTable.getPrice((short) weaponIds[weaponScroll+i]), originX + 140, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);
         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 20, originY+ 55+ rowsPerPage * 22 , Graphics.LEFT | Graphics.TOP);

      /*边框*/
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, 0, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 40);
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, ShopScreen.frameImage.getHeight()/ 2, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 140);
      /*属性*/
      graphics.setColor(0xFFFFFF);
      // currentLines must be non-null here, or the loop throws NullPointerException.
      for (int i = 0; i < currentLines.length; i++) {
         graphics.drawString(currentLines[i], originX + 20, originY + 160 + i * game.lineHeight, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < rowsPerPage; i++) {
         if (i < weaponCount && weaponIndex == i + weaponScroll && !buyPrompt) {
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * 22);
         }
      }
      graphics.setColor(colorOld);
      /*绘制按键*/
      drawBottomLeft(graphics);
      drawBottomRight(graphics);
   }
   /**
    * Same layout as the weapon page, driven by normalIds and its own count, selection and offset
    * fields. The cursor rows step by game.lineHeight.
    */
   private void drawArmorPage(Graphics graphics) {
      int colorOld=graphics.getColor();

      /*绘制条目*/

      graphics.setColor(0xFFF000);
      for (int i = 0; i < rowsPerPage; i++) {
         /*条目*/
         drawBar(graphics, originX + 10, originY + 50 + i * 22, 220);
         if (i < armorCount) {

            if (armorIndex == i + armorScroll) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 10, originY + 50 + i * 22, 60+160);

               graphics.setColor(0x0FFFFF00);
            } else {

               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(normalIds[armorScroll +i]), originX + 30, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            armorTags = GameTable.getIconCell(normalIds[armorScroll + i]);
            RandomUtil.drawRegion(graphics, ShopScreen.itemIconSheet, armorTags[0] * ShopScreen.itemIconSheet.getWidth() / 7, armorTags[1] * ShopScreen.itemIconSheet.getHeight() / 3, ShopScreen.itemIconSheet.getWidth() / 7, ShopScreen.itemIconSheet.getHeight() / 3, 0, originX + 12, originY + 50 + i * 22);

            graphics.drawString("价格:" + GameTable.getPrice((short) normalIds[armorScroll+i]), originX + 140, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);
         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 5, originY+ 55+ rowsPerPage * 22 , Graphics.LEFT | Graphics.TOP);

      /*边框*/
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, 0, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 40);
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, ShopScreen.frameImage.getHeight()/ 2, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 140);
      /*属性*/
      graphics.setColor(0xFFFFFF);
      for (int i = 0; i < currentLines.length; i++) {
         graphics.drawString(currentLines[i], originX + 20, originY + 160 + i * game.lineHeight, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < rowsPerPage; i++) {
         if (i < armorCount && armorIndex == i + armorScroll && !buyPrompt) {
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * game.lineHeight);
         }
      }

      graphics.setColor(colorOld);
      /*绘制按键*/
      drawBottomLeft(graphics);
      drawBottomRight(graphics);
   }

   /**
    * Same layout as the weapon page, but icons are cut from consumableIconSheet's 5 by 3 grid and
    * entries come from medicineIds.
    */
   private void drawMedicinePage(Graphics graphics) {
      int colorOld=graphics.getColor();

      /*绘制条目*/

      graphics.setColor(0xFFF000);
      for (int i = 0; i < rowsPerPage; i++) {
         /*条目*/
         drawBar(graphics, originX + 10, originY + 50 + i * 22, 220);
         if (i < medicineCount) {

            if (medicineIndex == i + medicineScroll) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 10, originY + 50 + i * 22, 60+160);

               graphics.setColor(0x0FFFFF00);
            } else {

               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(medicineIds[medicineScroll + i]), originX + 30, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            medicineTags = GameTable.getIconCell(medicineIds[medicineScroll + i]);
            RandomUtil.drawRegion(graphics, ShopScreen.consumableIconSheet, medicineTags[0] * ShopScreen.consumableIconSheet.getWidth() / 5, medicineTags[1] * ShopScreen.consumableIconSheet.getHeight() / 3, ShopScreen.consumableIconSheet.getWidth() / 5, ShopScreen.consumableIconSheet.getHeight() / 3, 0, originX + 12, originY + 51 + i * 22);

            graphics.drawString("价格:" + GameTable.getPrice((short) medicineIds[medicineScroll+i]), originX + 140, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);
         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 20, originY+ 55+ rowsPerPage * 22 , Graphics.LEFT | Graphics.TOP);

      /*边框*/
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, 0, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 40);
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, ShopScreen.frameImage.getHeight()/ 2, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 140);
      /*属性*/
      graphics.setColor(0xFFFFFF);
      for (int i = 0; i < currentLines.length; i++) {
         graphics.drawString(currentLines[i], originX + 20, originY + 160 + i * game.lineHeight, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < rowsPerPage; i++) {
         if (i < medicineCount && medicineIndex == i + medicineScroll && !buyPrompt) {
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * 22);
         }
      }

      graphics.setColor(colorOld);
      /*绘制按键*/
      drawBottomLeft(graphics);
      drawBottomRight(graphics);
   }
   /**
    * Adds a per-entry count column from specialStock, indexed by the same absolute entry as the id.
    * The currency total from GameTable.entries[75][1] is drawn near the bottom-right of the panel.
    */
   private void drawSpecialPage(Graphics graphics) {
      int colorOld=graphics.getColor();

      /*绘制条目*/

      graphics.setColor(0xFFF000);
      for (int i = 0; i < rowsPerPage; i++) {
         /*条目*/
         drawBar(graphics, originX + 5, originY + 50 + i * 22, 230);
         if (i < specialCount) {

            if (specialIndex == i + specialScroll) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 5, originY + 50 + i * 22, 60+170);

               graphics.setColor(0x0FFFFF00);
            } else {

               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(specialIds[specialScroll+i]), originX + 25, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            specialTags = GameTable.getIconCell(specialIds[specialScroll + i]);
            RandomUtil.drawRegion(graphics, ShopScreen.consumableIconSheet, specialTags[0] * ShopScreen.consumableIconSheet.getWidth() / 5, specialTags[1] * ShopScreen.consumableIconSheet.getHeight() / 3, ShopScreen.consumableIconSheet.getWidth() / 5, ShopScreen.consumableIconSheet.getHeight() / 3, 0, originX + 7, originY + 50 + i * 22 + 3);

            graphics.drawString("价格:" + GameTable.getPrice((short) specialIds[specialScroll+i]), originX + 110, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            graphics.drawString(specialStock[specialScroll + i]+"个", originX + 190, originY + 50 + i * 22, Graphics.LEFT | Graphics.TOP);

         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + (panelWidth-ShopScreen.dividerImage.getWidth())/2 , originY+ 55+ rowsPerPage * 22 , Graphics.LEFT | Graphics.TOP);

      /*边框*/
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, 0, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 40);
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, ShopScreen.frameImage.getHeight()/ 2, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 140);
      /*属性*/
      graphics.setColor(0xFFFFFF);
      for (int i = 0; i < currentLines.length; i++) {
         graphics.drawString(currentLines[i], originX + 20, originY + 160 + i * game.lineHeight, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < rowsPerPage; i++) {
         if (i < specialCount && specialIndex == i + specialScroll && !buyPrompt  && !quantityDialog) {
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * 22);
         }
      }
      /*魔灵石数*/
      graphics.drawString("魔灵石:"+GameTable.entries[75][1], originX +panelWidth-100, originY + panelHeight-game.lineHeight, Graphics.LEFT | Graphics.TOP);

      graphics.setColor(colorOld);
      /*绘制按键*/
      drawBottomLeft(graphics);
      drawBottomRight(graphics);
   }

   /**
    * The frame pads 20 px on each side and 7 px above, and its height is lineHeight + 12. The
    * cursor goes below the text, 10 px right of the text's midpoint.
    */
   private void drawLabel(Graphics graphics, String string, int drawnX, int drawnY) {
      graphics.setColor(0x00FF00);
      drawFrame(graphics, drawnX - 20, drawnY - 7, game.font.stringWidth(string) + 40, game.lineHeight + 12);
      graphics.drawString(string, drawnX, drawnY, Graphics.LEFT | Graphics.TOP);
      /*绘制选中的小光标*/
      cursor.drawCycle(graphics, drawnX + game.font.stringWidth(string) / 2 + 10, drawnY +game.lineHeight+ 7);
   }

   /**
    * Same framed green text as drawLabel but without the cursor, for an option that is not
    * selected.
    */
   private void drawHighlight(Graphics graphics, String text, int x, int y) {
      graphics.setColor(0x00FF00);
      drawFrame(graphics, x - 20, y - 7, game.font.stringWidth(text) + 40, game.lineHeight + 12);
      graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
   }

   /**
    * The frame width follows the wider of the two strings, so neither overflows. The second line
    * is placed a fixed 24 px below the first, whatever lineHeight is.
    */
   private void drawTwoLineLabel(Graphics graphics, String first, String second, int x, int y) {

      /*边框*/
      if (game.font.stringWidth(first) > game.font.stringWidth(second)) {
         drawFrame(graphics, x - 20, y - 7, game.font.stringWidth(first) + 40, game.lineHeight * 2 + 20);//根据较长的文字调整背景框大小
      } else {
         drawFrame(graphics, x - 20, y - 7, game.font.stringWidth(second) + 40, game.lineHeight * 2 + 20);//根据较长的文字调整背景框大小
      }

      graphics.setColor(0x00FF00);
      graphics.drawString(first, x, y, Graphics.LEFT | Graphics.TOP);
      graphics.drawString(second, x, y + 24, Graphics.LEFT | Graphics.TOP);


   }

   /**
    * With state 0, the left button is drawn before the page content. panel picks the page, and any
    * other value draws no page body.
    */
   private void drawTabPanel(Graphics graphics) {

      if (state == 0) {
         drawBottomLeft(graphics);
      }

      switch (panel) {
         case 0:
            drawEquipPage(graphics);
            break;
         case 1:
            drawSkillUsePage(graphics);
            break;
         default:
            break;
      }



      /*分页箭头*/
      if(itemStep != 2) {
         // arrowImage holds the left and right arrows side by side, and each is drawn from one
         // half. The arrows are hidden when itemStep is 2.
         RandomUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 70, originY + 25);
         RandomUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 200, originY + 25);
      }
   }

   /*进度界面*/
   public void drawBottomBar(Graphics graphics) {
      // Loading screen: a black background, a centred image, a tip chosen by tipIndex, and a bar
      // 40 px above the bottom built from loadingBar.
      graphics.setColor(0x00000000);
      graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);//背景底色
      /*进度条左端*/
      graphics.drawImage(loadingBar, 3, game.screenHeight -  40, Graphics.LEFT | Graphics.TOP);

      graphics.setColor(0x00FFFFFF);

      /*居中图片*/
      graphics.drawImage(buttonImage,  (game.screenWidth -  buttonImage.getWidth())/2, (game.screenHeight -  buttonImage.getHeight())/2, Graphics.LEFT | Graphics.TOP);
      /*文字提示*/
      graphics.drawString(GameText.tips[tipIndex], (game.screenWidth -  GameText.tips[tipIndex].length()* game.charWidth)/2, game.screenHeight - 40 - 2* game.lineHeight, Graphics.LEFT | Graphics.TOP);
      /*中段平铺*/
      int blankWidth=loadingBar.getWidth() - 14;
      int blankLength=game.screenWidth - loadingBar.getWidth() * 2;

      for(int i=0;i<blankLength/blankWidth;i++){
         RandomUtil.drawRegion(graphics, loadingBar, 14, 0, loadingBar.getWidth() - 14, loadingBar.getHeight(), 0, i*(loadingBar.getWidth() - 14) + loadingBar.getWidth(), game.screenHeight -  40);
      }

      if(blankLength%blankWidth!=0){
         RandomUtil.drawRegion(graphics, loadingBar, 14, 0, blankLength%blankWidth, loadingBar.getHeight(), 0, blankLength/blankWidth*(loadingBar.getWidth() - 14) + loadingBar.getWidth(), game.screenHeight -  40);
      }
      /*进度条右端*/
      RandomUtil.drawRegion(graphics, loadingBar, 0, 0, loadingBar.getWidth(), loadingBar.getHeight(), 2, game.screenWidth - loadingBar.getWidth() - 3, game.screenHeight -  40);

      /*进度*/
      graphics.setColor(0x0000FFFF);
      // The fill spans screenWidth - 34 at full progress, starting at x 17. Multiplying before
      // dividing keeps integer precision: value 50 of 100 on a 240 px screen gives 103 px. A max
      // of 0 throws ArithmeticException.
      graphics.fillRect(17, game.screenHeight -  40+7,Dialog.progressBar.getValue()*(game.screenWidth  - 34)/Dialog.progressBar.getMaxValue(),6);

   }

   /**
    *
    * @param pointerX 指针x
    * @param pointerY 指针y
    * @param vertices 顶点位置
    * @return 是否在位置内
    */
   public static boolean inRect(int pointerX, int pointerY, int[] vertices) {
      // Zero-offset form of the five-argument inRect.
      return inRect(pointerX, pointerY, vertices, 0, 0);/*是否在选中范围内*/
   }

   private void resetToMain(){
      state = 0;
      game.showScreen((short) 22);

      state = 0;
   }
   /**
    * Only when the key matches and no timed delay is pending (overlayLimit 0) does this reset the
    * timer and dialog and switch to menu state 14.
    */
   public void handleSoftKey(int keyCode) {
      if (InputQueue.isFireKey(keyCode, false)) {
         if (overlayLimit == 0) {
            overlayElapsed = 0;
            game.dialog.reset();
            game.state = 14;
         }
      }
   }

   /**
    * Same return as handleSoftKey, without the key check.
    */
   public void resetSelection() {
      if (overlayLimit == 0) {
         overlayElapsed = 0;
         game.dialog.reset();
         game.state = 14;
      }
   }

   public void onCancel() {
      resetSelection();
   }

   public void onSoftKey(int keyCode) {
      handleSoftKey(keyCode);
   }

   public void tickTimeout() {
      // Each call adds frameDelay/8. With frameDelay 80 and overlayLimit 100, the return fires on
      // the tenth call. With overlayLimit 0 the value keeps growing and nothing fires.
      overlayElapsed = overlayElapsed + (GameHost.frameDelay/8);
      if (overlayLimit > 0 && overlayElapsed >= overlayLimit) {
         overlayLimit = 0;
         overlayElapsed = 0;//重置时间
         game.dialog.reset();
         game.state = 14;
      }
   }

   /**
    * Dark background bar as tall as barImage, so plain and highlighted rows line up.
    */
   public static void drawBar(Graphics graphics, int x, int y, int width) {
      RandomUtil.fillRect(graphics, x, y, width, barImage.getHeight(), 0x00333333);
   }

   public static void drawBarTiled(Graphics graphics, int x, int y, int width) {
      // barImage is cut into quarters: quarter 0 is the left cap, quarter 1 is the tiled
      // middle, and quarters 2 and 3 form a right cap two segments wide.
      int segW = barImage.getWidth() / 4;
      // 左端、中段平铺、右端
      RandomUtil.drawRegion(graphics, barImage, 0, 0, segW, barImage.getHeight(), 0, x, y);
      // With segW 10 and width 160, the loop bound is 15, so middles sit at x+10 through x+140.
      // The right cap at x+140 overlaps the last middle and closes the bar exactly at x+160.
      for (int xx = 1; xx < (width - segW) / segW; xx++) {
         RandomUtil.drawRegion(graphics, barImage, segW, 0, segW, barImage.getHeight(), 0,
                 x + segW * xx, y);
      }
      RandomUtil.drawRegion(graphics, barImage, segW*2, 0, 2*segW, barImage.getHeight(), 0,
              x + width -2*segW, y);
   }
   /*文字页面*/
   public void paintOverlayPage(Graphics graphics) {
      // Full-screen text page: clears to black, draws the pager's current page 10 px from the
      // left, centred vertically by its page height, then restores the colour.
      int colorOld=graphics.getColor();

      graphics.setColor(0x000000);
      graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
      overlayPager.drawPage(graphics, 10, (game.screenHeight - overlayPager.getPageHeight()) / 2);
      graphics.setColor(colorOld);
   }

/*
 * Turns a pointer tap into a change of screen, page or menu state. An open dialog message is
 * checked first, then game.state picks the handler. Most screens either cycle a page counter
 * or switch to another screen, and one screen sends player moves. Screen 22 runs a three-level
 * menu in handleNavigation. Level 0 picks one of six rows, level 1 works inside the chosen row,
 * and level 2 upgrades skills. The cursors and flags persist between taps, so the result of a tap
 * depends on what earlier taps left set.
 */
/*
 * Cursors live on the instance, while the upgrade flags, the shared touch rectangles and game are
 * static and shared by every instance. game has no initialiser here, so it must be assigned before
 * handleTouch runs or the first dereference throws.
 */

    /**
     * Row chosen at level 0, always kept in 0..5 by wrapping. Row 1 is the item panels, rows 2 and
     * 3 lead to level 2, and row 5 is the screen menu.
     * Selects which page paintPage draws, 0 to 5; any other value draws only the frame and tabs.
     * Top-menu row, 0 to 5 with wrap-around in both directions; it also picks which detail states
     * 1 and 2 handle, so it must not change while inside them.
     */
    int tabIndex = 0;

    /**
     * Screen-menu cursor, wrapped within 0..menuCount-1. A confirm in row 5 maps it to a screen
     * id.
     */
    int menuIndex = 0;

    /**
     * Upper bound for detailPageIndex, which cycles through 0..detailPageCount inclusive.
     */
    private int detailPageCount;
    /**
     * Set when an upgrade unlocks further skills. It is cleared by the dismiss that clears
     * upgradeDone and by going back from level 2.
     */
    private static boolean skillsUnlocked = false;
    /**
     * Set after a sale. The next confirm on the sell action clears it and returns to item
     * selection without selling again.
     */
    private boolean saleDone = false;

    /**
     * Number of entries in potionItems, the upper bound for potionIndex.
     */
    public static int potionCount = 0;
    /**
     * Visible row of the panel-1 cursor, potionIndex minus potionScroll.
     */
    public static int potionRow = 0;
    /**
     * Set when ids 68 to 70 are chosen at itemStep 1. These stop before member selection, and the
     * next confirm returns to itemStep 0.
     */
    private boolean battleOnly = false;

    /**
     * Which row-1 list is active: 0 uses equipItems and equipIndex, 1 uses potionItems and
     * potionIndex. Sideways buttons at itemStep 0 switch it.
     */
    int panel = 1;

    /**
     * Dialog dismissal takes priority over everything else. After that, the tap goes to the branch
     * for game.state, and states without a case ignore it.
     */
    public void handleTouch(int px, int py) {
        // The return stops the tap that closed the dialog from also acting on the screen beneath.
        if (Dialog.getInstance().message != null && inRect(px, py, closeButtonBounds)) {
            Dialog.getInstance().dismiss();
            return;
        }
        switch (game.state) {
            case 1:
                // Tapping the label flips the page and wraps. For example, with labelCount 2, taps
                // give 1, 2, 0.
                if (inRect(px, py, labelBounds[1])) {
                    currentPage++;
                    if (currentPage > labelCount) currentPage = 0;
                } else if (inRect(px, py, buttonAreas[5])) {
                    // buttonAreas[5] returns to the screen stored in game.returnScreen.
                    game.showScreen(game.returnScreen);
                }
                break;
            case 2:
                if (inRect(px, py, detailRects[1])) {
                    detailPageIndex++;
                    if (detailPageIndex > detailPageCount) {
                        detailPageIndex = 0;
                    }
                } else if (inRect(px, py, buttonAreas[5])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 3:
                handleTouchMusic(px, py);
                break;
            case 5:
                // Both choices set MidiPlayer.soundEnabled and go to screen 6 with sub-state 0. Only the
                // affirmative one calls createMusicPlayer first.
                if (inRect(px, py, choiceAreas[0])) {
                    MidiPlayer.soundEnabled = true;
                    game.createMusicPlayer();
                    game.showScreen((short) 6);
                    game.setSubState((short) 0);
                } else if (inRect(px, py, choiceAreas[1])) {
                    MidiPlayer.soundEnabled = false;
                    game.showScreen((short) 6);
                    game.setSubState((short) 0);
                }
                break;
            case 6:
                // Taps are ignored until game.dialog reports ready.
                if (game.dialog.isReady()) {
                    handleButtonTouch(px, py);
                }
                break;
            case 9:
                handleListTouch(px, py);
                break;
            case 14:
                if (game.dialog.isReady()) {
                    // Buttons 0 to 3 send player moves 4 to 7, each with argument 1, in the same
                    // order.
                    if (inRect(px, py, buttonAreas[0])) {
                        GameWorld.player.setStateDirection((byte) 4, (byte) 1);
                    } else if (inRect(px, py, buttonAreas[1])) {
                        GameWorld.player.setStateDirection((byte) 5, (byte) 1);
                    } else if (inRect(px, py, buttonAreas[2])) {
                        GameWorld.player.setStateDirection((byte) 6, (byte) 1);
                    } else if (inRect(px, py, buttonAreas[3])) {
                        GameWorld.player.setStateDirection((byte) 7, (byte) 1);
                    } else if (inRect(px, py, buttonAreas[4])) {
                        // A pending dialog choice is shown and cleared instead of opening the
                        // menu. Otherwise screen 22 opens at level 0 with the menu cursor on 4.
                        if (Dialog.getInstance().pendingAction == null) {
                            menuIndex = 4;
                            game.showScreen((short) 22);
                            state = 0;
                        } else {
                            Dialog.instance.runAction(Dialog.getInstance().pendingAction);
                            Dialog.getInstance().pendingAction = null;
                        }
                    } else if (inRect(px, py, buttonAreas[6])) {
                        resetToMain();
                    } else if (inRect(px, py, buttonAreas[5])) { }
                }
                break;
            case 16:
                skipPage();
                break;
            case 17:
                handleShopTouch(px, py);
                break;
            case 20:
                finishDelay();
                break;
            case 22:
                handleNavigation(px, py);
                break;
            case 27:
                if (inRect(px, py, choiceAreas[0])) {
                    game.showScreen((short) 42);
                } else if (inRect(px, py, choiceAreas[1])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 32:
                game.battle.onPointerPressed(px, py);
                break;
            case 33:
                onCancel();
                break;
            // Any tap on this screen moves to screen 6, whatever was touched.
            case 34:
                game.showScreen((short) 6);
                break;
            case 36:
                handleSlotTouch(px, py);
                break;
            case 37:
                handleListTouch(px, py);
                break;
            case 39:
                // Same page cycling as screen 1.
                if (inRect(px, py, labelBounds[1])) {
                    currentPage++;
                    if (currentPage > labelCount) currentPage = 0;
                } else if (inRect(px, py, buttonAreas[5])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 40:
                handleTouchMusic(px, py);
                break;
            case 41:
                if (inRect(px, py, choiceAreas[0])) {
                    game.showScreen((short) 6);
                } else if (inRect(px, py, choiceAreas[1])) {
                    game.showScreen(game.returnScreen);
                }
                break;
            case 42:
                handlePromptTouch(px, py);
                break;
        }

    }

    /**
     * Areas are tested in the order 0 to 6 and the first hit wins. The meaning of the hit then
     * depends on state, tabIndex, panel and itemStep, in that nesting.
     */
    private void handleNavigation(int px, int py) {
        if (inRect(px, py, buttonAreas[0])) {
            switch (state) {
                case 0:
                    // Row selection wraps: stepping back from row 0 lands on row 5.
                    if (tabIndex <= 0) tabIndex = 5;
                    else tabIndex--;
                    break;
                case 1:
                    switch (tabIndex) {
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (itemStep) {
                                        case 0:
                                            // Clamped at the first entry rather than wrapped.
                                            if (equipIndex <= 0) equipIndex = 0;
                                            else equipIndex--;
                                            // falls through: the action choice is reset as well
                                        case 1:
                                            // At itemStep 1 this button selects action 0 (equip)
                                            // and button 1 selects action 1 (sell).
                                            actionIndex = 0;
                                            break;
                                        case 2:
                                            // Member choice for equipping stops at 0.
                                            if (equipMember <= 0) equipMember = 0;
                                            else equipMember--;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (itemStep) {
                                        case 0:
                                            if (potionIndex <= 0) potionIndex = 0;
                                            else potionIndex--;
                                            break;
                                        case 2:
                                            if (potionMember <= 0) potionMember = 0;
                                            else potionMember--;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            // Wraps to the last entry. With menuCount 6, stepping back from 0
                            // gives 5.
                            if (menuIndex <= 0) {
                                menuIndex = menuCount - 1;
                            } else {
                                menuIndex--;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (tabIndex) {
                        case 2:
                            // Movement is frozen while any message flag is up, so a visible
                            // message always refers to the current row.
                            if (!skillAtMax && !notEnoughStones && !upgradeArmed && !upgradeDone
                                    && !blockedSlot1 && !blockedSlot2 && !blockedSlot3 && !blockedSlot4 && !blockedSlot5 && !blockedSlot6) {
                                if (upgradeSlot <= 0) {
                                    upgradeSlot = 0;
                                } else {
                                    upgradeSlot--;
                                }
                            }
                            break;
                        case 3:
                            if (skillRow <= 0) {
                                skillRow = 0;
                            } else {
                                skillRow--;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (inRect(px, py, buttonAreas[1])) {
            switch (state) {
                case 0:
                    // Wraps forward: row 5 moves to row 0.
                    if (tabIndex >= 5) {
                        tabIndex = 0;
                    } else {
                        tabIndex++;
                    }
                    break;
                case 1:
                    switch (tabIndex) {
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (itemStep) {
                                        case 0:
                                            // Clamped to the last entry. For example, with
                                            // equipCount 4 the cursor stops at 3.
                                            if (equipIndex >= equipCount - 1) {
                                                equipIndex = equipCount - 1;
                                            } else {
                                                equipIndex++;
                                            }
                                            break;
                                        case 1:
                                            actionIndex = 1;
                                            break;
                                        case 2:
                                            // Member index stops at the last roster member.
                                            if (equipMember >= GameWorld.slotCount - 1) {
                                                equipMember = GameWorld.slotCount - 1;
                                            } else {
                                                equipMember++;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (itemStep) {
                                        case 0:
                                            if (potionIndex >= potionCount - 1) {
                                                potionIndex = potionCount - 1;
                                            } else {
                                                potionIndex++;
                                            }
                                            break;
                                        case 2:
                                            if (potionMember >= GameWorld.slotCount - 1) {
                                                potionMember = GameWorld.slotCount - 1;
                                            } else {
                                                potionMember++;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            // Wraps forward: with menuCount 6, index 5 moves to 0.
                            if (menuIndex >= menuCount - 1) {
                                menuIndex = 0;
                            } else {
                                menuIndex++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (tabIndex) {
                        case 2:
                            if (!skillAtMax && !notEnoughStones && !upgradeArmed && !upgradeDone
                                    && !blockedSlot1 && !blockedSlot2 && !blockedSlot3 && !blockedSlot4 && !blockedSlot5 && !blockedSlot6) {
                                // Seven skill rows, 0 to 6, so the cursor stops at 6.
                                if (upgradeSlot >= 6) {
                                    upgradeSlot = 6;
                                } else {
                                    upgradeSlot++;
                                }
                            }
                            break;
                        case 3:
                            if (skillRow >= 6) {
                                skillRow = 6;
                            } else {
                                skillRow++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (inRect(px, py, buttonAreas[2])) {
            switch (state) {
                case 1:
                    switch (tabIndex) {
                        // Rows 0, 2 and 3 use these buttons to change memberIndex.
                        case 0:
                        case 3:
                            if (memberIndex <= 0) {
                                memberIndex = 0;
                            } else {
                                memberIndex--;
                            }
                            break;
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (itemStep) {
                                        case 0:
                                            // Only while picking an item: moving left swaps to
                                            // panel 1 with its cursor at the top. Later steps are
                                            // not interrupted.
                                            panel = 1;
                                            potionIndex = 0;
                                            break;
                                        case 2:
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (memberIndex <= 0) {
                                memberIndex = 0;
                            } else {
                                memberIndex--;
                            }
                            break;
                        case 5:
                            // In row 5, moving left leaves the menu back to row selection.
                            state = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (inRect(px, py, buttonAreas[3])) {
            switch (state) {
                case 1:
                    switch (tabIndex) {
                        case 0:
                        case 3:
                            if (memberIndex >= GameWorld.slotCount - 1) {
                                memberIndex = GameWorld.slotCount - 1;
                            } else {
                                memberIndex++;
                            }
                            break;
                        case 1:
                            switch (panel) {
                                case 1:
                                    switch (itemStep) {
                                        case 0:
                                            // Mirror of the left button: panel 1 at itemStep 0
                                            // swaps to panel 0 with its cursor at the top.
                                            panel = 0;
                                            equipIndex = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (memberIndex >= GameWorld.slotCount - 1) {
                                memberIndex = GameWorld.slotCount - 1;
                            } else {
                                memberIndex++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (inRect(px, py, buttonAreas[4])) {
            switch (state) {
                case 0:
                    switch (tabIndex) {
                        case 1:
                            // Entering row 1 resets both list scroll offsets. Row 4 has no case,
                            // so confirming it does nothing.
                            state = 1;
                            equipScroll = 0;
                            potionScroll = 0;
                            break;
                        case 0:
                        case 2:
                        case 3:
                        case 5:
                            state = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (tabIndex) {
                        case 1:
                            switch (panel) {
                                case 0:
                                    switch (itemStep) {
                                        case 0:
                                            // With an empty list the panel stays at item
                                            // selection.
                                            if (0 == equipCount) {
                                                actionPopup = false;
                                            } else {
                                                itemStep = 1;
                                                actionIndex = 0;
                                                actionPopup = true;
                                                // Example: equipIndex 7 with equipScroll 5 gives
                                                // visible row 2.
                                                actionRow = equipIndex - equipScroll;
                                            }
                                            break;
                                        case 1:
                                            switch (actionIndex) {
                                                case 0:
                                                    itemStep = 2;
                                                    break;
                                                case 1:
                                                    // A second confirm after a sale only acknowledges
                                                    // it, so one tap never sells twice.
                                                    if (saleDone) {
                                                        saleDone = false;
                                                        itemStep = 0;
                                                        return;
                                                    } else {
                                                        if (0 == equipCount || equipItems == null) {
                                                            actionPopup = false;
                                                        } else {
                                                            cost = 0;

                                                            // items sell for a quarter of their price
                                                            cost = GameTable.getPrice(GameTable.entries[equipItems[equipIndex][0]][0]) / 4;
                                                            GameTable.adjustMoney(cost);
                                                            // Stock count is column 1. At 0 the entry's column 0
                                                            // becomes -1, the scroll resets and the cursor steps
                                                            // back a row. For example, the last copy at
                                                            // equipIndex 3 leaves the cursor at 2.
                                                            GameTable.entries[equipItems[equipIndex][0]][1]--;
                                                            saleDone = true;
                                                            actionPopup = false;
                                                            if (GameTable.entries[equipItems[equipIndex][0]][1] == 0) {
                                                                GameTable.entries[equipItems[equipIndex][0]][0] = -1;
                                                                equipScroll = 0;
                                                                if (equipIndex > 0) {
                                                                    equipIndex--;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            // A message left by the previous attempt is cleared
                                            // before anything else happens.
                                            if (equipNotAllowed || levelTooLow) {
                                                levelTooLow = false;
                                                equipNotAllowed = false;
                                            } else if (equipDone) {
                                                itemStep = 0;
                                                equipDone = false;
                                            } else {
                                                int tier = GameTable.getTier(equipItems[equipIndex][0]);
                                                int type = GameTable.getType(equipItems[equipIndex][0]);
                                                int none = -1;

                                                int level = GameTable.getLevel(equipItems[equipIndex][0]);
                                                // The item's tier must match the member: tier t fits
                                                // member t-1, and tier 4 fits any member. For
                                                // example, a tier-2 item only goes on member 1.
                                                if (tier - 1 != equipMember && tier != 4) {
                                                    equipNotAllowed = true;
                                                    return;
                                                }

                                                // Blocks the equip when the item's level exceeds the
                                                // member's level.
                                                if (GameWorld.roster[equipMember].level() < level) {
                                                    levelTooLow = true;
                                                    break;
                                                }

                                                // The previous item in that slot is saved before the
                                                // overwrite so addItem can return it to stock
                                                // afterwards.
                                                short oldId = GameWorld.roster[equipMember].equipment[type];
                                                // Only the slot whose index equals type is written;
                                                // the loop visits every slot to reach it.
                                                for (int slot = 0; slot < GameWorld.roster[equipMember].equipment.length; slot++) {
                                                    if (slot == type) {
                                                        GameWorld.roster[equipMember].equipment[type] = equipItems[equipIndex][0];
                                                    }
                                                }

                                                // One copy leaves stock, with the same empty-entry
                                                // handling as a sale.
                                                GameTable.entries[equipItems[equipIndex][0]][1]--;
                                                if (GameTable.entries[equipItems[equipIndex][0]][1] == 0) {
                                                    GameTable.entries[equipItems[equipIndex][0]][0] = -1;
                                                    equipScroll = 0;
                                                    if (equipIndex > 0) {
                                                        equipIndex--;
                                                    }
                                                }
                                                GameTable.addItem(oldId, (short) 1);
                                                // Marks the equip as done; the next confirm returns
                                                // to item selection.
                                                equipDone = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (itemStep) {
                                        case 0:
                                            if (potionCount == 0) {
                                                break;
                                            } else {
                                                itemStep = 1;
                                                usePopup = true;
                                                // Same visible-row arithmetic as actionRow, using
                                                // the panel-1 offset.
                                                potionRow = potionIndex - potionScroll;
                                            }
                                            break;
                                        case 1:
                                            if (battleOnly) {
                                                battleOnly = false;
                                                itemStep = 0;
                                                return;
                                            } else {
                                                if (0 != potionCount) {
                                                    if (potionIndex < potionCount) {
                                                        // Ids 68 to 70 end the flow here: battleOnly is set
                                                        // and member selection is never reached.
                                                        switch (potionItems[potionIndex][0]) {
                                                            case 68:
                                                            case 69:
                                                            case 70:
                                                                battleOnly = true;
                                                                usePopup = false;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                                if (!battleOnly) {
                                                    itemStep = 2;
                                                }
                                            }
                                            break;
                                        case 2:
                                            if (hpRestored || qiRestored || bothRestored || blockRaised || critRaised || counterRaised || comboRaised) {
                                                hpRestored = false;
                                                qiRestored = false;
                                                bothRestored = false;
                                                blockRaised = false;
                                                critRaised = false;
                                                counterRaised = false;
                                                comboRaised = false;
                                                itemStep = 0;
                                                return;
                                            } else {
                                                if (0 != potionCount) {
                                                    if (potionIndex < potionCount) {
                                                        switch (potionItems[potionIndex][0]) {

                                                            // Ids 60 to 62 apply a value scaled from the
                                                            // member's getMaxHp, through changeHp with false.
                                                            // The effect only applies when getDefense and column 1
                                                            // are both non-zero.
                                                            case 60:
                                                            case 61:
                                                            case 62:
                                                                if (GameTable.getDefense(potionItems[potionIndex][0]) != 0 && potionItems[potionIndex][1] != 0) {
                                                                    GameWorld.roster[potionMember].changeHp(
                                                                            GameTable.scaleByDefense(potionItems[potionIndex][0], GameWorld.roster[potionMember].getMaxHp()),
                                                                            false
                                                                    );
                                                                    hpRestored = true;
                                                                }
                                                                break;
                                                            // Ids 63 to 65 apply a value scaled from the
                                                            // member's getMaxQi through changeQi, gated on
                                                            // getSpeed instead of getDefense.
                                                            case 63:
                                                            case 64:
                                                            case 65:
                                                                if (GameTable.getSpeed(potionItems[potionIndex][0]) != 0 && potionItems[potionIndex][1] != 0) {
                                                                    GameWorld.roster[potionMember].changeQi(
                                                                            GameTable.scaleBySpeed(potionItems[potionIndex][0], GameWorld.roster[potionMember].getMaxQi())
                                                                    );
                                                                    qiRestored = true;
                                                                }
                                                                break;
                                                            // Ids 66 and 67 apply both the attack-scaled and the
                                                            // defence-scaled value.
                                                            case 66:
                                                            case 67:
                                                                if (GameTable.getDefense(potionItems[potionIndex][0]) != 0 && potionItems[potionIndex][1] != 0) {
                                                                    GameWorld.roster[potionMember].changeHp(
                                                                            GameTable.scaleByDefense(potionItems[potionIndex][0], GameWorld.roster[potionMember].getMaxHp()),
                                                                            false
                                                                    );
                                                                    GameWorld.roster[potionMember].changeQi(
                                                                            GameTable.scaleBySpeed(potionItems[potionIndex][0], GameWorld.roster[potionMember].getMaxQi())
                                                                    );
                                                                    bothRestored = true;
                                                                }
                                                                break;
                                                            // Ids 71 to 74 add a fixed bonus to stats index 2,
                                                            // 1, 0 and 3 of member potionMember. No stock check
                                                            // is made here.
                                                            case 71:
                                                                GameWorld.roster[potionMember].bonusStats[2] += GameTable.getSpecialBlock();
                                                                blockRaised = true;
                                                                break;
                                                            case 72:
                                                                GameWorld.roster[potionMember].bonusStats[1] += GameTable.getSpecialCounter();
                                                                counterRaised = true;
                                                                break;
                                                            case 73:
                                                                GameWorld.roster[potionMember].bonusStats[0] += GameTable.getSpecialCrit();
                                                                critRaised = true;
                                                                break;
                                                            case 74:
                                                                GameWorld.roster[potionMember].bonusStats[3] += GameTable.getSpecialCombo();
                                                                comboRaised = true;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                                // The stock drop runs after the switch whichever
                                                // branch ran, with the same empty-entry handling as
                                                // panel 0.
                                                GameTable.entries[potionItems[potionIndex][0]][1]--;
                                                if (0 == GameTable.entries[potionItems[potionIndex][0]][1]) {
                                                    GameTable.entries[potionItems[potionIndex][0]][0] = -1;
                                                    potionScroll = 0;
                                                    if (potionIndex > 0) {
                                                        potionIndex--;
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                        case 3:
                            // Rows 2 and 3 go on to level 2.
                            state = 2;
                            break;
                        case 5:
                            // Maps the menu cursor to a screen: 0 to 14, 1 to 36, 2 to 37, 3 to
                            // 40, 4 to 39, 5 to 41.
                            switch (menuIndex) {
                                case 0:
                                    game.showScreen((short) 14);
                                    break;
                                case 1:
                                    game.showScreen((short) 36);
                                    break;
                                case 2:
                                    game.showScreen((short) 37);
                                    break;
                                case 3:
                                    game.showScreen((short) 40);
                                    break;
                                case 4:
                                    game.showScreen((short) 39);
                                    break;
                                case 5:
                                    game.showScreen((short) 41);
                                    break;
                                case 6:
                                    game.showScreen((short) 27);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (tabIndex) {
                        case 1:
                            itemStep = 2;
                            break;
                        case 2: {
                            // a shown message is dismissed first
                            if (skillAtMax) {
                                skillAtMax = false;
                                upgradeArmed = false;
                                return;
                            }
                            if (notEnoughStones) {
                                notEnoughStones = false;
                                upgradeArmed = false;
                                return;
                            }
                            if (upgradeDone) {
                                upgradeArmed = false;
                                upgradeDone = false;
                                skillsUnlocked = false;
                                return;
                            }
                            if (blockedSlot1) {
                                blockedSlot1 = false;
                                return;
                            }
                            if (blockedSlot2) {
                                blockedSlot2 = false;
                                return;
                            }
                            if (blockedSlot3) {
                                blockedSlot3 = false;
                                return;
                            }
                            if (blockedSlot4) {
                                blockedSlot4 = false;
                                return;
                            }
                            if (blockedSlot5) {
                                blockedSlot5 = false;
                                return;
                            }
                            if (blockedSlot6) {
                                blockedSlot6 = false;
                                return;
                            }
                            // skills[i][0] is the skill id and skills[i][1] its level. The cost
                            // asked for is that of the next level; for example, at level 2 it is
                            // the cost of level 3.
                            byte upgradeCost = Formatter.computeCost(GameWorld.roster[memberIndex].skills[upgradeSlot][0], GameWorld.roster[memberIndex].skills[upgradeSlot][1] + 1);
                            // Two-tap purchase. The first confirm passes the checks below and sets
                            // upgradeArmed; the next confirm lands here and pays.
                            if (upgradeArmed) {
                                upgradeDone = true;
                                skillAtMax = false;
                                // the points are taken from inventory entry 75
                                GameTable.entries[75][1] -= upgradeCost;
                                GameWorld.roster[memberIndex].skills[upgradeSlot][1]++;
                                // reaching these levels unlocks the next skills
                                if (upgradeSlot == 0 && GameWorld.roster[memberIndex].skills[upgradeSlot][1] == 2) {
                                    // Example: skill 0 reaching 2 unlocks skills 1 and 4. Skill 1
                                    // reaching 2 unlocks 2 and 5. Skill 2 reaching 5 unlocks 3 and
                                    // 6.
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 1][1] = 1;
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 4][1] = 1;
                                    skillsUnlocked = true;
                                } else if (upgradeSlot == 1 && GameWorld.roster[memberIndex].skills[upgradeSlot][1] == 2) {
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 1][1] = 1;
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 4][1] = 1;
                                    skillsUnlocked = true;
                                } else if (upgradeSlot == 2 && GameWorld.roster[memberIndex].skills[upgradeSlot][1] == 5) {
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 1][1] = 1;
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 4][1] = 1;
                                    skillsUnlocked = true;
                                }
                            }
                            // Skipped on the tap that pays, so buying level 5 shows its success.
                            if (!upgradeDone && GameWorld.roster[memberIndex].skills[upgradeSlot][1] >= 5) {
                                GameWorld.roster[memberIndex].skills[upgradeSlot][1] = 5;
                                skillAtMax = true;
                                break;
                            }
                            // Example: 3 points against a cost of 4 raises this message and arms
                            // no purchase.
                            if (GameTable.entries[75][1] < upgradeCost) {
                                notEnoughStones = true;
                                break;
                            }
                            // prerequisite checks on the skill above
                            if (upgradeSlot == 1 && GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] == 1) {
                                // Skill 1 is refused while skill 0 is at exactly level 1.
                                blockedSlot1 = true;
                                break;
                            }
                            if (upgradeSlot == 2 && (GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] == 0 || GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] == 1)) {
                                // Skill 2 needs skill 1 at level 2 or more, and skill 3 needs
                                // skill 2 at level 5.
                                blockedSlot2 = true;
                                break;
                            }
                            if (upgradeSlot == 3 && GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] != 5) {
                                blockedSlot3 = true;
                                break;
                            }
                            // Rows 4 to 6 repeat the rules for rows 1 to 3 against the skill four
                            // rows up. For example, row 5 tests skill 1.
                            if (upgradeSlot == 4 && GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] == 1) {
                                blockedSlot4 = true;
                                break;
                            }
                            if (upgradeSlot == 5 && (GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] == 0 || GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] == 1)) {
                                blockedSlot5 = true;
                                break;
                            }
                            if (upgradeSlot == 6 && GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] != 5) {
                                blockedSlot6 = true;
                                break;
                            }
                            // All checks passed. The purchase is armed but nothing is spent until
                            // the next confirm.
                            upgradeArmed = true;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (inRect(px, py, buttonAreas[5])) {
            switch (state) {
                case 0:
                    // Backing out of level 0 leaves this menu for screen 14 with sub-state 22.
                    game.showScreen((short) 14);
                    game.setSubState((short) 22);
                    break;
                case 1:
                    // Back from level 1 clears the panel step and every panel message. Cursors,
                    // offsets and the active panel are kept.
                    state = 0;
                    itemStep = 0;
                    equipNotAllowed = false;
                    equipDone = false;
                    levelTooLow = false;
                    battleOnly = false;
                    hpRestored = false;
                    qiRestored = false;
                    bothRestored = false;
                    blockRaised = false;
                    critRaised = false;
                    counterRaised = false;
                    comboRaised = false;
                    saleDone = false;
                    break;
                case 2:
                    // Back from level 2 returns to level 1 at itemStep 1 and clears every upgrade
                    // flag, so an armed but unconfirmed purchase is dropped.
                    state = 1;
                    itemStep = 1;
                    usePopup = false;
                    skillAtMax = false;
                    notEnoughStones = false;
                    upgradeArmed = false;
                    upgradeDone = false;
                    skillsUnlocked = false;
                    blockedSlot1 = false;
                    blockedSlot2 = false;
                    blockedSlot3 = false;
                    blockedSlot4 = false;
                    blockedSlot5 = false;
                    blockedSlot6 = false;
                    break;
                default:
                    break;
            }
        } else if (inRect(px, py, buttonAreas[6])) {
            // Button 6 leaves for screen 14 from any level, without resetting the menu state.
            game.showScreen((short) 14);
        }

    }

/*
 * Drives the input side of a shop screen that works as a small state machine. State 0 is a six-row
 * top menu, and state 1 shows the detail for the chosen row. In row 1 that detail is a two-panel
 * inventory: one panel sells and equips items, the other uses items on a roster member. Row 5 is a
 * submenu that opens other screens, and state 2 is a per-member upgrade page. Several static flags
 * share one rule: a confirm press that fails or finishes sets a flag, and the next confirm or back
 * press only clears it. Further handlers drive a three-slot save picker, a sound on/off page and a
 * button strip read by runSelectedAction, and every handler calls through the static game, which
 * must be assigned first.
 */
    /**
     * Roster member shown on rows 0, 2 and 3, clamped to 0..GameWorld.slotCount-1. It indexes
     * GameWorld.roster when buying upgrades.
     * Index into GameWorld.roster, portraits and badges for the character being shown.
     */
    int memberIndex = 0;
    /**
     * Wrap bound for menuIndex on row 5; with 6, menuIndex stays within 0..5.
     */
    int menuCount = 6;

    /**
     * Upper bound of buttonMode. With 6 the strip cycles through seven values, 0..6, which match
     * the seven cases of runSelectedAction.
     */
    public int lastButtonMode = 6;
    /**
     * Selected entry of the touch button strip, changed only by handleButtonTouch and read by
     * runSelectedAction.
     * Cursor from handleButtonKey; drawSaveSlots uses it as the row index into panelShadow.
     * Sets what the prompt's two choices do. With 5, decline returns to the main menu, and accept
     * calls openWap and sets GameHost.paused while the run continues. With any other value, 6
     * included, either choice ends the run.
     */
    private int buttonMode = 0;

    /**
     * Three rectangles that pick save slot 0, 1 or 2 directly when touched.
     * Three save-slot rectangles {x, y, w, h}, indexed by game.selectedSlot.
     */
    public int[][] listBounds;
    /**
     * Toggled when confirm is pressed on a save slot whose game.slotFilled entry is false; a used
     * slot is saved instead.
     */
    private boolean noArchive = false;

    /**
     * The ten flags from here to blockedSlot6 each record why the last purchase press stopped.
     * While any is set, up and down are frozen on the upgrade page, and one confirm press clears
     * it. A back press clears them all.
     * Message flags for the skill panel. Each one set draws its own message, and any one set hides
     * the skill cursor in state 2.
     */
    private static boolean skillAtMax = false;
    /**
     * Armed when a purchase passes every check; only the next confirm press with this set actually
     * charges the price.
     */
    private static boolean upgradeArmed = false;
    /**
     * Set once a purchase has been paid, so the following confirm press only acknowledges it and
     * disarms upgradeArmed.
     */
    private static boolean upgradeDone = false;
    /**
     * Number of usable rows in equipItems for panel 0; equipIndex is clamped to equipCount-1 on the
     * way down.
     */
    public static int equipCount = 0;
    /**
     * Choice in the panel 0 action popup: 0 goes on to the character picker to equip, 1 sells one
     * unit. Up and down set it directly rather than stepping.
     */
    public static int actionIndex;
    /**
     * Panel 0 rows; column 0 of a row is the index into GameTable.entries whose count column 1 is
     * decremented on sale or equip.
     * Rows of {item id, count}; an id of -1 marks an empty row and no icon is drawn for it.
     */
    short[][] equipItems;

    /**
     * True while the panel 0 action popup is open; cleared by a sale or when the list is empty.
     */
    private boolean actionPopup = false;

    /**
     * From hpRestored to comboRaised (skipping equipMember and the equip flags), each records which
     * effect the last item use applied. Any of them makes the next confirm clear all of them and
     * return to the list.
     */
    private boolean hpRestored = false;
    /**
     * Roster member picked as equip target on panel 0, clamped to 0..GameWorld.slotCount-1. It
     * must match the item's tier minus 1 unless the tier is 4.
     */
    private int equipMember = 0;
    /**
     * The equip step sets equipNotAllowed on a tier mismatch, levelTooLow when the member's
     * level is below the item level, and equipDone after a successful swap; each is cleared by
     * the next confirm.
     * Equip outcome flags. The next confirm at itemStep 2 only clears them; the equipDone flag also
     * returns to itemStep 0.
     */
    private boolean equipNotAllowed = false;
    /**
     * True while a panel 1 item popup is open; cleared when the item is refused or the state is
     * left.
     */
    private boolean usePopup = false;
    /**
     * Sale price of the last unit sold, overwritten on every sale.
     */
    int cost = 0;

    /**
     * Routes one key press by the first InputQueue group that matches: up, down, left and right
     * move, fire or left soft confirms, right soft goes back. Each check is made with false, and a
     * key that matches no group changes nothing. Within each group the action is chosen by state,
     * then tabIndex, panel and itemStep, so the same key does different things at each depth.
     */
    private void handleMenuKey(int key) {
        if (InputQueue.isUpKey(key, false)) {
            // --- up: move cursor up ---
            switch (state) {
                case 0: {  // main menu
                    // Top-menu row wraps: up from row 0 goes to row 5.
                    if (tabIndex <= 0) {
                        tabIndex = 5;
                    } else {
                        tabIndex--;
                    }
                    break;
                }
                case 1: {
                    switch (tabIndex) {
                        case 1:
                            switch (panel) {
                                case 1: {
                                    switch (itemStep) {
                                        case 0: {
                                            // List cursors clamp at 0 instead of wrapping, unlike
                                            // the top menu.
                                            if (potionIndex <= 0) {
                                                potionIndex = 0;
                                            } else {
                                                potionIndex -= 1;
                                            }
                                            break;
                                        }
                                        case 2: {
                                            if (potionMember <= 0) {
                                                potionMember = 0;
                                            } else {
                                                potionMember -= 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                case 0: {
                                    switch (itemStep) {
                                        case 0: {
                                            if (equipIndex <= 0) {
                                                equipIndex = 0;
                                            } else {
                                                equipIndex -= 1;
                                            }
                                            // Moving through the panel 0 list resets actionIndex,
                                            // so the next popup opens on action 0.
                                            actionIndex = 0;
                                            break;
                                        }
                                        case 1: {
                                            // Inside the popup, up always selects action 0 and
                                            // down action 1; there are only two actions.
                                            actionIndex = 0;
                                            break;
                                        }
                                        case 2: {
                                            if (equipMember <= 0) {
                                                equipMember = 0;
                                            } else {
                                                equipMember -= 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            // Row 5 submenu wraps: up from 0 goes to menuCount-1, which is 5.
                            if (menuIndex <= 0) {
                                menuIndex = menuCount - 1;
                            } else {
                                menuIndex -= 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (tabIndex) {
                        case 2: {
                            // The cursor is frozen while any purchase flag is set, including
                            // upgradeArmed. A purchase that has been armed therefore must be paid
                            // or cancelled before another entry can be chosen.
                            if (!skillAtMax && !notEnoughStones && !upgradeArmed && !upgradeDone && !blockedSlot1 && !blockedSlot2 && !blockedSlot3 && !blockedSlot4 && !blockedSlot5 && !blockedSlot6) {
                                if (upgradeSlot <= 0) {
                                    upgradeSlot = 0;
                                } else {
                                    upgradeSlot -= 1;
                                }
                            }
                            break;
                        }
                        case 3:
                            // Clamped to 0..6 without wrap-around.
                            if (skillRow <= 0) {
                                skillRow = 0;
                            } else {
                                skillRow -= 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (InputQueue.isDownKey(key, false)) {
            // --- down: move cursor down ---
            switch (state) {
                case 0: {
                    // Wraps from row 5 back to row 0.
                    if (tabIndex >= 5) {
                        tabIndex = 0;
                    } else {
                        tabIndex += 1;
                    }
                    break;
                }
                case 1: {
                    switch (tabIndex) {
                        case 1:
                            switch (panel) {
                                case 0: {
                                    switch (itemStep) {
                                        case 0: {
                                            // Clamps at equipCount-1; with equipCount 0 this leaves
                                            // equipIndex at -1, and the confirm branch checks
                                            // equipCount before indexing equipItems.
                                            if (equipIndex >= equipCount - 1) {
                                                equipIndex = equipCount - 1;
                                            } else {
                                                equipIndex += 1;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            actionIndex = 1;
                                            break;
                                        }
                                        case 2: {
                                            // The picker covers every roster slot,
                                            // 0..GameWorld.slotCount-1.
                                            if (equipMember >= GameWorld.slotCount - 1) {
                                                equipMember = GameWorld.slotCount - 1;
                                            } else {
                                                equipMember += 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                case 1:
                                    switch (itemStep) {
                                        case 0: {
                                            // Same clamp for panel 1 against potionCount; with
                                            // potionCount 0, potionIndex becomes -1.
                                            if (potionIndex >= potionCount - 1) {
                                                potionIndex = potionCount - 1;
                                            } else {
                                                potionIndex += 1;
                                            }
                                            break;
                                        }
                                        case 2: {  // char picker
                                            if (potionMember >= GameWorld.slotCount - 1) {
                                                potionMember = GameWorld.slotCount - 1;
                                            } else {
                                                potionMember += 1;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            if (menuIndex >= menuCount - 1) {
                                menuIndex = 0;
                            } else {
                                menuIndex += 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (tabIndex) {
                        case 2: {
                            if (!skillAtMax && !notEnoughStones && !upgradeArmed && !upgradeDone && !blockedSlot1 && !blockedSlot2 && !blockedSlot3 && !blockedSlot4 && !blockedSlot5 && !blockedSlot6) {
                                // Seven upgrade entries per roster member, 0..6.
                                if (upgradeSlot >= 6) {
                                    upgradeSlot = 6;
                                } else {
                                    upgradeSlot += 1;
                                }
                            }
                            break;
                        }
                        case 3:
                            if (skillRow >= 6) {
                                skillRow = 6;
                            } else {
                                skillRow += 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (InputQueue.isLeftKey(key, false)) {
            // --- left: previous character / switch panel ---
            switch (state) {
                case 1: {
                    switch (tabIndex) {
                        case 1: {
                            switch (panel) {
                                case 0:
                                    switch (itemStep) {
                                        case 0: {
                                            // Left leaves the panel 0 list for panel 1 and
                                            // restarts at its first row; in the popup or picker it
                                            // does nothing.
                                            panel = 1;
                                            potionIndex = 0;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 5:
                            // Left on the row 5 submenu returns to the top menu and keeps
                            // menuIndex for the next visit.
                            state = 0;
                            break;
                        //select_character
                        case 0:
                        case 2:
                        case 3: {
                            // Rows 0, 2 and 3 page through roster members with left and right.
                            if (memberIndex <= 0) {
                                memberIndex = 0;
                            } else {
                                memberIndex -= 1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (InputQueue.isRightKey(key, false)) {
            // --- right: next character / switch panel ---
            switch (state) {
                case 1: {
                    switch (tabIndex) {
                        case 1: {
                            switch (panel) {
                                case 1:
                                    switch (itemStep) {
                                        case 0: {
                                            // Right leaves the panel 1 list for panel 0 and
                                            // restarts at its first row.
                                            panel = 0;
                                            equipIndex = 0;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 0:
                        case 2:
                        case 3: {
                            // memberIndex clamps at the last roster slot instead of wrapping.
                            if (memberIndex >= GameWorld.slotCount - 1) {
                                memberIndex = GameWorld.slotCount - 1;
                            } else {
                                memberIndex += 1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (!InputQueue.isFireKey(key, false) && !InputQueue.isLeftSoftKey(key, false)) {
            if (InputQueue.isRightSoftKey(key, false)) {
                // --- softRight: back/cancel ---
                switch (state) {
                    case 0: {
                        // Back from the top menu leaves this screen through the engine's screen
                        // and command ids.
                        game.showScreen((short) 14);
                        game.setSubState((short) 22);
                        break;
                    }
                    case 1: {
                        // Leaving the row detail clears every inventory result flag and resets
                        // itemStep. panel, the cursors and the scroll offsets are kept.
                        state = 0;
                        itemStep = 0;
                        battleOnly = false;
                        equipNotAllowed = false;
                        equipDone = false;
                        levelTooLow = false;
                        blockRaised = false;
                        hpRestored = false;
                        qiRestored = false;
                        bothRestored = false;
                        critRaised = false;
                        counterRaised = false;
                        comboRaised = false;
                        saleDone = false;
                        break;
                    }
                    case 2: {
                        // Leaving the upgrade page returns to state 1 with itemStep 1 and clears
                        // every purchase flag. Clearing upgradeArmed drops an armed purchase
                        // without charging it.
                        state = 1;
                        itemStep = 1;
                        usePopup = false;

                        skillsUnlocked = false;
                        skillAtMax = false;
                        notEnoughStones = false;
                        upgradeArmed = false;
                        upgradeDone = false;
                        blockedSlot1 = false;
                        blockedSlot2 = false;
                        blockedSlot3 = false;
                        blockedSlot4 = false;
                        blockedSlot5 = false;
                        blockedSlot6 = false;
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // --- softLeft: confirm/select ---
            switch (state) {
                case 0: {
                    switch (tabIndex) {
                        case 1:
                            // Entering the inventory resets both scroll offsets to 0; the other
                            // rows keep them. Row 4 has no case, so confirm there stays on the top
                            // menu.
                            state = 1;
                            potionScroll = 0;
                            equipScroll = 0;
                            break;
                        case 0:
                        case 2:
                        case 3:
                        case 5:
                            state = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 1: {
                    switch (tabIndex) {
                        case 1:
                            switch (panel) {
                                case 0: {
                                    switch (itemStep) {
                                        case 0: {
                                            // An empty list cannot open a popup; otherwise
                                            // actionRow records where the popup belongs relative
                                            // to equipScroll.
                                            if (0 == equipCount) {
                                                actionPopup = false;
                                            } else {
                                                itemStep = 1;
                                                actionIndex = 0;
                                                actionRow = (equipIndex - equipScroll);
                                                actionPopup = true;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            switch (actionIndex) {
                                                case 0: {
                                                    itemStep = 2;

                                                    break;
                                                }
                                                case 1: {
                                                    // A sale on the previous press set saleDone, so this
                                                    // press only acknowledges it and returns to the
                                                    // list.
                                                    if (saleDone) {
                                                        saleDone = false;
                                                        itemStep = 0;
                                                        return;
                                                    }
                                                    // Guards the equipItems lookups below against
                                                    // an empty or unset list.
                                                    if (0 == equipCount || equipItems == null) {
                                                        actionPopup = false;
                                                        break;
                                                    }
                                                    //商店出售按钮
                                                    cost = 0;
                                                    // Integer division by 4 of the value
                                                    // GameTable.getPrice returns for the entry; for
                                                    // example 250 gives a price of 62, which adjustMoney
                                                    // then receives.
                                                    cost = GameTable.getPrice(GameTable.entries[equipItems[equipIndex][0]][0]) / 4;

                                                    GameTable.adjustMoney(cost);
                                                    // One unit leaves the stack. When the count reaches
                                                    // 0, column 0 is set to -1, the scroll offset
                                                    // equipScroll is reset, and the cursor steps
                                                    // back one row unless it is already on row 0.
                                                    GameTable.entries[equipItems[equipIndex][0]][1]--;

                                                    saleDone = true;
                                                    actionPopup = false;

                                                    if (GameTable.entries[equipItems[equipIndex][0]][1] == 0) {

                                                        GameTable.entries[equipItems[equipIndex][0]][0] = -1;
                                                        equipScroll = 0;
                                                        if (equipIndex > 0) {

                                                            equipIndex--;

                                                        }

                                                    }

                                                    break;
                                                }
                                                default:
                                                    break;
                                            }

                                            break;
                                        }
                                        case 2: {
                                            // equip the selected item on the chosen character
                                            if (equipNotAllowed || levelTooLow) {
                                                levelTooLow = false;
                                                equipNotAllowed = false;
                                                return;
                                            }

                                            // Acknowledges a finished equip and goes back to the
                                            // list.
                                            if (equipDone) {
                                                itemStep = 0;
                                                equipDone = false;
                                                return;
                                            }

                                            int tier = GameTable.getTier(equipItems[equipIndex][0]);

                                            int type = GameTable.getType(equipItems[equipIndex][0]);

                                            short slotId = -1;

                                            int level = GameTable.getLevel(equipItems[equipIndex][0]);

                                            // Tier decides who may equip: tier 4 fits any member,
                                            // any other tier only the member at index tier - 1.
                                            // For example, tier 2 fits only equipMember 1.
                                            if (tier - 1 == equipMember || tier == 4) {

                                                // A member whose level is below the item's level
                                                // is refused, and the item is not consumed.
                                                if (GameWorld.roster[equipMember].level()
                                                        < level) {
                                                    levelTooLow = true;
                                                    break;
                                                }
                                                // Keeps the id held in skill slot type before
                                                // overwriting it; the loop writes only when index
                                                // equals type.
                                                slotId = GameWorld.roster[equipMember].equipment[type];

                                                for (int index = 0; index < GameWorld.roster[equipMember].equipment.length; index++) {
                                                    if (index == type) {

                                                        GameWorld.roster[equipMember].equipment[type] = equipItems[equipIndex][0];
                                                    }
                                                }

                                                // The equipped unit leaves its stack exactly as in a
                                                // sale.
                                                GameTable.entries[equipItems[equipIndex][0]][1]--;

                                                if (GameTable.entries[equipItems[equipIndex][0]][1] == 0) {
                                                    GameTable.entries[equipItems[equipIndex][0]][0] = -1;
                                                    equipScroll = 0;
                                                    if (equipIndex > 0) {

                                                        equipIndex--;

                                                    }
                                                }


                                                // The previously held id returns to the inventory as
                                                // one unit, so equipping swaps items rather than
                                                // discarding the old one.
                                                GameTable.addItem(slotId, (short) 1);

                                                equipDone = true;
                                                break;
                                            }

                                            // Reached only when the tier test fails; the flag
                                            // makes the next confirm acknowledge the refusal.
                                            equipNotAllowed = true;
                                            return;


                                        }
                                        default:
                                            break;
                                    }


                                    break;
                                }

                                case 1: {
                                    switch (itemStep) {
                                        case 0: {
                                            // An empty use list ignores confirm and stays at
                                            // itemStep 0.
                                            if (potionCount == 0) {
                                                break;
                                            }
                                            itemStep = 1;
                                            usePopup = true;
                                            // Records the popup row relative to the scroll offset,
                                            // as actionRow does on panel 0.
                                            potionRow = potionIndex - potionScroll;
                                            break;
                                        }
                                        case 1: {
                                            // Acknowledges a refused item from the previous press
                                            // and returns to the list.
                                            if (battleOnly) {
                                                battleOnly = false;
                                                itemStep = 0;
                                                return;
                                            }
                                            if (0 != potionCount && potionIndex < potionCount) {
                                                // Ids 68 to 70 cannot go on to the character picker.
                                                // They set battleOnly and close the popup, and the
                                                // item is not consumed.
                                                switch (potionItems[potionIndex][0]) {
                                                    case 68:
                                                    case 69:
                                                    case 70: {
                                                        battleOnly = true;
                                                        usePopup = false;
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                            if (battleOnly) {
                                                break;
                                            }
                                            itemStep = 2;
                                            break;
                                        }
                                        case 2: {

                                            // A use applied on the previous press is acknowledged
                                            // here: every result flag is cleared and the list is
                                            // shown again.
                                            if (hpRestored || qiRestored || bothRestored || blockRaised || critRaised || counterRaised || comboRaised) {
                                                hpRestored = false;
                                                qiRestored = false;
                                                bothRestored = false;
                                                blockRaised = false;
                                                counterRaised = false;
                                                critRaised = false;
                                                comboRaised = false;
                                                itemStep = 0;
                                                return;
                                            }
                                            if (0 != potionCount && potionIndex < potionCount) {

                                                // Ids 71 to 74 each add a GameTable amount to one
                                                // fixed bonusStats slot. Ids 60 to 62 restore HP
                                                // scaled by max HP, 63 to 65 qi scaled
                                                // by max qi, and 66 and 67 both. The scaled
                                                // effects need a non-zero GameTable value and a
                                                // non-zero column 1.
                                                switch (potionItems[potionIndex][0]) {
                                                    case 71: {
                                                        GameWorld.roster[potionMember].bonusStats[2] += GameTable.getSpecialBlock();
                                                        blockRaised = true;
                                                        break;
                                                    }
                                                    case 72: {
                                                        GameWorld.roster[potionMember].bonusStats[1] += GameTable.getSpecialCounter();
                                                        counterRaised = true;
                                                        break;
                                                    }
                                                    case 73: {
                                                        GameWorld.roster[potionMember].bonusStats[0] += GameTable.getSpecialCrit();
                                                        critRaised = true;
                                                        break;
                                                    }
                                                    case 74: {
                                                        GameWorld.roster[potionMember].bonusStats[3] += GameTable.getSpecialCombo();
                                                        comboRaised = true;
                                                        break;
                                                    }
                                                    case 60:
                                                    case 61:
                                                    case 62: {
                                                        // When either check fails, no effect and no flag are
                                                        // set, but the unit is still consumed below.
                                                        if (GameTable.getDefense(potionItems[potionIndex][0]) != 0) {
                                                            if (potionItems[potionIndex][1] == 0) {
                                                                break;
                                                            }
                                                            GameWorld.roster[potionMember].changeHp(
                                                                    GameTable.scaleByDefense(potionItems[potionIndex][0], GameWorld.roster[potionMember].getMaxHp()), false);
                                                            hpRestored = true;
                                                        }
                                                        break;
                                                    }
                                                    case 63:
                                                    case 64:
                                                    case 65: {
                                                        if (GameTable.getSpeed(potionItems[potionIndex][0]) != 0) {
                                                            if (potionItems[potionIndex][1] == 0) {
                                                                break;
                                                            }
                                                            GameWorld.roster[potionMember].changeQi(GameTable.scaleBySpeed(potionItems[potionIndex][0], GameWorld.roster[potionMember].getMaxQi()));
                                                            qiRestored = true;
                                                        }
                                                        break;
                                                    }
                                                    case 66:
                                                    case 67: {
                                                        if (GameTable.getDefense(potionItems[potionIndex][0]) != 0) {

                                                            if (potionItems[potionIndex][1] == 0) {

                                                                break;
                                                            }
                                                            GameWorld.roster[potionMember].changeHp(
                                                                    GameTable.scaleByDefense(potionItems[potionIndex][0], GameWorld.roster[potionMember].getMaxHp()), false);

                                                            int maxQi = GameWorld.roster[potionMember].getMaxQi();
                                                            GameWorld.roster[potionMember].changeQi(
                                                                    GameTable.scaleBySpeed(potionItems[potionIndex][0], maxQi));

                                                            bothRestored = true;
                                                        }
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }

                                            // One unit is consumed on every pass through this
                                            // step, whichever case above ran. An emptied stack is
                                            // marked with -1, and the cursor steps back as in a
                                            // sale.
                                            GameTable.entries[potionItems[potionIndex][0]][1]--;
                                            if (0 == GameTable.entries[potionItems[potionIndex][0]][1]) {
                                                GameTable.entries[potionItems[potionIndex][0]][0] = -1;
                                                potionScroll = 0;
                                                if (potionIndex > 0) {
                                                    potionIndex--;


                                                }
                                            }
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }

                            break;
                        case 2:
                        case 3:
                            // Rows 2 and 3 open the upgrade page, where tabIndex keeps telling
                            // them apart.
                            state = 2;
                            break;
                        case 5:
                            // menuIndex chooses the target screen; the ids belong to GameEngine.
                            // menuIndex never reaches 6 while menuCount is 6.
                            switch (menuIndex) {
                                case 0:
                                    game.showScreen((short) 14);
                                    break;
                                case 1:
                                    game.showScreen((short) 36);
                                    break;
                                case 2:
                                    game.showScreen((short) 37);
                                    break;
                                case 3:
                                    game.showScreen((short) 40);
                                    break;
                                case 4:
                                    game.showScreen((short) 39);
                                    break;
                                case 5:
                                    game.showScreen((short) 41);
                                    break;
                                case 6:
                                    game.showScreen((short) 27);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (tabIndex) {
                        case 2: {  // item list -> confirm purchase
                            // A pending outcome flag is cleared first, in this fixed order, and
                            // the press ends there. Only a press with none of them set goes on to
                            // price and buy.
                            if (skillAtMax) {
                                skillAtMax = false;
                                upgradeArmed = false;
                                break;
                            }
                            if (notEnoughStones) {
                                notEnoughStones = false;
                                upgradeArmed = false;
                                break;
                            }
                            if (upgradeDone) {
                                upgradeDone = false;
                                upgradeArmed = false;
                                // Clearing upgradeDone also disarms upgradeArmed, so after a paid
                                // purchase the third press returns to a neutral cursor.
                                skillsUnlocked = false;
                                break;
                            }
                            if (blockedSlot1) {
                                blockedSlot1 = false;
                                break;
                            }
                            if (blockedSlot2) {
                                blockedSlot2 = false;
                                break;
                            }
                            if (blockedSlot3) {
                                blockedSlot3 = false;
                                break;
                            }
                            if (blockedSlot4) {
                                blockedSlot4 = false;
                                break;
                            }
                            if (blockedSlot5) {
                                blockedSlot5 = false;
                                break;
                            }
                            if (blockedSlot6) {
                                blockedSlot6 = false;
                                break;
                            }
                            // The price comes from the entry's column 0 and its next level, column
                            // 1 plus 1, and is narrowed to a byte.
                            byte price = Formatter.computeCost(
                                    GameWorld.roster[memberIndex].skills[upgradeSlot][0],
                                    GameWorld.roster[memberIndex].skills[upgradeSlot][1] + 1);
                            // This second press pays: price leaves entries[75][1] and the level
                            // rises by one. The checks below then run again with the new level and
                            // the price computed before the rise.
                            if (upgradeArmed) {
                                upgradeDone = true;
                                GameTable.entries[75][1] -= price;
                                GameWorld.roster[memberIndex].skills[upgradeSlot][1]++;
                                // Buying unlocks entries: entry 0 reaching level 2 opens entries 1
                                // and 4, entry 1 at level 2 opens 2 and 5, and entry 2 at level 5
                                // opens 3 and 6. For example, upgradeSlot 0 going from 1 to 2 sets
                                // itemIds[1][1] and itemIds[4][1] to 1.
                                if (upgradeSlot == 0 && GameWorld.roster[memberIndex].skills[upgradeSlot][1] == 2) {
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 1][1] = 1;
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 4][1] = 1;
                                    skillsUnlocked = true;
                                } else if (upgradeSlot == 1 && GameWorld.roster[memberIndex].skills[upgradeSlot][1] == 2) {
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 1][1] = 1;
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 4][1] = 1;
                                    skillsUnlocked = true;
                                } else if (upgradeSlot == 2 && GameWorld.roster[memberIndex].skills[upgradeSlot][1] == 5) {
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 1][1] = 1;
                                    GameWorld.roster[memberIndex].skills[upgradeSlot + 4][1] = 1;
                                    skillsUnlocked = true;
                                }
                            }
                            // Level 5 is the cap. Unless a step was just paid, reaching or exceeding
                            // it forces the level to 5, sets skillAtMax and disarms the purchase.
                            if (!upgradeDone && GameWorld.roster[memberIndex].skills[upgradeSlot][1] >= 5) {
                                GameWorld.roster[memberIndex].skills[upgradeSlot][1] = 5;
                                skillAtMax = true;
                                upgradeArmed = false;
                                upgradeDone = false;
                                skillsUnlocked = false;
                                break;
                            }
                            // A balance below the price refuses the purchase; the flag is cleared
                            // on the next confirm.
                            if (GameTable.entries[75][1] < price) {
                                notEnoughStones = true;
                                break;
                            }
                            // Prerequisites for entries 1 to 3 look one entry back. Entry 1 is
                            // refused while entry 0 is at level 1, entry 2 needs entry 1 above
                            // level 1, and entry 3 needs entry 2 at level 5.
                            if (upgradeSlot == 1 && GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] == 1) {
                                blockedSlot1 = true;
                                break;
                            }
                            if (upgradeSlot == 2 && (GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] == 0 || GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] == 1)) {
                                blockedSlot2 = true;
                                break;
                            }
                            if (upgradeSlot == 3 && GameWorld.roster[memberIndex].skills[upgradeSlot - 1][1] != 5) {
                                blockedSlot3 = true;
                                break;
                            }
                            // Entries 4 to 6 mirror entries 1 to 3 against entries 0 to 2, four
                            // back. For example, entry 5 with entry 1 at level 0 or 1 sets
                            // blockedSlot5.
                            if (upgradeSlot == 4 && GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] == 1) {
                                blockedSlot4 = true;
                                break;
                            }
                            if (upgradeSlot == 5 && (GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] == 0 || GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] == 1)) {
                                blockedSlot5 = true;
                                break;
                            }
                            if (upgradeSlot == 6 && GameWorld.roster[memberIndex].skills[upgradeSlot - 4][1] != 5) {
                                blockedSlot6 = true;
                                break;
                            }
                            // Every check passed, so this press only arms the purchase; the price
                            // is charged on the next confirm press.
                            upgradeArmed = true;
                            break;
                        }
                        case 1:
                            itemStep = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The first two buttons step buttonMode down or up through 0..lastButtonMode with wrap-around;
     * for example, prev at 0 gives 6 and next at 6 gives 0. The third runs the selected action.
     */
    private void handleButtonTouch(int px, int py) {
        if (inRect(px, py, buttonBounds[0])) {
            if (buttonMode > 0) {
                buttonMode--;
            } else {
                buttonMode = lastButtonMode;
            }
        } else if (inRect(px, py, buttonBounds[1])) {
            if (buttonMode < lastButtonMode) {
                buttonMode++;
            } else {
                buttonMode = 0;
            }
        } else if (inRect(px, py, buttonBounds[2])) {
            runSelectedAction();
        }
    }


    /**
     * Touch version of the save-slot picker. A direct hit on a listBounds rectangle picks slot 0,
     * 1 or 2 first, and then the arrows in buttonAreas 0 and 1 step the slot within 0..2. Area 4
     * confirms: an unused slot toggles noArchive, while a used one clears it, calls loadGame
     * and then setSubState.
     */
    private void handleListTouch(int px, int py) {
        if (inRect(px, py, listBounds[0])) {
            game.selectedSlot = 0;
        }
        if (inRect(px, py, listBounds[1])) {
            game.selectedSlot = 1;
        }
        if (inRect(px, py, listBounds[2])) {
            game.selectedSlot = 2;
        }

        if (inRect(px, py, buttonAreas[0])) {
            if (game.selectedSlot <= 0) {
                game.selectedSlot = 0;
            } else {
                game.selectedSlot--;
            }
        } else if (inRect(px, py, buttonAreas[1])) {
            if (game.selectedSlot >= 2) {
                game.selectedSlot = 2;
            } else {
                game.selectedSlot++;
            }
        } else if (inRect(px, py, buttonAreas[4])) {
            if (!game.slotFilled[game.selectedSlot]) {
                noArchive = !noArchive;
            } else {
                noArchive = false;
                game.loadGame();
                game.setSubState((short) 6);
            }
        }

        // Checked apart from the chain above, so a touch inside both area 5 and another area acts
        // on both.
        if (inRect(px, py, buttonAreas[5])) {
            noArchive = false;
            game.showScreen(game.returnScreen);
        }

    }

    /**
     * Key version of the save-slot picker: up and down step the slot within 0..2 without
     * wrap-around. Fire or left soft confirms with the same unused or used slot rule as the touch
     * version.
     */
    private void handleListKey(int key) {
        if (InputQueue.isUpKey(key, false)) {
            if (game.selectedSlot <= 0) {
                game.selectedSlot = 0;
            } else {
                game.selectedSlot--;
            }
        } else if (InputQueue.isDownKey(key, false)) {
            if (game.selectedSlot >= 2) {
                game.selectedSlot = 2;
            } else {
                game.selectedSlot++;
            }
        } else if (InputQueue.isFireKey(key, false) || InputQueue.isLeftSoftKey(key, false)) {
            if (!game.slotFilled[game.selectedSlot]) {
                noArchive = !noArchive;
            } else {
                noArchive = false;
                game.loadGame();
                game.setSubState((short) 6);
            }
        }

        // Back is tested after the chain rather than inside it, so right soft is checked on every
        // key, whatever matched above.
        if (InputQueue.isRightSoftKey(key, false)) {
            noArchive = false;
            game.showScreen(game.returnScreen);
        }
    }


    /**
     * Area 5 returns to game.returnScreen. Music region 0 turns sound on and region 1 turns it
     * off; every region is tested, and other indices have no effect.
     */
    private void handleTouchMusic(int px, int py) {
        if (inRect(px, py, buttonAreas[5])) {
            game.showScreen(game.returnScreen);
        }

        for (int i = 0; i < musicRegions.length; i++) {
            if (inRect(px, py, musicRegions[i])) {
                switch (i) {
                    case 0:  // Sound ON
                        // Turning sound on creates the player the first time; later it resumes the
                        // existing one. Nothing happens if sound is already on.
                        if (!MidiPlayer.soundEnabled) {
                            MidiPlayer.soundEnabled = true;
                            if (game.musicPlayer == null) {
                                game.createMusicPlayer();
                            } else {
                                game.musicPlayer.play();
                            }
                        }
                        break;
                    case 1:  // Sound OFF
                        // Turning sound off rewinds the player instead of discarding it, so the
                        // next on press can call play on the same instance.
                        if (MidiPlayer.soundEnabled) {
                            MidiPlayer.soundEnabled = false;
                            game.musicPlayer.rewind();
                        }
                        break;
                }
            }
        }


    }

    /**
     * Key version of the sound page: right soft goes back, up turns sound on and down turns
     * it off, with the same effects as the touch regions.
     */
    private void handleKeyMusic(int key) {
        if (InputQueue.isRightSoftKey(key, false)) {
            game.showScreen(game.returnScreen);
        } else if (InputQueue.isUpKey(key, false)) {
            if (!MidiPlayer.soundEnabled) {
                MidiPlayer.soundEnabled = true;
                if (game.musicPlayer == null) {
                    game.createMusicPlayer();
                } else {
                    game.musicPlayer.play();
                }
            }
        } else if (InputQueue.isDownKey(key, false)) {
            if (MidiPlayer.soundEnabled) {
                MidiPlayer.soundEnabled = false;
                game.musicPlayer.rewind();
            }
        }

    }

    /**
     * Opens the screen for buttonMode 0..6; the ids belong to GameEngine. Modes 0, 5 and 6 switch
     * to another screen when PayManager.payEnabled is set. Mode 0 without payment also runs
     * command 6, and any other buttonMode does nothing.
     */
    public void runSelectedAction() {
        switch (buttonMode) {
            case 0:
                if (PayManager.payEnabled) {
                    game.showScreen((short) 201);
                } else {
                    game.showScreen((short) 35);
                    game.setSubState((short) 6);
                }
                break;
            case 1:
                game.showScreen((short) 9);
                break;
            case 2:
                game.showScreen((short) 1);
                break;
            case 3:
                game.showScreen((short) 3);
                break;
            case 4:
                game.showScreen((short) 2);
                break;
            case 5:
                if (PayManager.payEnabled) {
                    game.showScreen((short) 202);
                } else {
                    game.showScreen((short) 42);
                }
                break;
            case 6:
                if (PayManager.payEnabled) {
                    game.showScreen((short) 203);
                } else {
                    game.showScreen((short) 27);
                }
                break;
        }
    }

/*
 * Drives input handling and drawing for several game screens, choosing behaviour by game.state:
 * paged label lists, a three-slot save/load picker with a confirm step, a bottom dialogue box, a
 * sliding banner and a queue of scrolling toast messages. Key presses go onKeyPressed → handleKey
 * and releases go onKeyReleased → handleKeyRelease. Each switches on game.state and hands off to a
 * per-screen handler that moves cursor fields on this object or calls game.showScreen. The per-frame
 * updaters (updateText, updateDelay, updateMessage) add GameHost.frameDelay / 8 to their timers,
 * and the draw methods read those same fields. init must run before any handler, because game is
 * only set there.
 */
     /**
      * Full-screen actor built by init at origin (0,0) with zero offsets.
      */
     public static DefaultActor menuState;

    /**
     * Must be called before any instance method; it takes the engine from GameHost and sizes
     * menuState to the screen.
     */
    public static void init() {
        game = GameHost.engine;
       
        menuState = new DefaultActor();
        menuState.x = 0;
        menuState.y = 0;
        menuState.offsetX = 0;
        menuState.offsetY = 0;
        menuState.width = GameEngine.screenWidth;
        menuState.height = GameEngine.screenHeight;
    }
    /**
     * Draws closeButtonImage only while the current Dialog holds a message, at the x/y stored in
     * closeButtonBounds.
     */
    public void drawOverlay(Graphics graphics)
    {
    	if (Dialog.getInstance().message != null) {
            graphics.drawImage(closeButtonImage, closeButtonBounds[0], closeButtonBounds[1], 0);
        }
    }
    
    /**
     * Press handler. Every branch checks game.state first, so the same key means different things
     * on each screen. States without a case ignore the press.
     */
    public void handleKey(int key)
    {
 
      switch (game.state)
      {
      // States 1 and 39 share the label-list pager. Group G steps currentPage through
      // 0..labelCount inclusive and wraps to 0, so labelCount 2 gives pages 0, 1, 2, 0.
      // drawScrollList treats the page equal to labelCount as the last, partial page.
      case 1:
      case 39:
          if (InputQueue.isLeftSoftKey(key, false))
          {
              this.currentPage = (byte)(1 + this.currentPage);
              if (this.currentPage > this.labelCount)
              {
                  this.currentPage = 0;
              }
              break;
          }
          else if (InputQueue.isRightSoftKey(key, false))
          {
        	
              // Group H leaves the list by returning to whatever state was active before.
              game.showScreen(game.returnScreen);
              break;
          }
          break;
      case 2:
          // Same wrap rule for the detail pager: detailPageIndex runs 0..detailPageCount
          // inclusive.
          if (InputQueue.isLeftSoftKey(key, false))
          {
              this.detailPageIndex = (byte)(1 + this.detailPageIndex);
              if (this.detailPageIndex > this.detailPageCount)
                  this.detailPageIndex = 0;
              
              break;
          }
          else if (InputQueue.isRightSoftKey(key, false))
          {
              game.showScreen(game.returnScreen);
              break;
          }
          break;
      case 3:
          this.handleKeyMusic(key);
          break;
      case 6:
          handleButtonKey(key);
          break;
      case 9:
          handleListKey(key);
          break;
      case 17:
      	 
          this.handleShopKey(key);
          break;
      case 42:
          this.handlePromptKey(key);
          break;
      // Free-roam movement: only while the menu widget is idle. Groups C, A, D and E set
      // directions 4, 5, 6 and 7 with flag 1. Release handlers later set the flag back to 0 and
      // keep the direction.
      case 14:
          if (game.dialog.isReady())
          {
              if (InputQueue.isUpKey(key, false))
                  GameWorld.player.setStateDirection((byte)4, (byte)1);
              else if (InputQueue.isDownKey(key, false))
                  GameWorld.player.setStateDirection((byte)5, (byte)1);
              else if (InputQueue.isLeftKey(key, false))
                  GameWorld.player.setStateDirection((byte)6, (byte)1);
              else if (InputQueue.isRightKey(key, false))
                  GameWorld.player.setStateDirection((byte)7, (byte)1);
              break;
          }
          break;
      }
    }

    public void handleKeyRelease(int key)
    {
        // After an interruption, fire clears the flag, moves state 42 to state 6 and resumes
        // sound only if it is enabled. There is no return, so the same release still reaches the
        // dialog check and the state switch below.
        if (GameHost.paused && InputQueue.isFireKey(key, false))
        {
            if (game.state == 42)
                game.showScreen((short)6);
            GameHost.paused = false;
            if (MidiPlayer.soundEnabled)
                game.resumeMusic();
        }
        // An open dialog message takes right soft first; the return stops that release from also
        // acting on the current screen.
        if (Dialog.getInstance().message != null && InputQueue.isRightSoftKey(key, false))
        {
            Dialog.getInstance().dismiss();
            return;
        }
        switch (game.state)
        {
        // Sound yes/no prompt. Both answers go to state 6 with substate 0, but only left soft
        // calls createMusicPlayer.
        case 5:
            // yes/no prompt for sound
            if (InputQueue.isLeftSoftKey(key, false))
            {
                MidiPlayer.soundEnabled = true;
                game.createMusicPlayer();
                game.showScreen((short)6);
                game.setSubState((short)0);
                break;
            }
            if (InputQueue.isRightSoftKey(key, false))
            {
                MidiPlayer.soundEnabled = false;
                game.showScreen((short)6);
                game.setSubState((short)0);
            }
            break;
        case 14:
            // Any release in free roam stops movement first, keeping the last direction.
            GameWorld.player.setStateDirection(GameWorld.player.direction, (byte)0);
            if (InputQueue.isFireKey(key, false))
            {
                // Group F runs the dialog's pending action at most once; clearing it stops a
                // second press from repeating it.
                if (Dialog.getInstance().pendingAction != null)
                {
                    Dialog.instance.runAction(Dialog.getInstance().pendingAction);
                    Dialog.getInstance().pendingAction = null;
                }
                break;
            }
            if (InputQueue.isRightSoftKey(key, false))
            {
                resetToMain();
                break;
            }
            // Group B opens the split-window screen with tabIndex at 4 and the local state
            // reset.
            if (InputQueue.isZeroKey(key, false))
            {
                this.tabIndex = 4;
                this.state = 0;
                game.showScreen(STATE_SPLIT_WINDOWS);
            }
            break;
        case 16:
            if (InputQueue.isFireKey(key, false))
            {
                // Dialogue state: F advances the dialogue by hand through finishPage.
                getInstance().finishPage();
            }
            break;
        case 20:
            if (InputQueue.isFireKey(key, false))
            {
                game.dialog.select();
            }
            break;
        case 22:
            handleMenuKey(key);
            break;
        case 27:
            if (InputQueue.isLeftSoftKey(key, false))
            {
                game.showScreen((short)42);
                break;
            }
            if (InputQueue.isRightSoftKey(key, false))
            {
                game.showScreen(game.returnScreen);
            }
            break;
        // Hands the raw key code on unchanged to the engine's current key target.
        case 32:
            game.battle.onKeyPressed(key);
            break;
        case 33:
            onSoftKey(key);
            break;
        case 34:
            if (InputQueue.isFireKey(key, false))
            {
                game.showScreen((short)6);
            }
            break;
        case 36:
            handleSlotInput(key);
            break;
        // States 37 and 40 reuse on release the handlers that states 9 and 3 use on press.
        case 37:
            handleListKey(key);
            break;
        case 40:
            handleKeyMusic(key);
            break;
        case 41:
            if (InputQueue.isLeftSoftKey(key, false))
            {
                game.showScreen((short)6);
                break;
            }
            if (InputQueue.isRightSoftKey(key, false))
            {
                game.showScreen(game.returnScreen);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Moves buttonMode through 0..lastButtonMode inclusive, which is 7 positions with the default
     * of 6. Up or left steps back and wraps 0 to lastButtonMode; down or right steps forward and
     * wraps lastButtonMode to 0. For example, buttonMode 0 plus up gives 6. Because of
     * short-circuiting, the left test runs only when up did not match, and likewise right after
     * down.
     */
    public void handleButtonKey(int key)
    {
        if (!InputQueue.isUpKey(key, false) && !InputQueue.isLeftKey(key, true))
        {
            if (!InputQueue.isDownKey(key, false) && !InputQueue.isRightKey(key, true))
            {
                if (InputQueue.isFireKey(key, false))
                {
                    runSelectedAction();
                }
            }
            else if (this.buttonMode < this.lastButtonMode)
            {
                this.buttonMode++;
            }
            else
            {
                this.buttonMode = 0;
            }
        }
        else if (this.buttonMode > 0)
        {
            this.buttonMode--;
        }
        else
        {
            this.buttonMode = this.lastButtonMode;
        }
    }

    /**
     * Pointer presses are not filtered by state here; handleTouch gets raw coordinates.
     */
    public void onPointerPressed(int x, int y)
    {
        handleTouch(x, y);
        
    }
    
    /**
     * Mirrors the key-release rule: lifting the pointer in free roam stops the player but keeps
     * the direction.
     */
    public void onPointerReleased(int x, int y)
    {
        switch (game.state)
        {
        case 14:
            GameWorld.player.setStateDirection(GameWorld.player.direction, (byte)0);
            break;
        }
    }
    public void onKeyPressed(int key)
    {
        handleKey(key);
    }

    
    public void onKeyReleased(int key)
    {
        handleKeyRelease(key);
    }
    /**
     * Tests a point against rect {x, y, w, h} shifted by (shiftX, shiftY); all edges are
     * inclusive. Example: rect {10,20,30,40} with offset 0 accepts x 10..40 and y 20..60, so x=40
     * is still inside.
     */
    private static boolean inRect(int pointerX, int pointerY, int[] rect, int shiftX, int shiftY){
    	 if (pointerX < shiftX + rect[0] || pointerX > shiftX + rect[0] + rect[2] || pointerY < shiftY + rect[1] || pointerY > shiftY + rect[1] + rect[3]) {
             return false;
         }
         return true;
    }
    /**
     * Acts only when delayLimit is 0, which updateDelay ensures just before calling. It clears the
     * menu options and sets state 14 directly, without game.showScreen, so returnScreen is not
     * touched here.
     */
    public void finishDelay() {
        if (this.delayLimit == 0) {
            game.dialog.reset();
            game.state = 14;
        }
    }

	/**
	 * Time counted by updateText since its last auto-step; reset to 0 after each step.
	 */
	public int elapsed = 0;
    /**
     * Auto-advance interval for the dialogue. A value of 0 turns auto-advance off, and finishPage
     * and skipPage act only then.
     */
    public int advanceInterval = 0;
    public static Image bgImage2;
	
	public static Image bottomLeftBG;
  
   
    /**
     * Dialogue pager; drawInfo draws nothing while it is null.
     */
    public TextPager dialoguePager;
  
   
 
    /**
     * Fires ACTION on the held widget only when it is not selectable, then always drops the
     * reference, so a second call does nothing.
     */
    public void releaseArchive() {
        if (this.archive != null && !this.archive.isSelectable()) {
            this.archive.fireEvent(EventType.ACTION);
        }
        this.archive = null;
    }

    int baseX;
    int baseY;
   
    /**
     * Used by drawSlide as the banner panel's current width; it grows on each draw until it
     * reaches screen width.
     */
    public int bannerWidth;
   

 
	/**
	 * delayElapsed/delayLimit drive updateDelay; a limit of 0 means no delay is pending.
	 */
	public int delayElapsed = 0;

	/**
	 * FIFO queue of toast texts waiting for the current one to finish; updateMessage removes
	 * entries from index 0.
	 */
	public Vector messageQueue = new Vector(10);

	/**
	 * null means no toast is showing, so showMessage starts the next text at once instead of
	 * queueing it.
	 */
	private String currentMessage;
	/**
	 * Toast phase: 0 idle (dequeue), 1 panel growing, 2 text scrolling.
	 */
	private byte messageState;

	/**
	 * Index of the last label page; 0 means every label fits on a single page and no nextPageImage
	 * is drawn.
	 * Upper bound for currentPage, which cycles through 0..labelCount inclusive.
	 */
	private int labelCount;

	/**
	 * Entry 0 is the label text origin; entry 1 is where nextPageImage is drawn.
	 */
	public int[][] labelBounds;

	/**
	 * Two-step confirm flags shared by handleSlotTouch, handleSlotInput and drawConfirm; both are
	 * cleared on cancel or after a slot is written.
	 */
	private boolean confirmingOverwrite = false;

	private static final byte STATE_FREE_ROAM = 14;
	private static final byte STATE_SPLIT_WINDOWS = 22;
	
	
	/**
	 * Size of one row in panelShadow and its offset inside the header image; the draw methods pick
	 * a row by multiplying frameHeight by a row index.
	 */
	int frameWidth;
  
	 /**
	  * Nine-part frame: fills the box, tiles the edges in 5-pixel steps between the corner
	  * margins, then draws the four corners last so they cover the ends of the edge tiles. Corners
	  * are the four half-size quadrants of frameTile. Example: a 30×30 tile gives margins of 15
	  * and edge samples at x=10, and with w=100, x=0 the top edge tiles at tileX = 15, 20 … 80. It
	  * always returns true.
	  */
	 public static boolean drawFrame(Graphics graphics, int x, int y, int w, int h) {
		    int srcW = frameTile.getWidth() / 3;
		    int srcH = frameTile.getHeight() / 3;
		    int marginW = frameTile.getWidth() / 2; int marginH = frameTile.getHeight() / 2;

		    RandomUtil.fillRect(graphics, x, y, w, h, 0x534741);

		    for (int tileX = x + marginW; tileX < x + w - marginW; tileX += 5)
		    {
		        RandomUtil.drawRegion(graphics, frameTile, srcW, 0, 5, 5, 0, tileX, y);
		        RandomUtil.drawRegion(graphics, frameTile, srcW, 0, 5, 4, 1, tileX, y + h - 4);
		    }
		    
		    for (int tileY = y + marginH; tileY < y + h - marginH; tileY += 5)
		    {
		        RandomUtil.drawRegion(graphics, frameTile, 0, srcH, 4, 5, 0, x, tileY);
		        RandomUtil.drawRegion(graphics, frameTile, 0, srcH, 5, 5, 2, x + w - 5, tileY);
		    }
     
		    RandomUtil.drawRegion(graphics, frameTile, 0, 0, marginW, marginH, 0, x, y); 
		    RandomUtil.drawRegion(graphics, frameTile, marginW, 0, marginW, marginH, 0, (x + w) - marginW, y);
		    RandomUtil.drawRegion(graphics, frameTile, 0, marginH, marginW, marginH, 0, x, (y + h) - marginH); 
		    RandomUtil.drawRegion(graphics, frameTile, marginW, marginH, marginW, marginH, 0, (x + w) - marginW, (y + h) - marginH);
		    return true;
	}

	/**
	 * Auto-advance for the dialogue. Example: frameDelay 80 adds 10 per call, so with
	 * advanceInterval 30 the pager steps every third call. When the pager reports scrollDone it
	 * tears down like finishPage and returns to free roam.
	 */
	public void updateText()
	{
	    this.elapsed += GameHost.frameDelay / 8;
	    if (this.advanceInterval > 0 && this.elapsed >= this.advanceInterval)
	    {
	        this.dialoguePager.scrollDown();
	        this.elapsed = 0;
	        if (this.dialoguePager.scrollDone)
	        {
	            this.advanceInterval = 0;
	            this.dialoguePager = null;
	            portrait = null;
	            Dialog.getInstance().close();
	            game.state = STATE_FREE_ROAM;
	        }
	    }
	}
	
	public void drawInfo(Graphics graphics)
	{
		if (dialoguePager != null)
	{

	    // Example: lineHeight 13 gives 15, which is raised to 16, so top = pageHeight + 4 + 8.
	    int lineGap = GameEngine.lineHeight + 2;
	    // round up to an even height
	    if ((lineGap & 1) != 0)
	        lineGap++;
	    int top = dialoguePager.getPageHeight() + 4 + lineGap / 2;
	    int textY = GameEngine.screenHeight - top;
	    
	    
	    
	    // The background image is shown only for a small fixed set of speaker names. It is loaded
	    // on first use and kept in the static field for later calls.
	    if (speakerName != null && !"莫言".equals(speakerName) && !"龙龙玖".equals(speakerName) && !"庄小蝶".equals(speakerName) && !"华雄".equals(speakerName)
	            && !"吕布".equals(speakerName) && !"尹天豪".equals(speakerName) && !"董卓".equals(speakerName)
	            && (("通天教主".equals(speakerName)) || ("？？？".equals(speakerName))))
	    {
	        if (null == bgImage)
	        {
	            bgImage = RandomUtil.loadImage(GameText.imageNames[64], (byte)5);
	        }
	        graphics.drawImage(bgImage, 0, GameEngine.screenHeight - top - bgImage.getHeight(), 0);
	    }
	    // Box spans the full screen width and sits top pixels above the bottom edge.
	    RandomUtil.drawPanel(graphics, frameTile, null, 0, GameEngine.screenHeight - top, GameEngine.screenWidth, top);
	    if (portrait != null)
	    {
	    
	    	// Portrait is aligned to the right edge; its y depends on its own height.
	    	graphics.drawImage(portrait, GameEngine.screenWidth - portrait.getWidth(), GameEngine.screenHeight - 80 + portrait.getHeight(), 0);
	    }
	  
	    // Name tab is the text width plus 2 plus 60, right-aligned, and sits one and a half
	    // character heights above the box; the name is drawn in white.
	    int nameWidth = GameEngine.font.stringWidth(speakerName) + 2;
	    RandomUtil.drawPanel(graphics, frameTile, null, GameEngine.screenWidth - (nameWidth + 60), textY - GameEngine.lineHeight - GameEngine.lineHeight / 2, nameWidth + 60,
	            GameEngine.lineHeight + GameEngine.lineHeight / 2);
	    RandomUtil.drawOutlinedText(graphics, speakerName, GameEngine.screenWidth - 30 - speakerName.length() * GameEngine.charWidth, textY - GameEngine.lineHeight - GameEngine.lineHeight / 4, 16777215, 0, (byte)2);
	    dialoguePager.drawPage(graphics, 10, textY + GameEngine.lineHeight / 2);
	    game.nextMarker.drawCycle(graphics, GameEngine.screenWidth - 20, GameEngine.screenHeight - 30);
	}
	}
	/**
	 * Manual advance, used only when auto-advance is off (advanceInterval 0). On scrollDone it
	 * clears the pager and portrait, closes the dialog and sets free roam directly.
	 */
	public void finishPage()
	{
	    if (this.dialoguePager != null && this.advanceInterval == 0)
	    {
	        this.dialoguePager.advance();
	        if (this.dialoguePager.scrollDone)
	        {
	            this.dialoguePager = null;
	         
	            portrait = null;
	            Dialog.getInstance().close();
	            game.state = STATE_FREE_ROAM;
	        }
	    } 
	}
	
	/**
	 * Same as finishPage, but pages forward with pageForward instead of advance.
	 */
	public void skipPage()
	{
	    if (this.dialoguePager != null && this.advanceInterval == 0)
	    {
	        this.dialoguePager.pageForward();
	        if (this.dialoguePager.scrollDone)
	        {
	            this.dialoguePager = null;
	     
	            portrait = null;
	            Dialog.getInstance().close();
	            game.state = STATE_FREE_ROAM;
	        }
	    }
	}
	/**
	 * Drawing also animates: the panel is drawn at the current width, then the width grows by
	 * screenWidth/5, so starting from 0 it reaches full width on the fifth draw. The banner text
	 * appears only from then on. Example: screenWidth 240 gives widths 0, 48, 96, 144, 192, then
	 * 240.
	 */
	public void drawSlide(Graphics graphics)
	{
	    RandomUtil.drawPanel(graphics, frameTile, null,(GameEngine.screenWidth - this.bannerWidth) / 2, (GameEngine.screenHeight - this.banner.getPageHeight()) / 2 - 10, this.bannerWidth,
	            this.banner.getPageHeight() + 30);
	    this.bannerWidth += GameEngine.screenWidth / 5;
	    if (this.bannerWidth >= GameEngine.screenWidth)
	    {
	        this.bannerWidth = GameEngine.screenWidth;
	        this.banner.drawPage(graphics, 10, (GameEngine.screenHeight - this.banner.getPageHeight()) / 2);
	    }
	}
	
	
	/**
	 * Same clock as updateText. The delay fires once delayLimit is positive and reached; both
	 * counters are then zeroed before finishDelay runs.
	 */
	public void updateDelay() {
        this.delayElapsed += GameHost.frameDelay / 8;
        if (this.delayLimit > 0 && this.delayElapsed >= this.delayLimit) {
            this.delayElapsed = 0;
            this.delayLimit = 0;
            finishDelay();
        }
    }

	
	/**
	 * Starts the text at once when no toast is active. Otherwise it queues the text unless it
	 * equals the text now showing; texts already in the queue are not checked, so duplicates can
	 * pile up.
	 */
	public void showMessage(String text)
	{
	    if (this.currentMessage == null)
	    {
	        startMessage(text);
	        return;
	    }
	    if (!this.currentMessage.equals(text))
	        this.messageQueue.addElement(text);
	}
	/**
	 * Restarts the toast at half-width 18 with scroll offset 0; the text is copied into a new
	 * String.
	 */
	private void startMessage(String text)
	{
	    this.messageState = 1;
	    this.messageHalfWidth = 18;
	    this.messageScroll = 0;
	    this.currentMessage = new String(text);
	}
	/**
	 * Phase 1 grows the half-width by 10 while it is under 63: 18, 28, 38, 48, 58, 68, then it
	 * snaps to 73 and switches to phase 2. Phase 2 moves the text 6 pixels per call until
	 * messageScroll reaches stringWidth + 141. Example: width 100 ends at 241 after 41 steps,
	 * clamped from 246.
	 */
	public void updateMessage()
	{
	    switch (this.messageState)
	    {
	    case 0:
	        if (this.messageQueue.size() > 0)
	        {
	            startMessage((String)this.messageQueue.elementAt(0));
	            this.messageQueue.removeElementAt(0);
	        }
	        break;
	    case 1:
	        if (this.messageHalfWidth < 63)
	        {
	            this.messageHalfWidth += 10;
	        } else
	        {
	            this.messageHalfWidth = 73;
	            this.messageState = 2;
	        }
	        break;
	    case 2:
	        this.messageScroll += 6;
	        if (this.messageScroll >= -5 + GameEngine.font.stringWidth(this.currentMessage) + 146)
	        {
	            this.messageScroll = (-5 + GameEngine.font.stringWidth(this.currentMessage) + 146);
	            // Clearing currentMessage lets the next phase-0 call dequeue the following text;
	            // showMessage also starts a new text directly once this is null.
	            this.messageState = 0;
	            this.currentMessage = null;
	        }
	        break;
	    }
	}
	public void drawMessage(Graphics graphics)
	{
	    if (this.messageState > 0)
	    {
	        // The panel is centred on x = screenWidth − 73 and is 2·messageHalfWidth wide, so it
	        // grows outward from that centre. At 73 it covers screenWidth − 146 to screenWidth.
	        RandomUtil.drawPanel(graphics, frameTile, null, GameEngine.screenWidth - 146 + 73 - this.messageHalfWidth, 10, this.messageHalfWidth << 1, this.lineHeight);
	     
	        if (this.messageState == 2)
	        {
	            // Text is clipped to a 141-pixel strip inside the panel. The clip is reset to the
	            // full screen afterwards so later drawing is not cut off.
	            graphics.setClip(-3 + (GameEngine.screenWidth - 146) + 6, 10 + (this.lineHeight - GameEngine.font.getHeight() >> 1), 141, this.lineHeight);
	            RandomUtil.drawOutlinedText(graphics, this.currentMessage, GameEngine.screenWidth - this.messageScroll, 10 + (this.lineHeight - GameEngine.font.getHeight() >> 1), -1, 0);
	            graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
	        }
	    }
	}
	
	/**
	 * bottomBar holds three strips stacked vertically; the left version draws the top third at the
	 * bottom-left corner.
	 */
	public static void drawBottomLeft(Graphics graphics)
	{
	    RandomUtil.drawRegion(graphics, bottomBar, 0, 0, bottomBar.getWidth(), bottomBar.getHeight() / 3, 0, 0, GameEngine.screenHeight - bottomBar.getHeight() / 3);
	}

	/**
	 * Draws the middle third at the bottom-right corner.
	 */
	public static void drawBottomRight(Graphics graphics)
	{
	    RandomUtil.drawRegion(graphics, bottomBar, 0, bottomBar.getHeight() / 3, bottomBar.getWidth(), bottomBar.getHeight() / 3, 0, GameEngine.screenWidth - bottomBar.getWidth(), GameEngine.screenHeight
	            - bottomBar.getHeight() / 3);
	}

	/**
	 * Draws the bottom third at the bottom-right corner.
	 */
	public static void drawBottomRightAlt(Graphics graphics)
	{
	    RandomUtil.drawRegion(graphics, bottomBar, 0, bottomBar.getHeight() / 3 * 2, bottomBar.getWidth(), bottomBar.getHeight() / 3, 0, GameEngine.screenWidth - bottomBar.getWidth(),
	            GameEngine.screenHeight - bottomBar.getHeight() / 3);
	}
	
	/**
	 * Save screen: centred background, header frame and image, header row chosen by buttonMode,
	 * three labelled slot frames, cursor, bottom bars, and an overlay when noArchive is set.
	 * game.selectedSlot must stay in 0..2, which the slot handlers keep.
	 */
	public void drawSaveSlots(Graphics graphics)
	{
	    graphics.drawImage(bgFrame, (GameEngine.screenWidth - bgFrame.getWidth()) / 2, (GameEngine.screenHeight - bgFrame.getHeight()) / 2,
	            0);
	    drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
	    RandomUtil.drawRegion(graphics, panelImage, 0, 0, cellWidth, cellHeight, 0, boxLeft + (panelWidth - cellWidth) / 2, boxTop);
	   
	    RandomUtil.drawRegion(graphics, panelShadow, 0, this.frameHeight * this.buttonMode, this.frameWidth, this.frameHeight, 0, boxLeft + (panelWidth - this.cellWidth) / 2 + this.frameOffsetX,
	            boxTop + this.frameOffsetY);
	  
	    for (int i = 0; i <= 2; i++)
	    {
	        drawFrame(graphics, this.listBounds[i][0], this.listBounds[i][1], this.listBounds[i][2], this.listBounds[i][3]);
	      
	        graphics.setColor(65535);
	        graphics.drawString(GameText.slotLabels[i], this.listBounds[i][0] + (this.listBounds[i][2] - GameText.slotLabels[i].length() * GameEngine.charWidth) / 2, this.listBounds[i][1]
	                + (this.listBounds[i][3] - GameEngine.lineHeight) / 2, 0);
	    }
	 
	    // Cursor is placed 30 pixels left of and 10 pixels above the selected slot's bottom-right
	    // corner.
	    this.cursor.drawCycle(graphics, this.listBounds[game.selectedSlot][0] + this.listBounds[game.selectedSlot][2] - 30,
	            this.listBounds[game.selectedSlot][1] + this.listBounds[game.selectedSlot][3] - 10);
	  
	    drawBottomLeft(graphics);
	    drawBottomRight(graphics);
	    if (this.noArchive)
	    {
	   
	        graphics.setColor(16776960);
	 
	        drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
	        drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
	        graphics.drawString("存档点暂无存档", boxLeft + (panelWidth - GameEngine.charWidth * 8) / 2,
	                boxTop + (panelHeight - GameEngine.lineHeight) / 2, 0);
	    }
	}
	
	/**
	 * Load layout: same as drawSaveSlots but without the background, with a fixed header row 8 and
	 * slot text shifted 5 pixels right.
	 */
	public void drawLoadSlots(Graphics graphics)
	{
	    drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
	    RandomUtil.drawRegion(graphics, panelImage, 0, 0, cellWidth, cellHeight, 0, boxLeft + (panelWidth - cellWidth) / 2, boxTop);
	   
	    RandomUtil.drawRegion(graphics, panelShadow, 0, frameHeight * 8, frameWidth, frameHeight, 0, boxLeft + (panelWidth - cellWidth) / 2 + frameOffsetX, boxTop + frameOffsetY);
	    for (int i = 0; i <= 2; i++)
	    {
	        drawFrame(graphics, this.listBounds[i][0], this.listBounds[i][1], this.listBounds[i][2], this.listBounds[i][3]);
	        graphics.setColor(65280);
	        graphics.drawString(GameText.slotLabels[i], this.listBounds[i][0] + (this.listBounds[i][2] - GameText.slotLabels[i].length() * GameEngine.charWidth) / 2 + 5, this.listBounds[i][1]
	                + (this.listBounds[i][3] - GameEngine.lineHeight) / 2, 0);
	    }
	    this.cursor.drawCycle(graphics, this.listBounds[game.selectedSlot][0] + this.listBounds[game.selectedSlot][2] - 30,
	            this.listBounds[game.selectedSlot][1] + this.listBounds[game.selectedSlot][3] - 10);
	    drawBottomLeft(graphics);
	    drawBottomRight(graphics);
	    if (this.noArchive)
	    {
	        drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
	        drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
	        graphics.drawString("些存档点暂无存档", boxLeft + (panelWidth - GameEngine.charWidth * 8) / 2,
	                boxTop + (panelHeight - GameEngine.lineHeight) / 2, 0);
	    }
	}
	
	/**
	 * While a confirm flag is set, tapping a slot does not change it, but the step buttons still
	 * move selectedSlot within 0..2. Confirm on an empty slot asks to save; on a filled slot it
	 * asks to overwrite, a second tap switches to the save prompt, and a third tap writes the map
	 * name into the slot label. That marks the slot filled and returns to the split windows.
	 */
	private void handleSlotTouch(int x, int y) {
        if (this.confirmingSave || this.confirmingOverwrite) {
        } else if (inRect(x, y, this.listBounds[0])) {
            game.selectedSlot = 0;
        } else if (inRect(x, y, this.listBounds[1])) {
            game.selectedSlot = 1;
        } else if (inRect(x, y, this.listBounds[2])) {
            game.selectedSlot = 2;
        }
        if (inRect(x, y, this.buttonAreas[0])) {
            if (game.selectedSlot <= 0) {
                game.selectedSlot = 0;
            } else {
                game.selectedSlot--;
            }
        } else if (inRect(x, y, this.buttonAreas[1])) {
            if (game.selectedSlot >= 2) {
                game.selectedSlot = 2;
            } else {
                game.selectedSlot++;
            }
        } else if (inRect(x, y, this.buttonAreas[4])) {
            if (this.confirmingSave) {
                GameText.slotLabels[game.selectedSlot] = GameWorld.mapName;
                game.slotFilled[game.selectedSlot] = true;
                game.saveGame();
                this.confirmingSave = false;
                game.showScreen(STATE_SPLIT_WINDOWS);
                return;
            } else if (this.confirmingOverwrite) {
                this.confirmingSave = true;
                this.confirmingOverwrite = false;
                return;
            } else if (game.slotFilled[game.selectedSlot]) {
                this.confirmingOverwrite = true;
                return;
            } else {
                this.confirmingSave = true;
                return;
            }
        } else if (inRect(x, y, this.buttonAreas[5])) {
            this.confirmingOverwrite = false;
            this.confirmingSave = false;
            game.showScreen(STATE_SPLIT_WINDOWS);
        }
    }
    
    
    /**
     * Key version of handleSlotTouch. Up and down are locked while confirming, and one fire or left
     * soft press while either flag is set writes the slot. A filled slot therefore takes two
     * presses here, against three taps on the touch path.
     */
    private void handleSlotInput(int key) {
        if (InputQueue.isUpKey(key, false)) {
            if (!this.confirmingSave && !this.confirmingOverwrite) {
                if (game.selectedSlot <= 0) {
                    game.selectedSlot = 0;
                } else {
                    game.selectedSlot--;
                }
            }
        } else if (InputQueue.isDownKey(key, false)) {
            if (!this.confirmingSave && !this.confirmingOverwrite) {
                if (game.selectedSlot >= 2) {
                    game.selectedSlot = 2;
                } else {
                    game.selectedSlot++;
                }
            }
        } else if (InputQueue.isFireKey(key, false) || InputQueue.isLeftSoftKey(key, false)) {
            if (this.confirmingSave || this.confirmingOverwrite) {
                GameText.slotLabels[game.selectedSlot] = GameWorld.mapName;
                game.slotFilled[game.selectedSlot] = true;
                game.saveGame();
                game.showScreen(STATE_SPLIT_WINDOWS);
                this.confirmingOverwrite = false;
                this.confirmingSave = false;
                return;
            } else if (game.slotFilled[game.selectedSlot]) {
                this.confirmingOverwrite = true;
                return;
            } else {
                this.confirmingSave = true;
                return;
            }
        } else if (InputQueue.isRightSoftKey(key, false)) {
            this.confirmingOverwrite = false;
            this.confirmingSave = false;
            game.showScreen(STATE_SPLIT_WINDOWS);
        }
    }
    
    /**
     * Confirm layout uses header row 7. It overlays saveConfirmMessages[0] while
     * confirmingOverwrite is set and [1] while confirmingSave is set, both framed at
     * originX/originY.
     */
    public void drawConfirm(Graphics graphics)
    {
        drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
        RandomUtil.drawRegion(graphics, panelImage, 0, 0, cellWidth, cellHeight, 0, boxLeft + (panelWidth - cellWidth) / 2, boxTop);
        
        RandomUtil.drawRegion(graphics, panelShadow, 0, frameHeight * 7, frameWidth, frameHeight, 0, boxLeft + (panelWidth - cellWidth) / 2 + frameOffsetX, boxTop + frameOffsetY);
        for (int i = 0; i <= 2; i++)
        {
            drawFrame(graphics, this.listBounds[i][0], this.listBounds[i][1], this.listBounds[i][2], this.listBounds[i][3]);
            graphics.setColor(65280);
            graphics.drawString(GameText.slotLabels[i], this.listBounds[i][0] + (this.listBounds[i][2] - GameText.slotLabels[i].length() * GameEngine.charWidth) / 2 + 5, this.listBounds[i][1]
                    + (this.listBounds[i][3] - GameEngine.lineHeight) / 2, 0);
        }
        cursor.drawCycle(graphics,
                this.listBounds[game.selectedSlot][0] + this.listBounds[game.selectedSlot][2] - 30,
                this.listBounds[game.selectedSlot][1] + this.listBounds[game.selectedSlot][3] - 10);
        if (this.confirmingOverwrite)
        {
            drawFrame(graphics, originX, originY, panelWidth, panelHeight);
            graphics.setColor(16776960);
            graphics.drawString(GameText.saveConfirmMessages[0], originX + (panelWidth - GameText.saveConfirmMessages[0].length() * GameEngine.charWidth) / 2, originY + (panelHeight - GameEngine.lineHeight) / 2, 0);
        }
        if (this.confirmingSave)
        {
            drawFrame(graphics, originX, originY, panelWidth, panelHeight);
            graphics.setColor(16776960);
            graphics.drawString(GameText.saveConfirmMessages[1], originX + (panelWidth - GameText.saveConfirmMessages[1].length() * GameEngine.charWidth) / 2, originY + (panelHeight - GameEngine.lineHeight) / 2, 0);
        }
        drawBottomLeft(graphics);
        drawBottomRight(graphics);
    }
    
    /**
     * Pages labels by linesPerPage. Example: 10 labels, linesPerPage 4 and labelCount 2 draw ranges
     * 0–4, 4–8 and, on the last page, 8 to the end. The graphics colour is saved and restored so
     * the caller's colour is kept.
     */
    public void drawScrollList(Graphics graphics)
    { 
        drawFrame(graphics, boxLeft, boxTop, panelWidth, panelHeight);
        RandomUtil.drawRegion(graphics, panelImage, 0, 0, cellWidth, cellHeight, 0, boxLeft + (panelWidth - cellWidth) / 2, boxTop);
        RandomUtil.drawRegion(graphics, panelShadow, 0, frameHeight * 2, frameWidth, frameHeight, 0, boxLeft + (panelWidth - cellWidth) / 2 + frameOffsetX, boxTop + frameOffsetY);
        int currentColor = graphics.getColor();
        graphics.setColor(16737792);
        if (labelCount == 0) {
            drawLabelRange(graphics, 0, labels.length, labels, labelBounds[0][0], labelBounds[0][1]);
        } else {
            if (currentPage == labelCount) {
                drawLabelRange(graphics, currentPage * linesPerPage, labels.length, labels, labelBounds[0][0], labelBounds[0][1]);
            } else  {
                drawLabelRange(graphics, currentPage * linesPerPage, (currentPage + 1) * linesPerPage, labels, labelBounds[0][0], labelBounds[0][1]);
            }
        }
        graphics.setColor(currentColor);
        if (labelCount != 0) {
            graphics.drawImage(nextPageImage, labelBounds[1][0], labelBounds[1][1], 0);
        }
       
        drawBottomRight(graphics);
    }

/*
 * Runs an in-game shop with four item categories, each with its own id list, count, selection
 * index and scroll offset, and draws it on a panel. setCategory picks a category and loads its ids
 * and the selected item's label. updateItems refreshes the list and scroll position. The touch and
 * key handlers move the selection and run purchases through a small state machine held in five
 * boolean flags. Purchases go through GameTable, which compares money with the price, adds the
 * item and deducts the cost. paintMenu reads the same flags to draw prompts and the category 3
 * quantity dialog, so the handlers and the painter must agree on them.
 */
	
	/**
	 * Label of the selected item in the current category, rebuilt by setCategory and updateItems;
	 * currentLines holds it wrapped.
	 */
	static String selName;
	/**
	 * Filled only by updateItems, so the downward bound in the handlers depends on updateItems
	 * having run for this category.
	 * Weapon list: weaponCount entries exist, weaponIndex is the absolute selected index, and
	 * weaponScroll is the first visible index into weaponIds.
	 */
	int weaponCount=0;//一类物品数量
	/**
	 * The selection indexes are static, so they survive category switches and new ShopScreen
	 * instances; the scroll offsets are per instance.
	 */
	static int weaponIndex=0;//一类物品当前选择
	int weaponScroll=0;//一类列表滚动位置
	static int armorIndex=0; //二类物品当前选择
	int armorScroll=0;//二类列表滚动位置
	static int medicineIndex=0;//三类物品当前选择
	int medicineScroll=0;//三类列表滚动位置
	/**
	 * Indexed by specialIndex and reduced by each category 3 purchase. It is static, so stock
	 * persists for the whole run, and the selection must stay below its length of 5. It also caps
	 * the quantity chosen in the dialog.
	 */
	public static  short[] specialStock={30,30,30,30,300};//四类物品剩余数量
	static int specialIndex=0;//四类物品当前选择
	int specialScroll=0;//四类列表滚动位置
	
	/**
	 * Set on each buy press to the selection minus the scroll offset, so the prompt is drawn
	 * beside the visible row; selection 5 with offset 3 gives row 2.
	 */
	int promptRow=0;//提示信息所在行
	/**
	 * Ranges from 1 up to the selected item's remaining stock; if that stock is 0, the caps in the
	 * +1 and +10 branches and the dialog's opening set it to 0.
	 * Starts at one unit rather than zero.
	 */
	short buyQuantity=1;//购买数量
	/**
	 * Purchase state read by paintMenu. buyPrompt marks a first buy press, which the next press
	 * completes, and shows shopMessages[0]; bought shows [1] after a successful buy; shortOfMoney
	 * shows [2] when money is short; soldOut shows [3] when stock is 0; quantityDialog opens the
	 * category 3 quantity dialog.
	 * When set, the weapon, armor, medicine and special pages hide their row cursor. The special
	 * page also hides it while quantityDialog is set.
	 */
	private boolean buyPrompt =false;
	private boolean shortOfMoney=false;
	private boolean bought=false;
	private boolean soldOut=false;
	private boolean quantityDialog=false;

	/**
	 * Draws a panel with a panelImage cell centred at the top, plus a highlight cell over one of
	 * the two musicRegions chosen by MidiPlayer.soundEnabled, with shadow strips on both regions, then
	 * the bottom-right element.
	 */
	public void paintSelection(Graphics g)
	{
		drawFrame(g, boxLeft, boxTop, panelWidth, panelHeight);
		RandomUtil.drawRegion(g, panelImage, 0, 0, cellWidth, cellHeight, 0, (boxLeft + (panelWidth - cellWidth) / 2), boxTop);
		// Row 3 of the panelShadow sheet, whose rows are frameHeight tall, is the strip used for
		// every shadow here.
		RandomUtil.drawRegion(g, panelShadow, 0, frameHeight * 3, frameWidth, frameHeight, 0, (boxLeft + (panelWidth - cellWidth) / 2) 
				+ frameOffsetX, boxTop + frameOffsetY);
		// The cell keeps region 0's x but takes region 0's or region 1's y depending on
		// MidiPlayer.soundEnabled, so the highlight moves between the two regions.
		RandomUtil.drawRegion(g, panelImage, 0, 0, cellWidth, cellHeight, 0, musicRegions[0][0], MidiPlayer.soundEnabled ? musicRegions[0][1] : musicRegions[1][1]);
		RandomUtil.drawRegion(g, panelShadow, 0, frameHeight * 3, frameWidth/2, frameHeight, 0, musicRegions[0][0] + frameOffsetX,musicRegions[0][1] + frameOffsetY);
		RandomUtil.drawRegion(g, panelShadow, 0, frameHeight * 3, frameWidth/2, frameHeight, 0, musicRegions[1][0] + frameOffsetX,musicRegions[1][1] + frameOffsetY);
		// The last two strips are quarter-width slices placed 3/5 of frameWidth into each region;
		// with frameWidth 100 they copy source x 50 (width 23) and x 77 (width 25) to an x offset
		// of 60.
		RandomUtil.drawRegion(g, panelShadow, frameWidth/4*2, frameHeight * 3, frameWidth/4-2, frameHeight, 0, musicRegions[0][0]+frameWidth/5*3 + frameOffsetX,musicRegions[0][1] + frameOffsetY);
		RandomUtil.drawRegion(g, panelShadow, frameWidth/4*3+2, frameHeight * 3, frameWidth/4, frameHeight, 0, musicRegions[1][0]+frameWidth/5*3 + frameOffsetX,musicRegions[1][1] + frameOffsetY);
		drawBottomRight(g);
	}
	
	  /**
	   * Switches the shop to category code (0 to 3), reloads that category's ids and wraps the
	   * label at its saved selection index at width 200, then calls showScreen(17). The saved index
	   * is used on the fresh list as is, so it must still lie within that list; any other code
	   * only sets category before the screen change.
	   */
	  public   static   void   setCategory(  int   code ) {
		  category =  (byte) code;
		    switch   ( category )   {
		      case   0:
		    	  weaponIds= GameTable.getWeaponIds();
		    	  selName=GameTable.getLabel(weaponIds[weaponIndex]);
		    	  currentLines=RandomUtil.wrapText( selName,200,GameEngine.charWidth);
		        break;
		      case   1:
		    	  normalIds= GameTable.getNormalIds();
		    	  selName=GameTable.getLabel(normalIds[armorIndex]);
		    	  currentLines=RandomUtil.wrapText( selName,200,GameEngine.charWidth);
		        break;
		      case   2:
		    	  medicineIds=GameTable.getMedicineIds();
		    	  selName=GameTable.getLabel(medicineIds[medicineIndex]);
		    	  currentLines=RandomUtil.wrapText( selName,200,GameEngine.charWidth);
		        break;
		      case   3:
		    	  specialIds=GameTable.getSpecialIds();
		    	  selName=GameTable.getLabel(specialIds[specialIndex]);
		    	  currentLines=RandomUtil.wrapText( selName,200,GameEngine.charWidth);
		      break;
		    }
		    game.showScreen((short) 17);
		  }
	  
	  /**
	   * Maps a touch to the same actions as handleShopKey, testing buttonAreas 0 to 5 in order so
	   * only the first hit area acts. Unlike handleShopKey, it ignores list moves in categories 0
	   * to 2 while buyPrompt, bought or shortOfMoney is set.
	   */
	  private void handleShopTouch(int mouseX, int mouseY) {
		if(inRect(mouseX,mouseY,buttonAreas[0])) {//上一项，数量+10
			switch(category) {
			case   0:
				if(!buyPrompt&&!bought&&!shortOfMoney) {
					// Moving up stops at index 0.
					if(weaponIndex<=0) {
						weaponIndex=0;
					}else{
						weaponIndex--;
					}
				}
				break;
			case   1:
				if(!buyPrompt&&!bought&&!shortOfMoney) {
					if(armorIndex<=0) {
						armorIndex=0;
					}else{
						armorIndex--;
					}
				}
				break;
			case   2:
				if(!buyPrompt&&!bought&&!shortOfMoney) {
					if(medicineIndex<=0) {
						medicineIndex=0;
					}else{
						medicineIndex--;
					}
				}
				break;
			case   3:
				// In category 3, the list moves only while no prompt or dialog is open. With the
				// dialog open, the same button adds 10, capped at the stock: 25 with stock 30
				// becomes 35, then 30.
				if(!quantityDialog&&!buyPrompt&&!bought) {
					if(specialIndex<=0) {
						specialIndex=0;
					}else {
						specialIndex--;
					}
				}
				if(quantityDialog) {
					if(buyQuantity>=specialStock[specialIndex]) {
						buyQuantity=specialStock[specialIndex];
					}else {
						buyQuantity+=10;
						if(buyQuantity>specialStock[specialIndex]) {
							buyQuantity=specialStock[specialIndex];
						}
					}
				}
				break;
			}
		}else if(inRect(mouseX,mouseY,buttonAreas[1])) {//下一项，数量-10
			switch(category) {
			case   0:
				if(!buyPrompt&&!bought&&!shortOfMoney) {
					// Moving down stops at count-1, with the counts set by updateItems.
					if(weaponIndex>=weaponCount-1) {
						weaponIndex=weaponCount-1;
					}else{
						weaponIndex ++;
					}
				}
				break;
			case   1:
				if(!buyPrompt&&!bought&&!shortOfMoney) {
					if(armorIndex>=armorCount-1) {
						armorIndex=armorCount-1;
					}else{
						armorIndex ++;
					}
				}
				break;
			case   2:
				if(!buyPrompt&&!bought&&!shortOfMoney) {
					if(medicineIndex>=medicineCount-1) {
						medicineIndex=medicineCount-1;
					}else{
						medicineIndex ++;
					}
				}
				break;
			case   3:
				if(!quantityDialog&&!buyPrompt&&!bought) {
					if(specialIndex>=specialCount-1) {
						specialIndex=specialCount-1;
					}else {
						specialIndex++;
					}
				}
				if(quantityDialog) {
					// Subtracting 10 never goes below 1: 8 becomes 1 and 15 becomes 5.
					if(buyQuantity<=10) {
						buyQuantity=1;
					}else {
						buyQuantity-=10;
					}
				}
				break;
			}
		}else if(inRect(mouseX,mouseY,buttonAreas[2])) {//数量-1
			switch(category) {
			case   3:
				if(quantityDialog) {
					if(buyQuantity<=1) {
						buyQuantity=1;
					}else {
						buyQuantity--;
					}
				}
				break;
			}
		}else if(inRect(mouseX,mouseY,buttonAreas[3])) {//数量+1
			switch(category) {
			case   3:
				if(quantityDialog) {
					if(buyQuantity>=specialStock[specialIndex]) {
						buyQuantity=specialStock[specialIndex];
					}else {
						buyQuantity++;
					}
				}
				break;
			}
		}else if(inRect(mouseX,mouseY,buttonAreas[4])) {//购买
			switch(category) {
			case    0:
				// Categories 0 to 2 buy one item in two presses. The first press only sets
				// buyPrompt. The second buys if money is at least the price, leaving buyPrompt and
				// bought both set, and a third press clears them.
				promptRow=weaponIndex-weaponScroll;
				if(buyPrompt) {
					if(bought) {
						bought=false;
						buyPrompt=false;
						return;
					}
					if(GameTable.getMoney()>=GameTable.getPrice(((short)weaponIds[weaponIndex]))) {
						bought=true;
						GameTable.addItem((short)weaponIds[weaponIndex],(short)1);
						GameTable.adjustMoney(-GameTable.getPrice(((short)weaponIds[weaponIndex])));
						buyPrompt=false;
					}else {
						shortOfMoney=true;
						bought=false;
					}
				}
				// Reached after a purchase attempt too, so buyPrompt stays set and the prompt
				// remains until the next press or a cancel.
				buyPrompt=true;
				break;
			case    1:
				promptRow=armorIndex-armorScroll;
				if(buyPrompt) {
					if(bought) {
						bought=false;
						buyPrompt=false;
						return;
					}
					if(GameTable.getMoney()>=GameTable.getPrice(((short)normalIds[armorIndex]))) {
						bought=true;
						GameTable.addItem((short)normalIds[armorIndex],(short)1);
						GameTable.adjustMoney(-GameTable.getPrice(((short)normalIds[armorIndex])));
						buyPrompt=false;
					}else {
						shortOfMoney=true;
						bought=false;
					}
				}
				buyPrompt=true;
				break;
			case    2:
				promptRow=medicineIndex-medicineScroll;
				if(buyPrompt) {
					if(bought) {
						bought=false;
						buyPrompt=false;
						return;
					}
					if(GameTable.getMoney()>=GameTable.getPrice(((short)medicineIds[medicineIndex]))) {
						bought=true;
						GameTable.addItem((short)medicineIds[medicineIndex],(short)1);
						GameTable.adjustMoney(-GameTable.getPrice(((short)medicineIds[medicineIndex])));
						buyPrompt=false;
					}else {
						shortOfMoney=true;
						bought=false;
					}
				}
				buyPrompt=true;
				break;
			case    3:
				// Category 3 takes four presses: the first sets buyPrompt, the second opens the
				// quantity dialog, the third buys buyQuantity units and the fourth clears the
				// result.
				promptRow=specialIndex-specialScroll;
				// The result flags are checked before the dialog, so a press while a message is
				// shown only dismisses it.
				if(bought) {
					bought=false;
					buyPrompt=false;
					return;
				}
				if(soldOut) {
					soldOut=false;
					buyPrompt=false;
					return;
				}
				if(shortOfMoney) {
					shortOfMoney=false;
					quantityDialog=false;
					buyPrompt=false;
					return;
				}
				if(quantityDialog) {
					// Stock is checked before money, so an item with no stock reports soldOut
					// even when money is also short.
					if(specialStock[specialIndex]<=0) {
						soldOut=true;
						quantityDialog=false;
					}else if(GameTable.getMoney()>=GameTable.getPrice(((short)specialIds[specialIndex]))*buyQuantity) {
						GameTable.addItem((short)specialIds[specialIndex],buyQuantity);
						GameTable.adjustMoney(-GameTable.getPrice(((short)specialIds[specialIndex]))*buyQuantity);
						specialStock[specialIndex]-=buyQuantity;
						bought=true;
						quantityDialog=false;
					}else {
						shortOfMoney=true;
						bought=false;
						quantityDialog=false;
					}
				}
				// True only on the second press, because resolving the dialog above runs after
				// buyPrompt was cleared; it opens the dialog and returns before buyPrompt is set
				// again.
				if(buyPrompt) {
					quantityDialog=true;
					buyPrompt=false;
					// The quantity kept from an earlier dialog may exceed this item's stock.
					if(buyQuantity>specialStock[specialIndex]) {
						buyQuantity=specialStock[specialIndex];
					}
					return;
				}
				// After the dialog resolves, this sets buyPrompt, and the next press clears it
				// together with the result flag.
				buyPrompt=true;
				break;
			}
		}else if(inRect(mouseX,mouseY,buttonAreas[5])) {//取消
			// Cancel first closes any open prompt or dialog by clearing all five flags. Only when
			// none is set does it leave the shop, restoring returnScreen and then calling
			// setSubState(17).
			if(buyPrompt||bought||shortOfMoney||quantityDialog||soldOut) {
				buyPrompt=false;
				bought=false;
				shortOfMoney=false;
				quantityDialog=false;
				soldOut=false;
				return;
			}
			game.showScreen(game.returnScreen);
			game.setSubState(((short)17));
		}
	}
	  
	  /**
	   * Key counterpart of handleShopTouch. It tests the InputQueue keys up, down, left, right, fire
	   * or left soft, and right soft in that order, each with false, and the first that matches
	   * acts. Here categories 0 to 2 move the list even while a prompt is shown.
	   */
	  private void handleShopKey(int key) {
			if(InputQueue.isUpKey(key, false)) {//上一项，数量+10
				switch(category) {
				case   0:
					if(weaponIndex<=0) {
						weaponIndex=0;
					}else{
						weaponIndex--;
					}
					break;
				case   1:
					if(armorIndex<=0) {
						armorIndex=0;
					}else{
						armorIndex--;
					}
					break;
				case   2:
					if(medicineIndex<=0) {
						medicineIndex=0;
					}else{
						medicineIndex--;
					}
					break;
				case   3:
					if(!quantityDialog&&!buyPrompt&&!bought) {
						if(specialIndex<=0) {
							specialIndex=0;
						}else {
							specialIndex--;
						}
					}
					if(quantityDialog) {
						if(buyQuantity>=specialStock[specialIndex]) {
							buyQuantity=specialStock[specialIndex];
						}else {
							buyQuantity+=10;
							if(buyQuantity>specialStock[specialIndex]) {
								buyQuantity=specialStock[specialIndex];
							}
						}
					}
					break;
				}
			}else if(InputQueue.isDownKey(key, false)) {//下一项，数量-10
				switch(category) {
				case   0:
					if(weaponIndex>=weaponCount-1) {
						weaponIndex=weaponCount-1;
					}else{
						weaponIndex ++;
					}
					break;
				case   1:
					if(armorIndex>=armorCount-1) {
						armorIndex=armorCount-1;
					}else{
						armorIndex ++;
					}
					break;
				case   2:
					if(medicineIndex>=medicineCount-1) {
						medicineIndex=medicineCount-1;
					}else{
						medicineIndex ++;
					}
					break;
				case   3:
					if(!quantityDialog&&!buyPrompt&&!bought) {
						if(specialIndex>=specialCount-1) {
							specialIndex=specialCount-1;
						}else {
							specialIndex++;
						}
					}
					if(quantityDialog) {
						if(buyQuantity<=10) {
							buyQuantity=1;
						}else {
							buyQuantity-=10;
						}
					}
					break;
				}
			}else if(InputQueue.isLeftKey(key, false)) {//数量-1
				switch(category) {
				case   3:
					if(quantityDialog) {
						if(buyQuantity<=1) {
							buyQuantity=1;
						}else {
							buyQuantity--;
						}
					}
					break;
				}
			}else if(InputQueue.isRightKey(key, false)) {//数量+1
				switch(category) {
				case   3:
					if(quantityDialog) {
						if(buyQuantity>=specialStock[specialIndex]) {
							buyQuantity=specialStock[specialIndex];
						}else {
							buyQuantity++;
						}
					}
					break;
				}
			}else if(InputQueue.isFireKey(key, false)||InputQueue.isLeftSoftKey(key, false)) {//购买
				switch(category) {
				case    0:
					promptRow=weaponIndex-weaponScroll;
					if(buyPrompt) {
						if(bought) {
							bought=false;
							buyPrompt=false;
							return;
						}
						if(GameTable.getMoney()>=GameTable.getPrice(((short)weaponIds[weaponIndex]))) {
							bought=true;
							buyPrompt=false;
							GameTable.addItem((short)weaponIds[weaponIndex],(short)1);
							GameTable.adjustMoney(-GameTable.getPrice(((short)weaponIds[weaponIndex])));
							// Case 0 breaks out right after a purchase attempt, so buyPrompt is
							// left false here, while cases 1 and 2 fall through and set it again.
							// After a key buy in category 0, the next press sets buyPrompt and the
							// one after clears the message.
							break;
						}
						shortOfMoney=true;
						bought=false;
						break;
					}
					buyPrompt=true;
					break;
				case    1:
					promptRow=armorIndex-armorScroll;
					if(buyPrompt) {
						if(bought) {
							bought=false;
							buyPrompt=false;
							return;
						}
						if(GameTable.getMoney()>=GameTable.getPrice(((short)normalIds[armorIndex]))) {
							bought=true;
							GameTable.addItem((short)normalIds[armorIndex],(short)1);
							GameTable.adjustMoney(-GameTable.getPrice(((short)normalIds[armorIndex])));
							buyPrompt=false;
						}else {
							shortOfMoney=true;
							bought=false;
						}
					}
					buyPrompt=true;
					break;
				case    2:
					promptRow=medicineIndex-medicineScroll;
					if(buyPrompt) {
						if(bought) {
							bought=false;
							buyPrompt=false;
							return;
						}
						if(GameTable.getMoney()>=GameTable.getPrice(((short)medicineIds[medicineIndex]))) {
							bought=true;
							GameTable.addItem((short)medicineIds[medicineIndex],(short)1);
							GameTable.adjustMoney(-GameTable.getPrice(((short)medicineIds[medicineIndex])));
							buyPrompt=false;
						}else {
							shortOfMoney=true;
							bought=false;
						}
					}
					buyPrompt=true;
					break;
				case    3:
					// The same four-press sequence and flag order as the category 3 touch path.
					promptRow=specialIndex-specialScroll;
					if(bought) {
						bought=false;
						buyPrompt=false;
						return;
					}
					if(soldOut) {
						soldOut=false;
						buyPrompt=false;
						return;
					}
					if(shortOfMoney) {
						shortOfMoney=false;
						quantityDialog=false;
						buyPrompt=false;
						return;
					}
					if(quantityDialog) {
						if(specialStock[specialIndex]<=0) {
							soldOut=true;
							quantityDialog=false;
						}else if(GameTable.getMoney()>=GameTable.getPrice(((short)specialIds[specialIndex]))*buyQuantity) {
							GameTable.addItem((short)specialIds[specialIndex],buyQuantity);
							GameTable.adjustMoney(-GameTable.getPrice(((short)specialIds[specialIndex]))*buyQuantity);
							specialStock[specialIndex]-=buyQuantity;
							bought=true;
							quantityDialog=false;
						}else {
							shortOfMoney=true;
							bought=false;
							quantityDialog=false;
						}
					}
					if(buyPrompt) {
						quantityDialog=true;
						buyPrompt=false;
						if(buyQuantity>specialStock[specialIndex]) {
							buyQuantity=specialStock[specialIndex];
						}
						return;
					}
					buyPrompt=true;
					break;
				}
			}else if(InputQueue.isRightSoftKey(key, false)) {//取消
				if(buyPrompt||bought||shortOfMoney||quantityDialog||soldOut) {
					buyPrompt=false;
					bought=false;
					shortOfMoney=false;
					quantityDialog=false;
					soldOut=false;
					return;
				}
				game.showScreen(game.returnScreen);
				game.setSubState(((short)17));
			}
		}

	/**
	 * Draws the shop panel: the frame, the money, the category header and list, then any prompt
	 * for the current flags, and the quantity dialog on top when quantityDialog is set. Prompts sit
	 * at row promptRow; with lineHeight 16 and promptRow 2, the y is originY+50+32+7 = originY+89.
	 */
	public void paintMenu(Graphics graphics) {
		
		drawFrame(graphics,originX,originY,panelWidth,panelHeight);
		
		// moneyIcon sits 5 px inside the bottom-left corner, and the money total is drawn in
		// white just to its right.
		graphics.drawImage(moneyIcon,originX +5, panelHeight+originY-moneyIcon.getHeight()-5, 0);
		graphics.setColor(16777215);
		graphics.drawString(GameTable.getMoney()+"",originX+moneyIcon.getWidth()+5,  panelHeight+originY-moneyIcon.getHeight()-7, 0);
		
	    switch(category) {
	    // The header is one of five equal columns from the top half of titleSheet:
	    // category 0 uses column 2, 1 uses 3, 2 uses 1 and 3 uses 4.
	    case   0:
	    	RandomUtil.drawRegion(graphics,
	    			titleSheet ,
	    			titleSheet.getWidth()/5*2, 0,
	    			titleSheet.getWidth()/5,
	    			titleSheet.getHeight()/2,
	    			0, originX+(panelWidth-titleSheet.getHeight())/2, originY+10); 
	    	drawWeaponPage(graphics);
	    break;
	    case   1:
	    	RandomUtil.drawRegion(graphics,
	    			titleSheet ,
	    			titleSheet.getWidth()/5*3, 0,
	    			titleSheet.getWidth()/5,
	    			titleSheet.getHeight()/2,
	    			0, originX+(panelWidth-titleSheet.getHeight())/2, originY+10); 
	    	drawArmorPage(graphics);
	    break;
	    case   2:
	    	RandomUtil.drawRegion(graphics,
	    			titleSheet ,
	    			titleSheet.getWidth()/5*1, 0,
	    			titleSheet.getWidth()/5,
	    			titleSheet.getHeight()/2,
	    			0, originX+(panelWidth-titleSheet.getHeight())/2, originY+10); 
	    	drawMedicinePage(graphics);
	    break;
	    case   3:
	    	RandomUtil.drawRegion(graphics,
	    			titleSheet ,
	    			titleSheet.getWidth()/5*4, 0,
	    			titleSheet.getWidth()/5,
	    			titleSheet.getHeight()/2,
	    			0, originX+(panelWidth-titleSheet.getHeight())/2, originY+10); 
	    	drawSpecialPage(graphics);
	    break;
	    }
	    if(buyPrompt==true) {
	    	// Messages 0 to 2 are centred in a 100 px box at originX+80 as if three characters
	    	// wide; with charWidth 12 the x is originX+112.
	    	drawLabel(graphics, GameText.shopMessages[0],(originX+80)+(100-3*GameEngine.charWidth)/2, (originY+50)+promptRow*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	}
	    if(bought==true) {
	    	drawLabel(graphics, GameText.shopMessages[1],(originX+80)+(100-3*GameEngine.charWidth)/2, (originY+50)+promptRow*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	}
	    if(shortOfMoney==true) {
	    	drawLabel(graphics, GameText.shopMessages[2],(originX+80)+(100-3*GameEngine.charWidth)/2, (originY+50)+promptRow*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	drawBottomRight(graphics);
	    }
	    if(soldOut==true) {
	    	// The stock message is centred by its own length instead.
	    	drawLabel(graphics, GameText.shopMessages[3], (originX+80)+(100-GameText.shopMessages[3].length()*GameEngine.charWidth)/2, (originY+50)+promptRow*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	drawBottomRight(graphics);
	    }

		// Size of the quantity dialog, which is centred in the panel.
		int dialogWidth = 140;
	    int dialogHeight=100;
	    
	    // 选择购买数量的对话框
	    if(quantityDialog==true) {
		    	
	    	drawFrame(graphics,(originX+(panelWidth-dialogWidth)/2),(originY+(panelHeight-dialogHeight)/2),dialogWidth,dialogHeight);
	    	
	    	graphics.setColor(0x9999);
	    	graphics.fillRect(
	    			(originX+(panelWidth-60)/2), (originY+(panelHeight-20)/2), 60, 20);
	    	
	    	graphics.setColor(0xffffff);
	    	
	    	// The top half of frameImage near the top is labelled +10 and its bottom half near the
	    	// bottom -10; arrowImage's left and right halves are labelled -1 and +1.
	    	RandomUtil.drawRegion(graphics,
	    			frameImage ,
	    			0, 0,
	    			frameImage.getWidth(),
	    			frameImage.getHeight()/2,
	    			0, originX+(panelWidth-dialogWidth)/2 + (dialogWidth-frameImage.getWidth())/2 , originY+(panelHeight-dialogHeight)/2+5); 
	    	
	    	graphics.drawString("+10",originX+(panelWidth-dialogWidth)/2 + (dialogWidth-frameImage.getWidth())/2-10,originY+(panelHeight-dialogHeight)/2+20,0);
	    	
	    	RandomUtil.drawRegion(graphics,
	    			frameImage ,
	    			0, frameImage.getHeight()/2,
	    			frameImage.getWidth(),
	    			frameImage.getHeight()/2,
	    			0, originX+(panelWidth-dialogWidth)/2 + (dialogWidth-frameImage.getWidth())/2 , originY+(panelHeight-dialogHeight)/2+(dialogHeight-frameImage.getHeight()/2-5)); 
	    	graphics.drawString("-10",originX+(panelWidth-dialogWidth)/2 + (dialogWidth-frameImage.getWidth())/2-10,originY+(panelHeight-dialogHeight)/2+(dialogHeight-frameImage.getHeight()/2-30),0);
	    	
	    	RandomUtil.drawRegion(graphics,
	    			arrowImage ,
	    			0, 0,
	    			arrowImage.getWidth()/2,
	    			arrowImage.getHeight(),
	    			0, originX+(panelWidth-dialogWidth)/2 +5 , originY+(panelHeight-dialogHeight)/2+(dialogHeight-arrowImage.getHeight())/2); 
	    	
	    	graphics.drawString("-1", originX+(panelWidth-dialogWidth)/2+20, originY+(panelHeight-dialogHeight)/2+(dialogHeight-arrowImage.getHeight())/2-5, 0);
	    	
	    	RandomUtil.drawRegion(graphics,
	    			arrowImage ,
	    			arrowImage.getWidth()/2, 0,
	    			arrowImage.getWidth()/2,
	    			arrowImage.getHeight(),
	    			0, originX+(panelWidth-dialogWidth)/2 +dialogWidth-arrowImage.getWidth()/2-5 , originY+(panelHeight-dialogHeight)/2+(dialogHeight-arrowImage.getHeight())/2); 
	    	graphics.drawString("+1", originX+(panelWidth-dialogWidth)/2+dialogWidth - arrowImage.getWidth()/2-25,  originY+(panelHeight-dialogHeight)/2+(dialogHeight-arrowImage.getHeight())/2-5, 0);
	    	
	    	graphics.setColor(0xffff00);
	    	// buyQuantity is drawn in yellow inside the 60 by 20 box centred in the panel.
	    	graphics.drawString(buyQuantity+"", originX+(panelWidth-60)/2+20, originY+ (panelHeight-20)/2, 0);
	    	
	    	cursor.drawCycle(graphics,originX+180,originY+150); 
	    	
	    	drawBottomRight(graphics);
	    }
	 }
	
	/**
	 * Refreshes the current category's id list and count, moves its scroll offset toward the
	 * selection and rewraps the selected label at width 220. The offset changes by at most one
	 * step per call, and the window runs from the offset to the offset+3. With offset 0 and
	 * selection 5, one call gives offset 1 and a second gives 2.
	 */
	public void updateItems() {
		switch(category) {
		case   0:
			weaponIds= GameTable.getWeaponIds();
			weaponCount=weaponIds.length;
			if((weaponScroll+3)>weaponCount) {
				weaponScroll =weaponCount-3;
			}
			if(weaponScroll<0){
				weaponScroll=0;
			}
			if(weaponIndex>(weaponScroll+3)) {
				weaponScroll++;
			}
			if(weaponIndex<weaponScroll){
				weaponScroll--;
			}
			selName=GameTable.getLabel(weaponIds[weaponIndex]);
			currentLines=RandomUtil.wrapText( selName,220,GameEngine.charWidth);
			break;
		case   1:
			normalIds= GameTable.getNormalIds();
			armorCount=normalIds.length;
			if((armorScroll+3)>armorCount) {
				armorScroll =armorCount-3;
			}
			if(armorScroll<0){
				armorScroll=0;
			}
			if(armorIndex>(armorScroll+3)) {
				armorScroll++;
			}
			if(armorIndex<armorScroll){
				armorScroll--;
			}
			selName=GameTable.getLabel(normalIds[armorIndex]);
			currentLines=RandomUtil.wrapText( selName,220,GameEngine.charWidth);
		    break;
		case   2:
			medicineIds=GameTable.getMedicineIds();
			medicineCount=medicineIds.length;
			if((medicineScroll+3)>medicineCount) {
				medicineScroll =medicineCount-3;
			}
			if(medicineScroll<0){
				medicineScroll=0;
			}
			if(medicineIndex>(medicineScroll+3)) {
				medicineScroll++;
			}
			if(medicineIndex<medicineScroll){
				medicineScroll--;
			}
			selName=GameTable.getLabel(medicineIds[medicineIndex]);
			currentLines=RandomUtil.wrapText( selName,220,GameEngine.charWidth);
			break;
		case   3:
			specialIds=GameTable.getSpecialIds();
			specialCount=specialIds.length;
			if((specialScroll+3)>specialCount) {
				specialScroll =specialCount-3;
			}
			if(specialScroll<0){
				specialScroll=0;
			}
			if(specialIndex>(specialScroll+3)) {
				specialScroll++;
			}
			if(specialIndex<specialScroll){
				specialScroll--;
			}
			selName=GameTable.getLabel(specialIds[specialIndex]);
			currentLines=RandomUtil.wrapText( selName,220,GameEngine.charWidth);
			break;
		}
	}
	/**
	 * Drops the panel images and the back buffer and resets the shared static cursor animation.
	 * paintSelection draws panelImage and panelShadow, so both must be set again before it runs.
	 */
	public void freeBuffers() {
		nextPageImage = null;
		panelShadow = null;
		panelImage = null;
		bgFrame = null;
		cursor.reset();
	}

	/**
	 * Drops this instance's references to these images.
	 */
	public void freeSlotImages() {
		backdrop = null;
		logoFlash1 = null;
		logoFlash2 = null;
		logoFlash3 = null;
		buttonLeft = null;
		buttonRight = null;
		buttonCenter = null;
		leftIcon = null;
		rightIcon = null;
	}
	/**
	 * Nulls the static bgImage and statBars, which every ShopScreen instance shares.
	 */
	public void freeIcons() {
		for(int i = 0; i < 3; i++) {
			if(null != bgImage) {
				bgImage = null;
			}
		}
		if(statBars != null) {
			statBars = null;
		}
		for(int i = 0; i < 3; i++) {
		}
	}

/*
 * Loads and frees a set of shared static images, draws a screen of prompt lines with two choice
 * labels, and maps soft keys or touch areas on that prompt to leaving, returning to the main menu
 * or calling openWap. It also plays a frame-counted button intro animation. update advances
 * introFrame once per call and drawButtons draws the picture for the current frame, so the
 * caller's loop must drive both together; after frame 60, update passes control to screen 6. The
 * image fields are static, so loadImages and unloadImages affect every instance, and unloadImages
 * must see the same category that loadImages saw.
 */
/*
 * Each instance keeps its own animation counter and button images, while the loaded interface
 * images, cursor and game are shared statics.
 */
    /**
     * Touch rectangles read by handlePromptTouch: index 0 is the decline area and index 1 the
     * accept area. Both must exist before a pointer event is handled, and their format is whatever
     * inRect expects.
     * Two tap regions: index 0 is the affirmative choice on screens 5, 27 and 41, index 1 the
     * other choice.
     */
    public int[][] choiceAreas;

    /**
     * These references are static and shared by every ShopScreen, so unloadImages on one instance
     * clears them for all.
     */
    public static Image moneyIcon;

    /**
     * Shop category 0 to 3, set by setCategory. It also chooses the extra image that loadImages
     * and unloadImages handle: 0 or 1 means itemIconSheet,
     * 2 or 3 means consumableIconSheet, and any other value means neither.
     */
    static byte category = 0;
    /**
     * Only 0 has a layout in drawButtons; any other value leaves just the black fill and the
     * backdrop.
     */
    public byte layoutMode = 0;
    /**
     * Intro frame counter that starts at 0 and is advanced by update up to 60; drawButtons chooses
     * what to draw from it.
     */
    public int introFrame;

    /**
     * Creates a new cursor on every call. moneyIcon is loaded only when it is null, so it is
     * kept across repeated calls until unloadImages clears it.
     */
    public void loadImages() {
        cursor = new SpriteAnimation("interface_ui_53", new String[]{"interface_ui_53"});

        if (null == moneyIcon) {
            moneyIcon = RandomUtil.loadImage(GameText.imageNames[33],
                    (byte) 5);
        }
        // These five are loaded on every call, replacing any earlier reference.
        titleSheet = RandomUtil.loadImage(GameText.imageNames[12],
                (byte) 5);
        barImage = RandomUtil.loadImage(GameText.imageNames[14],
                (byte) 5);
        arrowImage = RandomUtil
                .loadImage(GameText.imageNames[8], (byte) 5);
        frameImage = RandomUtil.loadImage(GameText.imageNames[34],
                (byte) 5);

        dividerImage = RandomUtil.loadImage(GameText.imageNames[15],
                (byte) 5);

        // Example: category 2 loads consumableIconSheet and leaves itemIconSheet
        // untouched, while a value such as 4 loads neither.
        switch (category) {
            case 0:
            case 1:
                itemIconSheet = RandomUtil.loadImage(GameText.imageNames[50], (byte) 5);
                break;
            case 2:
            case 3:
                consumableIconSheet = RandomUtil.loadImage(
                        GameText.imageNames[49], (byte) 5);
                break;
        }

    }

    /**
     * Drops the static references so the images can be collected. cursor.reset() needs cursor to
     * be non-null, which holds once loadImages has run.
     */
    public void unloadImages() {

        moneyIcon = null;

        cursor.reset();

        titleSheet = null;
        barImage = null;
        frameImage = null;
        arrowImage = null;

        dividerImage = null;
        // Must see the same category as the matching loadImages; if it changed in between, the
        // image loaded earlier keeps its reference.
        switch (category) {
            case 0:
            case 1:
                itemIconSheet = null;
                break;
            case 2:
            case 3:
                consumableIconSheet = null;
                break;
        }
    }

    /**
     * Clears the whole screen to black, draws promoLines centred in yellow, and puts the two
     * choice labels in the bottom corners.
     */
    public void drawPrompt(javax.microedition.lcdui.Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

        g.setColor(0xffff00);
        for (int i = 0; i < GameText.promoLines.length; i++) {

            // Each line is centred horizontally by its own width. The vertical start assumes a
            // block of three lines of lineHeight plus 5, whatever the array's length: with height
            // 320 and lineHeight 20 the start is (320 - 75) / 2 = 122, and lines fall at 122, 142
            // and 162. MIDP treats anchor 0 as top-left.
            g.drawString(GameText.promoLines[i], (GameEngine.screenWidth - GameEngine.font
                    .stringWidth(GameText.promoLines[i])) / 2,
                    (GameEngine.screenHeight - (GameEngine.lineHeight + 5) * 3) / 2
                            + (i * GameEngine.lineHeight), 0);
        }

        // draw Say No!
        g.drawString(
                "否",
                0,
                (GameEngine.screenHeight - GameEngine.lineHeight),
                0);
        // draw Say Yes!
        g.drawString(
                "是",
                (GameEngine.screenWidth - GameEngine.lineHeight),
                (GameEngine.screenHeight - GameEngine.lineHeight),
                0);
    }

    // left soft key declines, right soft key opens the wap page
    private void handlePromptKey(int keyCode) {

        // The left soft key is tested first, so a key that matches both tests runs only the
        // decline branch. With any buttonMode other than 5, both branches end the run by clearing
        // bRunning.
        if (InputQueue.isLeftSoftKey(keyCode, false)) {
            if (buttonMode == 5) {
                game.showScreen(game.returnScreen);
            } else if (buttonMode == 6) {
                DBAgameMidlet.instance.bRunning = false;
            } else {
                DBAgameMidlet.instance.bRunning = false;
            }
        } else if (InputQueue.isRightSoftKey(keyCode, false)) {
            // Only mode 5 keeps the application running after openWap; it sets GameHost.paused
            // instead.
            if (buttonMode == 5) {
                DBAgameMidlet.instance.openWap();
                GameHost.paused = true;
            } else if (buttonMode == 6) {
                DBAgameMidlet.instance.openWap();
                DBAgameMidlet.instance.bRunning = false;
            } else {
                DBAgameMidlet.instance.openWap();
                DBAgameMidlet.instance.bRunning = false;
            }
        }
    }


    // touch counterpart of handlePromptKey: area 0 declines, area 1 opens the wap page
    private void handlePromptTouch(int px, int py) {
        // Area 0 is tested first, so a touch where the rectangles overlap counts as decline, and a
        // touch outside both does nothing. Each branch does the same as its handlePromptKey
        // counterpart for every buttonMode.
        if (inRect(px, py, choiceAreas[0])) {
            if (buttonMode == 5) {
                game.showScreen(game.returnScreen);
            } else if (buttonMode == 6) {
                DBAgameMidlet.instance.bRunning = false;
            } else {
                DBAgameMidlet.instance.bRunning = false;
            }
        } else if (inRect(px, py, choiceAreas[1])) {

            if (buttonMode == 5) {
                DBAgameMidlet.instance.openWap();
                GameHost.paused = true;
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
     * picture for introFrame when layoutMode is 0. buttonLeft, buttonCenter, buttonRight,
     * logoFlash1, leftIcon and rightIcon must be set before layoutMode 0 is drawn, because
     * their sizes are read on every frame.
     */
    public void drawButtons(Graphics g) {

        g.setColor(0x000000);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // Shift binds looser than minus, so x is (width - imageWidth) / 2: a 200-pixel-wide
        // backdrop on a 240-pixel screen is drawn at 20.
        if (backdrop != null)
            g.drawImage(backdrop, GameEngine.screenWidth - backdrop.getWidth() >> 1,
                    GameEngine.screenHeight - backdrop.getHeight() >> 1, 0);
        switch (layoutMode) {
            case 0:
                // Resting row of three: with width 240 and a 60-pixel buttonCenter, buttonLeft
                // starts at 120 - 60 - 28 = 32, buttonCenter at 90 and buttonRight at 153, each
                // centred vertically on its own height.
                int leftX = GameEngine.screenWidth / 2 - buttonCenter.getWidth() - 28;
                int leftY = GameEngine.screenHeight / 2 - buttonLeft.getHeight() / 2;

                int centerX = GameEngine.screenWidth / 2 - buttonCenter.getWidth() / 2;
                int centerY = GameEngine.screenHeight / 2 - buttonCenter.getHeight() / 2;

                int rightX = GameEngine.screenWidth / 2 + buttonCenter.getWidth() / 2 + 3;
                int rightY = GameEngine.screenHeight / 2 - buttonRight.getHeight() / 2;

                // The centre slot sits one pixel left of true centre and three pixels up.
                // flashRightX and flashLeftX are the right and left slots, one logoFlash1 width
                // plus one pixel away, whichever image is drawn in them.
                int flashX = GameEngine.screenWidth / 2 - logoFlash1.getWidth() / 2 - 1;
                int flashY = GameEngine.screenHeight / 2 - logoFlash1.getHeight() / 2 - 3;

                int flashRightX = flashX + logoFlash1.getWidth() + 1;
                int flashLeftX = flashX - logoFlash1.getWidth() - 1;

                int slideOffset = 2;

                // Second row: buttonLeft at lowerX, leftIcon to its left with a 4-pixel gap, and
                // rightIcon at lowerX plus 4 plus rightIcon's own width.
                int lowerX = flashX + 2;
                int leftIconX = lowerX - (leftIcon.getWidth()) - 4;

                int rightIconX = lowerX + 4 + (rightIcon.getWidth());

                // All three second-row images come to rest six pixels below flashY, where their
                // slide-in frames end.
                int lowerY = flashY + 3 * 2;
                int leftIconY = flashY + 3 * 2;
                int rightIconY = flashY + 3 * 2;
                // one layout per animation frame
                switch (introFrame) {
                    // Frames 0 to 10, and any value outside 11 to 60, show the three buttons at
                    // rest.
                    default:
                        g.drawImage(buttonLeft, leftX, leftY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, centerX, centerY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, rightX, rightY, Graphics.TOP | Graphics.LEFT);
                        break;
                    // Frames 11 to 13 push the row down by 2, 5 and then 8 pixels.
                    case 11:
                        slideOffset = 2;
                        g.drawImage(buttonLeft, leftX, leftY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, centerX, centerY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, rightX, rightY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 12:
                        slideOffset = 5;
                        g.drawImage(buttonLeft, leftX, leftY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, centerX, centerY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, rightX, rightY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 13:
                        slideOffset = 8;
                        g.drawImage(buttonLeft, leftX, leftY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonCenter, centerX, centerY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonRight, rightX, rightY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    // Frames 14 to 26 flash logoFlash3, logoFlash2 and logoFlash1
                    // across the centre, right and left slots; frame 17 draws nothing beyond the
                    // backdrop.
                    case 14:
                        g.drawImage(logoFlash3, flashX, flashY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 15:
                        g.drawImage(logoFlash2, flashX,
                                flashY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 16:
                        g.drawImage(logoFlash1, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 17:

                        break;
                    case 18:
                        g.drawImage(logoFlash3, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 19:
                        g.drawImage(logoFlash2, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash3, flashRightX, flashY,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 20:
                        g.drawImage(logoFlash1, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash2, flashRightX, flashY,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 21:
                        g.drawImage(logoFlash1, flashRightX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash3, flashLeftX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 22:
                        g
                                .drawImage(logoFlash2, flashLeftX,
                                        flashY,
                                        Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash3, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 23:
                        g.drawImage(logoFlash3, flashRightX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash2, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash1, flashLeftX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 24:
                        g.drawImage(logoFlash2, flashRightX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash1, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 25:
                        g.drawImage(logoFlash3, flashLeftX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash1, flashRightX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 26:
                        g.drawImage(logoFlash2, flashLeftX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(logoFlash3, flashX, flashY,
                                Graphics.TOP | Graphics.LEFT);
                        break;


                    // Frames 27 to 32 slide buttonLeft up through offsets 15, 12, 8, 4, 0 and 4
                    // below flashY. From frame 33 it sits at lowerY, six below, which gives a
                    // small bounce before it settles.
                    case 27: {
                        slideOffset = 3 * 5;

                        g.drawImage(logoFlash1, flashLeftX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(logoFlash3, flashRightX, flashY, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, lowerX, flashY + slideOffset, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                    case 28:
                        slideOffset = 3 * 4;
                        g.drawImage(logoFlash2, flashRightX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, lowerX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 29:
                        slideOffset = 8;
                        g.drawImage(logoFlash3, flashLeftX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(logoFlash1, flashRightX, flashY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, lowerX, flashY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 30:
                        slideOffset = 4;
                        g.drawImage(logoFlash2, flashLeftX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, lowerX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 31:
                        slideOffset = 0;
                        g.drawImage(logoFlash1, flashLeftX, flashY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(logoFlash3, flashRightX, flashY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, lowerX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 32:
                        slideOffset = 4;
                        g.drawImage(logoFlash2, flashRightX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);
                        g.drawImage(buttonLeft, lowerX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    // Frames 33 to 38 repeat the same offsets for leftIcon while buttonLeft stays
                    // at rest; frames 34 and 38 draw no highlight image.
                    case 33:
                        slideOffset = 3 * 5;
                        g.drawImage(logoFlash1, flashRightX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 34:
                        slideOffset = 3 * 4;

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 35:
                        slideOffset = 8;
                        g.drawImage(logoFlash3, flashRightX,
                                flashY, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);

                        break;
                    case 36:
                        slideOffset = 4;
                        g.drawImage(logoFlash2, flashRightX,
                                flashY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 37:
                        slideOffset = 0;
                        g.drawImage(logoFlash1, flashRightX, flashY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 38:
                        slideOffset = 4;

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);

                        break;

                    // Frames 39 to 44 repeat the offsets for rightIcon, with the other two at
                    // rest.
                    case 39:
                        slideOffset = 3 * 5;

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, leftIconY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(rightIcon, rightIconX, flashY + slideOffset,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    case 40:
                        slideOffset = 3 * 4;

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, leftIconY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(rightIcon, rightIconX, flashY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 41:
                        slideOffset = 8;

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, leftIconY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(rightIcon, rightIconX, flashY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 42:
                        slideOffset = 4;

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, leftIconY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(rightIcon, rightIconX, flashY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 43:
                        slideOffset = 0;

                        g.drawImage(buttonLeft, lowerX, lowerY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, leftIconY,
                                Graphics.TOP | Graphics.LEFT);

                        g.drawImage(rightIcon, rightIconX, flashY + slideOffset, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 44:
                        slideOffset = 4;

                        g.drawImage(buttonLeft, lowerX, lowerY, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(leftIcon, leftIconX, leftIconY, Graphics.TOP | Graphics.LEFT);

                        g.drawImage(rightIcon, rightIconX, flashY + slideOffset, Graphics.TOP | Graphics.LEFT);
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
                        g.drawImage(buttonLeft, lowerX, lowerY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(leftIcon, leftIconX, leftIconY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(rightIcon, rightIconX, rightIconY, Graphics.TOP | Graphics.LEFT);
                        break;
                }

                break;


        }

    }


    /**
     * Starting from 0, it takes 60 calls to reach frame 60. The next call, and every later call
     * while introFrame stays at 60, asks game for screen 6 with sub-state 0.
     */
    public void update() {
        // The menu timer ticks only once the final picture is showing, and only while
        // MidiPlayer.soundEnabled is set.
        if (introFrame >= 45) {
            if (MidiPlayer.soundEnabled) {
                game.musicPlayer.play();
            }
        }

        // The counter is not advanced at 60, so it never goes past 60 and drawButtons keeps
        // showing the final frame.
        if (introFrame == 60) {
            game.showScreen((short) 6);
            game.setSubState((short) 0);
        } else
            introFrame++;

    }
}

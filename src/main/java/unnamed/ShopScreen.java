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

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen {
    /**
     * Shared engine reference. loadTabImages writes game.hudSprite through it, so it must be
     * assigned before that call.
     */
    static GameEngine game;
    public static DefaultActor menuState;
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
    public int elapsed = 0;
    public int cursor2 = 0;
    public TextPager activeMenu = null;
    public String playerName;
    public Image portrait = null;
    public static Image iconImage = null;
    public static Image[] portraits = new Image[3];
    public static Image bgImage = null;
    public static Image fillImage = null;
    public Image buttonImage = null;
    public static Image[] badges = new Image[3];
    public static Image backgroundImage = null;
    public static Image backgroundImage2 = null;
    /**
     * Stays null until loadCloseButton sizes it to the close-button image in the bottom-right
     * corner.
     */
    public static int[] closeButtonBounds;
    public static Image backImage = null;
    public static Image arrowImage = null;
    public static Image frameImage = null;
    int barWidth;
    int barHeight;
    public Image leftIcon = null;
    public Image arrowImage2 = null;
    public Image buttonRight = null;
    public Image buttonCenter = null;
    public Image buttonLeft = null;
    public Image backdrop = null;
    public Image centerMarker = null;
    public Image activateSelection = null;
    public Image frameBottomRight = null;
    public byte layoutMode = (byte) 0;
    public int animFrame2;
    public int listY;
    public TextPager banner = null;
    public int delayElapsed = 0;
    public int delayLimit = 0;
    /**
     * Stays null until initLayout or reloadImages fills it. Entries 0 to 3 are zero-size
     * placeholders; entries 4 to 6 sit on the bottom edge.
     */
    public static int[][] buttonAreas = null;
    static Image bottomBar = null;
    public Vector items = new Vector(10);
    private String currentMessage;
    private byte messageState;
    private final int listWidth = 146;
    /**
     * Font height plus 4 pixels. It is computed when the object is constructed, so GameEngine.font
     * must exist before the first getInstance call.
     */
    private final int lineHeight = GameEngine.font.getHeight() + 4;
    private int messageDuration;
    private int lastKey;
    private byte state;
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
     */
    private int[][] rowBounds;
    int padding = 4;
    int cursorRow2 = 0;
    int col = 0;
    int menuIndex = 0;
    int menuCount = 6;
    final int KIND_0 = 0;
    final int KIND_1 = 1;
    final int KIND_2 = 2;
    final int KIND_3 = 3;
    final int KIND_4 = 4;
    final int KIND_5 = 5;
    final int slotCount = 6;
    final int KIND_7 = 7;
    final int KIND_8 = 8;
    int iconHalfWidth;
    int iconHeight;
    int panelX;
    int colOffset;
    int iconOffsetX;
    int iconOffsetY;
    int cursorGap = 4;
    int rowHeight = 30;
    Image listIcon;
    public static Image tabIcons = null;
    public static Image keyIconImage = null;
    public static Image dividerImage = null;
    public static Image optionOffImage = null;
    public static Image checkImage = null;
    public static Image selectImage = null;
    public static Image helpImage = null;
    public static SpriteAnimation cursor = null;
    public TextPager overlayMenu = null;
    public int counter = 0;
    public int offsetY = 0;
    public int[][] arrowAreas;
    private Image bgFrame;
    public Image panelImage = null;
    public Image panelShadow = null;
    public int itemsPerPage = 6;
    private int menuLeft;
    private int menuTop;
    /**
     * Static and reassigned while laying out: initLayout sets 260 and then 240 for the height,
     * while reloadImages leaves it at 260. Every box derived afterwards uses the latest value.
     */
    public static int panelWidth;
    public static int panelHeight;
    private int buttonMode = 0;
    public int[][] buttonBounds;
    private final byte OPTION_0 = 0;
    private final byte OPTION_1 = 1;
    private final byte OPTION_2 = 2;
    private final byte OPTION_3 = 3;
    private final byte OPTION_4 = 4;
    private final byte OPTION_5 = 5;
    private final byte OPTION_6 = 6;
    private Image backBuffer;
    private String[] labels;
    private int labelCount;
    private int boxLeft;
    private int boxTop;
    /**
     * Zero-based page being shown. paintSelector treats it together with labelCount (index of the
     * last page) and itemHeight (lines per page).
     */
    private byte currentPage = 0;
    private int itemHeight = 0;
    public int[][] labelBounds;
    private final byte ACTION_NONE = 0;
    public int[][] musicRegions;
    private final byte ACTION_A = 0;
    private final byte ACTION_B = 1;
    private int secondaryX;
    private int secondaryY;
    private String[] detailLines;
    private int detailPageCount;
    private byte detailPageIndex = 0;
    /**
     * Lines per page for the detail text in paintSecondary, used the same way as itemHeight is for
     * labels.
     */
    private int detailLinesPerColumn = 0;
    public int[][] detailRects;
    private final byte MODE_X = 0;
    private final byte MODE_Y = 1;
    public int[][] listBounds;
    public final byte TYPE_0 = 0;
    public final byte TYPE_1 = 1;
    public final byte TYPE_2 = 2;
    private boolean noArchive = false;
    private boolean confirmingLoad = false;
    private boolean confirmingSave = false;
    private TextPager rootMenu;
    public static Image largeImage = null;
    public static Image itemIconSheet = null;
    public static Image hoverIcon = null;
    public static Image disabledIcon = null;
    byte progress = 0;
    String statusText;
    String[] descriptionLines;
    Image portraitFrame = null;
    Image highlightImage = null;
    Image shadowImage = null;
    public static byte itemCursor = 0;
    private static boolean buyBlocked = false;
    private static boolean musicMuted = false;
    private static boolean confirming2 = false;
    private static boolean confirmedUnit = false;
    private static boolean blockedAdjacent = false;
    private static boolean blockedRight = false;
    private static boolean blockedPrev = false;
    private static boolean blockedDown = false;
    private static boolean blockedLevel = false;
    private static boolean blockedBottom = false;
    private static boolean refreshPending = false;
    /**
     * Seven fixed {x, y} offset pairs, indexed by row.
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
    int frameWidth;
    int frameHeight;
    int frameOffsetX;
    int frameOffsetY;
    int itemSpacing = 20;
    int lineSpacing = 5;
    private int blinkFrame;
    byte[] rawData;
    static String currentName;
    static String[] currentLines;
    /**
     * Index of the first visible row in the panel-0 list. refreshList keeps it in range and
     * follows cursorIndex one step per call; dragStartX does the same for the panel-1 list.
     */
    int dragStart = 0;
    public static int itemCount = 0;
    public static int cursorIndex = 0;
    public static int actionRow;
    public static int actionIndex;
    byte[] dataBuffer;
    short[][] itemGrid;
    private boolean isOpen = false;
    private boolean isLocked = false;
    private boolean attackDone = false;
    private boolean isFocused = false;
    private boolean mixedDone = false;
    private boolean goldDone = false;
    private boolean healPending = false;
    private boolean atkDone = false;
    private boolean defDone = false;
    private int leftIndex = 0;
    private boolean equipNotAllowed = false;
    private boolean consumed = false;
    private boolean cantAfford = false;
    int dragStartX = 0;
    public static int itemCount2 = 0;
    public static int itemIndex = 0;
    public static int dragOffsetX = 0;
    byte[] saveBuffer;
    short[][] itemAreas;
    private boolean dragging = false;
    private boolean blockedRow = false;
    private int pendingCount = 0;
    private final int FLAG_NONE = 0;
    private final int FLAG_SET = 1;
    int panel = 1;
    byte quality = (byte) 0;
    int cellSize = 4;
    public static int maxScore = 0;
    static Image frameTile = null;
    static byte loadLevel = (byte) 0;
    static int[] hpValues;
    int coinCount = 0;
    static int gemCount = 0;
    int scoreBonus = 0;
    byte[] tileBytes;
    static int[] itemIds;
    int animFrame = 0;
    static int animTick = 0;
    int itemScroll = 0;
    byte[] moveBytes;
    int cost = 0;
    static int[] spellIds;
    int pageOffset = 0;
    static int redoTick = 0;
    int hintCount = 0;
    byte[] hintBytes;
    static int[] hintIds;
    /**
     * Five per-entry limits, stored as shorts.
     */
    public static short[] timeLimits = {30, 30, 30, 30, 300};
    int timerSeconds = 0;
    static int timerTick = 0;
    int timerBonus = 0;
    byte[] timerBytes;
    int cursorRow = 0;
    /**
     * Starts at one unit rather than zero.
     */
    short buyAmount = (short) 1;
    private boolean isInvalid = false;
    private boolean failed = false;
    private boolean isRepaint = false;
    private boolean isStarted = false;
    private boolean confirming = false;

    /**
     * Forwards a per-frame update to rootMenu. It does nothing while no root menu is attached.
     */
    public void tickMenu() {
        if (this.rootMenu != null) {
            this.rootMenu.update();
        }
    }

    /**
     * Recomputes list data for the section chosen by cursorRow2. Section 1 reloads the plain or
     * mid table, depending on panel, rewraps the selected entry's label and moves the scroll
     * window. Section 3 rebuilds the wrapped description of the roster member at col for item
     * progress. Other sections are left unchanged.
     */
    public void refreshList() {
        switch (cursorRow2) {
            case 1:
                switch (panel) {
                    case 0:
                        // The plain table can come back null. That case is treated as an empty
                        // list, so itemCount becomes 0 and no label lookup happens.
                        itemGrid = GameTable.getPlainEntries();
                        if (itemGrid != null) {
                            itemCount = itemGrid.length;
                            // The label is rebuilt only for a non-empty list with the cursor in
                            // range. Otherwise currentName and currentLines keep their previous
                            // text.
                            if (0 != itemCount && cursorIndex < itemCount) {
                                currentName = GameTable.getLabel(itemGrid[cursorIndex][0]);
                                // Wraps to a 162-pixel width using the engine's fixed
                                // per-character width estimate.
                                currentLines = RandomUtil.wrapText(currentName, 162, GameEngine.charWidth);
                            }
                        } else {
                            itemCount = 0;
                        }
                        // Clamps the window start to at most itemCount - 3, then to at least 0.
                        // For example, 5 items with dragStart 4 gives 2, and 2 items gives -1,
                        // which then becomes 0.
                        if (dragStart + 3 > itemCount) {
                            dragStart = itemCount - 3;
                        }
                        if (dragStart < 0) {
                            dragStart = 0;
                        }
                        // Moves the window by at most one row per call when the cursor leaves the
                        // rows dragStart to dragStart + 3. With dragStart 0 and cursorIndex 4,
                        // dragStart becomes 1; a jump of several rows takes several calls to catch
                        // up.
                        if (cursorIndex > dragStart + 3) {
                            dragStart++;
                        }
                        if (cursorIndex < dragStart) {
                            dragStart--;
                        }
                        return;
                    case 1:
                        // Same steps as the plain list, applied to the mid table with itemIndex,
                        // dragStartX and a 160-pixel wrap width.
                        itemAreas = GameTable.getMidEntries();
                        itemCount2 = itemAreas.length;
                        if (0 != itemCount2 && itemIndex < itemCount2) {
                            currentName = GameTable.getLabel(itemAreas[itemIndex][0]);
                            currentLines = RandomUtil.wrapText(currentName, 160, GameEngine.charWidth);
                        }
                        if (dragStartX + 3 > itemCount2) {
                            dragStartX = itemCount2 - 3;
                        }
                        if (dragStartX < 0) {
                            dragStartX = 0;
                        }
                        if (itemIndex > dragStartX + 3) {
                            dragStartX++;
                        }
                        if (itemIndex < dragStartX) {
                            dragStartX--;
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                // Formats the first id of item slot progress for roster member col. The text is
                // then wrapped to 170 pixels with a per-character width one less than normal, so
                // more characters fit on each line.
                statusText = Formatter.format(GameWorld.roster[col].itemIds[progress][0]);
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
        ShopScreen shopScreen = new ShopScreen();
        instance = shopScreen;
        init();
    }

    /**
     * Builds two square hit areas, each lineHeight*2 on a side, in the bottom-left and
     * bottom-right corners. For example, a 240x320 screen with lineHeight 20 gives {0,280,40,40}
     * and {200,280,40,40}.
     */
    public void computeTouchZones() {
        this.arrowAreas = new int[][]{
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
        // panelShadow is treated as eight stacked frames. The paint methods pick the frame at
        // frameHeight * buttonMode, and reloadImages divides the same image into nine instead.
        this.frameHeight = this.panelShadow.getHeight() / 8;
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
     * itemHeight labels. For example, 12 labels with itemHeight 5 and labelCount 2 give pages 0-5,
     * 5-10 and 10-12.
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
            drawLabelRange(graphics, this.currentPage * this.itemHeight, this.labels.length, this.labels, this.labelBounds[0][0], this.labelBounds[0][1]);
        } else {
            drawLabelRange(graphics, this.currentPage * this.itemHeight, (this.currentPage + 1) * this.itemHeight, this.labels, this.labelBounds[0][0], this.labelBounds[0][1]);
        }
        graphics.setColor(color);
        // backBuffer is drawn at the second label position only when there is more than one page.
        if (this.labelCount != 0) {
            graphics.drawImage(this.backBuffer, this.labelBounds[1][0], this.labelBounds[1][1], 0);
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
     * and detailLinesPerColumn, inside the box at secondaryX and secondaryY.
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
            drawLabelRange(graphics, this.detailPageIndex * this.detailLinesPerColumn, this.detailLines.length, this.detailLines, this.detailRects[0][0], this.detailRects[0][1]);
        } else {
            drawLabelRange(graphics, this.detailPageIndex * this.detailLinesPerColumn, (this.detailPageIndex + 1) * this.detailLinesPerColumn, this.detailLines, this.detailRects[0][0], this.detailRects[0][1]);
        }
        graphics.setColor(color);
        if (this.detailPageCount != 0) {
            graphics.drawImage(this.backBuffer, this.detailRects[1][0], this.detailRects[1][1], 0);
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
        helpImage = RandomUtil.loadImage(GameText.imageNames[0], (byte) 5);
        game.hudSprite = new SpriteAnimation("interface_ui_43", new String[]{"interface_ui_43"});
    }

    /**
     * Sizes the close-button rectangle to its image and pins it to the bottom-right corner.
     */
    public static void loadCloseButton() {
        backgroundImage2 = RandomUtil.loadImage(GameText.imageNames[65], (byte) 5);
        closeButtonBounds = new int[]{GameEngine.screenWidth - backgroundImage2.getWidth(), GameEngine.screenHeight - backgroundImage2.getHeight(), backgroundImage2.getWidth(), backgroundImage2.getHeight()};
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
     * list icon sheet has two columns, the tab sheet has six columns and two rows, and backImage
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
        checkImage = RandomUtil.loadImage(GameText.imageNames[26], (byte) 5);
        backgroundImage = RandomUtil.loadImage(GameText.imageNames[33], (byte) 5);
        keyIconImage = RandomUtil.loadImage(GameText.imageNames[14], (byte) 5);
        this.portraitFrame = RandomUtil.loadImage(GameText.imageNames[19], (byte) 5);
        disabledIcon = RandomUtil.loadImage(GameText.imageNames[12], (byte) 5);
        backImage = RandomUtil.loadImage(GameText.imageNames[6], (byte) 5);
        this.barWidth = backImage.getWidth();
        this.barHeight = backImage.getHeight() / 6;
        largeImage = RandomUtil.loadImage(GameText.imageNames[49], (byte) 5);
        itemIconSheet = RandomUtil.loadImage(GameText.imageNames[50], (byte) 5);
        hoverIcon = RandomUtil.loadImage(GameText.imageNames[51], (byte) 5);
        this.shadowImage = RandomUtil.loadImage(GameText.imageNames[18], (byte) 5);
        this.listIcon = RandomUtil.loadImage(GameText.imageNames[3], (byte) 5);
        tabIcons = RandomUtil.loadImage(GameText.imageNames[4], (byte) 5);
        this.iconHalfWidth = this.listIcon.getWidth() / 2;
        this.iconHeight = this.listIcon.getHeight();
        this.panelX = tabIcons.getWidth() / 6;
        this.colOffset = tabIcons.getHeight() / 2;
        // Offsets that centre a single tab icon inside a half-width cell of the list icon.
        this.iconOffsetX = (this.iconHalfWidth - this.panelX) / 2;
        this.iconOffsetY = (this.iconHeight - this.colOffset) / 2;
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
        iconImage = RandomUtil.loadImage(GameText.imageNames[9], (byte) 5);
        this.highlightImage = RandomUtil.loadImage(GameText.imageNames[20], (byte) 5);
        this.backBuffer = RandomUtil.loadImage(GameText.imageNames[46], (byte) 5);
    }

    /**
     * Drops references to the list and panel images, so they can be reclaimed when nothing else
     * holds them. bgFrame, frameTile, bottomBar and buttonImage stay loaded. Afterwards
     * reloadImages restores what the paint methods need.
     */
    public void releaseImages() {
        this.panelImage = null;
        this.panelShadow = null;
        this.backBuffer = null;
        fillImage = null;
        optionOffImage = null;
        dividerImage = null;
        for (int slot = 0; slot < 3; slot++) {
            portraits[slot] = null;
            badges[slot] = null;
        }
        checkImage = null;
        backgroundImage = null;
        keyIconImage = null;
        this.portraitFrame = null;
        disabledIcon = null;
        disabledIcon = null;
        largeImage = null;
        itemIconSheet = null;
        hoverIcon = null;
        this.shadowImage = null;
        this.listIcon = null;
        tabIcons = null;
        arrowImage = null;
        arrowImage = null;
        iconImage = null;
        iconImage = null;
        this.shadowImage = null;
    }

    /**
     * Relayout after releaseImages. It reloads only the images that are missing, except
     * backBuffer, which is always reloaded. It keeps panelHeight at 260 for the boxes and splits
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
        this.backBuffer = RandomUtil.loadImage(GameText.imageNames[46], (byte) 5);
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
        this.centerMarker = RandomUtil.loadImage(GameText.imageNames[74], (byte) 5);
        this.activateSelection = RandomUtil.loadImage(GameText.imageNames[75], (byte) 5);
        this.frameBottomRight = RandomUtil.loadImage(GameText.imageNames[76], (byte) 5);
        this.buttonLeft = RandomUtil.loadImage(GameText.imageNames[69], (byte) 5);
        this.buttonRight = RandomUtil.loadImage(GameText.imageNames[70], (byte) 5);
        this.buttonCenter = RandomUtil.loadImage(GameText.imageNames[68], (byte) 5);
        this.leftIcon = RandomUtil.loadImage(GameText.imageNames[73], (byte) 5);
        this.arrowImage2 = RandomUtil.loadImage(GameText.imageNames[72], (byte) 5);
    }
}

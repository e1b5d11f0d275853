/*
 * Paints the pages of an in-game menu panel with the MIDP Graphics API: a character's stats and
 * equipment, a skill list, an equipment inventory with sell and equip steps, and a consumable-use
 * flow with result messages. paintPage is the entry point; it draws the frame and tabs, then picks
 * a page by cursorRow2. All drawing is placed relative to the static originX/originY and sized by
 * panelWidth/panelHeight. Which overlay appears is driven entirely by instance fields (state,
 * quality, the boolean result flags, cursor indices) that other code must set before a repaint.
 * Party data comes from GameWorld.roster, indexed by col or pendingCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen {
    static GameEngine game;
    public Widget archive;
    private static byte pendingKey = -1;
    public int cursor2 = 0;
    public static Image iconImage;
    /**
     * Indexed by col on the detail and skill pages, so col must stay below 3 while those pages are
     * shown.
     */
    public static Image[] portraits = new Image[3];
    /**
     * Per-character header image drawn at the top of the skill page, indexed by col like
     * portraits.
     */
    public static Image[] badges = new Image[3];
    public static Image backgroundImage;
    public static Image backImage;
    public static Image arrowImage;
    /**
     * barWidth and barHeight size one strip of backImage. Strips 0 to 2 are empty bar backgrounds;
     * strips 3, 4 and 5 are the HP, MP and experience fills.
     */
    int barWidth;
    int barHeight;
    public Image backdrop;
    public Image centerMarker;
    public Image frameBottomRight;
    /**
     * Sub-mode of the current page: on the detail page 1 shows the cursor, and on the skill page 1
     * and 2 place the cursor in different spots.
     */
    private byte state;
    public static int originX;
    public static int originY;
    /**
     * Selects which page paintPage draws, 0 to 5; any other value draws only the frame and tabs.
     */
    int cursorRow2 = 0;
    /**
     * Index into GameWorld.roster, portraits and badges for the character being shown.
     */
    int col = 0;
    final int slotCount = 6;
    int panelX;
    int colOffset;
    int iconOffsetX;
    int iconOffsetY;
    int cursorGap = 4;
    int rowHeight = 30;
    public static Image dividerImage;
    public static Image checkImage;
    public static SpriteAnimation cursor;
    public TextPager overlayMenu;
    public int counter = 0;
    public int offsetY = 0;
    public int itemsPerPage = 6;
    public static int panelWidth;
    public static int panelHeight;
    public static Image itemIconSheet;
    public static Image hoverIcon;
    public static Image disabledIcon;
    /**
     * Row of the highlighted skill on the skill page; also sets the cursor's height when state is
     * 2.
     */
    byte progress = 0;
    /**
     * Drawn line by line below the divider on the skill page, so it must be non-null before that
     * page paints.
     */
    String[] descriptionLines;
    int frameOffsetX;
    /**
     * Scratch result of Formatter.getIconCell: element 0 is the row and element 1 the column in
     * the 4 by 4 hoverIcon grid.
     */
    byte[] rawData;
    /**
     * Text lines for the selected inventory item, drawn only while itemCount is non-zero.
     */
    static String[] currentLines;
    /**
     * Index of the first inventory entry in the visible window; visible slot i shows
     * itemGrid[dragStart + i].
     */
    int dragStart = 0;
    public static int itemCount = 0;
    /**
     * Absolute index into itemGrid of the selected entry, not relative to the window.
     */
    public static int cursorIndex = 0;
    /**
     * Vertical offset, in text lines, of the popup options and messages; actionIndex picks one of
     * the two options 30 px apart.
     */
    public static int actionRow;
    public static int actionIndex;
    /**
     * Scratch result of GameTable.getTags: element 0 is the column in the 7-column itemIconSheet
     * and element 1 the row in its 3 rows.
     */
    byte[] dataBuffer;
    /**
     * Rows of {item id, count}; an id of -1 marks an empty row and no icon is drawn for it.
     */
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
    public static int itemCount2 = 0;
    public static int itemIndex = 0;
    public static int dragOffsetX = 0;
    /**
     * Per-usable-item data; element [itemIndex][0] is what the result messages pass to GameTable's
     * scale functions.
     */
    short[][] itemAreas;
    private boolean dragging = false;
    private boolean blockedRow = false;
    /**
     * Roster index of the target character in the item-use flow; the cursor moves down 55 px per
     * member.
     */
    private int pendingCount = 0;
    /**
     * Step of the equipment and item-use flows: 0 is the list, 1 the list with a popup, 2 choosing
     * a party member.
     */
    byte quality = 0;
    /**
     * Number of inventory rows visible at once, and so the rows drawn and the divider's height.
     */
    int cellSize = 4;
    int cost = 0;

    /**
     * Fills three bars, each as width times current over maximum; for example barWidth 60, HP 30
     * and max HP 120 gives a 15 px fill. The page also shows money, a name icon, a 2 by 3 grid of
     * battle stats and one row per equipment slot.
     */
    private void drawCharacterDetail(Graphics graphics) {
        graphics.drawImage(portraits[this.col], originX + 60, originY + 20, 0);
        // level label with a one-pixel shadow
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.col].getLevel()).toString(), originX + 61, originY + 16, 0);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.col].getLevel()).toString(), originX + 60, originY + 15, 0);
        // The money icon sits at the panel's bottom-left corner, and the amount is drawn just
        // right of it.
        graphics.drawImage(backgroundImage, originX + 5, ((originY + panelHeight) - backgroundImage.getHeight()) - 5, 0);
        graphics.setColor(16755200);
        graphics.drawString(new StringBuffer().append(GameTable.getMoney()).append("").toString(), originX + backgroundImage.getWidth() + 5, ((originY + panelHeight) - backgroundImage.getHeight()) - 7, 0);
        graphics.setColor(16752136);
        graphics.drawString(GameText.statNames[0], originX + 62 + portraits[this.col].getWidth(), originY + 20, 0);
        graphics.setColor(57847);
        graphics.drawString(GameText.statNames[1], originX + 62 + portraits[this.col].getWidth(), originY + 40, 0);
        graphics.setColor(716720);
        graphics.drawString(GameText.statNames[2], originX + 62 + portraits[this.col].getWidth(), originY + 60, 0);
        // empty bar backgrounds
        for (int i = 0; i < 3; i++) {
            // Each background comes from strip i of backImage and is placed 20 px lower per row,
            // at the same x as the fills below.
            RandomUtil.drawRegion(graphics, backImage, 0, i * this.barHeight, this.barWidth, this.barHeight, 0, originX + 65 + portraits[this.col].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + ((i + 1) * 20));
        }
        // The HP fill uses strip 3 and lines up with the first background; its text sits 8 px
        // above the bar.
        RandomUtil.drawRegion(graphics, backImage, 0, this.barHeight * 3, (this.barWidth * GameWorld.roster[this.col].getHp()) / GameWorld.roster[this.col].getMaxHp(), this.barHeight, 0, originX + 65 + portraits[this.col].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 20);
        RandomUtil.drawImageText(graphics, checkImage, new StringBuffer().append(GameWorld.roster[this.col].getHp()).append("/").append(GameWorld.roster[this.col].getMaxHp()).toString(), originX + 65 + portraits[this.col].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 12, 5, 0);
        // The MP fill uses strip 4 and lines up with the second background, 20 px lower.
        RandomUtil.drawRegion(graphics, backImage, 0, (this.barHeight * 3) + this.barHeight, (this.barWidth * GameWorld.roster[this.col].getMp()) / GameWorld.roster[this.col].getMaxMp(), this.barHeight, 0, originX + 65 + portraits[this.col].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 40);
        RandomUtil.drawImageText(graphics, checkImage, new StringBuffer().append(GameWorld.roster[this.col].getMp()).append("/").append(GameWorld.roster[this.col].getMaxMp()).toString(), originX + 65 + portraits[this.col].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 32, 5, 0);
        // experience progress within the current level
        int i2 = GameWorld.roster[this.col].exp - GameWorld.roster[this.col].getLevelBaseExp();
        int a6 = GameWorld.roster[this.col].getLevelUpExp() - GameWorld.roster[this.col].getLevelBaseExp();
        // When progress equals the span, at the level-up threshold, the fill is skipped entirely.
        if (a6 != i2) {
            RandomUtil.drawRegion(graphics, backImage, 0, (this.barHeight * 3) + (2 * this.barHeight), (this.barWidth * i2) / a6, this.barHeight, 0, originX + 65 + portraits[this.col].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 60);
        }
        // The text shows the raw total exp over the next-level threshold, not the in-level
        // progress the bar uses.
        RandomUtil.drawImageText(graphics, checkImage, new StringBuffer().append(GameWorld.roster[this.col].exp).append("/").append(GameWorld.roster[this.col].getLevelUpExp()).toString(), originX + 65 + portraits[this.col].getWidth() + (GameEngine.charWidth * 2), originY + this.barHeight + 52, 5, 0);
        // The arrow image holds two halves. The left half is drawn at the portrait's left, and the
        // right half is pushed one icon third plus half an arrow further right, leaving room for
        // the icon between them.
        RandomUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 60, originY + 23 + portraits[this.col].getHeight());
        RandomUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, (originX + 60) + (iconImage.getWidth() / 3) + (arrowImage.getWidth() / 2), originY + 23 + portraits[this.col].getHeight());
        // iconImage holds three equal horizontal cells; each of the three known roster names picks
        // one (cells 0, 2 and 1 in order). Any other name draws no icon.
        if ("莫言".equals(GameWorld.roster[this.col].name)) {
            RandomUtil.drawRegion(graphics, iconImage, 0, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 60 + (arrowImage.getWidth() / 2), originY + 20 + portraits[this.col].getHeight() + 1);
        }
        if ("龙龙玖".equals(GameWorld.roster[this.col].name)) {
            RandomUtil.drawRegion(graphics, iconImage, (iconImage.getWidth() / 3) * 2, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 60 + (arrowImage.getWidth() / 2), originY + 20 + portraits[this.col].getHeight() + 1);
        }
        if ("庄小蝶".equals(GameWorld.roster[this.col].name)) {
            RandomUtil.drawRegion(graphics, iconImage, iconImage.getWidth() / 3, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 60 + (arrowImage.getWidth() / 2), originY + 20 + portraits[this.col].getHeight() + 1);
        }
        graphics.setColor(16631433);
        // Two rows of three boxes, 60 px apart horizontally and 22 px vertically; the labels below
        // land at the same x positions 60, 120 and 180.
        for (int i3 = 0; i3 < 2; i3++) {
            for (int i4 = 0; i4 < 3; i4++) {
                drawSlotBox(graphics, originX + 58 + (i4 * 60), originY + 95 + (i3 * 22), 58);
            }
        }
        // Row 0 of battleStatLabels pairs with attack, defense and speed, and row 1 with accuracy,
        // evasion and luck.
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[0][0]).append(GameWorld.roster[this.col].getAttack()).toString(), originX + 60, originY + 95, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[0][1]).append(GameWorld.roster[this.col].getDefense()).toString(), originX + 120, originY + 95, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[0][2]).append(GameWorld.roster[this.col].getSpeed()).toString(), originX + 180, originY + 95, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[1][0]).append(GameWorld.roster[this.col].getAccuracy()).toString(), originX + 60, originY + 117, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[1][1]).append(GameWorld.roster[this.col].getEvasion()).toString(), originX + 120, originY + 117, 0);
        graphics.drawString(new StringBuffer().append(GameText.battleStatLabels[1][2]).append(GameWorld.roster[this.col].getLuck()).toString(), originX + 180, originY + 117, 0);
        graphics.drawImage(dividerImage, originX + 50, originY + 135, 0);
        // One 22 px row per equipment entry; equipSlotLabels must have at least as many entries as
        // the character's equipment array.
        for (int i5 = 0; i5 < GameWorld.roster[this.col].equipment.length; i5++) {
            drawSlotBox(graphics, originX + 70, originY + 140 + (i5 * 22), 150);
            graphics.drawString(GameText.equipSlotLabels[i5], originX + 75, originY + 140 + (i5 * 22), 0);
            graphics.drawString(GameTable.getName((int) GameWorld.roster[this.col].equipment[i5]), originX + 130, originY + 140 + (i5 * 22), 0);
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
        switch (this.cursorRow2) {
            case 0:
                drawCharacterDetail(graphics);
                drawBottomRight(graphics);
                drawBottomLeft(graphics);
                break;
            case 1:
                drawSlotPanel(graphics);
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
                drawFifthPage(graphics);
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
        graphics.drawImage(badges[this.col], originX + 60, originY + 14, 0);
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.col].getLevel()).toString(), originX + 61, originY + 17, 0);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[this.col].getLevel()).toString(), originX + 61, originY + 16, 0);
        graphics.setColor(16631433);
        for (int i = 0; i < GameWorld.roster[this.col].skills.length; i++) {
            drawSlotBox(graphics, originX + 60, originY + 35 + (i * 21), 165);
            // The selector is drawn before the row's text so the text stays visible on top of it.
            if (i == this.progress) {
                drawSelector(graphics, originX + 60, originY + 35 + (this.progress * 21), 165);
            }
            if (GameWorld.roster[this.col].skills[i][0] != -1 && GameWorld.roster[this.col].skills[i][1] != 0) {
                this.rawData = Formatter.getIconCell(GameWorld.roster[this.col].skills[i][0]);
                // The icon cell's offset is its index times a quarter of the sheet: with rawData
                // {2, 1} and a 64 px sheet, x is 16 and y is half the sheet's height.
                RandomUtil.drawRegion(graphics, hoverIcon, (this.rawData[1] * hoverIcon.getWidth()) / 4, (this.rawData[0] * hoverIcon.getHeight()) / 4, hoverIcon.getWidth() / 4, hoverIcon.getHeight() / 4, 0, originX + 105, originY + 36 + (i * 21));
                graphics.drawString(new StringBuffer().append(Formatter.getSkillName(GameWorld.roster[this.col].skills[i][0])).append(" Lv:").append(GameWorld.roster[this.col].skills[i][1]).toString(), originX + 120, originY + 36 + (i * 21), 0);
            } else {
                graphics.drawString("暂无此招式", originX + 128, originY + 35 + (i * 21), 0);
            }
            graphics.drawString(new StringBuffer().append(GameText.skillLabel).append(i).append(":").toString(), originX + 61, originY + 36 + (i * 21), 0);
        }
        // Same arrow and name-icon layout as the detail page, shifted into the header row.
        RandomUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 70 + portraits[this.col].getWidth(), originY + 22);
        RandomUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, (originX + 125) + (iconImage.getWidth() / 3) + (arrowImage.getWidth() / 2), originY + 22);
        if ("莫言".equals(GameWorld.roster[this.col].name)) {
            RandomUtil.drawRegion(graphics, iconImage, 0, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 70 + portraits[this.col].getWidth() + (arrowImage.getWidth() / 2), originY + 21);
        }
        if ("龙龙玖".equals(GameWorld.roster[this.col].name)) {
            RandomUtil.drawRegion(graphics, iconImage, (iconImage.getWidth() / 3) * 2, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 70 + portraits[this.col].getWidth() + (arrowImage.getWidth() / 2), originY + 21);
        }
        if ("庄小蝶".equals(GameWorld.roster[this.col].name)) {
            RandomUtil.drawRegion(graphics, iconImage, iconImage.getWidth() / 3, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 70 + portraits[this.col].getWidth() + (arrowImage.getWidth() / 2), originY + 21);
        }
        graphics.drawImage(dividerImage, originX + 55, originY + 180, 0);
        for (int i2 = 0; i2 < this.descriptionLines.length; i2++) {
            graphics.drawString(this.descriptionLines[i2], originX + 55, originY + 182 + (i2 * 20), 0);
        }
        // State 1 puts the cursor in the header between the arrows; state 2 moves it down beside
        // the selected skill row.
        if (this.state == 1) {
            cursor.drawCycle(graphics, (originX + 125) + (iconImage.getWidth() / 3) + (arrowImage.getWidth() / 2), originY + 40);
        }
        if (this.state == 2) {
            cursor.drawCycle(graphics, originX + 205, originY + 60 + (this.progress * 22));
        }
        graphics.setColor(16777215);
    }

    /**
     * Draws a window of cellSize inventory rows starting at dragStart, with the selection
     * highlighted, an icon per item, money, and the selected item's description. With cellSize 4
     * and dragStart 3, rows 3 to 6 are shown, and slot 1 is highlighted when cursorIndex is 4.
     */
    private void drawItemPage(Graphics graphics) {
        RandomUtil.drawRegion(graphics, disabledIcon, 0, 0, disabledIcon.getWidth() / 5, disabledIcon.getHeight() / 2, 0, (originX + 90) + (disabledIcon.getWidth() / 4), originY + 20);
        RandomUtil.drawRegion(graphics, disabledIcon, disabledIcon.getWidth() / 5, disabledIcon.getHeight() / 2, disabledIcon.getWidth() / 4, disabledIcon.getHeight() / 2, 0, originX + 90, originY + 20);
        graphics.drawImage(backgroundImage, originX + 5, ((originY + panelHeight) - backgroundImage.getHeight()) - 5, 0);
        graphics.setColor(16755200);
        graphics.drawString(new StringBuffer().append(GameTable.getMoney()).append("").toString(), originX + backgroundImage.getWidth() + 5, ((originY + panelHeight) - backgroundImage.getHeight()) - 7, 0);
        // The caller's colour is saved here and put back after the list, so drawing the list
        // leaves it unchanged.
        int color = graphics.getColor();
        graphics.setColor(16773120);
        // visible window of the inventory list, scrolled by dragStart
        for (int i = 0; i < this.cellSize; i++) {
            drawSlotBox(graphics, originX + 60, originY + 50 + (i * 22), 160);
            // The bound is i < itemCount, not dragStart + i < itemCount, so itemGrid must have
            // rows up to dragStart plus the visible slots.
            if (i < itemCount) {
                if (cursorIndex == i + this.dragStart) {
                    drawSelector(graphics, originX + 60, originY + 50 + (i * GameEngine.lineHeight), 160);
                    graphics.setColor(268435200);
                    // The selected row uses the highlight colour and the other rows use grey; both
                    // draw the name at x 80 and the count at x 195.
                    if (0 != itemCount && this.itemGrid != null) {
                        graphics.drawString(GameTable.getName((int) this.itemGrid[this.dragStart + i][0]), originX + 80, originY + 50 + (i * 22), 0);
                        graphics.drawString(new StringBuffer().append(this.itemGrid[this.dragStart + i][1]).append("").toString(), originX + 195, originY + 50 + (i * 22), 0);
                    }
                } else {
                    graphics.setColor(11184810);
                    if (0 != itemCount && this.itemGrid != null) {
                        graphics.drawString(GameTable.getName((int) this.itemGrid[this.dragStart + i][0]), originX + 80, originY + 50 + (i * 22), 0);
                        graphics.drawString(new StringBuffer().append(this.itemGrid[this.dragStart + i][1]).append("").toString(), originX + 195, originY + 50 + (i * 22), 0);
                    }
                }
                if (this.itemGrid != null && this.itemGrid[this.dragStart + i][0] != -1 && 0 != itemCount && this.itemGrid != null) {
                    this.dataBuffer = GameTable.getTags(this.itemGrid[this.dragStart + i][0]);
                    // The icon's cell is the tag column times a seventh of the sheet width and the
                    // tag row times a third of its height.
                    RandomUtil.drawRegion(graphics, itemIconSheet, (this.dataBuffer[0] * itemIconSheet.getWidth()) / 7, (this.dataBuffer[1] * itemIconSheet.getHeight()) / 3, itemIconSheet.getWidth() / 7, itemIconSheet.getHeight() / 3, 0, originX + 62, originY + 50 + (i * 22));
                }
            }
        }
        graphics.setColor(16777215);
        // When the inventory is empty, a fixed empty-bag message replaces the description lines.
        if (0 != itemCount) {
            for (int i2 = 0; i2 < currentLines.length; i2++) {
                graphics.drawString(currentLines[i2], originX + 65, originY + 150 + (i2 * 20), 0);
            }
        } else {
            graphics.drawString("装备背包为空", originX + 70, originY + 150, 0);
        }
        for (int i3 = 0; i3 < this.cellSize; i3++) {
            // The cursor appears only in state 1 on the list step (quality 0), beside the selected
            // visible row.
            if (i3 < itemCount && 0 != itemCount && cursorIndex == i3 + this.dragStart && this.state == 1 && this.quality == 0) {
                cursor.drawCycle(graphics, originX + 190, originY + 70 + (i3 * 22));
            }
        }
        graphics.drawImage(dividerImage, originX + 50, originY + 55 + (this.cellSize * 22), 0);
        graphics.setColor(color);
        // The bottom-left element is shown only when the selection points at a real item row with
        // an id other than -1.
        if (0 != itemCount && cursorIndex < itemCount && this.itemGrid != null && this.itemGrid[cursorIndex][0] != -1) {
            drawBottomLeft(graphics);
        }
        drawBottomRight(graphics);
    }

    /**
     * Draws the equipment flow by quality: the plain list, then the list with an equip or sell
     * popup, then a party list to pick who equips. In step 1, isOpen shows the two options and
     * isLocked shows the money gained from a sale. In step 2, one of three result flags replaces
     * the cursor with a message.
     */
    private void drawEquipPage(Graphics graphics) {
        switch (this.quality) {
            case 0:
                drawItemPage(graphics);
                return;
            case 1:
                drawItemPage(graphics);
                if (this.isOpen) {
                    // The two options sit 30 px apart, matching the actionIndex * 30 cursor
                    // offset.
                    drawOptionText(graphics, "装  备", originX + 135, originY + 75 + (actionRow * GameEngine.lineHeight));
                    drawOptionText(graphics, "出  售", originX + 135, originY + 105 + (actionRow * GameEngine.lineHeight));
                    cursor.drawCycle(graphics, originX + 180, originY + 100 + (actionRow * GameEngine.lineHeight) + (actionIndex * 30));
                }
                if (this.isLocked && this.itemGrid != null) {
                    graphics.setColor(16776960);
                    // The message is centred in a 180 px area assuming 7 character widths; with
                    // charWidth 12 it starts 48 px in.
                    drawTextAt(graphics, new StringBuffer().append("获得金钱").append(this.cost).toString(), originX + 60 + ((180 - (GameEngine.charWidth * 7)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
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
                    drawTextAt(graphics, "装备不适用于此角色", originX + 56 + ((180 - (11 * GameEngine.charWidth)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
                }
                if (this.consumed) {
                    graphics.setColor(65280);
                    drawTextAt(graphics, "装备成功", originX + 56 + ((180 - (4 * GameEngine.charWidth)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
                }
                if (this.cantAfford) {
                    graphics.setColor(65280);
                    drawTextAt(graphics, "角色等级不足", originX + 56 + ((180 - (6 * GameEngine.charWidth)) / 2), originY + 75 + (actionRow * GameEngine.lineHeight));
                }
                // The selection cursor is drawn only while no result message is showing, so a
                // message replaces it until its flag is cleared.
                if (!this.equipNotAllowed && !this.consumed && !this.cantAfford) {
                    cursor.drawCycle(graphics, originX + 110, originY + 50 + (this.leftIndex * 55));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the item-use flow by quality: the item list, the list with a use prompt or a
     * battle-only notice, then a party list and the effect message for the chosen member. Each
     * effect amount is recomputed on every paint from itemAreas and the target's current stats.
     */
    private void drawSkillUsePage(Graphics graphics) {
        switch (this.quality) {
            case 0:
                drawItemList(graphics);
                return;
            case 1:
                drawItemList(graphics);
                // Nothing beyond the list is drawn when there are no items or itemIndex is out of
                // range, which also keeps the itemAreas lookups below from running.
                if (0 == itemCount2 || itemIndex >= itemCount2) {
                    return;
                }
                if (this.dragging) {
                    drawTextAt(graphics, "使    用", originX + 120, originY + 75 + (dragOffsetX * GameEngine.lineHeight));
                }
                if (this.blockedRow) {
                    drawTextAt(graphics, "只能战斗中使用", originX + 60 + ((180 - (7 * GameEngine.charWidth)) / 2), originY + 70 + ((30 - GameEngine.lineHeight) / 2) + (dragOffsetX * GameEngine.lineHeight));
                    return;
                }
                return;
            case 2:
                // The party list and cursor appear only when items exist, but the result messages
                // below are drawn either way.
                if (0 != itemCount2) {
                    drawPartyList(graphics);
                    drawBottomRight(graphics);
                    drawBottomLeft(graphics);
                    cursor.drawCycle(graphics, originX + 110, originY + 50 + (this.pendingCount * 55));
                }
                // result messages, centred in the panel
                if (this.attackDone) {
                    // Centring: with panelWidth 240, a 6-character message and charWidth 12, x is
                    // originX + 60 + (210 - 72) / 2 = originX + 129. Vertically it sits in the
                    // panel's middle.
                    int scaleByDefense = GameTable.scaleByDefense(this.itemAreas[itemIndex][0], GameWorld.roster[this.pendingCount].getHp());
                    String stringBuffer = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[0]).append("+").append(scaleByDefense).toString();
                    drawTextAt(graphics, stringBuffer, originX + 60 + ((panelWidth - 30) - (stringBuffer.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.isFocused) {
                    int scaleBySpeed = GameTable.scaleBySpeed(this.itemAreas[itemIndex][0], GameWorld.roster[this.pendingCount].getMp());
                    String stringBuffer2 = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[1]).append("+").append(scaleBySpeed).toString();
                    drawTextAt(graphics, stringBuffer2, originX + 60 + ((panelWidth - 30) - (stringBuffer2.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                // When both stats change, two lines are drawn half a line above and below the
                // centre so they do not overlap.
                if (this.mixedDone) {
                    int scaleByDefense2 = GameTable.scaleByDefense(this.itemAreas[itemIndex][0], GameWorld.roster[this.pendingCount].getHp());
                    int scaleBySpeed2 = GameTable.scaleBySpeed(this.itemAreas[itemIndex][0], GameWorld.roster[this.pendingCount].getMp());
                    String stringBuffer3 = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[0]).append("+").append(scaleByDefense2).toString();
                    String stringBuffer4 = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[1]).append("+").append(scaleBySpeed2).toString();
                    drawTextAt(graphics, stringBuffer3, originX + 60 + ((panelWidth - 30) - (stringBuffer3.length() * GameEngine.charWidth)) / 2, (originY + ((panelHeight - GameEngine.lineHeight) / 2)) - (GameEngine.lineHeight / 2));
                    drawTextAt(graphics, stringBuffer4, originX + 60 + ((panelWidth - 30) - (stringBuffer4.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2) + (GameEngine.lineHeight / 2));
                }
                if (this.goldDone) {
                    // The remaining flags each show one stat from statNames 3 to 6 with an amount
                    // taken from GameTable; if several flags are set, their messages overlap at
                    // the same spot.
                    int specialK = GameTable.getSpecialK();
                    String stringBuffer5 = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[3]).append("+").append(specialK).toString();
                    drawTextAt(graphics, stringBuffer5, originX + 60 + ((panelWidth - 30) - (stringBuffer5.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.healPending) {
                    int specialJ = GameTable.getSpecialJ();
                    String stringBuffer6 = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[4]).append("+").append(specialJ).toString();
                    drawTextAt(graphics, stringBuffer6, originX + 60 + ((panelWidth - 30) - (stringBuffer6.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.atkDone) {
                    int specialD = GameTable.getSpecialD();
                    String stringBuffer7 = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[5]).append("+").append(specialD).toString();
                    drawTextAt(graphics, stringBuffer7, originX + 60 + ((panelWidth - 30) - (stringBuffer7.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                }
                if (this.defDone) {
                    int specialL = GameTable.getSpecialL();
                    String stringBuffer8 = new StringBuffer().append(GameWorld.roster[this.pendingCount].name).append(GameText.statNames[6]).append("+").append(specialL).toString();
                    drawTextAt(graphics, stringBuffer8, originX + 60 + ((panelWidth - 30) - (stringBuffer8.length() * GameEngine.charWidth)) / 2, originY + ((panelHeight - GameEngine.lineHeight) / 2));
                    return;
                }
                return;
            default:
                return;
        }
    }

}

/*
 * Draws the screens of a party status menu: a column of tabs, a task panel, a skill panel for one
 * member, a text menu, a party list with HP, MP and experience bars, a blinking continue prompt,
 * and help and service text split into pages. Every draw method positions itself from the shared
 * originX and originY and reads the roster in GameWorld, so images and origins must be set before
 * any of them runs. The byte state decides which animated cursor is shown, col picks the member
 * and itemCursor picks the skill slot. layoutPages must run before layoutDetailPages, because only
 * layoutPages loads backBuffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen {
  static GameEngine game;
  public int cursor2 = 0;
  public static Image iconImage;
  public static Image[] portraits = new Image[3];
  public static Image fillImage;
  public static Image[] badges = new Image[3];
  public static Image backImage;
  public static Image checkImage;
  int barWidth;
  int barHeight;
  public Image buttonRight;
  private byte state;
  public static int originX;
  public static int originY;
  /**
   * One {x, y, width, height} entry per tab; drawTabs reads entries 0 to slotCount - 1 and puts
   * the tab cursor at the bottom-right corner of the selected entry.
   */
  private int[][] rowBounds;
  int padding = 4;
  int cursorRow2 = 0;
  int col = 0;
  int menuIndex = 0;
  final int slotCount = 6;
  /**
   * Width of one half of listIcon: the left half is the selected tab background, the right half
   * the unselected one.
   */
  int iconHalfWidth;
  int iconHeight;
  /**
   * Width of one icon cell in tabIcons; tab index times this value gives the cell's x in the
   * sheet.
   */
  int panelX;
  /**
   * Height of one row in tabIcons: row 0 holds the selected icons, the row at this offset the
   * unselected ones.
   */
  int colOffset;
  int iconOffsetX;
  int iconOffsetY;
  int cursorGap = 4;
  Image listIcon;
  public static Image tabIcons;
  public static Image dividerImage;
  public static Image arrowImage;
  public static Image digitImage;
  public static SpriteAnimation cursor;
  /**
   * Centered on the screen by drawLoading behind the continue prompt.
   */
  private Image bgFrame;
  public static int panelWidth;
  public static int panelHeight;
  /**
   * Loaded once in layoutPages; its height is kept free at the bottom of the text area, and both
   * layout methods place their second rectangle where it sits.
   */
  private Image backBuffer;
  private String[] labels;
  private int labelCount;
  private int boxLeft;
  private int boxTop;
  private byte currentPage = 0;
  /**
   * Number of wrapped help lines shown per page.
   */
  private int itemHeight = 0;
  public int[][] labelBounds;
  private String[] detailLines;
  private int detailPageCount;
  private byte detailPageIndex = 0;
  private int detailLinesPerColumn = 0;
  public int[][] detailRects;
  Image portraitFrame;
  Image highlightImage;
  Image shadowImage;
  /**
   * Selected skill slot, 0 to 6. It indexes both the member's skills table and cursorOffsets, and
   * the message flags below also read neighbouring slots relative to it.
   */
  public static byte itemCursor = 0;
  /**
   * Message flags for the skill panel. Each one set draws its own message, and any one set hides
   * the skill cursor in state 2.
   */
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
   * Per skill slot, the offset from portraitFrame's top-left corner where that slot's highlight
   * goes; the skill cursor adds 18 to both coordinates.
   */
  int[][] cursorOffsets = {
    { 24, 8 },
    { 16, 24 },
    { 7, 46 },
    { 11, 75 },
    { 32, 24 },
    { 41, 45 },
    { 37, 75 }, };
  int cellHeight;
  /**
   * Counts 0, 1, 2 so the prompt shows on two frames out of three.
   */
  private int blinkFrame;
  public static int dragOffsetX = 0;

  /**
   * Wraps the help text to the width of the text box and works out how many lines fit on a page
   * and how many full pages result. For example, a box 120 px high with 16 px lines holds 120 / 16
   * + 1 = 8 lines, and 20 wrapped lines give 20 / 8 = 2 pages, since the division drops the
   * remainder.
   */
  public void layoutPages() {
    if (null == backBuffer) {
      backBuffer = RandomUtil.loadImage(GameText.imageNames[46], (byte) 5);
    }
    // Entry 0 is the text area inset by padding inside the panel, below one cell height, with room
    // for the bottom image taken off its height. Entry 1 is the strip at the bottom of the screen
    // where backBuffer is drawn.
    labelBounds = new int[][] {
      { boxLeft + padding * 2, boxTop + padding + cellHeight, panelWidth - padding * 2, panelHeight - padding * 2 - cellHeight - backBuffer.getHeight() - padding },
      { 0, GameEngine.screenHeight - backBuffer.getHeight(), backBuffer.getWidth(), backBuffer.getHeight() }
    };
    labels = RandomUtil.wrapText(GameText.helpText, labelBounds[0][2], GameEngine.font);
    itemHeight = labelBounds[0][3] / GameEngine.lineHeight + 1;
    labelCount = labels.length / itemHeight;
    // Each new layout starts on the first page.
    currentPage = 0;
  }

  /**
   * Same paging as layoutPages, for the service text. It reads backBuffer without loading it, so
   * layoutPages must have run first.
   */
  public void layoutDetailPages() {
    detailRects = new int[][] {
      { boxLeft + padding * 2, boxTop + padding + cellHeight, panelWidth - padding * 2, panelHeight - padding * 2 - cellHeight - backBuffer.getHeight() - padding },
      { 0, GameEngine.screenHeight - backBuffer.getHeight(), backBuffer.getWidth(), backBuffer.getHeight() }
    };
    detailLines = RandomUtil.wrapText(GameText.serviceInfo, detailRects[0][2], GameEngine.font);
    detailLinesPerColumn = detailRects[0][3] / GameEngine.lineHeight + 1;
    detailPageCount = detailLines.length / detailLinesPerColumn;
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
    for (int index = 0; index < slotCount; index++) {
      if (cursorRow2 == index) {
        RandomUtil.drawRegion(graphics, listIcon, 0, 0, iconHalfWidth, iconHeight, 0, rowBounds[index][0], rowBounds[index][1]);
        RandomUtil.drawRegion(graphics, tabIcons, index * panelX, 0, panelX, colOffset, 0, rowBounds[index][0] + iconOffsetX, rowBounds[index][1] + iconOffsetY);
      } else {
        RandomUtil.drawRegion(graphics, listIcon, iconHalfWidth, 0, iconHalfWidth, iconHeight, 0, rowBounds[index][0], rowBounds[index][1]);
        RandomUtil.drawRegion(graphics, tabIcons, index * panelX, colOffset, panelX, colOffset, 0, rowBounds[index][0] + iconOffsetX, rowBounds[index][1] + iconOffsetY);
      }
    }
    // The arrow sits just right of the tab column, cursorGap pixels past its width.
    graphics.drawImage(arrowImage, originX + iconHalfWidth + cursorGap, originY + 4, 0);
    if (state == 0) {
      cursor.drawCycle(graphics, rowBounds[cursorRow2][0] + rowBounds[cursorRow2][2] - cursorGap, rowBounds[cursorRow2][1] + rowBounds[cursorRow2][3]);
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
    drawBar(graphics, originX + 60, originY + 50, panelWidth - 80);
    String title = game.currentTask.getTitle();
    // Wrapped by fixed character width to the panel width less 70 px. A null result draws no
    // description lines.
    String[] lines = RandomUtil.wrapTextByCharWidth(game.currentTask.getDescription(), panelWidth - 70, GameEngine.charWidth);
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
    graphics.drawImage(portraits[col], originX + 60, originY + 20, 0);
    // The level is drawn in black one pixel down and right, then in white on top, giving it a drop
    // shadow.
    graphics.setColor(0);
    graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[col].getLevel()).toString(), originX + 61, originY + 21, 0);
    graphics.setColor(16777215);
    graphics.drawString(new StringBuffer().append("Lv.").append(GameWorld.roster[col].getLevel()).toString(), originX + 60, originY + 20, 0);
    int portraitX = originX + 140;
    int portraitY = originY + 55;
    graphics.drawImage(dividerImage, originX + iconHalfWidth + cursorGap, portraitY + portraitFrame.getHeight(), 0);
    graphics.drawImage(portraitFrame, portraitX, portraitY, 0);
    // shadowImage holds two star frames side by side: filled on the left, empty on the right.
    int starHalfWidth = shadowImage.getWidth() / 2;
    int starHeight = shadowImage.getHeight();
    // checkImage is split into two halves, drawn on either side of where the hero icon goes.
    RandomUtil.drawRegion(graphics, checkImage, 0, 0, checkImage.getWidth() / 2, checkImage.getHeight(), 0, originX + 60, originY + 22 + portraits[col].getHeight());
    RandomUtil.drawRegion(graphics, checkImage, checkImage.getWidth() / 2, 0, checkImage.getWidth() / 2, checkImage.getHeight(), 0,
        originX + 60 + iconImage.getWidth() / 3 + checkImage.getWidth() / 2, originY + 22 + portraits[col].getHeight());
    // each hero has its own frame in the three-frame icon sheet
    if ("\u83ab\u8a00".equals(GameWorld.roster[col].name)) {
      RandomUtil.drawRegion(graphics, iconImage, 0, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 60 + checkImage.getWidth() / 2,
          originY + 20 + portraits[col].getHeight() + 1);
    }
    if ("\u9f99\u9f99\u7396".equals(GameWorld.roster[col].name)) {
      RandomUtil.drawRegion(graphics, iconImage, iconImage.getWidth() / 3 * 2, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0,
          originX + 60 + checkImage.getWidth() / 2, originY + 20 + portraits[col].getHeight() + 1);
    }
    if ("\u5e84\u5c0f\u8776".equals(GameWorld.roster[col].name)) {
      RandomUtil.drawRegion(graphics, iconImage, iconImage.getWidth() / 3, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0,
          originX + 60 + checkImage.getWidth() / 2, originY + 20 + portraits[col].getHeight() + 1);
    }
    // Highlights each of the seven slots whose level, column 1 of the skills row, is above zero.
    for (int slot = 0; slot < 7; slot++) {
      if (GameWorld.roster[col].skills[slot][1] > 0) {
        graphics.drawImage(highlightImage, portraitX + cursorOffsets[slot][0], portraitY + cursorOffsets[slot][1], 0);
      }
    }
    String skill = GameWorld.roster[col].getSkillName(itemCursor);
    short level = GameWorld.roster[col].skills[itemCursor][1];
    graphics.setColor(16776960);
    // The name is centered over the five-star row, whose width is five star widths.
    graphics.drawString(skill, portraitX + (starHalfWidth * 5 - skill.length() * GameEngine.charWidth) / 2, portraitY - 40, 0);
    for (byte star = 0; star < 5; star++) {
      // Stars with index below the level are filled. Level 3, for example, fills stars 0 to 2 and
      // leaves 3 and 4 empty.
      if (level >= star + 1) {
        RandomUtil.drawRegion(graphics, shadowImage, 0, 0, starHalfWidth, starHeight, 0, portraitX + star * starHalfWidth, portraitY - starHeight);
      } else {
        RandomUtil.drawRegion(graphics, shadowImage, starHalfWidth, 0, starHalfWidth, starHeight, 0, portraitX + star * starHalfWidth, portraitY - starHeight);
      }
    }
    if (state == 1) {
      cursor.drawCycle(graphics, originX + 120, originY + 80);
    }
    if (state == 2 && !(buyBlocked || musicMuted || confirming2 || confirmedUnit || refreshPending
        || blockedAdjacent || blockedRight || blockedPrev || blockedDown || blockedLevel || blockedBottom)) {
      cursor.drawCycle(graphics, portraitX + cursorOffsets[itemCursor][0] + 18, portraitY + cursorOffsets[itemCursor][1] + 18);
    }
    graphics.setColor(16777215);
    // Cost is looked up from the skill id in column 0 and the level one above the current one.
    graphics.drawString(new StringBuffer().append("\u5347\u7ea7\u6280\u80fd\u9700\u9b54\u7075\u77f3:")
        .append(Formatter.getUpgradeCost(GameWorld.roster[col].skills[itemCursor][0], GameWorld.roster[col].skills[itemCursor][1] + 1)).toString(), originX + 65, originY + 155, 0);
    graphics.drawString(new StringBuffer().append("\u5269\u4f59\u9b54\u7075\u77f3:").append(GameTable.entries[75][1]).toString(),
        originX + 65, originY + 177, 0);
    graphics.drawString(GameText.levelUpMessages[6], originX + 5, originY + panelWidth - 5, 0);
    if (buyBlocked) {
      graphics.setColor(65280);
      drawTextAt(graphics, "\u6280\u80fd\u5df2\u662f\u6700\u9ad8\u7b49\u7ea7", originX + 70 + (150 - 8 * GameEngine.charWidth) / 2, originY + 75 + dragOffsetX * GameEngine.lineHeight);
    }
    if (musicMuted) {
      drawTextAt(graphics, GameText.levelUpMessages[0], originX + 70 + (150 - GameText.levelUpMessages[0].length() * GameEngine.charWidth) / 2, originY + 70 + (30 - GameEngine.lineHeight) / 2);
    }
    if (confirming2) {
      drawTextAt(graphics, GameText.levelUpMessages[1], originX + 70 + (150 - GameText.levelUpMessages[1].length() * GameEngine.charWidth) / 2, originY + 75);
    }
    // Reads slots itemCursor + 1 and itemCursor + 4, so while this flag is set itemCursor must be
    // at most 2 to stay inside the seven skill rows.
    if (refreshPending) {
      String lvA = Formatter.skillName(GameWorld.roster[col].skills[itemCursor + 1][0]);
      String lvB = Formatter.skillName(GameWorld.roster[col].skills[itemCursor + 4][0]);
      String lvText = new StringBuffer().append(lvA).append(",").append(lvB).toString();
      drawLabelPair(graphics, GameText.levelUpMessages[5], lvText, originX + 70 + (160 - GameEngine.font.stringWidth(lvText)) / 2, originY + 110);
    }
    if (confirmedUnit) {
      drawTextAt(graphics, GameText.levelUpMessages[2], originX + 70 + (150 - GameText.levelUpMessages[2].length() * GameEngine.charWidth) / 2, originY + 75);
    }
    // The three flags below read slot itemCursor - 1, so while any of them is set itemCursor must
    // be at least 1. The last of them ends with message 7 instead of 4.
    if (blockedAdjacent) {
      String cost = Formatter.skillName(GameWorld.roster[col].skills[itemCursor - 1][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(cost).append(GameText.levelUpMessages[4]).toString();
      drawTextAt(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedRight) {
      String cost = Formatter.skillName(GameWorld.roster[col].skills[itemCursor - 1][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(cost).append(GameText.levelUpMessages[4]).toString();
      drawTextAt(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedPrev) {
      String cost = Formatter.skillName(GameWorld.roster[col].skills[itemCursor - 1][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(cost).append(GameText.levelUpMessages[7]).toString();
      drawTextAt(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    // These three read slot itemCursor - 4, so while any of them is set itemCursor must be at
    // least 4.
    if (blockedDown) {
      String cost = Formatter.skillName(GameWorld.roster[col].skills[itemCursor - 4][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(cost).append(GameText.levelUpMessages[4]).toString();
      drawTextAt(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedLevel) {
      String cost = Formatter.skillName(GameWorld.roster[col].skills[itemCursor - 4][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(cost).append(GameText.levelUpMessages[4]).toString();
      drawTextAt(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
    }
    if (blockedBottom) {
      String cost = Formatter.skillName(GameWorld.roster[col].skills[itemCursor - 4][0]);
      String msg = new StringBuffer().append(GameText.levelUpMessages[3]).append(cost).append(GameText.levelUpMessages[7]).toString();
      drawTextAt(graphics, msg, originX + (panelWidth - GameEngine.font.stringWidth(msg)) / 2, originY + 75);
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
        drawBar(graphics, originX + 75, originY + 45 + i * 22, 140);
        graphics.drawString(GameText.menuItems[i], originX + 75 + (140 - GameText.menuItems[i].length() * GameEngine.charWidth) / 2, originY + 46 + i * 22, 0);
      } else {
        graphics.setColor(9276813);
        drawDimBar(graphics, originX + 85, originY + 45 + i * 22, 120);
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
        RandomUtil.drawRegion(graphics, iconImage, 0, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0, originX + 52 + checkImage.getWidth() / 2,
            originY + 30 + i * 70 + badges[i].getHeight());
        graphics.drawImage(badges[0], originX + 60, originY + 30 + i * 70, 0);
      }
      if ("\u9f99\u9f99\u7396".equals(GameWorld.roster[i].name)) {
        RandomUtil.drawRegion(graphics, iconImage, iconImage.getWidth() / 3 * 2, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0,
            originX + 52 + checkImage.getWidth() / 2, originY + 30 + i * 70 + badges[i].getHeight());
        graphics.drawImage(badges[1], originX + 60, originY + 30 + i * 70, 0);
      }
      if ("\u5e84\u5c0f\u8776".equals(GameWorld.roster[i].name)) {
        RandomUtil.drawRegion(graphics, iconImage, iconImage.getWidth() / 3, 0, iconImage.getWidth() / 3, iconImage.getHeight(), 0,
            originX + 52 + checkImage.getWidth() / 2, originY + 30 + i * 70 + badges[i].getHeight());
        graphics.drawImage(badges[2], originX + 60, originY + 30 + i * 70, 0);
      }
      graphics.setColor(16752136);
      graphics.drawString(GameText.statNames[0], originX + 63 + portraits[i].getWidth(), originY + 10 + i * 70, 0);
      graphics.setColor(57847);
      graphics.drawString(GameText.statNames[1], originX + 63 + portraits[i].getWidth(), originY + 30 + i * 70, 0);
      graphics.setColor(716720);
      graphics.drawString(GameText.statNames[2], originX + 63 + portraits[i].getWidth(), originY + 50 + i * 70, 0);
      // Draws three copies of backImage's strip at row i as the backgrounds of the three bars, 20
      // px apart.
      for (int tick = 0; tick < 3; tick++) {
        RandomUtil.drawRegion(graphics, backImage, 0, i * barHeight, barWidth, barHeight, 0, originX + 65 + portraits[col].getWidth() + GameEngine.charWidth * 2,
            originY + i * 70 + (tick + 1) * 20);
      }
      // backImage rows 3, 4 and 5 hold the HP, MP and experience fills, cut to a width in
      // proportion to the value. For example, barWidth 60 with 30 of 120 HP gives 60 * 30 / 120 =
      // 15 px.
      RandomUtil.drawRegion(graphics, backImage, 0, barHeight * 3, barWidth * GameWorld.roster[i].getHp() / GameWorld.roster[i].getMaxHp(), barHeight, 0,
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + 20 + i * 70);
      RandomUtil.drawAlignedText(graphics, digitImage, new StringBuffer().append(GameWorld.roster[i].getHp()).append("/").append(GameWorld.roster[i].getMaxHp()).toString(),
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + barHeight + 15 + i * 70 - digitImage.getHeight(), 5, 0);
      RandomUtil.drawRegion(graphics, backImage, 0, barHeight * 3 + barHeight, barWidth * GameWorld.roster[i].getMp() / GameWorld.roster[i].getMaxMp(), barHeight, 0,
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + 40 + i * 70);
      RandomUtil.drawAlignedText(graphics, digitImage, new StringBuffer().append(GameWorld.roster[i].getMp()).append("/").append(GameWorld.roster[i].getMaxMp()).toString(),
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + barHeight + 35 + i * 70 - digitImage.getHeight(), 5, 0);
      // experience gained within the current level, out of the experience the level needs
      int numerator = GameWorld.roster[i].exp - GameWorld.roster[i].getLevelExp();
      int denominator = GameWorld.roster[i].getNextLevelExp() - GameWorld.roster[i].getLevelExp();
      // The experience fill is skipped when the experience gained in this level equals the amount
      // the level needs.
      if (denominator != numerator) {
        RandomUtil.drawRegion(graphics, backImage, 0, barHeight * 3 + 2 * barHeight, barWidth * numerator / denominator, barHeight, 0,
            originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + 60 + i * 70);
      }
      RandomUtil.drawAlignedText(graphics, digitImage, new StringBuffer().append(GameWorld.roster[i].exp).append("/").append(GameWorld.roster[i].getNextLevelExp()).toString(),
          originX + 65 + portraits[i].getWidth() + GameEngine.charWidth * 2, originY + barHeight + 45 + i * 70, 5, 0);
      graphics.drawImage(dividerImage, originX + iconHalfWidth, originY + 70 + i * 70, 0);
    }
  }
}

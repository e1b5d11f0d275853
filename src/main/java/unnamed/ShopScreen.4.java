/*
 * Draws a shop-style set of item list pages, plus a loading screen with a tip and progress bar, a
 * full-screen text page, and a timed return to menu state 14. Each list page uses three numbers:
 * how many entries exist, the absolute index of the selected entry, and the index of the first
 * visible entry. cellSize rows are drawn, so row i shows entry first+i. Positions are offsets from
 * the static originX/originY. Names, icon cells and prices come from GameTable, while state,
 * quality, isInvalid and confirming are read to decide whether the cursor and page arrows appear.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen {
   /**
    * Shared engine, read for font, lineHeight, charWidth, screen size, archive and menuState, and
    * used for goTo.
    */
   static GameEngine game;/*主类*/

   public int cursor2 = 0;

   public Image buttonImage;

   public static Image arrowImage;

   public static Image frameImage;

   public Image backdrop;

   public Image centerMarker;

   /*当前状态*/
   private byte state;
   /*起点位置*/
   public static int originX;
   public static int originY;
/*数量上限*/
   final int slotCount = 6;

   public static Image keyIconImage;

   public static Image dividerImage;

   public static Image helpImage;

   /**
    * Blinking selection marker. Pages call drawCycle on it only for the row whose absolute index
    * equals the selected index.
    */
   public static SpriteAnimation cursor;

   public TextPager overlayMenu;

   /*计时*/
   public int counter = 0;
   /**
    * Elapsed-time accumulator for tickTimeout, compared against counter. The key handlers and
    * tickTimeout reset it to zero whenever they return to menu state 14.
    */
   public int offsetY = 0;

   private Image bgFrame;
   public int itemsPerPage = 6;

   /*面板尺寸*/
   public static int panelWidth;
   public static int panelHeight;

   private Image backBuffer;
   /*物品图标*/
   public static Image largeImage;
   /**
    * Icon sheet cut into a 7-column by 3-row grid by the weapon and armor pages. largeImage is cut
    * into 5 by 3 by the other pages.
    */
   public static Image itemIconSheet;

   public static Image disabledIcon;

   int cellWidth;
   int frameHeight;
   int frameOffsetX;
   /*说明文字*/
   static String[] currentLines;
   /**
    * First visible potion entry. Row i of the page shows itemAreas[dragStartX + i], and itemIndex
    * is compared against i + dragStartX, so both are absolute indices.
    */
   int dragStartX = 0;/*起始值*/
   /*药品*/
   public static int itemCount2 = 0;/*数量*/
   public static int itemIndex = 0;/*选中格*/

   /**
    * Scratch array overwritten for every drawn row. Element 0 is the icon column and element 1 is
    * the icon row in the sheet.
    */
   byte[] saveBuffer;
   /**
    * Per-entry pairs: [k][0] is an id passed to GameTable.getName, or -1 for an empty slot that
    * gets no icon or left button; [k][1] is the number drawn beside the name.
    */
   short[][] itemAreas;/*药品数据*/

   /*当前选中分页*/
   int panel = 1;
   /*左右按键选项*/
   byte quality = 0;
   /**
    * Rows drawn per page by every list page. It also places the divider at originY + 55 + cellSize
    * * 22, which with 4 rows is originY + 143.
    */
   int cellSize = 4;/*每页数量*/

   /*提示文字索引*/
   public static int maxScore = 0;
   /*武器*/
   static int[] hpValues;
   /**
    * Weapon list: coinCount entries exist, gemCount is the absolute selected index, and scoreBonus
    * is the first visible index into hpValues.
    */
   int coinCount = 0;/*数量*/

   static int gemCount = 0;/*选中格*/
   int scoreBonus = 0;/*起始格*/
   byte[] tileBytes;
   /*护甲*/
   static int[] itemIds;
   /**
    * Armor list, same scheme: animFrame entries, animTick selected, itemScroll first visible, ids
    * in itemIds.
    */
   int animFrame = 0;/*数量*/
   static int animTick = 0;/*选中格*/

   int itemScroll = 0;/*起始格*/
   byte[] moveBytes;
   /*配件*/
   static int[] spellIds;
   /**
    * Accessory list, same scheme: pageOffset entries, redoTick selected, hintCount first visible,
    * ids in spellIds.
    */
   int pageOffset = 0;/*数量*/

   static int redoTick = 0;/*选中格*/
   int hintCount = 0;/*起始格*/
   byte[] hintBytes;
   /*魔法*/
   static int[] hintIds;
/*每项数量*/
   public static short[] timeLimits = {30, 30, 30, 30, 300};
   /**
    * Magic list, same scheme: timerSeconds entries, timerTick selected, timerBonus first visible,
    * ids in hintIds. The per-entry count shown comes from timeLimits.
    */
   int timerSeconds=0;/*数量*/
   static int timerTick = 0;/*选中格*/

   int timerBonus=0;/*起始格*/
   byte[] timerBytes;

   /**
    * When set, the weapon, armor, accessory and magic pages hide their row cursor. The magic page
    * also hides it while confirming is set.
    */
   private boolean isInvalid=false;
   private boolean confirming=false;
   /**
    * Empty rows still get a dark bar, so the page keeps its height when fewer than cellSize
    * entries exist. Only rows with i < itemCount2 get text and icons.
    */
   private void drawPotionPage(Graphics graphics) {

      /*切换按键*/
      RandomUtil.drawRegion(graphics, ShopScreen.disabledIcon, 0, ShopScreen.disabledIcon.getHeight()/ 2, ShopScreen.disabledIcon.getWidth()/ 5, ShopScreen.disabledIcon.getHeight() / 2, 0, originX + 90+ShopScreen.disabledIcon.getWidth()/ 4, originY + 20);

      // Both tab buttons are cells of disabledIcon, a 5-column by 2-row grid. The first uses
      // column 0 of the lower half, this one column 1 of the upper half, and the two sit width/4
      // apart.
      RandomUtil.drawRegion(graphics, ShopScreen.disabledIcon, ShopScreen.disabledIcon.getWidth() / 5, 0, ShopScreen.disabledIcon.getWidth()/ 5, ShopScreen.disabledIcon.getHeight() / 2, 0, originX + 90, originY + 20);
      /*绘制条目*/
      int colorOld=graphics.getColor();

      graphics.setColor(0xFFF000);
      for (int i = 0; i < cellSize; i++) {
         /*条目*/
         drawBar(graphics, originX + 60, originY + 50 + i * 22, 160);
         if (i < itemCount2) {

            if (itemIndex == i + dragStartX) {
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
            if(0!=itemCount2 && itemIndex<itemCount2) {
               graphics.drawString(GameTable.getName(itemAreas[dragStartX + i][0]), originX + 80, originY + 50 + i * 22, Graphics.LEFT | Graphics.TOP);
               graphics.drawString(itemAreas[dragStartX + i][1] + "", originX + 190, originY + 50 + i * 22, Graphics.LEFT | Graphics.TOP);



            }
            if(itemAreas[dragStartX+i][0]!=-1 && 0!=itemCount2) {
               // Tags are fetched with the list position dragStartX + i, not with the id in
               // itemAreas. The cell is picked from a 5 by 3 grid: with a 100x60 sheet and tags
               // {2,1}, the source is x 40, y 20, size 20x20.
               saveBuffer = GameTable.getTags(dragStartX+i);
               RandomUtil.drawRegion(graphics, ShopScreen.largeImage, saveBuffer[0] * ShopScreen.largeImage.getWidth() / 5, saveBuffer[1] * ShopScreen.largeImage.getHeight() / 3, ShopScreen.largeImage.getWidth() / 5, ShopScreen.largeImage.getHeight() / 3, 0, originX + 62, originY + 50 + i * 22+3);
            }

         }
      }

      /*属性*/
      graphics.setColor(0xFFFFFF);
      if(0!=itemCount2){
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
      for (int i = 0; i < cellSize; i++) {
         if (i < itemCount2 && itemIndex == i + dragStartX && 0!=itemCount2 ) {
            // The cursor is shown only when state is 1 and quality is 0, in addition to the row
            // being the selected one.
            if(state==1&&quality==0)
               cursor.drawCycle(graphics, originX + 190, originY + 70 + i * 22);//选中状态在第i条目录下
         }
      }


      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 50, originY+ 55+ cellSize * 22 , Graphics.LEFT | Graphics.TOP);


      graphics.setColor(colorOld);
      /*绘制按键*/
      if(0!=itemCount2  && itemIndex <itemCount2 && itemAreas[itemIndex][0]!=-1) {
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
      for (int i = 0; i < cellSize; i++) {
         /*条目*/
         drawBar(graphics, originX + 10, originY + 50 + i * 22, 220);
         if (i < coinCount) {

            if (gemCount == i + scoreBonus) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 10, originY + 50 + i * 22, 60+160);

               graphics.setColor(0x0FFFFF00);
            } else {
               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(hpValues[scoreBonus+i]), originX + 30, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            tileBytes = GameTable.getTags(hpValues[scoreBonus + i]);
            // Icon source cell on a 7 by 3 grid: a 140x60 sheet with tags {3,2} gives source x 60,
            // y 40, size 20x20.
            RandomUtil.drawRegion(graphics, ShopScreen.itemIconSheet, tileBytes[0] * ShopScreen.itemIconSheet.getWidth() / 7, tileBytes[1] * ShopScreen.itemIconSheet.getHeight() / 3, ShopScreen.itemIconSheet.getWidth() / 7, ShopScreen.itemIconSheet.getHeight() / 3, 0, originX + 12, originY + 51 + i * 22);

            graphics.drawString("价格:" + GameTable.getSlot((short) hpValues[scoreBonus+i]), originX + 140, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);
         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 20, originY+ 55+ cellSize * 22 , Graphics.LEFT | Graphics.TOP);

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
      for (int i = 0; i < cellSize; i++) {
         if (i < coinCount && gemCount == i + scoreBonus && !isInvalid) {
            // Cursor rows step 15 px here, while the list rows step 22 px.
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * 15);
         }
      }
      graphics.setColor(colorOld);
      /*绘制按键*/
      drawBottomLeft(graphics);
      drawBottomRight(graphics);
   }
   /**
    * Same layout as the weapon page, driven by itemIds and its own count, selection and offset
    * fields. The cursor rows step by game.lineHeight.
    */
   private void drawArmorPage(Graphics graphics) {
      int colorOld=graphics.getColor();

      /*绘制条目*/

      graphics.setColor(0xFFF000);
      for (int i = 0; i < cellSize; i++) {
         /*条目*/
         drawBar(graphics, originX + 10, originY + 50 + i * 22, 220);
         if (i < animFrame) {

            if (animTick == i + itemScroll) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 10, originY + 50 + i * 22, 60+160);

               graphics.setColor(0x0FFFFF00);
            } else {

               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(itemIds[itemScroll +i]), originX + 30, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            moveBytes = GameTable.getTags(itemIds[itemScroll + i]);
            RandomUtil.drawRegion(graphics, ShopScreen.itemIconSheet, moveBytes[0] * ShopScreen.itemIconSheet.getWidth() / 7, moveBytes[1] * ShopScreen.itemIconSheet.getHeight() / 3, ShopScreen.itemIconSheet.getWidth() / 7, ShopScreen.itemIconSheet.getHeight() / 3, 0, originX + 12, originY + 50 + i * 22);

            graphics.drawString("价格:" + GameTable.getSlot((short) itemIds[itemScroll+i]), originX + 140, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);
         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 5, originY+ 55+ cellSize * 22 , Graphics.LEFT | Graphics.TOP);

      /*边框*/
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, 0, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 40);
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, ShopScreen.frameImage.getHeight()/ 2, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 140);
      /*属性*/
      graphics.setColor(0xFFFFFF);
      for (int i = 0; i < currentLines.length; i++) {
         graphics.drawString(currentLines[i], originX + 20, originY + 160 + i * game.lineHeight, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < cellSize; i++) {
         if (i < animFrame && animTick == i + itemScroll && !isInvalid) {
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * game.lineHeight);
         }
      }

      graphics.setColor(colorOld);
      /*绘制按键*/
      drawBottomLeft(graphics);
      drawBottomRight(graphics);
   }

   /**
    * Same layout as the weapon page, but icons are cut from largeImage's 5 by 3 grid and entries
    * come from spellIds.
    */
   private void drawAccessoryPage(Graphics graphics) {
      int colorOld=graphics.getColor();

      /*绘制条目*/

      graphics.setColor(0xFFF000);
      for (int i = 0; i < cellSize; i++) {
         /*条目*/
         drawBar(graphics, originX + 10, originY + 50 + i * 22, 220);
         if (i < pageOffset) {

            if (redoTick == i + hintCount) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 10, originY + 50 + i * 22, 60+160);

               graphics.setColor(0x0FFFFF00);
            } else {

               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(spellIds[hintCount + i]), originX + 30, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            hintBytes = GameTable.getTags(spellIds[hintCount + i]);
            RandomUtil.drawRegion(graphics, ShopScreen.largeImage, hintBytes[0] * ShopScreen.largeImage.getWidth() / 5, hintBytes[1] * ShopScreen.largeImage.getHeight() / 3, ShopScreen.largeImage.getWidth() / 5, ShopScreen.largeImage.getHeight() / 3, 0, originX + 12, originY + 51 + i * 22);

            graphics.drawString("价格:" + GameTable.getSlot((short) spellIds[hintCount+i]), originX + 140, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);
         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, originX + 20, originY+ 55+ cellSize * 22 , Graphics.LEFT | Graphics.TOP);

      /*边框*/
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, 0, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 40);
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, ShopScreen.frameImage.getHeight()/ 2, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 140);
      /*属性*/
      graphics.setColor(0xFFFFFF);
      for (int i = 0; i < currentLines.length; i++) {
         graphics.drawString(currentLines[i], originX + 20, originY + 160 + i * game.lineHeight, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < cellSize; i++) {
         if (i < pageOffset && redoTick == i + hintCount && !isInvalid) {
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * 22);
         }
      }

      graphics.setColor(colorOld);
      /*绘制按键*/
      drawBottomLeft(graphics);
      drawBottomRight(graphics);
   }
   /**
    * Adds a per-entry count column from timeLimits, indexed by the same absolute entry as the id.
    * The currency total from GameTable.entries[75][1] is drawn near the bottom-right of the panel.
    */
   private void drawMagicPage(Graphics graphics) {
      int colorOld=graphics.getColor();

      /*绘制条目*/

      graphics.setColor(0xFFF000);
      for (int i = 0; i < cellSize; i++) {
         /*条目*/
         drawBar(graphics, originX + 5, originY + 50 + i * 22, 230);
         if (i < timerSeconds) {

            if (timerTick == i + timerBonus) {
               /*被选中的条目*/
               drawBarTiled(graphics, originX + 5, originY + 50 + i * 22, 60+170);

               graphics.setColor(0x0FFFFF00);
            } else {

               graphics.setColor(0xAAAAAA);
            }

            graphics.drawString(GameTable.getName(hintIds[timerBonus+i]), originX + 25, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            timerBytes = GameTable.getTags(hintIds[timerBonus + i]);
            // The icon's vertical step uses game.lineHeight rather than the 22 px row step used by
            // the text on this row.
            RandomUtil.drawRegion(graphics, ShopScreen.largeImage, timerBytes[0] * ShopScreen.largeImage.getWidth() / 5, timerBytes[1] * ShopScreen.largeImage.getHeight() / 3, ShopScreen.largeImage.getWidth() / 5, ShopScreen.largeImage.getHeight() / 3, 0, originX + 7, originY + 50 + i * game.lineHeight + 3);

            graphics.drawString("价格:" + GameTable.getSlot((short) hintIds[timerBonus+i]), originX + 110, originY + 51 + i * 22, Graphics.LEFT | Graphics.TOP);

            graphics.drawString(timeLimits[timerBonus + i]+"个", originX + 190, originY + 50 + i * 22, Graphics.LEFT | Graphics.TOP);

         }
      }

      /*列表底部的分隔图*/
      graphics.drawImage(ShopScreen.dividerImage, (originX +panelWidth-ShopScreen.dividerImage.getWidth())/2 , originY+ 55+ cellSize * 22 , Graphics.LEFT | Graphics.TOP);

      /*边框*/
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, 0, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 40);
      RandomUtil.drawRegion(graphics, ShopScreen.frameImage, 0, ShopScreen.frameImage.getHeight()/ 2, ShopScreen.frameImage.getWidth(), ShopScreen.frameImage.getHeight()/ 2, 0, originX + (ShopScreen.panelWidth - ShopScreen.frameImage.getWidth()) / 2, originY + 140);
      /*属性*/
      graphics.setColor(0xFFFFFF);
      for (int i = 0; i < currentLines.length; i++) {
         graphics.drawString(currentLines[i], originX + 20, originY + 160 + i * game.lineHeight, Graphics.LEFT | Graphics.TOP);
      }


      /*光标*/
      for (int i = 0; i < cellSize; i++) {
         if (i < timerSeconds && timerTick == i + timerBonus && !isInvalid  && !confirming) {
            cursor.drawCycle(graphics, originX + 190, originY + 70 + i * game.lineHeight);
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
   private void drawTwoLineLabel(Graphics present, String CONTINUME, String menuContinume, int CONTINUME_X, int CONTINUME_Y) {

      /*边框*/
      if (game.font.stringWidth(CONTINUME) > game.font.stringWidth(menuContinume)) {
         drawFrame(present, CONTINUME_X - 20, CONTINUME_Y - 7, game.font.stringWidth(CONTINUME) + 40, game.lineHeight * 2 + 20);//根据较长的文字调整背景框大小
      } else {
         drawFrame(present, CONTINUME_X - 20, CONTINUME_Y - 7, game.font.stringWidth(menuContinume) + 40, game.lineHeight * 2 + 20);//根据较长的文字调整背景框大小
      }

      present.setColor(0x00FF00);
      present.drawString(CONTINUME, CONTINUME_X, CONTINUME_Y, Graphics.LEFT | Graphics.TOP);
      present.drawString(menuContinume, CONTINUME_X, CONTINUME_Y + 24, Graphics.LEFT | Graphics.TOP);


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
      if(quality != 2) {
         // arrowImage holds the left and right arrows side by side, and each is drawn from one
         // half. The arrows are hidden when quality is 2.
         RandomUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 70, originY + 25);
         RandomUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, originX + 200, originY + 25);
      }
   }

   /*进度界面*/
   public void drawBottomBar(Graphics graphics) {
      // Loading screen: a black background, a centred image, a tip chosen by maxScore, and a bar
      // 40 px above the bottom built from helpImage.
      graphics.setColor(0x00000000);
      graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);//背景底色
      /*进度条左端*/
      graphics.drawImage(helpImage, 3, game.screenHeight -  40, Graphics.LEFT | Graphics.TOP);

      graphics.setColor(0x00FFFFFF);

      /*居中图片*/
      graphics.drawImage(buttonImage,  (game.screenWidth -  buttonImage.getWidth())/2, (game.screenHeight -  buttonImage.getHeight())/2, Graphics.LEFT | Graphics.TOP);
      /*文字提示*/
      graphics.drawString(GameText.tips[maxScore], (game.screenWidth -  GameText.tips[maxScore].length()* game.charWidth)/2, game.screenHeight - 40 - 2* game.lineHeight, Graphics.LEFT | Graphics.TOP);
      /*中段平铺*/
      int blankWidth=helpImage.getWidth() - 14;
      int blankLength=game.screenWidth - helpImage.getWidth() * 2;

      for(int i=0;i<blankLength/blankWidth;i++){
         RandomUtil.drawRegion(graphics, helpImage, 14, 0, helpImage.getWidth() - 14, helpImage.getHeight(), 0, i*(helpImage.getWidth() - 14) + helpImage.getWidth(), game.screenHeight -  40);
      }

      if(blankLength%blankWidth!=0){
         RandomUtil.drawRegion(graphics, helpImage, 14, 0, blankLength%blankWidth, helpImage.getHeight(), 0, blankLength/blankWidth*(helpImage.getWidth() - 14) + helpImage.getWidth(), game.screenHeight -  40);
      }
      /*进度条右端*/
      RandomUtil.drawRegion(graphics, helpImage, 0, 0, helpImage.getWidth(), helpImage.getHeight(), 2, game.screenWidth - helpImage.getWidth() - 3, game.screenHeight -  40);

      /*进度*/
      graphics.setColor(0x0000FFFF);
      // The fill spans screenWidth - 34 at full progress, starting at x 17. Multiplying before
      // dividing keeps integer precision: value 50 of 100 on a 240 px screen gives 103 px. A max
      // of 0 throws ArithmeticException.
      graphics.fillRect(17, game.screenHeight -  40+7,Dialog.progressBar.getValue()*(game.screenWidth  - 34)/Dialog.progressBar.getMax(),6);

   }

   /**
    *
    * @param pointerX 指针x
    * @param pointerY 指针y
    * @param vertices 顶点位置
    * @return 是否在位置内
    */
   public static boolean inRect(int pointerX, int pointerY, int[] vertices) {
      // Zero-offset form of inRectOffset.
      return inRectOffset(pointerX, pointerY, vertices, 0, 0);/*是否在选中范围内*/
   }

   private void resetToMain(){
      state = 0;
      game.goTo((short) 22);

      state = 0;
   }
   /**
    * Only when the key matches and no timed delay is pending (counter 0) does this reset the timer
    * and archive and switch to menu state 14.
    */
   public void handleSoftKey(int keyCode) {
      if (InputQueue.consumeKeyGroupF(keyCode, false)) {
         if (counter == 0) {
            offsetY = 0;
            game.archive.reset();
            game.menuState = 14;
         }
      }
   }

   /**
    * Same return as handleSoftKey, without the key check.
    */
   public void resetSelection() {
      if (counter == 0) {
         offsetY = 0;
         game.archive.reset();
         game.menuState = 14;
      }
   }

   public void onCancel() {
      resetSelection();
   }

   public void onSoftKey(int keyCode) {
      handleSoftKey(keyCode);
   }

   public void tickTimeout() {
      // Each call adds frameLimit/8. With frameLimit 80 and counter 100, the return fires on the
      // tenth call. With counter 0 the value keeps growing and nothing fires.
      offsetY = offsetY + (GameHost.frameLimit/8);
      if (counter > 0 && offsetY >= counter) {
         counter = 0;
         offsetY = 0;//重置时间
         game.archive.reset();
         game.menuState = 14;
      }
   }

   /**
    * Dark background bar as tall as keyIconImage, so plain and highlighted rows line up.
    */
   public static void drawBar(Graphics graphics, int x, int y, int width) {
      RandomUtil.fillBar(graphics, x, y, width, keyIconImage.getHeight(), 0x00333333);
   }

   public static void drawBarTiled(Graphics graphics, int x, int y, int width) {
      // keyIconImage is cut into quarters: quarter 0 is the left cap, quarter 1 is the tiled
      // middle, and quarters 2 and 3 form a right cap two segments wide.
      int segW = keyIconImage.getWidth() / 4;
      // 左端、中段平铺、右端
      RandomUtil.drawRegion(graphics, keyIconImage, 0, 0, segW, keyIconImage.getHeight(), 0, x, y);
      // With segW 10 and width 160, the loop bound is 15, so middles sit at x+10 through x+140.
      // The right cap at x+140 overlaps the last middle and closes the bar exactly at x+160.
      for (int xx = 1; xx < (width - segW) / segW; xx++) {
         RandomUtil.drawRegion(graphics, keyIconImage, segW, 0, segW, keyIconImage.getHeight(), 0,
                 x + segW * xx, y);
      }
      RandomUtil.drawRegion(graphics, keyIconImage, segW*2, 0, 2*segW, keyIconImage.getHeight(), 0,
              x + width -2*segW, y);
   }
   /*文字页面*/
   public void paintOverlayPage(Graphics graphics) {
      // Full-screen text page: clears to black, draws the pager's current page 10 px from the
      // left, centred vertically by its page height, then restores the colour.
      int colorOld=graphics.getColor();

      graphics.setColor(0x000000);
      graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
      overlayMenu.drawPage(graphics, 10, (game.screenHeight - overlayMenu.getPageHeight()) / 2);
      graphics.setColor(colorOld);
   }

}

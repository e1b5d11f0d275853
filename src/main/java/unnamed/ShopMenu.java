/*
 * Runs an in-game shop with four item categories, each with its own id list, count, selection
 * index and scroll offset, and draws it on a panel. setCategory picks a category and loads its ids
 * and the selected item's label. updateItems refreshes the list and scroll position. The touch and
 * key handlers move the selection and run purchases through a small state machine held in five
 * boolean flags. Purchases go through GameTable, which compares money with the price, adds the
 * item and deducts the cost. paintMenu reads the same flags to draw prompts and the category 3
 * quantity dialog, so the handlers and the painter must agree on them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 商店菜单类：按类别浏览并购买物品
 */
public class ShopMenu {

	static GameEngine midlet;
	private static byte keyCode = -1;
	public  static 	Image bgImage;
	public  static  Image backgroundImage;
	public  static  Image backImage;
	public  static  Image iconImage;
	public  static  Image arrowImage;//箭头
	public  static Image frameImage;//按钮背景

	public Image invuleimage;
	public Image arrowImage2; 
	public Image nextcochicheng; 
	public Image nexttxcc; 
	public Image nextcjcc; 
	public Image   bg;
	public Image menu;
	public Image   frame;
	public Image   selectImage;

	/**
	 * Touch targets, tested by handleTouch3 in this order: 0 moves up or adds 10, 1 moves down or
	 * subtracts 10, 2 and 3 step the quantity by one, 4 buys or confirms, and 5 cancels.
	 */
	public static int[][] buttonAreas;
	public static int originX;
	public static int originY;
	final int TOTAL = 6;
	final int KIND_7 = 7;
	
	int halfScrollWidth;
	int upperPartWidth;
	int mapX;
	int mapY_4;
	
	public static SpriteAnimation cursor;
	
	private Image bgFrame;
	public Image panelImage;
	public Image panelShadow;
	public static int panelWidth;
	public static int panelHeight;
	private Image backBuffer;
	private int boxLeft;
	private int boxTop;
	public int musicRegions[][]; 
	
	public static Image disabledIcon;

	int cellWidth;
	int cellHeight;
	int frameWidth;
	int frameHeight;
	int frameOffsetX;
	int frameOffsetY;
	
	/**
	 * Label of the selected item in the current category, rebuilt by setCategory and updateItems;
	 * descLines holds it wrapped.
	 */
	static String selName;
	static String[] descLines;//物品说明分行后的文字
	static byte category =0;//当前类别
	static int[] type3Ids;//一类物品id
	/**
	 * Filled only by updateItems, so the downward bound in the handlers depends on updateItems
	 * having run for this category.
	 */
	int coinQuantity=0;//一类物品数量
	/**
	 * The selection indexes are static, so they survive category switches and new ShopMenu
	 * instances; the scroll offsets are per instance.
	 */
	static int gemQuantity=0;//一类物品当前选择
	int mapXy=0;//一类列表滚动位置
	
	static int[] normalIds; //二类物品id
	int coinQuantity_2=0; //二类物品数量
	static int gemQuantity_2=0; //二类物品当前选择
	int bigMapXy=0;//二类列表滚动位置
	
	static int[] type5Ids; //三类物品id
	int coinQuantity_3=0;//三类物品数量
	static int gemQuantity_3=0;//三类物品当前选择
	int smallMapXy=0;//三类列表滚动位置
	
	static int[] type67Ids; //四类物品id
	/**
	 * Indexed by gemQuantity_4 and reduced by each category 3 purchase. It is static, so stock
	 * persists for the whole run, and the selection must stay below its length of 5. It also caps
	 * the quantity chosen in the dialog.
	 */
	public static  short[] restXy={30,30,30,30,300};//四类物品剩余数量
	int coinQuantity_4=0;//四类物品数量
	static int gemQuantity_4=0;//四类物品当前选择
	int mapXy_4=0;//四类列表滚动位置
	
	/**
	 * Set on each buy press to the selection minus the scroll offset, so the prompt is drawn
	 * beside the visible row; selection 5 with offset 3 gives row 2.
	 */
	int cursorXy=0;//提示信息所在行
	/**
	 * Ranges from 1 up to the selected item's remaining stock; if that stock is 0, the caps in the
	 * +1 and +10 branches set it to 0.
	 */
	short coins=1;//购买数量
	/**
	 * Purchase state read by paintMenu. uniSet marks a first buy press, which the next press
	 * completes, and shows shopMessages[0]; languageSet shows [1] after a successful buy; pause
	 * shows [2] when money is short; screenSet shows [3] when stock is 0; soundSet opens the
	 * category 3 quantity dialog.
	 */
	private boolean uniSet =false;
	private boolean pause=false;
	private boolean languageSet=false;
	private boolean screenSet=false;
	private boolean soundSet=false;

	/**
	 * Draws a panel with a panelImage cell centred at the top, plus a highlight cell over one of
	 * the two musicRegions chosen by Flags.soundEnabled, with shadow strips on both regions, then
	 * the bottom-right element.
	 */
	public void paintSelection(Graphics g)
	{
		drawFrame(g, boxLeft, boxTop, panelWidth, panelHeight);
		GraphicsUtil.drawRegion(g, panelImage, 0, 0, cellWidth, cellHeight, 0, (boxLeft + (panelWidth - cellWidth) / 2), boxTop);
		// Row 3 of the panelShadow sheet, whose rows are frameHeight tall, is the strip used for
		// every shadow here.
		GraphicsUtil.drawRegion(g, panelShadow, 0, frameHeight * 3, frameWidth, frameHeight, 0, (boxLeft + (panelWidth - cellWidth) / 2) 
				+ frameOffsetX, boxTop + frameOffsetY);
		// The cell keeps region 0's x but takes region 0's or region 1's y depending on
		// Flags.soundEnabled, so the highlight moves between the two regions.
		GraphicsUtil.drawRegion(g, panelImage, 0, 0, cellWidth, cellHeight, 0, musicRegions[0][0], Flags.soundEnabled ? musicRegions[0][1] : musicRegions[1][1]);
		GraphicsUtil.drawRegion(g, panelShadow, 0, frameHeight * 3, frameWidth/2, frameHeight, 0, musicRegions[0][0] + frameOffsetX,musicRegions[0][1] + frameOffsetY);
		GraphicsUtil.drawRegion(g, panelShadow, 0, frameHeight * 3, frameWidth/2, frameHeight, 0, musicRegions[1][0] + frameOffsetX,musicRegions[1][1] + frameOffsetY);
		// The last two strips are quarter-width slices placed 3/5 of frameWidth into each region;
		// with frameWidth 100 they copy source x 50 (width 23) and x 77 (width 25) to an x offset
		// of 60.
		GraphicsUtil.drawRegion(g, panelShadow, frameWidth/4*2, frameHeight * 3, frameWidth/4-2, frameHeight, 0, musicRegions[0][0]+frameWidth/5*3 + frameOffsetX,musicRegions[0][1] + frameOffsetY);
		GraphicsUtil.drawRegion(g, panelShadow, frameWidth/4*3+2, frameHeight * 3, frameWidth/4, frameHeight, 0, musicRegions[1][0]+frameWidth/5*3 + frameOffsetX,musicRegions[1][1] + frameOffsetY);
		drawBottomRight(g);
	}
	
	  /**
	   * Switches the shop to category code (0 to 3), reloads that category's ids and wraps the
	   * label at its saved selection index at width 200, then calls setScreen(17). The saved index
	   * is used on the fresh list as is, so it must still lie within that list; any other code
	   * only sets category before the screen change.
	   */
	  public   static   void   setCategory(  int   code ) {
		  category =  (byte) code;
		    switch   ( category )   {
		      case   0:
		    	  type3Ids= GameTable.getType3Ids();
		    	  selName=GameTable.getLabel(type3Ids[gemQuantity]);
		    	  descLines=GraphicsUtil.wrapText( selName,200,GameEngine.charWidth);
		        break;
		      case   1:
		    	  normalIds= GameTable.getNormalIds();
		    	  selName=GameTable.getLabel(normalIds[gemQuantity_2]);
		    	  descLines=GraphicsUtil.wrapText( selName,200,GameEngine.charWidth);
		        break;
		      case   2:
		    	  type5Ids=GameTable.getType5Ids();
		    	  selName=GameTable.getLabel(type5Ids[gemQuantity_3]);
		    	  descLines=GraphicsUtil.wrapText( selName,200,GameEngine.charWidth);
		        break;
		      case   3:
		    	  type67Ids=GameTable.getType67Ids();
		    	  selName=GameTable.getLabel(type67Ids[gemQuantity_4]);
		    	  descLines=GraphicsUtil.wrapText( selName,200,GameEngine.charWidth);
		      break;
		    }
		    midlet.setScreen((short) 17);
		  }
	  
	  /**
	   * Maps a touch to the same actions as handleKey2, testing buttonAreas 0 to 5 in order so
	   * only the first hit area acts. Unlike handleKey2, it ignores list moves in categories 0 to
	   * 2 while uniSet, languageSet or pause is set.
	   */
	  private void handleTouch3(int mouseX, int mouseY) {
		if(isInside(mouseX,mouseY,buttonAreas[0])) {//上一项，数量+10
			switch(category) {
			case   0:
				if(!uniSet&&!languageSet&&!pause) {
					// Moving up stops at index 0.
					if(gemQuantity<=0) {
						gemQuantity=0;
					}else{
						gemQuantity--;
					}
				}
				break;
			case   1:
				if(!uniSet&&!languageSet&&!pause) {
					if(gemQuantity_2<=0) {
						gemQuantity_2=0;
					}else{
						gemQuantity_2--;
					}
				}
				break;
			case   2:
				if(!uniSet&&!languageSet&&!pause) {
					if(gemQuantity_3<=0) {
						gemQuantity_3=0;
					}else{
						gemQuantity_3--;
					}
				}
				break;
			case   3:
				// In category 3, the list moves only while no prompt or dialog is open. With the
				// dialog open, the same button adds 10, capped at the stock: 25 with stock 30
				// becomes 35, then 30.
				if(!soundSet&&!uniSet&&!languageSet) {
					if(gemQuantity_4<=0) {
						gemQuantity_4=0;
					}else {
						gemQuantity_4--;
					}
				}
				if(soundSet) {
					if(coins>=restXy[gemQuantity_4]) {
						coins=restXy[gemQuantity_4];
					}else {
						coins+=10;
						if(coins>restXy[gemQuantity_4]) {
							coins=restXy[gemQuantity_4];
						}
					}
				}
				break;
			}
		}else if(isInside(mouseX,mouseY,buttonAreas[1])) {//下一项，数量-10
			switch(category) {
			case   0:
				if(!uniSet&&!languageSet&&!pause) {
					// Moving down stops at count-1, with the counts set by updateItems.
					if(gemQuantity>=coinQuantity-1) {
						gemQuantity=coinQuantity-1;
					}else{
						gemQuantity ++;
					}
				}
				break;
			case   1:
				if(!uniSet&&!languageSet&&!pause) {
					if(gemQuantity_2>=coinQuantity_2-1) {
						gemQuantity_2=coinQuantity_2-1;
					}else{
						gemQuantity_2 ++;
					}
				}
				break;
			case   2:
				if(!uniSet&&!languageSet&&!pause) {
					if(gemQuantity_3>=coinQuantity_3-1) {
						gemQuantity_3=coinQuantity_3-1;
					}else{
						gemQuantity_3 ++;
					}
				}
				break;
			case   3:
				if(!soundSet&&!uniSet&&!languageSet) {
					if(gemQuantity_4>=coinQuantity_4-1) {
						gemQuantity_4=coinQuantity_4-1;
					}else {
						gemQuantity_4++;
					}
				}
				if(soundSet) {
					// Subtracting 10 never goes below 1: 8 becomes 1 and 15 becomes 5.
					if(coins<=10) {
						coins=1;
					}else {
						coins-=10;
					}
				}
				break;
			}
		}else if(isInside(mouseX,mouseY,buttonAreas[2])) {//数量-1
			switch(category) {
			case   3:
				if(soundSet) {
					if(coins<=1) {
						coins=1;
					}else {
						coins--;
					}
				}
				break;
			}
		}else if(isInside(mouseX,mouseY,buttonAreas[3])) {//数量+1
			switch(category) {
			case   3:
				if(soundSet) {
					if(coins>=restXy[gemQuantity_4]) {
						coins=restXy[gemQuantity_4];
					}else {
						coins++;
					}
				}
				break;
			}
		}else if(isInside(mouseX,mouseY,buttonAreas[4])) {//购买
			switch(category) {
			case    0:
				// Categories 0 to 2 buy one item in two presses. The first press only sets uniSet.
				// The second buys if money is strictly greater than the price, leaving uniSet and
				// languageSet both set, and a third press clears them. Equal money counts as
				// short: 50 against a price of 50 sets pause.
				cursorXy=gemQuantity-mapXy;
				if(uniSet) {
					if(languageSet) {
						languageSet=false;
						uniSet=false;
						return;
					}
					if(GameTable.getMoney()>GameTable.getSlot(((short)type3Ids[gemQuantity]))) {
						languageSet=true;
						GameTable.addItem((short)type3Ids[gemQuantity],(short)1);
						GameTable.adjustMoney(-GameTable.getSlot(((short)type3Ids[gemQuantity])));
						uniSet=false;
					}else {
						pause=true;
						languageSet=false;
					}
				}
				// Reached after a purchase attempt too, so uniSet stays set and the prompt remains
				// until the next press or a cancel.
				uniSet=true;
				break;
			case    1:
				cursorXy=gemQuantity_2-bigMapXy;
				if(uniSet) {
					if(languageSet) {
						languageSet=false;
						uniSet=false;
						return;
					}
					if(GameTable.getMoney()>GameTable.getSlot(((short)normalIds[gemQuantity_2]))) {
						languageSet=true;
						GameTable.addItem((short)normalIds[gemQuantity_2],(short)1);
						GameTable.adjustMoney(-GameTable.getSlot(((short)normalIds[gemQuantity_2])));
						uniSet=false;
					}else {
						pause=true;
						languageSet=false;
					}
				}
				uniSet=true;
				break;
			case    2:
				cursorXy=gemQuantity_3-smallMapXy;
				if(uniSet) {
					if(languageSet) {
						languageSet=false;
						uniSet=false;
						return;
					}
					if(GameTable.getMoney()>GameTable.getSlot(((short)type5Ids[gemQuantity_3]))) {
						languageSet=true;
						GameTable.addItem((short)type5Ids[gemQuantity_3],(short)1);
						GameTable.adjustMoney(-GameTable.getSlot(((short)type5Ids[gemQuantity_3])));
						uniSet=false;
					}else {
						pause=true;
						languageSet=false;
					}
				}
				uniSet=true;
				break;
			case    3:
				// Category 3 takes four presses: the first sets uniSet, the second opens the
				// quantity dialog, the third buys coins units and the fourth clears the result.
				cursorXy=gemQuantity_4-mapXy_4;
				// The result flags are checked before the dialog, so a press while a message is
				// shown only dismisses it.
				if(languageSet) {
					languageSet=false;
					uniSet=false;
					return;
				}
				if(screenSet) {
					screenSet=false;
					uniSet=false;
					return;
				}
				if(pause) {
					pause=false;
					soundSet=false;
					uniSet=false;
					return;
				}
				if(soundSet) {
					// Stock is checked before money, so an item with no stock reports screenSet
					// even when money is also short.
					if(restXy[gemQuantity_4]<=0) {
						screenSet=true;
						soundSet=false;
					}else if(GameTable.getMoney()>=GameTable.getSlot(((short)type67Ids[gemQuantity_4]))*coins) {
						GameTable.addItem((short)type67Ids[gemQuantity_4],coins);
						GameTable.adjustMoney(-GameTable.getSlot(((short)type67Ids[gemQuantity_4]))*coins);
						restXy[gemQuantity_4]-=coins;
						languageSet=true;
						soundSet=false;
					}else {
						pause=true;
						languageSet=false;
						soundSet=false;
					}
				}
				// True only on the second press, because resolving the dialog above runs after
				// uniSet was cleared; it opens the dialog and returns before uniSet is set again.
				if(uniSet) {
					soundSet=true;
					uniSet=false;
					return;
				}
				// After the dialog resolves, this sets uniSet, and the next press clears it
				// together with the result flag.
				uniSet=true;
				break;
			}
		}else if(isInside(mouseX,mouseY,buttonAreas[5])) {//取消
			// Cancel first closes any open prompt or dialog by clearing all five flags. Only when
			// none is set does it leave the shop, restoring previousScreen and then calling
			// openScreen(17).
			if(uniSet||languageSet||pause||soundSet||screenSet) {
				uniSet=false;
				languageSet=false;
				pause=false;
				soundSet=false;
				screenSet=false;
				return;
			}
			midlet.setScreen(midlet.previousScreen);
			midlet.openScreen(((short)17));
		}
	}
	  
	  /**
	   * Key counterpart of handleTouch3. It tests the InputQueue key groups C, A, D, E, F or G,
	   * and H in that order, each with false, and the first group that matches acts. Here
	   * categories 0 to 2 move the list even while a prompt is shown.
	   */
	  private void handleKey2(int key) {
			if(InputQueue.consumeKeyGroupC(key, false)) {//上一项，数量+10
				switch(category) {
				case   0:
					if(gemQuantity<=0) {
						gemQuantity=0;
					}else{
						gemQuantity--;
					}
					break;
				case   1:
					if(gemQuantity_2<=0) {
						gemQuantity_2=0;
					}else{
						gemQuantity_2--;
					}
					break;
				case   2:
					if(gemQuantity_3<=0) {
						gemQuantity_3=0;
					}else{
						gemQuantity_3--;
					}
					break;
				case   3:
					if(!soundSet&&!uniSet&&!languageSet) {
						if(gemQuantity_4<=0) {
							gemQuantity_4=0;
						}else {
							gemQuantity_4--;
						}
					}
					if(soundSet) {
						if(coins>=restXy[gemQuantity_4]) {
							coins=restXy[gemQuantity_4];
						}else {
							coins+=10;
							if(coins>restXy[gemQuantity_4]) {
								coins=restXy[gemQuantity_4];
							}
						}
					}
					break;
				}
			}else if(InputQueue.consumeKeyGroupA(key, false)) {//下一项，数量-10
				switch(category) {
				case   0:
					if(gemQuantity>=coinQuantity-1) {
						gemQuantity=coinQuantity-1;
					}else{
						gemQuantity ++;
					}
					break;
				case   1:
					if(gemQuantity_2>=coinQuantity_2-1) {
						gemQuantity_2=coinQuantity_2-1;
					}else{
						gemQuantity_2 ++;
					}
					break;
				case   2:
					if(gemQuantity_3>=coinQuantity_3-1) {
						gemQuantity_3=coinQuantity_3-1;
					}else{
						gemQuantity_3 ++;
					}
					break;
				case   3:
					if(!soundSet&&!uniSet&&!languageSet) {
						if(gemQuantity_4>=coinQuantity_4-1) {
							gemQuantity_4=coinQuantity_4-1;
						}else {
							gemQuantity_4++;
						}
					}
					if(soundSet) {
						if(coins<=10) {
							coins=1;
						}else {
							coins-=10;
						}
					}
					break;
				}
			}else if(InputQueue.consumeKeyGroupD(key, false)) {//数量-1
				switch(category) {
				case   3:
					if(soundSet) {
						if(coins<=1) {
							coins=1;
						}else {
							coins--;
						}
					}
					break;
				}
			}else if(InputQueue.consumeKeyGroupE(key, false)) {//数量+1
				switch(category) {
				case   3:
					if(soundSet) {
						if(coins>=restXy[gemQuantity_4]) {
							coins=restXy[gemQuantity_4];
						}else {
							coins++;
						}
					}
					break;
				}
			}else if(InputQueue.consumeKeyGroupF(key, false)||InputQueue.consumeKeyGroupG(key, false)) {//购买
				switch(category) {
				case    0:
					cursorXy=gemQuantity-mapXy;
					if(uniSet) {
						if(languageSet) {
							languageSet=false;
							uniSet=false;
							return;
						}
						if(GameTable.getMoney()>GameTable.getSlot(((short)type3Ids[gemQuantity]))) {
							languageSet=true;
							uniSet=false;
							GameTable.addItem((short)type3Ids[gemQuantity],(short)1);
							GameTable.adjustMoney(-GameTable.getSlot(((short)type3Ids[gemQuantity])));
							// Case 0 breaks out right after a purchase attempt, so uniSet is left
							// false here, while cases 1 and 2 fall through and set it again. After
							// a key buy in category 0, the next press sets uniSet and the one
							// after clears the message.
							break;
						}
						pause=true;
						languageSet=false;
						break;
					}
					uniSet=true;
					break;
				case    1:
					cursorXy=gemQuantity_2-bigMapXy;
					if(uniSet) {
						if(languageSet) {
							languageSet=false;
							uniSet=false;
							return;
						}
						if(GameTable.getMoney()>GameTable.getSlot(((short)normalIds[gemQuantity_2]))) {
							languageSet=true;
							GameTable.addItem((short)normalIds[gemQuantity_2],(short)1);
							GameTable.adjustMoney(-GameTable.getSlot(((short)normalIds[gemQuantity_2])));
							uniSet=false;
						}else {
							pause=true;
							languageSet=false;
						}
					}
					uniSet=true;
					break;
				case    2:
					cursorXy=gemQuantity_3-smallMapXy;
					if(uniSet) {
						if(languageSet) {
							languageSet=false;
							uniSet=false;
							return;
						}
						if(GameTable.getMoney()>GameTable.getSlot(((short)type5Ids[gemQuantity_3]))) {
							languageSet=true;
							GameTable.addItem((short)type5Ids[gemQuantity_3],(short)1);
							GameTable.adjustMoney(-GameTable.getSlot(((short)type5Ids[gemQuantity_3])));
							uniSet=false;
						}else {
							pause=true;
							languageSet=false;
						}
					}
					uniSet=true;
					break;
				case    3:
					// The same four-press sequence and flag order as the category 3 touch path.
					cursorXy=gemQuantity_4-mapXy_4;
					if(languageSet) {
						languageSet=false;
						uniSet=false;
						return;
					}
					if(screenSet) {
						screenSet=false;
						uniSet=false;
						return;
					}
					if(pause) {
						pause=false;
						soundSet=false;
						uniSet=false;
						return;
					}
					if(soundSet) {
						if(restXy[gemQuantity_4]<=0) {
							screenSet=true;
							soundSet=false;
						}else if(GameTable.getMoney()>=GameTable.getSlot(((short)type67Ids[gemQuantity_4]))*coins) {
							GameTable.addItem((short)type67Ids[gemQuantity_4],coins);
							GameTable.adjustMoney(-GameTable.getSlot(((short)type67Ids[gemQuantity_4]))*coins);
							restXy[gemQuantity_4]-=coins;
							languageSet=true;
							soundSet=false;
						}else {
							pause=true;
							languageSet=false;
							soundSet=false;
						}
					}
					if(uniSet) {
						soundSet=true;
						uniSet=false;
						return;
					}
					uniSet=true;
					break;
				}
			}else if(InputQueue.consumeKeyGroupH(key, false)) {//取消
				if(uniSet||languageSet||pause||soundSet||screenSet) {
					uniSet=false;
					languageSet=false;
					pause=false;
					soundSet=false;
					screenSet=false;
					return;
				}
				midlet.setScreen(midlet.previousScreen);
				midlet.openScreen(((short)17));
			}
		}

	/**
	 * Draws the shop panel: the frame, the money, the category header and list, then any prompt
	 * for the current flags, and the quantity dialog on top when soundSet is set. Prompts sit at
	 * row cursorXy; with lineHeight 16 and cursorXy 2, the y is originY+50+32+7 = originY+89.
	 */
	public void paintMenu(Graphics paramGraphics) {
		
		drawFrame(paramGraphics,originX,originY,panelWidth,panelHeight);
		
		// backgroundImage sits 5 px inside the bottom-left corner, and the money total is drawn in
		// white just to its right.
		paramGraphics.drawImage(backgroundImage,originX +5, panelHeight+originY-backgroundImage.getHeight()-5, 0);
		paramGraphics.setColor(16777215);
		paramGraphics.drawString(GameTable.getMoney()+"",originX+backgroundImage.getWidth()+5,  panelHeight+originY-backgroundImage.getHeight()-7, 0);
		
	    switch(category) {
	    // The header is one of five equal columns from the top half of the disabledIcon sheet:
	    // category 0 uses column 2, 1 uses 3, 2 uses 1 and 3 uses 4.
	    case   0:
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			disabledIcon ,
	    			disabledIcon.getWidth()/5*2, 0,
	    			disabledIcon.getWidth()/5,
	    			disabledIcon.getHeight()/2,
	    			0, originX+(panelWidth-disabledIcon.getHeight())/2, originY+10); 
	    	drawCategory0(paramGraphics);
	    break;
	    case   1:
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			disabledIcon ,
	    			disabledIcon.getWidth()/5*3, 0,
	    			disabledIcon.getWidth()/5,
	    			disabledIcon.getHeight()/2,
	    			0, originX+(panelWidth-disabledIcon.getHeight())/2, originY+10); 
	    	drawCategory1(paramGraphics);
	    break;
	    case   2:
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			disabledIcon ,
	    			disabledIcon.getWidth()/5*1, 0,
	    			disabledIcon.getWidth()/5,
	    			disabledIcon.getHeight()/2,
	    			0, originX+(panelWidth-disabledIcon.getHeight())/2, originY+10); 
	    	drawCategory2(paramGraphics);
	    break;
	    case   3:
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			disabledIcon ,
	    			disabledIcon.getWidth()/5*4, 0,
	    			disabledIcon.getWidth()/5,
	    			disabledIcon.getHeight()/2,
	    			0, originX+(panelWidth-disabledIcon.getHeight())/2, originY+10); 
	    	drawCategory3(paramGraphics);
	    break;
	    }
	    if(uniSet==true) {
	    	// Messages 0 to 2 are centred in a 100 px box at originX+80 as if three characters
	    	// wide; with charWidth 12 the x is originX+112.
	    	drawText(paramGraphics, gameText.shopMessages[0],(originX+80)+(100-3*GameEngine.charWidth)/2, (originY+50)+cursorXy*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	}
	    if(languageSet==true) {
	    	drawText(paramGraphics, gameText.shopMessages[1],(originX+80)+(100-3*GameEngine.charWidth)/2, (originY+50)+cursorXy*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	}
	    if(pause==true) {
	    	drawText(paramGraphics, gameText.shopMessages[2],(originX+80)+(100-3*GameEngine.charWidth)/2, (originY+50)+cursorXy*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	drawBottomRight(paramGraphics);
	    }
	    if(screenSet==true) {
	    	// The stock message is centred by its own length instead.
	    	drawText(paramGraphics, gameText.shopMessages[3], (originX+80)+(100-gameText.shopMessages[3].length()*GameEngine.charWidth)/2, (originY+50)+cursorXy*GameEngine.lineHeight+(30-GameEngine.lineHeight)/2);
	    	drawBottomRight(paramGraphics);
	    }

		// Size of the quantity dialog, which is centred in the panel.
		int width_2 = 140;
	    int height_2=100;
	    
	    // 选择购买数量的对话框
	    if(soundSet==true) {
		    	
	    	drawFrame(paramGraphics,(originX+(panelWidth-width_2)/2),(originY+(panelHeight-height_2)/2),width_2,height_2);
	    	
	    	paramGraphics.setColor(0x9999);
	    	paramGraphics.fillRect(
	    			(originX+(panelWidth-60)/2), (originY+(panelHeight-20)/2), 60, 20);
	    	
	    	paramGraphics.setColor(0xffffff);
	    	
	    	// The top half of frameImage near the top is labelled +10 and its bottom half near the
	    	// bottom -10; arrowImage's left and right halves are labelled -1 and +1.
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			frameImage ,
	    			0, 0,
	    			frameImage.getWidth(),
	    			frameImage.getHeight()/2,
	    			0, originX+(panelWidth-width_2)/2 + (width_2-frameImage.getWidth())/2 , originY+(panelHeight-height_2)/2+5); 
	    	
	    	paramGraphics.drawString("+10",originX+(panelWidth-width_2)/2 + (width_2-frameImage.getWidth())/2-10,originY+(panelHeight-height_2)/2+20,0);
	    	
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			frameImage ,
	    			0, frameImage.getHeight()/2,
	    			frameImage.getWidth(),
	    			frameImage.getHeight()/2,
	    			0, originX+(panelWidth-width_2)/2 + (width_2-frameImage.getWidth())/2 , originY+(panelHeight-height_2)/2+(height_2-frameImage.getHeight()/2-5)); 
	    	paramGraphics.drawString("-10",originX+(panelWidth-width_2)/2 + (width_2-frameImage.getWidth())/2-10,originY+(panelHeight-height_2)/2+(height_2-frameImage.getHeight()/2-30),0);
	    	
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			arrowImage ,
	    			0, 0,
	    			arrowImage.getWidth()/2,
	    			arrowImage.getHeight(),
	    			0, originX+(panelWidth-width_2)/2 +5 , originY+(panelHeight-height_2)/2+(height_2-arrowImage.getHeight())/2); 
	    	
	    	paramGraphics.drawString("-1", originX+(panelWidth-width_2)/2+20, originY+(panelHeight-height_2)/2+(height_2-arrowImage.getHeight())/2-5, 0);
	    	
	    	GraphicsUtil.drawRegion(paramGraphics,
	    			arrowImage ,
	    			arrowImage.getWidth()/2, 0,
	    			arrowImage.getWidth()/2,
	    			arrowImage.getHeight(),
	    			0, originX+(panelWidth-width_2)/2 +width_2-arrowImage.getWidth()/2-5 , originY+(panelHeight-height_2)/2+(height_2-arrowImage.getHeight())/2); 
	    	paramGraphics.drawString("+1", originX+(panelWidth-width_2)/2+width_2 - arrowImage.getWidth()/2-25,  originY+(panelHeight-height_2)/2+(height_2-arrowImage.getHeight())/2-5, 0);
	    	
	    	paramGraphics.setColor(0xffff00);
	    	// coins is drawn in yellow inside the 60 by 20 box centred in the panel.
	    	paramGraphics.drawString(coins+"", originX+(panelWidth-60)/2+20, originY+ (panelHeight-20)/2, 0);
	    	
	    	cursor.drawCycle(paramGraphics,originX+180,originY+150); 
	    	
	    	drawBottomRight(paramGraphics);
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
			type3Ids= GameTable.getType3Ids();
			coinQuantity=type3Ids.length;
			if((mapXy+3)>coinQuantity) {
				mapXy =coinQuantity;
			}
			if(mapXy<0){
				mapXy=0;
			}
			if(gemQuantity>(mapXy+3)) {
				mapXy++;
			}
			if(gemQuantity<mapXy){
				mapXy--;
			}
			selName=GameTable.getLabel(type3Ids[gemQuantity]);
			descLines=GraphicsUtil.wrapText( selName,220,GameEngine.charWidth);
			break;
		case   1:
			normalIds= GameTable.getNormalIds();
			coinQuantity_2=normalIds.length;
			if((bigMapXy+3)>coinQuantity_2) {
				bigMapXy =coinQuantity_2;
			}
			if(bigMapXy<0){
				bigMapXy=0;
			}
			if(gemQuantity_2>(bigMapXy+3)) {
				bigMapXy++;
			}
			if(gemQuantity_2<bigMapXy){
				bigMapXy--;
			}
			selName=GameTable.getLabel(normalIds[gemQuantity_2]);
			descLines=GraphicsUtil.wrapText( selName,220,GameEngine.charWidth);
		    break;
		case   2:
			type5Ids=GameTable.getType5Ids();
			coinQuantity_3=type5Ids.length;
			if((smallMapXy+3)>coinQuantity_3) {
				smallMapXy =coinQuantity_3;
			}
			if(smallMapXy<0){
				smallMapXy=0;
			}
			if(gemQuantity_3>(smallMapXy+3)) {
				smallMapXy++;
			}
			if(gemQuantity_3<smallMapXy){
				smallMapXy--;
			}
			selName=GameTable.getLabel(type5Ids[gemQuantity_3]);
			descLines=GraphicsUtil.wrapText( selName,220,GameEngine.charWidth);
			break;
		case   3:
			type67Ids=GameTable.getType67Ids();
			coinQuantity_4=type67Ids.length;
			if((mapXy_4+3)>coinQuantity_4) {
				mapXy_4 =coinQuantity_4;
			}
			if(mapXy_4<0){
				mapXy_4=0;
			}
			if(gemQuantity_4>(mapXy_4+3)) {
				mapXy_4++;
			}
			if(gemQuantity_4<mapXy_4){
				mapXy_4--;
			}
			selName=GameTable.getLabel(type67Ids[gemQuantity_4]);
			descLines=GraphicsUtil.wrapText( selName,220,GameEngine.charWidth);
			break;
		}
	}
	/**
	 * Drops the panel images and the back buffer and resets the shared static cursor animation.
	 * paintSelection draws panelImage and panelShadow, so both must be set again before it runs.
	 */
	public void freeBuffers() {
		backBuffer = null;
		panelShadow = null;
		panelImage = null;
		bgFrame = null;
		cursor.reset();
	}

	/**
	 * Drops this instance's references to these images.
	 */
	public void freeSlotImages() {
		bg = null;
		menu = null;
		frame = null;
		selectImage = null;
		nextcjcc = null;
		nextcochicheng = null;
		nexttxcc = null;
		invuleimage = null;
		arrowImage2 = null;
	}
	/**
	 * Nulls the static bgImage and backImage, which every ShopMenu instance shares.
	 */
	public void freeIcons() {
		for(int i = 0; i < 3; i++) {
			if(null != bgImage) {
				bgImage = null;
			}
		}
		if(backImage != null) {
			backImage = null;
		}
		for(int i = 0; i < 3; i++) {
		}
	}
}

/*
 * Drives input handling and drawing for several game screens, choosing behaviour by game.state:
 * paged label lists, a three-slot save/load picker with a confirm step, a bottom dialogue box, a
 * sliding banner and a queue of scrolling toast messages. Key presses go onKeyPressed → handleKey
 * and releases go onKeyReleased → handleKeyRelease. Each switches on game.state and hands off to a
 * per-screen handler that moves cursor fields on this object or calls game.setState. The per-frame
 * updaters (updateText, updateDelay, updateMessage) add GameHost.frameLimit / 8 to their timers,
 * and the draw methods read those same fields. init must run before any handler, because game is
 * only set there.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen
{
 
     /**
      * Shared engine reference, null until init() runs; nearly every method reads game.state or
      * calls game.setState through it.
      */
     static GameEngine game ;
     /**
      * Full-screen actor built by init at origin (0,0) with zero offsets.
      */
     public static DefaultActor menuState;
  
    public static Image bgImage;
    public Image buttonImage;
 
    /**
     * drawOverlay reads index 0 as x and index 1 as y.
     */
    public static int[] closeButtonBounds;
    /**
     * Each entry is a rectangle {x, y, w, h}; handleTouch2 uses entry 0 to step the slot up, 1 to
     * step it down, 4 to confirm and 5 to cancel.
     */
    public static int[][] buttonAreas;
    static Image bottomBar;

    private static byte lastChoice = -1;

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
     * Draws backgroundImage2 only while the current Dialog holds a message, at the x/y stored in
     * closeButtonBounds.
     */
    public void drawOverlay(Graphics graphics)
    {
    	if (Dialog.getCurrent().message != null) {
            graphics.drawImage(backgroundImage2, closeButtonBounds[0], closeButtonBounds[1], 0);
        }
    }
    
    /**
     * Press handler. Every branch checks game.state first, so the same key means different things
     * on each screen. States without a case ignore the press.
     */
    public void handleKey(int paramInt)
    {
 
      switch (game.state)
      {
      // States 1 and 39 share the label-list pager. Group G steps currentPage through
      // 0..labelCount inclusive and wraps to 0, so labelCount 2 gives pages 0, 1, 2, 0.
      // drawScrollList treats the page equal to labelCount as the last, partial page.
      case 1:
      case 39:
          if (InputQueue.consumeKeyGroupG(paramInt, false))
          {
              this.currentPage = (byte)(1 + this.currentPage);
              if (this.currentPage > this.labelCount)
              {
                  this.currentPage = 0;
              }
              break;
          }
          else if (InputQueue.consumeKeyGroupH(paramInt, false))
          {
        	
              // Group H leaves the list by returning to whatever state was active before.
              game.setState(game.previousState);
              break;
          }
          break;
      case 2:
          // Same wrap rule for the detail pager: detailPageIndex runs 0..detailPageCount
          // inclusive.
          if (InputQueue.consumeKeyGroupG(paramInt, false))
          {
              this.detailPageIndex = (byte)(1 + this.detailPageIndex);
              if (this.detailPageIndex > this.detailPageCount)
                  this.detailPageIndex = 0;
              
              break;
          }
          else if (InputQueue.consumeKeyGroupH(paramInt, false))
          {
              game.setState(game.previousState);
              break;
          }
          break;
      case 3:
          this.handleKey4(paramInt);
          break;
      case 6:
          handleSlotKey(paramInt);
          break;
      case 9:
          handleKey5(paramInt);
          break;
      case 17:
      	 
          this.handleKey2(paramInt);
          break;
      case 42:
          this.handleKey3(paramInt);
          break;
      // Free-roam movement: only while the menu widget is idle. Groups C, A, D and E set
      // directions 4, 5, 6 and 7 with flag 1. Release handlers later set the flag back to 0 and
      // keep the direction.
      case 14:
          if (game.menuWidget.isIdle())
          {
              if (InputQueue.consumeKeyGroupC(paramInt, false))
                  GameWorld.player.setStateDirection((byte)4, (byte)1);
              else if (InputQueue.consumeKeyGroupA(paramInt, false))
                  GameWorld.player.setStateDirection((byte)5, (byte)1);
              else if (InputQueue.consumeKeyGroupD(paramInt, false))
                  GameWorld.player.setStateDirection((byte)6, (byte)1);
              else if (InputQueue.consumeKeyGroupE(paramInt, false))
                  GameWorld.player.setStateDirection((byte)7, (byte)1);
              break;
          }
          break;
      }
    }

    public void handleKeyRelease(int paramInt)
    {
        // After an interruption, group F clears the flag, moves state 42 to state 6 and resumes
        // sound only if it is enabled. There is no return, so the same release still reaches the
        // dialog check and the state switch below.
        if (GameHost.interrupted && InputQueue.consumeKeyGroupF(paramInt, false))
        {
            if (game.state == 42)
                game.setState((short)6);
            GameHost.interrupted = false;
            if (SoundSettings.enabled)
                game.resumeSound();
        }
        // An open dialog message takes group H first; the return stops that release from also
        // acting on the current screen.
        if (Dialog.getCurrent().message != null && InputQueue.consumeKeyGroupH(paramInt, false))
        {
            Dialog.getCurrent().dismiss();
            return;
        }
        switch (game.state)
        {
        // Sound yes/no prompt. Both answers go to state 6 with substate 0, but only G calls
        // startSound.
        case 5:
            // yes/no prompt for sound
            if (InputQueue.consumeKeyGroupG(paramInt, false))
            {
                SoundSettings.enabled = true;
                game.startSound();
                game.setState((short)6);
                game.setSubState((short)0);
                break;
            }
            if (InputQueue.consumeKeyGroupH(paramInt, false))
            {
                SoundSettings.enabled = false;
                game.setState((short)6);
                game.setSubState((short)0);
            }
            break;
        case 14:
            // Any release in free roam stops movement first, keeping the last direction.
            GameWorld.player.setStateDirection(GameWorld.player.direction, (byte)0);
            if (InputQueue.consumeKeyGroupF(paramInt, false))
            {
                // Group F runs the dialog's pending action at most once; clearing it stops a
                // second press from repeating it.
                if (Dialog.getCurrent().pendingAction != null)
                {
                    Dialog.instance.runAction(Dialog.getCurrent().pendingAction);
                    Dialog.getCurrent().pendingAction = null;
                }
                break;
            }
            if (InputQueue.consumeKeyGroupH(paramInt, false))
            {
                openGameMenu();
                break;
            }
            // Group B opens the split-window screen with cursorRow2 at 4 and the local state
            // reset.
            if (InputQueue.consumeKeyGroupB(paramInt, false))
            {
                this.cursorRow2 = 4;
                this.state = 0;
                game.setState(STATE_SPLIT_WINDOWS);
            }
            break;
        case 16:
            if (InputQueue.consumeKeyGroupF(paramInt, false))
            {
                // Dialogue state: F advances the dialogue by hand through finishPage.
                getInstance().finishPage();
            }
            break;
        case 20:
            if (InputQueue.consumeKeyGroupF(paramInt, false))
            {
                game.activePanel.select();
            }
            break;
        case 22:
            handleSplitKey(paramInt);
            break;
        case 27:
            if (InputQueue.consumeKeyGroupG(paramInt, false))
            {
                game.setState((short)42);
                break;
            }
            if (InputQueue.consumeKeyGroupH(paramInt, false))
            {
                game.setState(game.previousState);
            }
            break;
        // Hands the raw key code on unchanged to the engine's current key target.
        case 32:
            game.keyTarget.handleKey(paramInt);
            break;
        case 33:
            handlePanelKey(paramInt);
            break;
        case 34:
            if (InputQueue.consumeKeyGroupF(paramInt, false))
            {
                game.setState((short)6);
            }
            break;
        case 36:
            handleSlotInput(paramInt);
            break;
        // States 37 and 40 reuse on release the handlers that states 9 and 3 use on press.
        case 37:
            handleKey5(paramInt);
            break;
        case 40:
            handleKey4(paramInt);
            break;
        case 41:
            if (InputQueue.consumeKeyGroupG(paramInt, false))
            {
                game.setState((short)6);
                break;
            }
            if (InputQueue.consumeKeyGroupH(paramInt, false))
            {
                game.setState(game.previousState);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Moves buttonMode through 0..itemsPerPage inclusive, which is 7 positions with the default of
     * 6. C or D steps back and wraps 0 to itemsPerPage; A or E steps forward and wraps
     * itemsPerPage to 0. For example, buttonMode 0 plus C gives 6. Because of short-circuiting,
     * the D test runs only when C did not match, and likewise E after A.
     */
    public void handleSlotKey(int paramInt)
    {
        if (!InputQueue.consumeKeyGroupC(paramInt, false) && !InputQueue.consumeKeyGroupD(paramInt, true))
        {
            if (!InputQueue.consumeKeyGroupA(paramInt, false) && !InputQueue.consumeKeyGroupE(paramInt, true))
            {
                if (InputQueue.consumeKeyGroupF(paramInt, false))
                {
                    activateSelection();
                }
            }
            else if (this.buttonMode < this.itemsPerPage)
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
            this.buttonMode = this.itemsPerPage;
        }
    }

    /**
     * Pointer presses are not filtered by state here; handleTouch gets raw coordinates.
     */
    public void onPointerPressed(int paramInt1, int paramInt2)
    {
        handleTouch(paramInt1, paramInt2);
        
    }
    
    /**
     * Mirrors the key-release rule: lifting the pointer in free roam stops the player but keeps
     * the direction.
     */
    public void onPointerReleased(int paramInt1, int paramInt2)
    {
        switch (game.state)
        {
        case 14:
            GameWorld.player.setStateDirection(GameWorld.player.direction, (byte)0);
            break;
        }
    }
    public void onKeyPressed(int paramInt)
    {
        handleKey(paramInt);
    }

    
    public void onKeyReleased(int paramInt)
    {
        handleKeyRelease(paramInt);
    }
    /**
     * Tests a point against rect {x, y, w, h} shifted by (paramInt3, paramInt4); all edges are
     * inclusive. Example: rect {10,20,30,40} with offset 0 accepts x 10..40 and y 20..60, so x=40
     * is still inside.
     */
    private static boolean inRect(int paramInt1, int paramInt2, int[] paramArrayOfInt, int paramInt3, int paramInt4){
    	 if (paramInt1 < paramInt3 + paramArrayOfInt[0] || paramInt1 > paramInt3 + paramArrayOfInt[0] + paramArrayOfInt[2] || paramInt2 < paramInt4 + paramArrayOfInt[1] || paramInt2 > paramInt4 + paramArrayOfInt[1] + paramArrayOfInt[3]) {
             return false;
         }
         return true;
    }
    /**
     * Acts only when delayLimit is 0, which updateDelay ensures just before calling. It clears the
     * menu options and sets state 14 directly, without game.setState, so previousState is not
     * touched here.
     */
    public void finishDelay() {
        if (this.delayLimit == 0) {
            game.menuWidget.clearOptions();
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
    public int cursor2 = 0;
    public static Image bgImage2;
    public Image arrowImage2;
    public Image buttonRight;

	public Image backdrop,portrait;
	
	public static Image bottomLeftBG;
   
    public Image centerMarker;
  
   
    /**
     * Dialogue pager; drawInfo draws nothing while it is null.
     */
    public TextPager activeMenu;
    public String playerName;
   
    public Image activateSelection;
  
   
 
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
    public static Image backgroundImage2;
    public static Image backImage;
    public Image frameBottomRight;
    public static int originX;
    public static int originY;

    int baseX;
    int baseY;
    
    public Widget archive;
   
    /**
     * Used by drawSlide as the banner panel's current width; it grows on each draw until it
     * reaches screen width.
     */
    public int listY;
    
    public TextPager banner;
   

 
	/**
	 * delayElapsed/delayLimit drive updateDelay; a limit of 0 means no delay is pending.
	 */
	public int delayElapsed = 0;

	public int delayLimit = 0;

	/**
	 * FIFO queue of toast texts waiting for the current one to finish; updateMessage removes
	 * entries from index 0.
	 */
	public Vector items = new Vector(10);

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
	 * Toast panel height: font height plus 4, so the text can be centred with 2 pixels above and
	 * below.
	 */
	private final int lineHeight = GameEngine.font.getHeight() + 4;
	private byte state;
	int cursorRow2 = 0;

	final int slotCount = 6;

	final int KIND_7 = 7;

	int cellWidth;

	int cellHeight;

	public static SpriteAnimation cursor;

	private Image bgFrame;
	int iconHeight;
	public Image panelImage;
	public Image panelShadow;
	 
	 public int itemsPerPage = 6;

	public static int panelWidth;
	public static int panelHeight;

	/**
	 * Cursor from handleSlotKey; drawSaveSlots uses it as the row index into panelShadow.
	 */
	private int buttonMode = 0;
	private Image backBuffer;

	private String[] labels;

	/**
	 * Index of the last label page; 0 means every label fits on a single page and no backBuffer is
	 * drawn.
	 */
	private int labelCount;

	private int boxLeft;

	private int boxTop;

	private byte currentPage = 0;

	/**
	 * Number of labels on each page of drawScrollList.
	 */
	private int itemHeight = 0;

	/**
	 * Entry 0 is the label text origin; entry 1 is where backBuffer is drawn.
	 */
	public int[][] labelBounds;

	private int detailPageCount;

	private byte detailPageIndex = 0;

	/**
	 * Three save-slot rectangles {x, y, w, h}, indexed by game.selectedSlot.
	 */
	public int[][] listBounds;

	private boolean noArchive = false;

	/**
	 * Two-step confirm flags shared by handleTouch2, handleSlotInput and drawConfirm; both are
	 * cleared on cancel or after a slot is written.
	 */
	private boolean confirmingLoad = false;

	private boolean confirmingSave = false;

	private static final byte STATE_FREE_ROAM = 14;
	private static final byte STATE_SPLIT_WINDOWS = 22;
	
	
	/**
	 * Size of one row in panelShadow and its offset inside the header image; the draw methods pick
	 * a row by multiplying frameHeight by a row index.
	 */
	int frameWidth;
	int frameHeight;
	int frameOffsetX;
	int frameOffsetY;
	
	static Image frameTile;
  
	 /**
	  * Nine-part frame: fills the box, tiles the edges in 5-pixel steps between the corner
	  * margins, then draws the four corners last so they cover the ends of the edge tiles. Corners
	  * are the four half-size quadrants of frameTile. Example: a 30×30 tile gives margins of 15
	  * and edge samples at x=10, and with w=100, x=0 the top edge tiles at k0 = 15, 20 … 80. It
	  * always returns true.
	  */
	 public static boolean drawFrame(Graphics graphics, int x, int y, int w, int h) {
		    int srcW = frameTile.getWidth() / 3;
		    int srcH = frameTile.getHeight() / 3;
		    int marginW = frameTile.getWidth() / 2; int marginH = frameTile.getHeight() / 2;

		    RandomUtil.fillRect(graphics, x, y, w, h, 0x534741);

		    for (int k0 = x + marginW; k0 < x + w - marginW; k0 += 5)
		    {
		        RandomUtil.drawRegion(graphics, frameTile, srcW, 0, 5, 5, 0, k0, y);
		        RandomUtil.drawRegion(graphics, frameTile, srcW, 0, 5, 4, 1, k0, y + h - 4);
		    }
		    
		    for (int l0 = y + marginH; l0 < y + h - marginH; l0 += 5)
		    {
		        RandomUtil.drawRegion(graphics, frameTile, 0, srcH, 4, 5, 0, x, l0);
		        RandomUtil.drawRegion(graphics, frameTile, 0, srcH, 5, 5, 2, x + w - 5, l0);
		    }
     
		    RandomUtil.drawRegion(graphics, frameTile, 0, 0, marginW, marginH, 0, x, y); 
		    RandomUtil.drawRegion(graphics, frameTile, marginW, 0, marginW, marginH, 0, (x + w) - marginW, y);
		    RandomUtil.drawRegion(graphics, frameTile, 0, marginH, marginW, marginH, 0, x, (y + h) - marginH); 
		    RandomUtil.drawRegion(graphics, frameTile, marginW, marginH, marginW, marginH, 0, (x + w) - marginW, (y + h) - marginH);
		    return true;
	}
	  int pageOffset = 0;

	/**
	 * Auto-advance for the dialogue. Example: frameLimit 80 adds 10 per call, so with cursor2 30
	 * the pager steps every third call. When the pager reports scrollDone it tears down like
	 * finishPage and returns to free roam.
	 */
	public void updateText()
	{
	    this.elapsed += GameHost.frameLimit / 8;
	    if (this.cursor2 > 0 && this.elapsed >= this.cursor2)
	    {
	        this.activeMenu.step();
	        this.elapsed = 0;
	        if (this.activeMenu.scrollDone)
	        {
	            this.cursor2 = 0;
	            this.activeMenu = null;
	            portrait = null;
	            Dialog.getCurrent().close();
	            game.state = STATE_FREE_ROAM;
	        }
	    }
	}
	
	public void drawInfo(Graphics graphics)
	{
		if (activeMenu != null)
	{

	    // Example: charHeight 13 gives 15, which is raised to 16, so top = pageHeight + 4 + 8.
	    int lineGap = GameEngine.charHeight + 2;
	    // round up to an even height
	    if ((lineGap & 1) != 0)
	        lineGap++;
	    int top = activeMenu.getPageHeight() + 4 + lineGap / 2;
	    int textY = GameEngine.screenHeight - top;
	    
	    
	    
	    // The background image is shown only for a small fixed set of speaker names. It is loaded
	    // on first use and kept in the static field for later calls.
	    if (playerName != null && !"莫言".equals(playerName) && !"龙龙玖".equals(playerName) && !"庄小蝶".equals(playerName) && !"华雄".equals(playerName)
	            && !"吕布".equals(playerName) && !"尹天豪".equals(playerName) && !"董卓".equals(playerName)
	            && (("通天教主".equals(playerName)) || ("？？？".equals(playerName))))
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
	    int i = GameEngine.font.stringWidth(playerName) + 2;
	    RandomUtil.drawPanel(graphics, frameTile, null, GameEngine.screenWidth - (i + 60), textY - GameEngine.charHeight - GameEngine.charHeight / 2, i + 60,
	            GameEngine.charHeight + GameEngine.charHeight / 2);
	    RandomUtil.drawText(graphics, playerName, GameEngine.screenWidth - 30 - playerName.length() * GameEngine.charWidth, textY - GameEngine.charHeight - GameEngine.charHeight / 4, 16777215, 0, (byte)2);
	    activeMenu.drawPage(graphics, 10, textY + GameEngine.charHeight / 2);
	    game.taskIcon.draw(graphics, GameEngine.screenWidth - 20, GameEngine.screenHeight - 30);
	}
	}
	/**
	 * Manual advance, used only when auto-advance is off (cursor2 0). On scrollDone it clears the
	 * pager and portrait, closes the dialog and sets free roam directly.
	 */
	public void finishPage()
	{
	    if (this.activeMenu != null && this.cursor2 == 0)
	    {
	        this.activeMenu.advance();
	        if (this.activeMenu.scrollDone)
	        {
	            this.activeMenu = null;
	         
	            portrait = null;
	            Dialog.getCurrent().close();
	            game.state = STATE_FREE_ROAM;
	        }
	    } 
	}
	
	/**
	 * Same as finishPage, but pages forward with pageForward instead of advance.
	 */
	public void skipPage()
	{
	    if (this.activeMenu != null && this.cursor2 == 0)
	    {
	        this.activeMenu.pageForward();
	        if (this.activeMenu.scrollDone)
	        {
	            this.activeMenu = null;
	     
	            portrait = null;
	            Dialog.getCurrent().close();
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
	    RandomUtil.drawPanel(graphics, frameTile, null,(GameEngine.screenWidth - this.listY) / 2, (GameEngine.screenHeight - this.banner.getPageHeight()) / 2 - 10, this.listY,
	            this.banner.getPageHeight() + 30);
	    this.listY += GameEngine.screenWidth / 5;
	    if (this.listY >= GameEngine.screenWidth)
	    {
	        this.listY = GameEngine.screenWidth;
	        this.banner.drawPage(graphics, 10, (GameEngine.screenHeight - this.banner.getPageHeight()) / 2);
	    }
	}
	
	
	/**
	 * Same clock as updateText. The delay fires once delayLimit is positive and reached; both
	 * counters are then zeroed before finishDelay runs.
	 */
	public void updateDelay() {
        this.delayElapsed += GameHost.frameLimit / 8;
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
	public void showMessage(String paramString)
	{
	    if (this.currentMessage == null)
	    {
	        startMessage(paramString);
	        return;
	    }
	    if (!this.currentMessage.equals(paramString))
	        this.items.addElement(paramString);
	}
	/**
	 * Restarts the toast at half-width 18 with scroll offset 0; the text is copied into a new
	 * String.
	 */
	private void startMessage(String paramString)
	{
	    this.messageState = 1;
	    this.messageDuration = 18;
	    this.lastKey = 0;
	    this.currentMessage = new String(paramString);
	}
	
	private int messageDuration;

	private int lastKey;
	/**
	 * Phase 1 grows the half-width by 10 while it is under 63: 18, 28, 38, 48, 58, 68, then it
	 * snaps to 73 and switches to phase 2. Phase 2 moves the text 6 pixels per call until lastKey
	 * reaches stringWidth + 141. Example: width 100 ends at 241 after 41 steps, clamped from 246.
	 */
	public void updateMessage()
	{
	    switch (this.messageState)
	    {
	    case 0:
	        if (this.items.size() > 0)
	        {
	            startMessage((String)this.items.elementAt(0));
	            this.items.removeElementAt(0);
	        }
	        break;
	    case 1:
	        if (this.messageDuration < 63)
	        {
	            this.messageDuration += 10;
	        } else
	        {
	            this.messageDuration = 73;
	            this.messageState = 2;
	        }
	        break;
	    case 2:
	        this.lastKey += 6;
	        if (this.lastKey >= -5 + GameEngine.font.stringWidth(this.currentMessage) + 146)
	        {
	            this.lastKey = (-5 + GameEngine.font.stringWidth(this.currentMessage) + 146);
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
	        // The panel is centred on x = screenWidth − 73 and is 2·messageDuration wide, so it
	        // grows outward from that centre. At 73 it covers screenWidth − 146 to screenWidth.
	        RandomUtil.drawPanel(graphics, frameTile, null, GameEngine.screenWidth - 146 + 73 - this.messageDuration, 10, this.messageDuration << 1, this.lineHeight);
	     
	        if (this.messageState == 2)
	        {
	            // Text is clipped to a 141-pixel strip inside the panel. The clip is reset to the
	            // full screen afterwards so later drawing is not cut off.
	            graphics.setClip(-3 + (GameEngine.screenWidth - 146) + 6, 10 + (this.lineHeight - GameEngine.font.getHeight() >> 1), 141, this.lineHeight);
	            RandomUtil.drawText(graphics, this.currentMessage, GameEngine.screenWidth - this.lastKey, 10 + (this.lineHeight - GameEngine.font.getHeight() >> 1), -1, 0);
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
	        graphics.drawString(GameText.noSaveMessages[i], this.listBounds[i][0] + (this.listBounds[i][2] - GameText.noSaveMessages[i].length() * GameEngine.charWidth) / 2, this.listBounds[i][1]
	                + (this.listBounds[i][3] - GameEngine.charHeight) / 2, 0);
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
	                boxTop + (panelHeight - GameEngine.charHeight) / 2, 0);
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
	        graphics.drawString(GameText.noSaveMessages[i], this.listBounds[i][0] + (this.listBounds[i][2] - GameText.noSaveMessages[i].length() * GameEngine.charWidth) / 2 + 5, this.listBounds[i][1]
	                + (this.listBounds[i][3] - GameEngine.charHeight) / 2, 0);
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
	                boxTop + (panelHeight - GameEngine.charHeight) / 2, 0);
	    }
	}
	
	/**
	 * While a confirm flag is set, tapping a slot does not change it, but the step buttons still
	 * move selectedSlot within 0..2. Confirm on an empty slot asks to save; on a filled slot it
	 * asks to load, a second tap switches to the save prompt, and a third tap writes the map name
	 * into the slot label. That marks the slot filled and returns to the split windows.
	 */
	private void handleTouch2(int x, int y) {
        if (this.confirmingSave || this.confirmingLoad) {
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
                GameText.noSaveMessages[game.selectedSlot] = GameWorld.mapName;
                game.slotFilled[game.selectedSlot] = true;
                game.refreshSlots();
                this.confirmingSave = false;
                game.setState(STATE_SPLIT_WINDOWS);
                return;
            } else if (this.confirmingLoad) {
                this.confirmingSave = true;
                this.confirmingLoad = false;
                return;
            } else if (game.slotFilled[game.selectedSlot]) {
                this.confirmingLoad = true;
                return;
            } else {
                this.confirmingSave = true;
                return;
            }
        } else if (inRect(x, y, this.buttonAreas[5])) {
            this.confirmingLoad = false;
            this.confirmingSave = false;
            game.setState(STATE_SPLIT_WINDOWS);
        }
    }
    
    
    /**
     * Key version of handleTouch2. Up and down are locked while confirming, and one F or G press
     * while either flag is set writes the slot. A filled slot therefore takes two presses here,
     * against three taps on the touch path.
     */
    private void handleSlotInput(int key) {
        if (InputQueue.consumeKeyGroupC(key, false)) {
            if (!this.confirmingSave && !this.confirmingLoad) {
                if (game.selectedSlot <= 0) {
                    game.selectedSlot = 0;
                } else {
                    game.selectedSlot--;
                }
            }
        } else if (InputQueue.consumeKeyGroupA(key, false)) {
            if (!this.confirmingSave && !this.confirmingLoad) {
                if (game.selectedSlot >= 2) {
                    game.selectedSlot = 2;
                } else {
                    game.selectedSlot++;
                }
            }
        } else if (InputQueue.consumeKeyGroupF(key, false) || InputQueue.consumeKeyGroupG(key, false)) {
            if (this.confirmingSave || this.confirmingLoad) {
                GameText.noSaveMessages[game.selectedSlot] = GameWorld.mapName;
                game.slotFilled[game.selectedSlot] = true;
                game.refreshSlots();
                game.setState(STATE_SPLIT_WINDOWS);
                this.confirmingLoad = false;
                this.confirmingSave = false;
                return;
            } else if (game.slotFilled[game.selectedSlot]) {
                this.confirmingLoad = true;
                return;
            } else {
                this.confirmingSave = true;
                return;
            }
        } else if (InputQueue.consumeKeyGroupH(key, false)) {
            this.confirmingLoad = false;
            this.confirmingSave = false;
            game.setState(STATE_SPLIT_WINDOWS);
        }
    }
    
    /**
     * Confirm layout uses header row 7. It overlays saveConfirmMessages[0] while confirmingLoad is
     * set and [1] while confirmingSave is set, both framed at originX/originY.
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
            graphics.drawString(GameText.noSaveMessages[i], this.listBounds[i][0] + (this.listBounds[i][2] - GameText.noSaveMessages[i].length() * GameEngine.charWidth) / 2 + 5, this.listBounds[i][1]
                    + (this.listBounds[i][3] - GameEngine.charHeight) / 2, 0);
        }
        cursor.drawCycle(graphics,
                this.listBounds[game.selectedSlot][0] + this.listBounds[game.selectedSlot][2] - 30,
                this.listBounds[game.selectedSlot][1] + this.listBounds[game.selectedSlot][3] - 10);
        if (this.confirmingLoad)
        {
            drawFrame(graphics, originX, originY, panelWidth, panelHeight);
            graphics.setColor(16776960);
            graphics.drawString(GameText.saveConfirmMessages[0], originX + (panelWidth - GameText.saveConfirmMessages[0].length() * GameEngine.charWidth) / 2, originY + (panelHeight - GameEngine.charHeight) / 2, 0);
        }
        if (this.confirmingSave)
        {
            drawFrame(graphics, originX, originY, panelWidth, panelHeight);
            graphics.setColor(16776960);
            graphics.drawString(GameText.saveConfirmMessages[1], originX + (panelWidth - GameText.saveConfirmMessages[1].length() * GameEngine.charWidth) / 2, originY + (panelHeight - GameEngine.charHeight) / 2, 0);
        }
        drawBottomLeft(graphics);
        drawBottomRight(graphics);
    }
    
    /**
     * Pages labels by itemHeight. Example: 10 labels, itemHeight 4 and labelCount 2 draw ranges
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
                drawLabelRange(graphics, currentPage * itemHeight, labels.length, labels, labelBounds[0][0], labelBounds[0][1]);
            } else  {
                drawLabelRange(graphics, currentPage * itemHeight, (currentPage + 1) * itemHeight, labels, labelBounds[0][0], labelBounds[0][1]);
            }
        }
        graphics.setColor(currentColor);
        if (labelCount != 0) {
            graphics.drawImage(backBuffer, labelBounds[1][0], labelBounds[1][1], 0);
        }
       
        drawBottomRight(graphics);
    }
}

/*
 * Keeps one shared world: the loaded map (a Command), up to 255 entities, a draw queue rebuilt
 * each frame, the camera, scripted camera and NPC moves, the party and roster, and treasure-box
 * flags. getInstance creates it lazily, and initState sets the screen size, the box array and the
 * roster. Each frame, updateAllObjects (or updateObjects during scripted moves) updates entities
 * and queues those near the camera, then paint draws the map background, the queued objects in
 * three passes, the foreground, the HUD and any flash. The camera follows the player through
 * centerCameraOn, clamped to the map's pixel size; moveCamera and moveNpc take one step per call
 * and return true when finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameWorld {
	/**
	 * Created by the first loadMap call and reused afterwards; every tile, pixel and scroll query
	 * delegates to it, so those need a map loaded first.
	 */
	public Command map;
	public static GameEngine engine;

	/**
	 * Number of party slots that restoreParty refills from roster; addHero raises it by one per
	 * call, capped at 3, even when it finds no free party slot.
	 */
	public   static byte slotCount = 1;
	
	
	private static GameWorld instance;

	public static Player player;

	/**
	 * party holds the active units and roster every created unit; the same BattleUnit objects sit
	 * at the same index in both.
	 */
	public static BattleUnit[] party;
	public static BattleUnit[] roster;

    /**
     * Four groups, each with two sets of four (dx, dy) pairs; in the first two groups x steps by 1
     * and 2 in each direction, in the last two y does.
     */
    public static final int[][][][] offsets={
            {{{-1,0},   {-1,-1},    {-2,0},     {-2,-1}},   {{1,0},		{1,-1},		{2,0},	    {2,-1}}    }
            ,{{{-1,0}, {-1,1},    {-2,0},     {-2,1}}, {{1,0},		{1,1},		{2,0},	    {2,1}}}
            ,{{{0,-1},  {-1,-1},    {0,-2},    {-1,-2}}, {{0,1},		{-1,1},	        {0,2},	    {-1,2}}}
            ,{{{0,-1},  {1,-1},     {0,-2},     {1,-2}}, {{0,1},		{1,1},	        {0,2},	    {1,2}}}
    };

    /**
     * One bit per index, highest first, so index 0 maps to 8 and index 3 to 1.
     */
    public static final int[] dirBits = {8, 4, 2, 1};
    /**
     * Top-left of the view in map pixels, set by centerCameraOn and moveCamera and pushed to the
     * map through setMapPosition.
     */
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;

    public static int offsetX, offsetY;




    public static int screenWidth;
    public static int screenHeight;
    /**
     * Slots can hold null after removeObjectAt; objectCount marks one past the highest slot in
     * use, so every loop checks for null.
     */
    public Entity[] objects = new Entity[255];

    /**
     * Only the first queuedCount entries are valid; drawObjects reorders them in place while
     * drawing.
     */
    public Entity[] drawQueue = new Entity[255];

    /**
     * Filled with the live layer 1 objects during the first draw pass so they can be drawn after
     * everything else.
     */
    public Entity[] visibleObjects = new Entity[255];
    public int visibleCount = 0;

    
    int objectCount = 0;
    /**
     * queueCount counts entries while an update is queueing them, and the total is copied here
     * only when the update ends, so drawing sees a finished count.
     */
    public int queuedCount = 0;


    private int queueCount = 0;

    int tickCount = 0;

    public int[] flags = new int[64];

    public static String mapName;
    /**
     * In the MIDP Font API, size 0 is SIZE_MEDIUM and 8 is SIZE_SMALL, so largeFont is the smaller
     * of the two.
     */
    public static final Font smallFont = Font.getFont(0, 0, 0);
    public static final Font largeFont = Font.getFont(0, 0, 8);

    public Vector messages = new Vector(5);

    /**
     * Tile last checked by updateCurrentTile; resetWorld sets both to -1 so the first check on a
     * new map counts as a change.
     */
    private int lastTileX;
    private int lastTileY;

    /**
     * Keyed by each entity's getTarget(); these entities are updated and drawn only while near the
     * view and are dropped from the table once they leave it.
     */
    Hashtable detachedObjects = new Hashtable(); 

    /**
     * 0 moves the camera toward targetX and targetY at moveDx and moveDy per frame; 1 takes
     * stepTotal fixed steps of moveDx and moveDy.
     */
    public byte moveMode;

    public int moveDx;
    public int moveDy;


    public boolean cameraLocked;

    public int targetX;
    public int targetY;


    /**
     * Camera position saved when a move starts with lock set; setCameraTarget later uses it as the
     * target, bringing the camera back there.
     */
    public int camStartX;
    public int camStartY;

    public int stepCount;
    public int stepTotal;

    /**
     * moveNpc adds the NPC's speed to moveProgress each call and stops once it reaches
     * moveDistance.
     */
    public int moveDistance;
    public int moveProgress;

    public int flashTimer;
    public int flashDuration;

    public Actor movingNpc;


    public static SpriteAnimation taskIcon = new SpriteAnimation("task2_icon", new String[]{"task2_icon"});
    



    public boolean spritesReloaded = false;

    int frameCounter;
    /**
     * One byte per box: 0 means unopened, openBox sets 1; initState allocates 40 entries if none
     * exist.
     */
    public byte[] treasureBoxes;
    
    
    public GameWorld() {
        frameCounter = 0;
    }

    /**
     * The first call also runs initState, which reads GameHost.engine and the GameEngine screen
     * size, so those must be set before.
     */
    public static GameWorld getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }
    
    public void unlockCamera() {
		cameraLocked = false;
	}

    private static void initState() {
    	 if (instance.treasureBoxes == null){
         	instance.treasureBoxes = new byte[40];
         	for (int i = 0; i < 40; i++) {
					instance.treasureBoxes[i] = 0;
				}
         	
         }
        // engine is read from GameHost here, and loadMap plays music through it.
        engine = GameHost.engine;


        offsetX = offsetY = 0;

        screenWidth = GameEngine.screenWidth;
        screenHeight = GameEngine.screenHeight;



       
        
        // The camera starts at the map origin and the view is exactly one screen.
        cameraX = cameraY = 0;

        viewWidth = GameEngine.screenWidth;

        viewHeight = GameEngine.screenHeight;


        
        // Rebuilds roster and party each time an instance is created.
        initRoster();
    }

    private static void createInstance() {
        // instance is assigned before initState runs because initState reads and writes
        // instance.treasureBoxes.
        instance = new GameWorld();

        initState();

    }

    public void updateMapState() {

        Command.update();
    }
    public static void updateMapStatic(){
    	Command.updateStatic();
    }
    public void disposeObjects() {
         // Each non-null object is cast to Actor and releases its resources; the slots and
         // objectCount stay as they are.
         for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null) {
                ((Actor) objects[i]).release();
            }

        }

        GameText.clearCache();
    }

    public void refreshObjects() {
        // Each Actor reloads its sprite from its own config description and options;
        // spritesReloaded then records that this ran.
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null) {
                ((Actor) objects[i]).loadSprite(((Actor) objects[i]).config.description, ((Actor) objects[i]).config.options);
            }
        }

        this.spritesReloaded = true;
    }

    /**
     * mapName is read here but not set, so the caller sets it first. A name in the first group of
     * ten plays music_02 and a name in the second group of nine plays music_03; any other name
     * leaves the current music playing. Returns true on every path.
     */
    public boolean loadMap(String fileName) {
        if (map == null) {
            map = new Command(fileName, GameEngine.screenWidth, GameEngine.screenHeight, true);
        } else {
            map.load(fileName, true);
        }
        // 按地图切换背景音乐
        if (MidiPlayer.soundEnabled) {
            if (!"\u821e\u53f0_01".equals(mapName) && !"\u535a\u671b\u91ce\u59161".equals(mapName)
                    && !"\u535a\u671b\u91ce\u59162".equals(mapName) && !"\u535a\u671b\u91ce\u59163".equals(mapName)
                    && !"\u6843\u82b1\u6751".equals(mapName) && !"\u957f\u6c99\u5e02\u96c6".equals(mapName)
                    && !"\u957f\u6c99\u91ce\u5916".equals(mapName) && !"\u60c5\u7af9\u6751".equals(mapName)
                    && !"\u6c5f\u590f\u5e02\u96c6".equals(mapName) && !"\u6c5f\u590f\u91ce\u5916".equals(mapName)) {
                if ("\u9633\u5e73\u51731".equals(mapName) || "\u9633\u5e73\u51732".equals(mapName)
                        || "\u957f\u6c99\u90e1".equals(mapName) || "\u864e\u7262\u51731".equals(mapName)
                        || "\u864e\u7262\u51732".equals(mapName) || "\u6c5f\u590f\u90e1".equals(mapName)
                        || "\u5609\u5cea\u51731".equals(mapName) || "\u5609\u5cea\u51732".equals(mapName)
                        || "\u957f\u5b89\u57ce".equals(mapName)) {
                    engine.playMusic("/music/music_03.mid");
                }
            } else {
                engine.playMusic("/music/music_02.mid");
            }
        }
        return true;
    }

    public void paint(Graphics g) {
        // The background goes first and the foreground after the objects, so foreground tiles
        // cover sprites; the flash is drawn last so it covers the HUD too.
        map.drawBackground(g, 0, 0);
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        drawObjects(g);
        map.drawForeground(g, 0, 0);
        Dialog.getInstance().drawHud(g);
        drawFlash(g);
    }

    // 每隔一帧整屏闪白
    private void drawFlash(Graphics g) {
        // Once flashDuration is set, every second frame is filled white until flashTimer reaches
        // it; both then reset to 0.
        if (flashDuration > 0) {
            // With flashDuration 6, the timer reaches 2, 4 and 6 on white frames, giving three
            // white frames before both reset.
            flashTimer++;
            if (flashTimer % 2 == 0) {
                int color = g.getColor();
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(color);
            }
            if (flashTimer >= flashDuration) {
                flashTimer = 0;
                flashDuration = 0;
            }
        }
    }

    /**
     * Scans from the highest index down and matches on spriteId, so when several objects share the
     * id the one added last is returned; null if none match.
     */
    public Actor findObjectById(int mapId) {
        for (int i = objectCount - 1; i >= 0; i--) {
            Actor actor=(Actor) objects[i];
            if (objects[i] != null && actor.spriteId == mapId) {
                return actor;

            }
        }
        return null;
    }

    /**
     * Removes only the highest-index object with that spriteId and logs when none is found.
     */
    public void removeObjectById(int mapId) {

        for (int i = objectCount - 1; i >= 0; i--) {
        	Actor actor=(Actor) objects[i];
            if (objects[i] != null && actor.spriteId == mapId) {
                removeObjectAt(i);
                return;
            }
        }
        System.out.println("删除失败<<<<没有找到   mapid  为 " + mapId);
    }

    /**
     * Unlike the two methods above, this matches on id and acts on every match: kind 3 objects are
     * cast to ChaseSprite and given the new state, kind 11 is only logged.
     */
    public void setObjectState(int id, int state) {

        for (int i = objectCount - 1; i >= 0; i--) {      	
        	Actor actor = (Actor) objects[i];
            if (actor != null && actor.id == id) {
                if (actor.kind==3) {
                    ((ChaseSprite) objects[i]).targetState=state;
                    ((ChaseSprite) objects[i]).applyTargetState();
                }else if(actor.kind==11){
                    System.out.println("boss 没有初始");
                }

            }
        }

    }

    /**
     * Draws in three passes: layer -1 first, then all non-kind-14 objects sorted by boxY so lower
     * ones draw over higher ones, then layer 1 on top.
     */
    private void drawObjects(Graphics g) {
        // visibleCount restarts each frame because layer 1 objects are collected again below.
        visibleCount = 0;
        //background
        for (int i = 0; i < queuedCount; i++) {

            Actor object = (Actor) drawQueue[i];



            if (object != null) {


                // Layer -1 objects are drawn in this first pass, under everything drawn later.
                if (object.layer == -1 && object.isAlive()) {
                    object.render(g);

                }

                if (object.layer == 1 && object.isAlive()) {



                    visibleObjects[visibleCount] = object;
                    visibleCount++;
                }
            }
        }
        // main
        for (int i = 0; i < queuedCount; i++) {
            Actor object = (Actor) drawQueue[i];

            if (object != null) {
            	// Kind 14 objects are neither drawn here nor compared as sort candidates.
            	if(object.kind==14){
            		continue;
            	}
                int y = object.boxY;
                int index = i;

                Actor actor = object;

                // One selection-sort step per index sorts drawQueue in place by ascending boxY,
                // and the order persists into the next frame.
                if (actor != null && actor.isAlive()) {
                    for (int j = i + 1; j < queuedCount; j++) {

                        Actor other = (Actor) drawQueue[j];


                        if (other != null) {
                        	if(other.kind==14){
                        		continue;
                            }
                            int otherY = other.boxY;

                            // Strict less-than keeps the earlier entry on ties. With boxY values
                            // 30, 10, 20, index 0 takes 10, then index 1 takes 20, giving 10, 20,
                            // 30.
                            if (otherY < y) {
                                y = otherY;
                                index = j;
                            }

                        }
                    }

                    if (index != i) {
                        drawQueue[i] = drawQueue[index];
                        drawQueue[index] = actor;
                    }
                    // Read again because the swap may have put a different object at i.
                    actor = (Actor) this.drawQueue[i];

                    actor.render(g);
                }
            }
        }
        // Layer 1 objects come last, so they appear above everything else.
        for (int i = 0; i < visibleCount; i++) {

            if (this.visibleObjects[i].isAlive()) {
                visibleObjects[i].render(g);
            }

        }
    }


    /**
     * Lighter update used while a scripted camera or NPC move runs: it advances animation frames
     * and queued actions but skips onEvent, detached objects, camera follow and tile messages.
     * Each object is cast to Actor.
     */
    public void updateObjects() {
        queueCount = 0;

        for (int i = 0; i < objectCount; i++) {
        	Entity entity = objects[i];
            if (entity != null && entity.advance()) {
               int frame= ((Actor)entity).nextFrame();
               ((Actor)entity).updateAnimation(frame);
               ((Actor)entity).tryQueuedAction(frame);
                // The test box is the view shifted by 50 pixels and enlarged by 50, so objects
                // just beyond the view edge still get queued.
                if (entity.intersects(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50)) {
                    addToDrawQueue(entity);
                }

                entity.reset();
            }

        }

        queuedCount = queueCount;
        Dialog.getInstance().runScript();
    }


    /**
     * Full frame update: objects are updated and queued, detached objects are handled, the queue
     * count is published, then onEvent runs for each object against the map before the camera,
     * tile messages and the script run.
     */
    public void updateAllObjects() {
        queueCount = 0;



        for (int i = 0; i < objectCount; i++) {

        	Entity entity = objects[i];
            if (entity != null && entity.advance()) {

                entity.update();
                if (entity.intersects(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50)) {
                    addToDrawQueue(entity);
                }


            }

        }


        Enumeration e = detachedObjects.elements();
        while (e.hasMoreElements()) {
        	Entity entity = (Entity) e.nextElement();
            if (entity.intersects(cameraX-50, cameraY-50, viewWidth+50, viewHeight+50)) {
                entity.update();

                addToDrawQueue(entity);

                entity.reset();
            } else {
                // An out-of-range entity is removed by its getTarget key and is neither updated
                // nor drawn this frame.
                detachedObjects.remove(entity.getTarget());
            }
        }

        queuedCount = queueCount;

       
        
        // onEvent runs only after every object has been updated and queued in this frame, and
        // reset follows it here rather than in the first loop.
        for (int i = 0; i < objectCount; i++) {
        	Entity entity = objects[i];
            if (entity != null &&  entity.advance()) {

                entity.onEvent(map);
                entity.reset();
            }
        }
        

        
        followPlayer();
        updateCurrentTile();
        Dialog.getInstance().runScript();
    }

    public void addToDrawQueue(Entity entity) {
        // Appends at queueCount; the array holds 255 entries.
        drawQueue[queueCount] = entity;
        queueCount++;
    }


    /**
     * When all 255 slots are used the entity is dropped without notice; new entities go after the
     * highest slot, so null holes are never reused.
     */
    public void addObject(Entity entity) {
        if (objectCount >= 255) {
            return;
        }
        objects[objectCount] = entity;

        objectCount++;
    }

    /**
     * objectCount shrinks only when the last slot is removed: with 5 objects, removing index 4
     * leaves 4, but removing index 2 leaves 5 and a null hole.
     */
    public void removeObjectAt(int index) {
        objects[index] = null;
        if(index==objectCount -1){
            objectCount--;
        }

    }

    public void disposeMap() {
         for (int i = objectCount - 1; i >= 0; i--) {

         	Actor actor=(Actor) objects[i];
             
            // Kind 0 objects are nulled without a releaseOwner call.
            if (objects[i] != null &&   actor.kind != 0) {
                actor.releaseOwner();
            }
             objects[i]=null;
         }

        // With every slot cleared, addObject starts again from slot 0.
        objectCount=0;
    }

    public void clearDrawQueue() {
        for (int i = queuedCount - 1; i >= 0; i--) {

            drawQueue[i] = null;
        }

        queuedCount = 0;
    }

    public void clearMessages() {
        messages.removeAllElements();
    }

    public void resetWorld() {

        // Clears objects, queue and messages for a new map, then puts the player back in as the
        // only object.
        disposeMap();
        clearDrawQueue();
        clearMessages();

        lastTileX = lastTileY = -1;

        // The player lands at index 0 because disposeMap has just emptied the array.
        addObject(this.player);

        this.player.setStateDirection(player.direction, (byte) 0);

        Dialog.getInstance().pendingAction = null;
        
        GameText.clearCache();

    }

    public String getMessageAt(int tileX, int tileY) {
        // Returns the first message in insertion order whose tile matches, or null.
        for (int i = 0; i < messages.size(); i++) {
            Message msg = (Message) messages.elementAt(i);
            if (msg.tileX == tileX && msg.tileY == tileY) {
                return msg.text;
            }

        }
        return null;

    }

    public void updateCurrentTile() {
        // Tile under the player's centre, e.g. boxX 100, width 24, tile width 16 gives tile 7.
        int tileX = (player.boxX + (player.width >> 1)) / getTileWidth();
        int tileY = (player.boxY + (player.height >> 1)) / getTileHeight();
        // Messages are shown only when the player enters a different tile, not on every frame
        // spent on it.
        if (tileX != lastTileX || tileY != lastTileY) {
            lastTileX = tileX;
            lastTileY = tileY;
            String msg = getMessageAt(tileX, tileY);
            if (msg != null) {
                Dialog.getInstance().showTileMessage(msg);
            }
        }
    }

    public void followPlayer() {
        centerCameraOn(player);

    }

    /**
     * Centres on the sprite's size rather than the box size, then clamps to the map. With a
     * 240-pixel screen and a 640-pixel map, boxX 600 and sprite width 32 give 496, clamped to 400.
     */
    public void centerCameraOn(Actor entity) {
        if (map == null || cameraLocked) {
            return;
        }
        cameraX = entity.boxX + entity.sprite.width / 2 - GameEngine.screenWidth / 2;
        cameraY = entity.boxY + entity.sprite.height / 2 - GameEngine.screenHeight / 2;

        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > getPixelWidth() - GameEngine.screenWidth) {
            cameraX = getPixelWidth() - GameEngine.screenWidth;
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > getPixelHeight() - GameEngine.screenHeight) {
            cameraY = getPixelHeight() - GameEngine.screenHeight;
        }

        setMapPosition(cameraX, cameraY);
    }

    /**
     * targetX and targetY take the previously saved camStart before lock overwrites camStart with
     * the current camera, so the move heads to the older saved position.
     */
    public void setCameraTarget(int speed, boolean lock) {
        moveMode = 0;
        targetX = camStartX;
        targetY = camStartY;
        moveDx = moveDy = speed;

        if (lock) {
            camStartX=cameraX;
            camStartY=cameraY;
        }
    }


    public void startCameraMove(int deltaX, int deltaY, int speed, boolean lock) {
        moveMode = 1;
        moveDx = deltaX > 0 ? speed : -speed;
        if (deltaX == 0) {
            moveDx = 0;
        }
        moveDy = deltaY > 0 ? speed : -speed;
        if (deltaY == 0) {
            moveDy = 0;
        }

        // Steps are counted on the longer axis, e.g. dx 90, dy 30, speed 6 gives 15 steps; the
        // shorter axis moves its share of speed each step (2 here).
        stepTotal = Math.abs(deltaX) > Math.abs(deltaY) ? Math.abs(deltaX) / speed : Math.abs(deltaY) / speed;
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            moveDy = deltaY * speed / Math.abs(deltaX);
        } else if (deltaY != 0) {
            moveDx = deltaX * speed / Math.abs(deltaY);
        }
        stepCount = 0;


        if (lock) {
            camStartX=cameraX;
            camStartY=cameraY;
        }
    }

    /**
     * Call once per frame until it returns true; each call updates objects, moves the camera one
     * step and pushes the position to the map, with no clamping to the map edges.
     */
    public boolean moveCamera() {

        this.updateObjects();

        boolean isDone = false;

        do {

            if (moveMode == 0) {
                // Each axis moves toward its target and is clamped so it never overshoots: from
                // 100 toward 110 at speed 4 it goes 104, 108, 110.
                if (cameraX < targetX) {
                    cameraX += moveDx;
                    if (cameraX > targetX) {
                        cameraX = targetX;
                    }
                } else if (cameraX > targetX) {

                    cameraX -= moveDx;
                    if (cameraX < targetX) {
                        cameraX = targetX;
                    }
                }

                if (cameraY < targetY) {
                    cameraY += moveDy;
                    if (cameraY > targetY) {
                        cameraY = targetY;
                    }
                } else if (cameraY > targetY) {

                    cameraY -= moveDy;
                    if (cameraY < targetY) {
                        cameraY = targetY;
                    }
                }

                if (cameraX == targetX && cameraY == targetY) {
                    isDone = true;
                }
            } else if (moveMode == 1) {
                // In mode 1, true comes on the call after the last step, so a move of stepTotal
                // steps takes stepTotal + 1 calls.
                if (stepCount < stepTotal) {
                    stepCount++;
                    cameraX += moveDx;
                    cameraY += moveDy;
                } else {
                    isDone = true;
                }
            }
        } while (false);
        getInstance().setMapPosition(cameraX, cameraY);
        return isDone;

    }

    /**
     * Moves movingNpc one speed step in its direction, with 4 up, 5 down, 6 left and 7 right, and
     * follows it with the camera. It returns true once moveProgress reaches moveDistance. A null
     * movingNpc is only logged before it is used.
     */
    public boolean moveNpc() {

        this.updateObjects();

        boolean isDone = false;

        try {
            if (movingNpc == null) {
                throw new Exception("脚本中的npc移动为空");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Actor sprite = movingNpc;


        do {
            // Progress is added before the check, so the last step does not move: with distance 10
            // and speed 4, the NPC moves at 4 and 8, and the third call returns true without
            // moving.
            moveProgress += sprite.speed;

            if (moveProgress >= moveDistance) {
                isDone = true;
                sprite.moveState = 0;
            } else {
                switch (sprite.direction) {
                    case 4: {
                        sprite.tryMove(0, -sprite.speed);
                        break;
                    }
                    case 5: {
                        sprite.tryMove(0, sprite.speed);
                        break;
                    }
                    case 6: {
                        sprite.tryMove(-sprite.speed, 0);
                        break;
                    }
                    case 7: {
                        sprite.tryMove(sprite.speed, 0);
                        break;
                    }
                }
                // The camera follows the NPC, while updateCurrentTile still checks the player's
                // tile.
                centerCameraOn(sprite);
                updateCurrentTile();
            }
        } while (false);

        return isDone;
    }

    /**
     * These getters delegate to map and need a map loaded.
     */
    public short getTileCountX() {
        return this.map.tileCountX;
    }

    public short getTileCountY() {
        return this.map.tileCountY;
    }

    public short getPixelWidth() {
        return this.map.pixelWidth;
    }

    public short getPixelHeight() {
        return this.map.pixelHeight;
    }

    public short getTileWidth() {
        return this.map.tileWidth;
    }

    public short getTileHeight() {
        return this.map.tileHeight;
    }

    public boolean isWalkable(int tileX, int tileY) {
        return this.map.isWalkableAt(tileX, tileY);
    }

    

    public void setMapPosition(int dstX, int dstY) {
        this.map.setPosition(dstX, dstY);
    }

    public void scrollTo(int x, int y) {
    	if (this.map != null) {
    		// -1 for x is passed to the map as a very large x.
    		if (x == -1) {
    			map.scroll(1000000000, y);
    		} else {
    			map.scroll(x, y);
    		}
    	}
    	
    }

    /**
     * Fills only the first null party slot: it replaces roster at that index with a new unit of
     * the type looked up from the name, then shares it with party. Type 0 keeps the constructor's
     * values; types 1 and 2 get fixed starting hp, stats and equipment. An unknown type is only
     * logged and still used.
     */
    public static void addHero(String heroName) {

        slotCount++;
        if (slotCount > 3) {
            slotCount = 3;
        }
        for (int i = 0; i < party.length; i++){
            if(party[i]==null){
               int type=BattleUnit.typeOf(heroName);
                switch (type){
                    case 0:{
                        type=0;
                        break;
                    }
                    case 1:{
                        type=1;
                        break;
                    }
                    case 2:{
                        type=2;
                        break;
                    }
                    default:{
                        System.out.println("加载 主角 错误");
                    }
                }

                roster[i] = new BattleUnit(type);

                if(1==type){
                    roster[i].hp = 5520;
                    roster[i].stats[0] = 10;
                    roster[i].stats[1] = 493;
                    roster[i].stats[2] = 168;
                    roster[i].stats[3] = 200;
                    roster[i].stats[4] = 30;
                    roster[i].stats[5] = 14;
                    roster[i].equipment[0] = 36;
                    roster[i].equipment[1] =  27;
                    roster[i].equipment[2] =  -1;
                    roster[i].equipment[3] =  10;
                    roster[i].equipment[4] =  -1;


                }
                else if(2==type){
                    roster[i].hp = 12320;
                    roster[i].stats[0] = 15;
                    roster[i].stats[1] = 398;
                    roster[i].stats[2] = 390;
                    roster[i].stats[3] = 137;
                    roster[i].stats[4] = 33;
                    roster[i].stats[5] = 20;
                    roster[i].equipment[0] = 36;
                    roster[i].equipment[1] =  28;
                    roster[i].equipment[2] =  45;
                    roster[i].equipment[3] =  20;
                    roster[i].equipment[4] =  -1;

                }
                party[i] = roster[i];

                break;
            }
        }



    }

    public static void initRoster() {


        // Creates three units of types 0, 1 and 2, one per index, but only the first joins the
        // party; the other party slots stay null until addHero or restoreParty fills them.
        roster = new BattleUnit[3];
        party = new BattleUnit[3];

        for (int i = 0; i < roster.length; i++) {
            roster[i] = new BattleUnit(i);
        }

        roster[0].equipment[3] = 0;
        party[0]=(roster[0]);


    }


    /**
     * 恢复 选定的玩家
     */
    public static void restoreParty(){
        // Empties the party, then refills the first slotCount slots from roster; slotCount 2 gives
        // roster[0], roster[1], null.
        for(int i=0;i<party.length;i++){
            party[i]=null;
        }
        
        for(int i=0;i<slotCount;i++){
            party[i]=roster[i];
        }
    }

    public void disposeMapObjects() {
        // map remains referenced after dispose, so the next loadMap reloads into it rather than
        // building a new Command.
        if(map!=null){
            map.dispose();
        }
    }
    
    public boolean hasTreasure(int index){
    	// Only an in-range index whose byte is 0 reports false; any index past the end reports
    	// true.
    	if(index<treasureBoxes.length&& treasureBoxes[index]==0){
    		return false;
    	}
    	return true;
    }

	/**
	 * Reads a signed length byte, then that many box bytes. An existing array is reused, so with
	 * 40 slots and 30 read, slots 30 to 39 keep their old values; errors are printed and reading
	 * stops at that point.
	 */
	public void readBoxes(DataInputStream in) {
		try {
			byte len = in.readByte();
			System.out.println("读取保箱数量:" + len);
			if (treasureBoxes == null) {
				treasureBoxes = new byte[len];
                
			}
			
			for (int i = 0; i < len; i++) {
				treasureBoxes[i] = in.readByte();
				System.out.println("读取宝箱:" + i + "    为" + treasureBoxes[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the layout readBoxes expects: the array length as one byte, then one byte per box.
	 */
	public void writeBoxes(DataOutputStream out) {
		try {
			out.writeByte(treasureBoxes.length);
			System.out.println("保存保箱数量" + treasureBoxes.length);
			for (int i = 0; i < treasureBoxes.length; i++) {
				out.writeByte(treasureBoxes[i]);
				System.out.println("保存宝箱:" + i + "    为" + treasureBoxes[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void openBox(int id) {
        // Marks a box opened only if the id is in range and the box is still 0; any other id does
        // nothing.
        if(id<treasureBoxes.length&& treasureBoxes[id]==0){
        	treasureBoxes[id]=1;
        }
        
    }
}

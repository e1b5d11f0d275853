/*
 * An abstract map unit that combines sprite animation with movement and collision on a tile grid.
 * A proposed move goes through tryMove, which checks the map bounds and walkable tiles (canMoveBy)
 * and then other actors in the world's draw queue (collidesWithOther). An accepted move is stored
 * as velocity, and reset later adds it to the box position. When a tile blocks the move,
 * chooseTurn scores the tiles on both sides, and tryMove attempts a 6-pixel sideways step instead.
 * Direction and move state are requested through pendingDir and moveState, and refreshAnimation
 * applies them by choosing a walk action (4 to 7) or an idle action (0 to 3).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor extends SpriteAnimation implements Entity {
    /**
     * collidesWithOther skips actors whose kind is 14 or 17, and an actor of kind 3 also ignores
     * actors of kind 3 and 11.
     */
    public byte kind;

    public byte layer;

    /**
     * Current move state as set by the animation methods: 0 after stopAnimation and 1 after
     * startAnimation. refreshAnimation compares moveState against this value.
     */
    public byte state;

    /**
     * Action passed to setAction: 4 to 7 while moving and 0 to 3 while idle, for directions 4 to 7
     * in that order.
     */
    public byte facingAction;

    /**
     * Requested move state; refreshAnimation applies it when it differs from state.
     */
    public byte moveState;

    /**
     * Requested direction; refreshAnimation copies it into direction.
     */
    public byte pendingDir;

    /**
     * Must be 4 to 7 when chooseTurn runs, because that method indexes GameWorld.offsets with
     * direction - 4.
     */
    public byte direction;

    /**
     * Per-step displacement that tryMove stores; reset adds it to boxX and then zeroes it.
     */
    public int velocityX;

    public int velocityY;

    public int speed = 5;

    public final int defaultRange = 10;

    public int extraX = 0;

    public int extraY = 0;

    public boolean dead;

    public HeroData heroData;

    public TileMap config;

    public int scale;

    public String label;

    public int spriteId;

    public int gridIndex;

    public short lastTarget = -1;

    public byte pendingAction = 0;

    /**
     * -1 means nothing is queued; tryQueuedAction plays the queued value and then clears it back
     * to -1.
     */
    public byte queuedMove = -1;

    public byte queuedAttack = -1;

    public static int maxHealth = 98;

    public Object getTarget() {
        return null;
    }

    /**
     * A queued move plays at once. A queued attack waits until frame is -1 but returns true while
     * it waits.
     */
    public boolean tryQueuedAction(int frame) {
        // A queued move is checked before a queued attack, so a pending attack waits for at least
        // one more call whenever a move is also queued.
        if (queuedMove != -1) {
            setAction(queuedMove);
            queuedMove = -1;
            return true;
        }
        if (queuedAttack != -1) {
            if (frame == -1) {
                setAction(queuedAttack);
                queuedAttack = -1;
            }
            return true;
        }
        return false;
    }

    /**
     * config must be assigned before initFromConfig, which reads it to load the sprite. The start
     * position is written after that loading.
     */
    public Actor(int spriteId, TileMap unitConfig, int startX, int startY, byte startDir) {
        config = unitConfig;
        initFromConfig(startDir);
        this.spriteId = spriteId;
        boxX = startX;
        boxY = startY;
    }

    public void setVelocity(int dx, int dy) {
        velocityX = dx;
        velocityY = dy;
    }

    public void applyConfigSize() {
        loadSprite(config.description, config.options);
    }

    /**
     * Copies identity fields from config and loads the sprite. Setting pendingDir equal to
     * direction and moveState equal to state leaves refreshAnimation no pending change, and
     * stopAnimation then starts the idle action for the start direction.
     */
    private void initFromConfig(byte startDir) {
        visible = true;
        id = config.itemId;
        name = config.name;
        kind = config.type;
        applyConfigSize();
        direction = startDir;
        pendingDir = direction;
        moveState = state;
        stopAnimation();
    }

    /**
     * heroData must be set before this is called.
     */
    public int getScaledSize() {
        // Example: with stats[1] = 4 and scale = 3, the result is 12.
        return (heroData.stats[1]) * scale;
    }

    /**
     * Once this runs, sprite is null, so calls such as intersectsArea need a new sprite to be
     * loaded before they are used again.
     */
    public void releaseOwner() {
        if (sprite != null) {
            sprite.images = null;
            sprite = null;
        }
    }

    /**
     * The offset moves only this actor's box, so the test asks whether the actor would overlap the
     * other one after moving by offsetX, offsetY. Both boxes subtract the same camera position, so
     * the camera does not change the result.
     */
    public boolean collidesWith(Actor other, int offsetX, int offsetY) {
        return RandomUtil.rectsIntersect(
                boxX - GameWorld.cameraX + offsetX,
                boxY - GameWorld.cameraY + offsetY,
                width,
                height,
                other.boxX - GameWorld.cameraX,
                other.boxY - GameWorld.cameraY,
                other.width,
                other.height);
    }

    /**
     * Only an actor with a label can be near. Its box is widened by 15 px on every side; for
     * example, a width of 20 is tested as 50.
     */
    public boolean isNear(Actor other) {
        boolean near = false;
        if (label != null) {
            near = RandomUtil.rectsIntersect(
                    boxX - GameWorld.cameraX - 15,
                    boxY - GameWorld.cameraY - 15,
                    width + 30,
                    height + 30,
                    other.boxX - GameWorld.cameraX,
                    other.boxY - GameWorld.cameraY,
                    other.width,
                    other.height);
        }
        return near;
    }

    /**
     * Tests the given rectangle against the actor's box widened by the
     * bounds of the current frame.
     */
    public boolean intersectsArea(int x, int y, int w, int h) {
        // The left and top edges are the smaller of the box edge and the box edge plus the
        // body-rectangle offset. Width and height are the larger of the box size and the body
        // size. Example: boxX 100 with srcX -8 gives a left edge of 92, and width 20 with body
        // width 30 gives 30.
        return RandomUtil.rectsIntersect((boxX > sprite.frames[frameId].bodyRect.srcX + boxX ? (sprite.frames[frameId].bodyRect.srcX + boxX)
                : boxX),
                (boxY > sprite.frames[frameId].bodyRect.srcY + boxY ? (sprite.frames[frameId].bodyRect.srcY + boxY)
                        : boxY),
                (width < sprite.frames[frameId].bodyRect.srcWidth ? sprite.frames[frameId].bodyRect.srcWidth
                        : width),
                (height < sprite.frames[frameId].bodyRect.srcHeight ? sprite.frames[frameId].bodyRect.srcHeight
                        : height),
                x, y, w, h);
    }

    public boolean intersects(int x, int y, int w, int h) {
        return intersectsArea(x, y, w, h);
    }

    public boolean overlaps(Actor other) {
        return intersectsArea(other.boxX, other.boxY, other.width, other.height);
    }

    public void setSpeed(int s) {
        speed = s;
    }

    public boolean advance() {
        return isAlive();
    }

    public void onEvent(Command c) {
    }

    /**
     * A zero move returns false. Otherwise the moved box must stay inside the map, below an 18 px
     * top margin, and every tile it overlaps must make isWalkable return true.
     */
    private boolean canMoveBy(int dx, int dy) {
        GameWorld world = GameWorld.getInstance();
        if ((dx == 0) && (dy == 0))
            return false;
        int newX = boxX + dx;
        int newY = boxY + dy;
        if ((newX > 0)
                && (newY > 18)
                && ((newX + width) < world.getPixelWidth())
                && ((newY + height) < world.getPixelHeight())) {
            // Example: with 16 px tiles, newX 30 and width 20 cover tile columns 30/16 = 1 through
            // 50/16 = 3.
            int fromX = newX / world.getTileWidth();
            int fromY = newY / world.getTileHeight();
            int toX = (newX + width) / world.getTileWidth();
            int toY = (newY + height) / world.getTileHeight();
            for (int x = fromX; x <= toX; x++)
                for (int y = fromY; y <= toY; y++) {
                    if (!(world.isWalkable(x, y))) {
                        return false;
                    }
                }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Inside the bounds, returns true as soon as one overlapped tile makes isWalkable false.
     * Outside the bounds, or for a zero move, it returns false.
     */
    private boolean hasBlockedTile(int dx, int dy) {
        // Like canMoveBy, this returns false outside the bounds. tryMove therefore attempts a
        // sidestep only when a tile inside the map is in the way, not when the map edge or another
        // actor blocks the move.
        GameWorld world = GameWorld.getInstance();
        if ((dx == 0) && (dy == 0))
            return false;
        int newX = boxX + dx;
        int newY = boxY + dy;
        if ((newX > 0)
                && (newY > 18)
                && ((newX + width) < world.getPixelWidth())
                && ((newY + height) < world.getPixelHeight())) {
            int fromX = newX / world.getTileWidth();
            int fromY = newY / world.getTileHeight();
            int toX = (newX + width) / world.getTileWidth();
            int toY = (newY + height) / world.getTileHeight();
            for (int x = fromX; x <= toX; x++)
                for (int y = fromY; y <= toY; y++) {
                    if (!(world.isWalkable(x, y)))
                        return true;
                }
        } else {
            return false;
        }
        return false;
    }

    // Weighs the tiles on both sides of the facing direction; returns -1, 1 or 0.
    private byte chooseTurn() {
        // Works from the tile under the box centre. offsets[direction - 4][0] lists the tiles on
        // one side and [1] the tiles on the other, and each walkable tile adds its weight from
        // dirBits. Neither side scoring at least 11 gives 0, and a tie goes to -1. Example: left
        // 12 and right 12 return -1.
        GameWorld world = GameWorld.getInstance();
        int x = (boxX + width / 2) / world.getTileWidth();
        int y = (boxY + height / 2) / world.getTileHeight();
        int leftScore = 0;
        int rightScore = 0;
        for (int i = 0; i < GameWorld.offsets[direction - 4][0].length; i++) {
            int tileX = x + GameWorld.offsets[direction - 4][0][i][0];
            int tileY = y + GameWorld.offsets[direction - 4][0][i][1];
            if ((tileX >= 0)
                    && (tileY >= 0)
                    && (tileX < world.getTileCountX())
                    && (tileY < world.getTileCountY())) {
                if (world.isWalkable(tileX, tileY))
                    leftScore += GameWorld.dirBits[i];
            }
        }
        for (int i = 0; i < GameWorld.offsets[direction - 4][1].length; i++) {
            int tileX = x + GameWorld.offsets[direction - 4][1][i][0];
            int tileY = y + GameWorld.offsets[direction - 4][1][i][1];
            if ((tileX >= 0)
                    && (tileY >= 0)
                    && (tileX < world.getTileCountX())
                    && (tileY < world.getTileCountY())) {
                if (world.isWalkable(tileX, tileY))
                    rightScore += GameWorld.dirBits[i];
            }
        }
        if ((leftScore >= 11) || (rightScore >= 11)) {
            if (leftScore >= rightScore)
                return -1;
            return 1;
        }
        return 0;
    }

    /**
     * Returns true only when the full move is accepted. A successful sidestep sets the velocity
     * but still returns false.
     */
    public boolean tryMove(int dx, int dy) {
        if (canMoveTo(dx, dy)) {
            setVelocity(dx, dy);
            return true;
        }
        if (hasBlockedTile(dx, dy)) {
            // Directions 4 and 5 sidestep along x, and 6 and 7 along y. A sidestep that canMoveTo
            // rejects leaves the velocity unchanged.
            int shiftSize = 6;
            byte turn = chooseTurn();
            switch (direction) {
            case 4:
            case 5:
                if (turn == -1) {
                    if (this.canMoveTo(-shiftSize, 0))
                        setVelocity(-shiftSize, 0);
                } else if (turn == 1) {
                    if (this.canMoveTo(shiftSize, 0))
                        setVelocity(shiftSize, 0);
                }
                break;

            case 6:
            case 7:
                if (turn == -1) {
                    if (this.canMoveTo(0, -shiftSize))
                        setVelocity(0, -shiftSize);
                } else if (turn == 1) {
                    if (this.canMoveTo(0, shiftSize))
                        setVelocity(0, shiftSize);
                }
                break;
            }
        }
        return false;
    }

    public boolean collidesWithOther(int dx, int dy) {
        GameWorld world = GameWorld.getInstance();
        // Each of the first queuedCount draw-queue entries is cast to Actor, so those entries must
        // be Actors or null.
        for (int i = 0; i < world.queuedCount; i++) {
            Actor actor = (Actor) world.drawQueue[i];
            if ((actor == null)
                    || (actor == this)
                    || (actor.kind == 14)
                    || (actor.kind == 17))
                continue;
            if ((kind == 3)
                    && ((actor.kind == 3) || (actor.kind == 11))) {
                continue;
            }
            if (collidesWith(actor, dx, dy)) {
                return true;
            }
        }
        return false;
    }

    public boolean canMoveTo(int dx, int dy) {
        // Tiles and bounds are checked first, and the scan of other actors runs only when the tile
        // check passes.
        if (canMoveBy(dx, dy)) {
            if (collidesWithOther(dx, dy)) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    public boolean isAlive() {
        if (!dead) {
            return true;
        }
        return false;
    }

    public void render(Graphics g) {
        paintAt(g, boxX - GameWorld.cameraX, boxY - GameWorld.cameraY);
    }

    /**
     * Applies the stored velocity once and clears it, so each move accepted by tryMove takes
     * effect in a single step.
     */
    public void reset() {
        boxX += velocityX;
        boxY += velocityY;
        setVelocity(0, 0);
    }

    /**
     * A direction outside 4 to 7 keeps the previous facingAction.
     */
    public void startAnimation() {
        // Setting both state and moveState to 1 keeps refreshAnimation from applying the same
        // change again.
        switch (direction) {
        case 4:
            facingAction = 4;
            break;
        case 5:
            facingAction = 5;
            break;
        case 6:
            facingAction = 6;
            break;
        case 7:
            facingAction = 7;
            break;
        }
        state = 1;
        moveState = 1;
        setAction(facingAction);
    }

    /**
     * The idle action is the direction minus 4, for example 0 for direction 4. A direction outside
     * 4 to 7 keeps the previous facingAction.
     */
    public void stopAnimation() {
        switch (direction) {
        case 4:
            facingAction = 0;
            break;
        case 5:
            facingAction = 1;
            break;
        case 6:
            facingAction = 2;
            break;
        case 7:
            facingAction = 3;
            break;
        }
        state = 0;
        moveState = 0;
        setAction(facingAction);
    }

    public void updateAnimation(int frame) {
        refreshAnimation(frame);
    }

    /**
     * The new direction is applied at once through refreshAnimation, using the moveState that is
     * already set.
     */
    public void setDirection(byte dir) {
        pendingDir = dir;
        refreshAnimation(0);
    }

    /**
     * moveState is written before setDirection because refreshAnimation reads it.
     */
    public void setStateDirection(byte newDir, byte moveState) {
        this.moveState = moveState;
        setDirection(newDir);
    }

    /**
     * Acts only when the direction or the state differs from the requested one. A moveState other
     * than 0 or 1 updates direction but leaves state unchanged, so the check repeats on every
     * call. Example: idle at direction 4 with pendingDir 6 and moveState 1 gives direction 6 and
     * facingAction 6.
     */
    public void refreshAnimation(int frame) {
        if ((pendingDir != direction)
                || (moveState != state)) {
            direction = pendingDir;
            switch (moveState) {
            case 1:
                startAnimation();
                break;
            case 0:
                stopAnimation();
                break;
            }
        }
    }
}

/*
 * A sprite that stays near its spawn point and steers toward the player. update runs state 0
 * (idle) or 1 (moving), and each time nextFrame returns -1 chaseHero picks a new direction and
 * state through setStateDirection. If the player's centre is within 20 pixels it faces the player;
 * otherwise it wanders randomly near spawn, or heads back once it is more than 20 pixels away. A
 * dead sprite is revived by restart only once it is outside the camera view widened by 25 pixels
 * on each side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ChaseSprite extends Actor {

	/**
	 * Spawn point; chaseHero uses it as the centre of the wandering zone and as the target for the
	 * return trip.
	 */
	private int originalX = 0;
	private int originalY = 0;
	public int targetState;
	/**
	 * Stays 0 until applyTargetState runs, so set targetState and call applyTargetState before
	 * restart relies on it.
	 */
	private byte defaultState;
	
	public ChaseSprite(int spriteId, TileMap tilemap, HeroData hero, int x, int y) {
		super(spriteId, tilemap, x, y, (byte) 5);
		this.originalX = x;
		this.originalY = y;
		this.heroData = hero;
		this.config = tilemap;
		speed = 3;
	}

	public void applyTargetState() {
		defaultState = getDefaultState();
		state = defaultState;
	}

	/**
	 * The state a script set through GameWorld.setObjectState; applyTargetState applies it.
	 */
	public byte getDefaultState() {
		return (byte) targetState;
	}

	/**
	 * Revives the sprite in defaultState from its first frame and reapplies the current
	 * direction's action.
	 */
	public void restart() {
		state = defaultState;
		dead = false;
		frameIndex = 0;
		setAction(direction);
	}

	public void onEvent(Command event) {
		if (dead) {
		}
	}

	public boolean advance() {
		boolean alive = isAlive();
		if (!alive) {
			// Tests against the view grown by 25 pixels per side; with viewWidth 176 the box is
			// 226 wide starting at cameraX - 25, so revival happens only off screen.
			if (!intersects(GameWorld.cameraX - 25, GameWorld.cameraY - 25,
					GameWorld.viewWidth + 50, GameWorld.viewHeight + 50)) {
				restart();
			}
		}
		return alive;
	}

	public void render(Graphics g) {
		paintAt(g, boxX - GameWorld.cameraX, boxY - GameWorld.cameraY);
	}

	public void update() {
		int frame = nextFrame();
		advanceCounter(frame);
		// Any state other than 0 or 1 leaves the sprite still and never makes a new decision.
		switch (state) {
		case 0:
			updateIdle(frame);
			break;
		case 1:
			updateNormal(frame);
			break;
		default:
			break;
		}
	}

	// 方向 4:上 5:下 6:左 7:右
	private void updateNormal(int frame) {
		switch (direction) {
		case 4:
			tryMove(0, -speed);
			break;
		case 5:
			tryMove(0, speed);
			break;
		case 6:
			tryMove(-speed, 0);
			break;
		case 7:
			tryMove(speed, 0);
			break;
		default:
			break;
		}
		// -1 from nextFrame ends the current walk, so the next direction is chosen only between
		// walks.
		if (frame == -1) {
			chaseHero();
		}
	}

	private boolean chaseHero() {
		if (isHeroNear(GameWorld.player.boxX + GameWorld.player.width / 2,
				GameWorld.player.boxY + GameWorld.player.height / 2)) {
			if (isTargetNear(GameWorld.player.boxX + GameWorld.player.width / 2,
					GameWorld.player.boxY + GameWorld.player.height / 2)) {
				faceToward(GameWorld.player.boxX, GameWorld.player.boxY);
			} else {
				faceToward(GameWorld.player.boxX, GameWorld.player.boxY);
			}
			return true;
		} else {
			// Both axes must be within 20 pixels of spawn; roll results 0 to 3 map to up, down,
			// left, right, and any other roll keeps the current direction.
			if (Math.abs(boxX - originalX) <= 20 && Math.abs(boxY - originalY) <= 20) {
				// 在出生点附近时随机选择游走方向
				switch (RandomUtil.rollDice(4, true)) {
				case 0:
					setStateDirection((byte) 4, (byte) 1);
					break;
				case 1:
					setStateDirection((byte) 5, (byte) 1);
					break;
				case 2:
					setStateDirection((byte) 6, (byte) 1);
					break;
				case 3:
					setStateDirection((byte) 7, (byte) 1);
					break;
				}
			} else {
				faceToward(originalX, originalY);
			}
		}
		return false;
	}

	private void updateIdle(int frame) {
		if (frame == -1) {
			chaseHero();
		}
	}

	private void faceToward(int targetX, int targetY) {
		// Differences run from target to sprite; with boxX 100, target 60, diffX 40 and diffY 10,
		// the larger horizontal gap gives left (6), and ties go horizontal.
		int diffX = boxX - targetX;
		int diffY = boxY - targetY;
		// 沿差值较大的轴朝目标移动
		if (Math.abs(diffX) >= Math.abs(diffY)) {
			if (diffX >= 0) {
				setStateDirection((byte) 6, (byte) 1);
			} else {
				setStateDirection((byte) 7, (byte) 1);
			}
		} else {
			if (diffY >= 0) {
				setStateDirection((byte) 4, (byte) 1);
			} else {
				setStateDirection((byte) 5, (byte) 1);
			}
		}
	}

	// 判断目标点是否在20像素范围内
	private boolean isHeroNear(int targetX, int targetY) {
		// Compares the sprite's centre with the point, so the accepted zone is a 41 by 41 pixel
		// square.
		if (Math.abs(boxX + width / 2 - targetX) <= 20
				&& Math.abs(boxY + height / 2 - targetY) <= 20) {
			return true;
		} else {
			return false;
		}
	}

	// 判断目标点是否在20像素范围内
	private boolean isTargetNear(int targetX, int targetY) {
		if (Math.abs(boxX + width / 2 - targetX) <= 20
				&& Math.abs(boxY + height / 2 - targetY) <= 20) {
			return true;
		} else {
			return false;
		}
	}

}

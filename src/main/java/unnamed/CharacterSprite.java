/*
 * Runs a map character whose per-tick behaviour in update depends on its kind. Some kinds offer
 * their label to the Dialog singleton while the player is near, and a chest kind opens a box. A
 * talking kind plays an action and then runs its object action. One kind patrols a line, and
 * another wanders near home, chases the player and starts a battle on contact. The player, the
 * camera and Dialog's pendingAction and chestLabel are shared state, and the constructor fixes the
 * home point that returnHome and the range checks read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 人物
 *
 */
public class CharacterSprite extends Actor {

	/**
	 * Set on the first tick the player comes near and cleared when the player leaves; render draws
	 * the task icon only while it is set.
	 */
	private boolean attached = false;
	//任务队列
	public short[] taskQueue;

	private short taskCount; //任务数量
	private short moveProgress;

	private int dx;

	private int dy;

	private int wanderDir;

	/**
	 * Half-size of the kind 16 home box; the range checks write the full size as the literal 160,
	 * which is 2 * RANGE.
	 */
	private final int RANGE = 80;

	private int homeX;

	private int homeY;

	private int retryCount = 0;

	public int treasureIndex;

	SourceRect ownFrameRect = null;
	
	SourceRect iconFrameRect = null;

	private SpriteAnimation taskIcon;

	public CharacterSprite(int spriteId, TileMap tileMap, int anchorX,
			int anchorY) {
		super(spriteId, tileMap, anchorX, anchorY, (byte) 4);
		setSpeed(2);
		taskIcon = GameWorld.getInstance().taskIcon;
		// Frame 0 rectangles of this sprite and of the shared task icon, used to centre
		// the icon in render.
		ownFrameRect = sprite.frames[0].bodyRect;// 自身的框框
		iconFrameRect = taskIcon.sprite.frames[0].bodyRect;// 提示图标的框框
		
		this.homeX = this.boxX;
		this.homeY = this.boxY;
	}

	public boolean advance() {

		if (!this.visible) {//不在活动状态且离开视野时回到初始位置
	
			// While the sprite still meets the rectangle around the camera view nothing changes;
			// once outside it, returnHome puts it at home and makes it visible again, so this
			// returns true.
			if ((intersects(GameWorld.cameraX - 25, GameWorld.cameraY
					- 25, GameWorld.viewWidth + 25, GameWorld.viewHeight
					+ 25))) {
				
			} else {
				returnHome();
			}
		}
		return this.visible;
	}
	
	public void returnHome() {
		boxX = homeX;
		boxY = homeY;
		visible = true;
		extraX = extraY;
		dead = false;
		this.moveState = 0;
		setDirection(direction);
	}

	public void update() {
		int frame = nextFrame(); //返回当前帧的状态
		updateAnimation(frame);
		switch (this.kind) {//状态
		case 4://普通npc拾取
			updateTouchHold();

			break;
		case 6://随机任务交接NPC
			updateTouchHold();
			break;
		case 9://挖宝NPC
			// claimTarget sets chestLabel, then this runs that label and clears it in
			// the same tick.
			if (claimTarget()) {//角色触碰NPC时
				//播放箱子开启的动画
				setAction((byte) 1);
				// claimTarget needs action 0 and setAction(1) just above leaves it, so the box
				// opens once, not on every tick of contact.
				GameWorld.getInstance().openBox(treasureIndex);
				Dialog.instance.runAction(Dialog.getInstance().chestLabel);
				Dialog.getInstance().chestLabel = null;
			}
			break;
		case 8: //有对白NPC
			// Overlap starts action 1 only from action 0; the object action runs on a tick where
			// action is 1 and nextFrame returned -1.
			if ((this.overlaps(GameWorld.player)) && (this.action == 0)) {
				setAction((byte) 1);
			}
			if (this.action == 1 && frame == -1) {
				Dialog.getInstance().runObjectAction(spriteId);
			}
			break;
		// Patrol: state 0 starts the animation when a step by dx, dy would not hit the player;
		// state 1 halts near the player, moves 4 up, 5 down, 6 left or 7 right, and flips at
		// either end of 0..gridIndex. With speed 2 and gridIndex 10, five ticks heading 4 reach 10
		// and turn to 5.
		case 13:
			switch (state) {
			case 0:  //状态为等待
				if (!collidesWith(GameWorld.player, dx, dy)) {
					startAnimation(); //开启动画
				}
				break;
			case 1://开始移动
				if (isNear(GameWorld.player)) {
					stopAnimation();
					return;
				}
				tryMove(dx, dy);
				switch (direction) {
				case 4:
					dx = 0;
					dy = -speed;
					moveProgress += speed;
					if (moveProgress >= this.gridIndex) {
						this.moveProgress = (short) this.gridIndex;
						setDirection((byte) 5);
						return;
					}
					break;
				case 5:
					dx = 0;
					dy = speed;
					moveProgress -= speed;
					if (moveProgress <= 0) {
						this.moveProgress = 0;
						setDirection((byte) 4);
						return;
					}
					break;
				case 6:
					dx = -speed;
					dy = 0;
					moveProgress += speed;
					if (moveProgress >= this.gridIndex) {
						this.moveProgress = (short) this.gridIndex;
						setDirection((byte) 7);
						return;
					}
					break;
				case 7:
					dx = speed;
					dy = 0;
					moveProgress -= speed;
					if (moveProgress <= 0) {
						this.moveProgress = 0;
						setDirection((byte) 6);
					}
					break;
				}
				break;
			default:
			}
			break;
		// Wanders within RANGE of home. When the player enters the home area it chases (state 2);
		// touching starts the battle (screen 32) and ends in state 3, inactive.
		case 16:

			switch (state) {
			case 0:
				this.wanderDir = (byte) RandomUtil.randomRange(4, 8);
				setSpeed(5);
				startAnimation();
				break;
			case 1:
				setSpeed(5);
				/*Randomly change direction*/
				if (!isHomeInRange()) {
					if (boxY > homeY + RANGE) {
						this.boxY = homeY + RANGE;
					}
					if (boxY < homeY - RANGE) {
						this.boxY = homeY - RANGE;
					}
					if (boxX < homeX - RANGE) {
						this.boxX = homeX - RANGE;
					}
					if (boxX > homeX + RANGE) {
						this.boxX = homeX + RANGE;
					}
				} else {
					// A direction holds until that side of the home box is passed or 10 steps are
					// taken, and cases 5 and 6 redraw until the value changes; on the redraw tick
					// dx and dy keep the old step, so tryMove still moves once more that way.
					switch (wanderDir) {
					case 4:
						if (boxY < homeY - RANGE || retryCount >= 10) {
							wanderDir = (byte) RandomUtil.randomRange(5, 8);
							retryCount = 0;
						} else {
							this.action = 4;
							dx = 0;
							dy = -speed;
							retryCount++;
						}
						break;
					case 5:
						if (boxY > homeY + RANGE || retryCount >= 10) {
							while (wanderDir == 5) {
								wanderDir = (byte) RandomUtil.randomRange(4, 8);
							}
							retryCount = 0;
						} else {
							this.action = 5;
							dx = 0;
							dy = speed;
							retryCount++;
						}
						break;
					case 6:
						if (boxX < homeX - RANGE || retryCount >= 10) {
							while (wanderDir == 6) {
								wanderDir = (byte) RandomUtil.randomRange(4, 8);
							}
							retryCount = 0;
						} else {
							this.action = 6;
							dx = -speed;
							dy = 0;
							retryCount++;
						}
						break;
					case 7:
						this.action = 7;
						if (boxX > homeX + RANGE || retryCount >= 10) {
							wanderDir = (byte) RandomUtil.randomRange(4, 7);
							retryCount = 0;
						} else {
							dx = speed;
							dy = 0;
							retryCount++;
						}
						break;
					}
					tryMove(dx, dy);
					

				}
				if (isPlayerInRange()) {
					startChase();
				}
				break;
			case 2:
				// Contact opens screen 32, stops the player and sets the battle to state 0; state
				// 3 hides this sprite on the next tick, and advance can then send it home.
				if (((isTouching(GameWorld.player)))) {
					GameEngine.getInstance().showScreen((short) 32);
                    GameWorld.player.stopAnimation();
                    GameEngine.getInstance().battle.setState((byte) 0);
					state = 3;
					System.out.println("touched");
				}
				if (isPlayerInRange()) {
					if (!isHomeInRange()) {
						stopAnimation();
					} else {/*按距离分段向主角靠近*/

						int diffX;
						int diffY;
						diffX = this.boxX - GameWorld.player.boxX;
						diffY = this.boxY - GameWorld.player.boxY;
						// The step is a share of the gap that rises as the gap shrinks: the whole
						// gap under 10, a half under 20, a quarter under 40, an eighth under 60, a
						// twelfth under 80, a sixteenth under 100, else a twentieth, truncated
						// toward zero; gaps of 50, 15 and 150 give 6, 7 and 7. diffY uses the same
						// tiers.
						if (diffX < 100 && diffX > -100) {
							if (diffX < 80 && diffX > -80) {
								if (diffX < 60 && diffX > -60) {
									if (diffX < 40 && diffX > -40) {
										if (diffX < 20 && diffX > -20) {
											if (diffX < 10 && diffX > -10) {
												dx = diffX;
											} else {
												dx = (diffX / 2);
											}
										} else {
											dx = (diffX / 4);
										}
									} else {
										dx = (diffX / 8);
									}
								} else {
									dx = (diffX / 12);
								}
							} else {
								dx = (diffX / 16);
							}
						} else {
							dx = (diffX / 20);
						}

						if (diffY < 100 && diffY > -100) {
							if (diffY < 80 && diffY > -80) {
								if (diffY < 60 && diffY > -60) {
									if (diffY < 40 && diffY > -40) {
										if (diffY < 20 && diffY > -20) {
											if (diffY < 10 && diffY > -10) {
												dy = diffY;
											} else {
												dy = (diffY / 2);
											}
										} else {
											dy = (diffY / 4);
										}
									} else {
										dy = (diffY / 8);
									}
								} else {
									dy = (diffY / 12);
								}
							} else {
								dy = (diffY / 16);
							}
						} else {
							dy = (diffY / 20);
						}
					}
					// diffX and diffY are this sprite minus the player, so negating moves toward
					// the player.
					tryMove(-dx, -dy);
				} else {
					stopAnimation();
				}
				break;
			case 3:
				this.visible = false;
				break;
			default:
				break;
			}
			break;
		}
	}

	//任务数目递增
	public void queueTask(short queueId) {
		// Only kind 6 sprites keep a task queue; for any other kind the call does nothing.
		if (this.kind != 6) {
			return;
		}
		// taskCount rises before the store, so entries sit at indices 1 to 9 and index 0 stays
		// unwritten; with 9 queued, 9 + 1 < 10 fails and the id is dropped with a message.
		if (taskCount + 1 < 10) {
			if (taskQueue == null) {
				taskQueue = new short[10];
				taskCount = 0;
			}
			taskCount = (short) (taskCount + 1);
			taskQueue[taskCount] = queueId;
		} else {
			System.out.println("任务太多,加载失败"); //任务数目到达
		}
	}

	//靠近主角时设置悬停图标，离开时清除
	private boolean updateTouchHold() {
		// pendingAction is claimed only on the tick the player first comes near, so true comes
		// once per approach; on leaving it is cleared only if it still holds this sprite's label
		// object.
		if (isNear(GameWorld.player)) {
			if (!this.attached) {
				this.attached = true;
				Dialog.getInstance().pendingAction = this.label;
				return true;
			}
		} else {
			this.attached = false;
			if (Dialog.getInstance().pendingAction == this.label) {
				Dialog.getInstance().pendingAction = null;
			}
		}
		return false;
	}
	
	//靠近主角且处于待机时设置宝箱的标签
	private boolean claimTarget() {
		if ((isNear(GameWorld.player)) && (this.action == 0)) {
			Dialog.getInstance().chestLabel = this.label;
			return true;
		}
		return false;
	}

	//绘制自身，悬停时再绘制提示图标
	public void render(Graphics g) {
		paintAt(g, this.boxX - GameWorld.cameraX, this.boxY - GameWorld.cameraY);	
		if ((this.attached) && (Dialog.getInstance().pendingAction != null)) {
			// taskIcon is GameWorld's shared icon, so each attached sprite rendered advances it.
			taskIcon.nextFrame();
			
			int iconX = ownFrameRect.srcX + iconFrameRect.srcX + (ownFrameRect.srcWidth - iconFrameRect.srcWidth)/2;
			int iconY = ownFrameRect.srcY + iconFrameRect.srcY + (ownFrameRect.srcHeight - iconFrameRect.srcHeight)/2;
			
			
			
			taskIcon.paintAt(g, this.boxX - GameWorld.cameraX + iconX, this.boxY
					- GameWorld.cameraY + iconY);
		}
	}

	//主角是否在初始位置附近的范围内(矩形碰撞)
	private boolean isPlayerInRange() {
		// The home box runs from homeX - RANGE to homeX + RANGE + width across, and likewise down;
		// any overlap with the player's rectangle counts.
		return RandomUtil.rectsIntersect(GameWorld.player.boxX, GameWorld.player.boxY, GameWorld.player.width, GameWorld.player.height, this.homeX - RANGE, this.homeY - RANGE, 160 + this.width, 160 + this.height);
		
	}

	//家的边框
	private boolean isHomeInRange() {
		return RandomUtil.rectsIntersect(this.boxX, this.boxY, this.width, this.height, this.homeX - RANGE, this.homeY - RANGE, 160 + this.width, 160 + this.height);
	}

	private void startChase() {
		// Directions outside 4..7 keep the previous facingAction.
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
		state = 2;
		moveState = 2;
		this.setAction(facingAction);
	}

	public boolean isTouching(Actor actor) {
		// Compares the body rectangles of each actor's current sequence.
		return RandomUtil.collides(actor.boxX, actor.boxY, actor.sprite.frames[actor.frameId].bodyRect, this.boxX, this.boxY, this.sprite.frames[this.frameId].bodyRect);
	}
}

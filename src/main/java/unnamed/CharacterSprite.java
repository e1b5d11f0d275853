package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 人物
 *
 */
public class CharacterSprite extends Actor {

	private boolean attached = false;
	//任务队列
	public short[] taskQueue;

	private short taskCount; //任务数量
	private short moveProgress;

	private int dx;

	private int dy;

	private int direction2;

	private final int RANGE = 80;

	private int homeX;

	private int homeY;

	private int retryCount = 0;

	public int itemId;

	SourceRect ownFrameRect = null;
	
	SourceRect targetFrameRect = null;

	private SpriteAnimation stage;

	public CharacterSprite(int spriteId, TileMap tileMap, int anchorX,
			int anchorY) {
		super(spriteId, tileMap, anchorX, anchorY, (byte) 4);
		setSpeed(2);
		stage = GameWorld.getInstance().taskIcon;
		// Sequence 0 frame rectangles of this sprite and of the shared task icon, used to centre
		// the icon in render.
		ownFrameRect = sprite.sequences[0].bodyRect;// 自身的框框
		targetFrameRect = stage.sprite.sequences[0].bodyRect;// 提示图标的框框
		
		this.homeX = this.boxX;
		this.homeY = this.boxY;
	}

	public boolean advance() {

		if (!this.visible) {//不在活动状态且离开视野时回到初始位置
	
			// The test area starts 25 left of and above the camera and is 25 wider and taller. An
			// inactive sprite outside it is reset home and reactivated.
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
		int action = nextFrame(); //返回当前帧的状态
		updateAnimation(action);
		switch (this.kind) {//状态
		case 4://普通npc拾取
			updateTouchHold();

			break;
		case 6://随机任务交接NPC
			updateTouchHold();
			break;
		case 9://挖宝NPC
			// claimTarget sets targetIcon, then this runs that label and clears it in
			// the same tick.
			if (claimTarget()) {//角色触碰NPC时
				//播放箱子开启的动画
				setAction((byte) 1);
				GameWorld.getInstance().openBox(itemId);
				Dialog.instance.runAction(Dialog.getInstance().targetIcon);
				Dialog.getInstance().targetIcon = null;
			}
			break;
		case 8: //有对白NPC
			if ((this.overlaps(GameWorld.player)) && (this.action == 0)) {
				setAction((byte) 1);
			}
			if (this.action == 1 && action == -1) {
				Dialog.getInstance().setHover(spriteId);
			}
			break;
		// Patrols between moveProgress 0 and gridIndex, reversing at each end. State 0 starts once
		// the player is not near; state 1 stops when the player is near.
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
				// Uses dx and dy from the previous update. The values set below apply on the next
				// tick.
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
				this.direction2 = (byte) RandomUtil.randomRange(4, 8);
				setSpeed(5);
				startAnimation();
				break;
			case 1:
				setSpeed(5);
				/*Randomly change direction*/
				if (!isHomeInRange()) {
					// Clamps each axis back to within 80 of home.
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
					switch (direction2) {
					case 4:
						if (boxY < homeY - RANGE || retryCount >= 10) {
							direction2 = (byte) RandomUtil.randomRange(5, 8);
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
							// Redraws until the direction differs from the current one.
							while (direction2 == 5) {
								direction2 = (byte) RandomUtil.randomRange(4, 8);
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
							while (direction2 == 6) {
								direction2 = (byte) RandomUtil.randomRange(4, 8);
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
							direction2 = (byte) RandomUtil.randomRange(4, 7);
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
					startReturn();
				}
				break;
			case 2:
				if (((isTouching(GameWorld.player)))) {
					GameEngine.getInstance().showScreen((short) 32);
                    GameWorld.player.stopAnimation();
                    GameEngine.getInstance().keyTarget.setState((byte) 0);
					state = 3;
					System.out.println("touched");
				}
				if (isPlayerInRange()) {
					if (!isHomeInRange()) {
						stopAnimation();
					} else {/*按距离分段向主角靠近*/

						int x_;
						int y_;
						x_ = this.boxX - GameWorld.player.boxX;
						y_ = this.boxY - GameWorld.player.boxY;
						// The step shrinks with distance: within ±10 the whole gap, up to 20 half,
						// 40 a quarter, 60 /8, 80 /12, 100 /16, else /20. For example, a gap of 50
						// gives a step of 6.
						if (x_ < 100 && x_ > -100) {
							if (x_ < 80 && x_ > -80) {
								if (x_ < 60 && x_ > -60) {
									if (x_ < 40 && x_ > -40) {
										if (x_ < 20 && x_ > -20) {
											if (x_ < 10 && x_ > -10) {
												dx = x_;
											} else {
												dx = (x_ / 2);
											}
										} else {
											dx = (x_ / 4);
										}
									} else {
										dx = (x_ / 8);
									}
								} else {
									dx = (x_ / 12);
								}
							} else {
								dx = (x_ / 16);
							}
						} else {
							dx = (x_ / 20);
						}

						if (y_ < 100 && y_ > -100) {
							if (y_ < 80 && y_ > -80) {
								if (y_ < 60 && y_ > -60) {
									if (y_ < 40 && y_ > -40) {
										if (y_ < 20 && y_ > -20) {
											if (y_ < 10 && y_ > -10) {
												dy = y_;
											} else {
												dy = (y_ / 2);
											}
										} else {
											dy = (y_ / 4);
										}
									} else {
										dy = (y_ / 8);
									}
								} else {
									dy = (y_ / 12);
								}
							} else {
								dy = (y_ / 16);
							}
						} else {
							dy = (y_ / 20);
						}
					}
					// x_ and y_ are this sprite minus the player, so negating moves toward the
					// player.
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
		if (this.kind != 6) {
			return;
		}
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
	
	//靠近主角且处于待机时设置目标图标
	private boolean claimTarget() {
		if ((isNear(GameWorld.player)) && (this.action == 0)) {
			Dialog.getInstance().targetIcon = this.label;
			return true;
		}
		return false;
	}

	//绘制自身，悬停时再绘制提示图标
	public void render(Graphics g) {
		paintAt(g, this.boxX - GameWorld.cameraX, this.boxY - GameWorld.cameraY);	
		if ((this.attached) && (Dialog.getInstance().pendingAction != null)) {
			// stage is GameWorld's shared taskIcon, so each attached sprite rendered advances it.
			stage.nextFrame();
			
			// Centres the icon on this sprite's frame: own x 0, width 40 and icon x 0, width 16
			// give 12.
			int gift_x = ownFrameRect.srcX + targetFrameRect.srcX + (ownFrameRect.srcWidth - targetFrameRect.srcWidth)/2;
			int gift_y = ownFrameRect.srcY + targetFrameRect.srcY + (ownFrameRect.srcHeight - targetFrameRect.srcHeight)/2;
			
			
			
			stage.paintAt(g, this.boxX - GameWorld.cameraX + gift_x, this.boxY
					- GameWorld.cameraY + gift_y);
		}
	}

	//主角是否在初始位置附近的范围内(矩形碰撞)
	private boolean isPlayerInRange() {
		// The home area spans homeX-80 to homeX+80+width, and the same vertically.
		return RandomUtil.rectsIntersect(GameWorld.player.boxX, GameWorld.player.boxY, GameWorld.player.width, GameWorld.player.height, this.homeX - 80, this.homeY - 80, 160 + this.width, 160 + this.height);
		
	}

	//家的边框
	private boolean isHomeInRange() {
		return RandomUtil.rectsIntersect(this.boxX, this.boxY, this.width, this.height, this.homeX - 80, this.homeY - 80, 160 + this.width, 160 + this.height);
	}

	private void startReturn() {
		// Directions outside 4..7 keep the previous animFrame.
		switch (direction) {
		case 4:
			animFrame = 4;
			break;
		case 5:
			animFrame = 5;
			break;
		case 6:
			animFrame = 6;
			break;
		case 7:
			animFrame = 7;
			break;
		}
		state = 2;
		moveState = 2;
		this.setAction(animFrame);
	}

	public boolean isTouching(Actor actor) {
		// Compares the tertiary rectangles of each actor's current sequence.
		return RandomUtil.collides(actor.boxX, actor.boxY, actor.sprite.sequences[actor.frameId].bodyRect, this.boxX, this.boxY, this.sprite.sequences[this.frameId].bodyRect);
	}
}

package unnamed;

/**
 * The hero on the map (kind 0). While state is 1 it walks speed pixels a tick along direction
 * (4 up, 5 down, 6 left, 7 right); the move takes effect in reset, as for every actor.
 */
public class Player extends Actor {

	public Player(int spriteId, TileMap config, int x, int y) {
		super(spriteId, config, x, y, (byte) 5);
	}

	public void update() {
		updateAnimation(nextFrame());
		if (state != 1) {
			return;
		}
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
	}
}

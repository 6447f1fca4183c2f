/*
 * Drives the player-controlled map object. init places it at the start cell and picks a sprite
 * from the first party member. Each tick reads keys to move it in pixels, works out its cell again
 * from the pixel position, and then resolves contact with every object gathered in pending since
 * the last tick, starting their scripts by priority. Moves go through canMove, which tests the
 * target cell in mapTiles and nudges the player around corners; a blocked move uses snapX or snapY
 * to slide back toward the cell centre. update runs queued moves instead, and the queue methods
 * set a target one tile away. Directions are 0 down, 1 left, 2 up, 3 right.
 */
package unnamed;

public final class Player2 extends Anchor {
	public EntryList pending = new EntryList();
	public Anchor blocker;
	public int lives;

	public final void init() {
		this.solid = true;
		this.speed = GameData2.status.speed;
		this.setPosition(GameData.startCellX, GameData.startCellY);
		this.direction = GameData.startDirection;
		if (this.sprite == null) {
			int member = 0;
			// The first party member picks the sprite. With nobody in the party, member 0 is used.
			for (int i = 0; i < GameData.inParty.length; i++)
				if (GameData.inParty[i]) {
					member = i;
					break;
				}
			if (GameData.members[member].spriteIndex >= 0) {
				this.sprite = new Sprite(
						GameData2.images[GameData.members[member].spriteIndex]);
				// The frame index packs moved above the two direction bits, for example moved 1
				// and direction 3 gives frame 7.
				this.sprite.setFrame((this.moved << 2) | this.direction);
				this.sprite.setPosition(this.posX, this.posY);
			}
		} else
			this.sprite.setPosition(this.posX, this.posY);
		this.visible = true;
	}

	private boolean canMove(int direction) {
		Stage stage = null;
		if (GameCanvas.verifyGuard1()) {
			return false;
		}
		// The neighbour cell comes from the direction code: 3 adds one to x, 1 subtracts one, 0
		// adds one to y, and 2 subtracts one.
		int nx = this.cellX + (direction == 3 ? 1
				: (direction == 1 ? -1 : 0));
		int ny = this.cellY + (direction == 0 ? 1
				: (direction == 2 ? -1 : 0));
		if (!GameData.enabled)
			return false;
		if (!this.isOnMap(nx, ny))
			return false;
		if ((stage = (Stage) GameScene.activePage).mapTiles[ny][nx] != 0)
			return false;
		// On a vertical move, the cells under the player's left and right half-tile edges are
		// checked. If one is blocked, the player is shifted sideways into the free column and the
		// move is allowed. With tileWidth 16 and posX 20, the left edge 12 lies in column 0, and a
		// wall there sets posX to 24.
		if (direction == 0 || direction == 2) {
			int gx;
			if (this.isOnMap(gx = (this.posX - Dimensions.tileWidth / 2) / Dimensions.tileWidth, ny)
					&& stage.mapTiles[ny][gx] != 0) {
				this.posX = (gx + 1) * Dimensions.tileWidth + Dimensions.tileWidth / 2;
				return true;
			}
			if (this.isOnMap(gx = (this.posX + Dimensions.tileWidth / 2) / Dimensions.tileWidth, ny)
					&& stage.mapTiles[ny][gx] != 0) {
				this.posX = gx * Dimensions.tileWidth - Dimensions.tileWidth / 2;
				return true;
			}
		}
		// Horizontal moves do the same with the top and bottom edges, shifting posY. Only the
		// first blocked edge found is acted on.
		if (direction == 1 || direction == 3) {
			int gy;
			if (this.isOnMap(nx, gy = (this.posY - Dimensions.tileHeight / 2) / Dimensions.tileHeight)
					&& stage.mapTiles[gy][nx] != 0) {
				this.posY = (gy + 1) * Dimensions.tileHeight
						+ Dimensions.tileHeight / 2;
				return true;
			}
			if (this.isOnMap(nx, gy = (this.posY + Dimensions.tileHeight / 2) / Dimensions.tileHeight)
					&& stage.mapTiles[gy][nx] != 0) {
				this.posY = gy * Dimensions.tileHeight
						- Dimensions.tileHeight / 2;
				return true;
			}
		}
		return true;
	}

	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
	}

	private void snapX() {
		// The target is the pixel centre of the current cell, reached in steps of at most speed.
		// With tileWidth 16 and cellX 2 the target is 40, so from posX 35 at speed 3 it goes to 38
		// and then to 40.
		int tx = this.cellX * Dimensions.tileWidth + (Dimensions.tileWidth >> 1);
		if (tx > this.posX)
			this.posX = this.posX + this.speed < tx ? this.posX + this.speed
					: tx;
		if (tx < this.posX)
			this.posX = this.posX - this.speed > tx ? this.posX - this.speed
					: tx;
	}

	private void snapY() {
		int ty = this.cellY * Dimensions.tileHeight + (Dimensions.tileHeight >> 1);
		if (ty > this.posY)
			this.posY = this.posY + this.speed < ty ? this.posY + this.speed
					: ty;
		if (ty < this.posY)
			this.posY = this.posY - this.speed > ty ? this.posY - this.speed
					: ty;
	}

	private void moveDown(int delta) {
		// Facing changes even when the move is refused, and moved is set either way.
		this.faceDown();
		if (this.canMove(0))
			this.posY += delta;
		else
			this.snapY();
		this.moved = 1;
	}

	private void moveLeft(int delta) {
		this.faceLeft();
		if (this.canMove(1))
			this.posX -= delta;
		else
			this.snapX();
		this.moved = 1;
	}

	private void moveUp(int delta) {
		this.faceUp();
		if (this.canMove(2))
			this.posY -= delta;
		else
			this.snapY();
		this.moved = 1;
	}

	private void moveRight(int delta) {
		if (GameCanvas.verifyGuard0()) {
			return;
		}
		this.faceRight();
		if (this.canMove(3))
			this.posX += delta;
		else
			this.snapX();
		this.moved = 1;
	}

	// Key masks checked in order: down, up, left, right.
	private void handleInput() {
		Heading heading = GameData.switches[0] ? GameData.mushroomAlt : GameData.mushroom;
		// The step is speed plus the heading's step. The same switch decides both which heading is
		// used and which counter consumeTurn decrements.
		int move = this.speed + heading.step;
		this.moved = 0;
		// Only one direction is taken per tick because of the else-if chain. A reversed heading
		// swaps each key for the opposite move.
		if (KeyState.tapped(2304)) {
			if (heading.isReversed())
				this.moveUp(move);
			else
				this.moveDown(move);
			consumeTurn();
		} else if (KeyState.tapped(1028)) {
			if (heading.isReversed())
				this.moveDown(move);
			else
				this.moveUp(move);
			consumeTurn();
		} else if (KeyState.tapped(4112)) {
			if (heading.isReversed())
				this.moveRight(move);
			else
				this.moveLeft(move);
			consumeTurn();
		} else if (KeyState.tapped(8256)) {
			if (heading.isReversed())
				this.moveLeft(move);
			else
				this.moveRight(move);
			consumeTurn();
		}
	}

	/**
	 * The counter is decremented for every handled key press, whether or not the move succeeded,
	 * and nothing stops it going below zero.
	 */
	private static void consumeTurn() {
		if (GameData.switches[0])
			GameData.values[16]--;
		else
			GameData.values[17]--;
	}

	private void resolveCollision(Anchor other) {
		// Both boxes are one tile wide and high, centred on the pixel position.
		int hw = Dimensions.tileWidth / 2;
		int hh = Dimensions.tileHeight / 2;
		int srcLeft = this.posX - hw;
		int srcTop = this.posY - hh;
		int srcRight = srcLeft + Dimensions.tileWidth;
		int srcBottom = srcTop + Dimensions.tileHeight;
		int otherLeft = other.posX - hw;
		int otherTop = other.posY - hh;
		int otherRight = otherLeft + Dimensions.tileWidth;
		int otherBottom = otherTop + Dimensions.tileHeight;
		// Strict comparisons mean that boxes which only touch along an edge do not count as
		// overlapping here.
		if (srcLeft < otherRight && srcTop < otherBottom
				&& srcRight > otherLeft && srcBottom > otherTop) {
			// In the passable case, anything fires only when both share a cell and other has more
			// than one script entry. Leaving the cell clears blocked.
			if (!other.solid || other.hidden || this.hidden) {
				if (this.cellX == other.cellX && this.cellY == other.cellY
						&& other.commands.length > 1) {
					boolean fire = false;
					// Priority 0 keeps the first blocker of the tick and needs the key consumed. Priority
					// 1 fires once until blocked is cleared. Priority 2 always fires.
					switch (other.priority) {
					case 0:
						if (this.blocker == null)
							this.blocker = other;
						fire = KeyState.consume(49184);
						break;
					case 1:
						if (!other.blocked)
							fire = true;
						break;
					case 2:
						fire = true;
					case 3:
					}
					if (fire) {
						if (!other.interpreter.hasCommands()) {
							other.interpreter.setScript(other);
							other.blocked = true;
						}
					}

				} else
					other.blocked = false;
				return;
			}
			// A solid overlap puts the player exactly one tile from the other object's centre, on
			// the side it came from, judged by its facing.
			if (this.direction == 2)
				this.posY = other.posY + Dimensions.tileHeight;
			if (this.direction == 0)
				this.posY = other.posY - Dimensions.tileHeight;
			if (this.direction == 1)
				this.posX = other.posX + Dimensions.tileWidth;
			if (this.direction == 3)
				this.posX = other.posX - Dimensions.tileWidth;
			// This stays false until the next tick resets it, so canMove refuses during that
			// tick's handleInput.
			GameData.enabled = false;
			// Only priorities 1 and 2 fire on contact. A script is only started when the
			// interpreter is idle, and trigger also needs a solid, unconsumed, triggerable object.
			if (other.commands.length > 1) {
				boolean fire = false;
				switch (other.priority) {
				case 0:
				case 3:
				default:
					break;
				case 1:
				case 2:
					fire = true;
					break;
				}
				if (fire) {
					if (!other.interpreter.hasCommands())
						other.interpreter.setScript(other);
					if (other.solid && !other.consumed
							&& other.triggerable)
						other.trigger();
				}
			}
			return;
		}
		// With no overlap, the cell in front of the player is checked instead, and only a priority
		// 0 object with the key consumed fires.
		int tx = this.cellX;
		int ty = this.cellY;
		switch (this.direction) {
		case 1:
			tx = this.cellX - 1;
			break;
		case 3:
			tx = this.cellX + 1;
			break;
		case 0:
			ty = this.cellY + 1;
			break;
		case 2:
			ty = this.cellY - 1;
			break;
		}
		if (tx == other.cellX && ty == other.cellY && other.commands.length > 1) {
			boolean triggered = false;
			if (other.priority == 0) {
				this.blocker = other;
				triggered = KeyState.consume(49184);
			}
			if (triggered) {
				if (!other.interpreter.hasCommands())
					other.interpreter.setScript(other);
				if (other.solid && !other.consumed && other.triggerable) {
					other.trigger();
				}
			}
		}
	}

	public final void update() {
		// Queued moves replace key input for this call: takeQueued loads the next step, and the
		// player either advances toward its target or stalls.
		if (this.queued) {
			this.takeQueued();
			if (this.isMoving()) {
				this.advance();
				this.moved = 1;
			} else
				this.stall();
			// Clearing playerFree keeps tick from also taking key input until something sets it
			// again.
			GameData.playerFree = false;
		}
	}

	public final void tick() {
		// Key input is only read when the player is free, not locked, the camera is still and the
		// player does not own itself.
		if (GameData.playerFree && !this.isLocked() && !GameData.cameraMoving
				&& this.owner != this) {
			this.handleInput();
			// Integer division gives the cell under the centre: with tileWidth 16, posX 40 is cell
			// 2.
			this.cellX = this.posX / Dimensions.tileWidth;
			this.cellY = this.posY / Dimensions.tileHeight;
		}
		// Re-enabling here undoes any block set by the previous tick's collision, so a solid
		// contact stops movement for one input pass.
		GameData.enabled = true;
		// The cursor has to be reset before next is called, and blocker is cleared so that
		// priority 0 keeps the first contact of this tick.
		this.pending.reset();
		int count = this.pending.size;
		this.blocker = null;
		for (int i = 0; i < count; i++)
			this.resolveCollision((Anchor) this.pending.next());
		// A fresh list is created after resolving, so objects have to be added to pending again
		// each tick to be checked.
		this.pending = new EntryList();
		// While a message, sprite text or camera move is active, moved is cleared.
		if ((GameData.messageShown && GameData.messageReady) || GameData.spriteTextShown
				|| GameData.cameraMoving)
			this.moved = 0;
	}

	public final void queueDown(boolean first) {
		if (first)
			this.faceDown();
		// The target is measured from the current pixel position, not the cell centre, and is only
		// set when canQueue allows it.
		if (this.canQueue())
			this.targetY = this.posY + Dimensions.tileHeight;
	}

	public final void queueLeft(boolean first) {
		if (GameCanvas.verifyGuard0()) {
			return;
		}
		if (first)
			this.faceLeft();
		if (this.canQueue())
			this.targetX = this.posX - Dimensions.tileWidth;
	}

	public final void queueUp(boolean first) {
		if (first)
			this.faceUp();
		if (this.canQueue())
			this.targetY = this.posY - Dimensions.tileHeight;
	}

	public final void queueRight(boolean first) {
		if (first)
			this.faceRight();
		if (this.canQueue())
			this.targetX = this.posX + Dimensions.tileWidth;
	}

	/**
	 * The test returns false for hidden objects. Otherwise it uses inclusive box overlap and then
	 * requires a corner on the other object's leading side, taken from its direction, to lie
	 * inside this box.
	 */
	public final boolean intersects(Anchor other) {
		if (other.hidden)
			return false;
		int hw = Dimensions.tileWidth / 2;
		int hh = Dimensions.tileHeight / 2;
		int srcLeft = this.posX - hw;
		int srcTop = this.posY - hh;
		int srcRight = this.posX + hw;
		int srcBottom = this.posY + hh;
		int tarLeft = other.posX - hw;
		int tarTop = other.posY - hh;
		int tarRight = other.posX + hw;
		int tarBottom = other.posY + hh;
		if (srcLeft <= tarRight && srcTop <= tarBottom && srcRight >= tarLeft
				&& srcBottom >= tarTop) {
			// For a downward mover, the bottom corners must fall within this box, using half-open
			// bounds on x. With tileWidth 16, an object exactly one tile to the right has tarLeft
			// equal to srcRight, so it fails both checks and gives false.
			if (other.direction == 0) {
				if (tarLeft >= srcLeft && tarLeft < srcRight
						&& tarBottom >= srcTop && tarBottom <= srcBottom)
					return true;
				if (tarRight > srcLeft && tarRight <= srcRight
						&& tarBottom >= srcTop && tarBottom <= srcBottom)
					return true;
			}
			if (other.direction == 1) {
				if (tarLeft >= srcLeft && tarLeft <= srcRight
						&& tarTop >= srcTop && tarTop < srcBottom)
					return true;
				if (tarLeft >= srcLeft && tarLeft <= srcRight
						&& tarBottom > srcTop && tarBottom <= srcBottom)
					return true;
			}
			if (other.direction == 3) {
				if (tarRight >= srcLeft && tarRight <= srcRight
						&& tarTop >= srcTop && tarTop < srcBottom)
					return true;
				if (tarRight >= srcLeft && tarRight <= srcRight
						&& tarBottom > srcTop && tarBottom <= srcBottom)
					return true;
			}
			if (other.direction == 2) {
				if (tarLeft >= srcLeft && tarLeft < srcRight
						&& tarTop >= srcTop && tarTop <= srcBottom)
					return true;
				if (tarRight > srcLeft && tarRight <= srcRight
						&& tarTop >= srcTop && tarTop <= srcBottom)
					return true;
			}
			return false;
		}
		return false;
	}
}

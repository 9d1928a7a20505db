/*
 * Runs a timed arcade round on a 132 by 176 screen. During a countdown the player places blocks
 * and items. Enemies then drop in from above the top edge, wander the upper half and shoot, while
 * the player fires back. Each frame, run calls updateState, which advances enemies, the player and
 * every shot; run then renders and calls waitFrame, which pads the frame to about 33 ms and queues
 * run again through callSerially. The integer state selects the phase: 1 placement countdown, 2
 * combat, 3 round cleared, 4 paused, 5 lives gone, 6 all levels done, 7 left the game. Collisions
 * go through findCollision, which matches tiles by mask bits: 1 player, 2 enemies, 4 blocks, 8 a
 * placed item 19, 16 a placed item 23. handleKeys only stores key flags or starts actions that the
 * next frame carries out.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that callSerially can hand it back to the display thread once per frame.
 */
public class PauseableGame extends GameView implements Runnable {
	static final String alphabet = "abcdefghijklmnopqrstuvwxyz!\"$%+,-./:;<=>?*0123456789";
	static final int MODE_ZERO = 0, MODE_ONE = 1;
	static final int FLAG_NONE = 0, FLAG_BIT1 = 1 << 0, FLAG_BIT2 = 1 << 1, FLAG_BIT4 = 1 << 2, FLAG_BIT8 = 1 << 3,
			FLAG_BIT16 = 1 << 4;

	static final int TYPE_ONE = 1, TYPE_TWO = 2, TYPE_THREE = 3, TYPE_FOUR = 4, TYPE_FIVE = 5, TYPE_SIX = 6,
			TYPE_SEVEN = 7, TYPE_TWELVE = 12;

	/**
	 * state is written by updateState, animateSprites, updateActions, handleKeys, pause and
	 * resume, and run stops scheduling frames at 4 and 7. score sums over the whole game,
	 * roundScore only since the last startRound, and level indexes levels.
	 */
	static int state, score, roundScore, level;
	/**
	 * Held movement keys, which movePlayer reads each frame. handleKeys copies them only while the
	 * player is free to walk, and clearKeys and a cleared round reset them.
	 */
	boolean keyLeft, keyRight, keyUp, keyDown;

	TileLayer.Tile player;
	static Rect bounds;
	static TileLayer sprites;
	TileLayer actions;
	static TileLayer staticSprites;
	Vector items;
	boolean dirty;
	/**
	 * In state 1 this is an absolute end time in ms. While paused from state 1 it holds the
	 * remaining ms instead, and -1 marks a pause from any other state.
	 */
	long deadline;
	/**
	 * Shared index into itemTypes and itemDelays, wrapped by handleKeys to stay within 0..4.
	 */
	int selected;
	/**
	 * Preview of the item to place. It is not in sprites until updatePlayer adds it at the end of
	 * the placement delay, and null means nothing is held.
	 */
	TileLayer.Tile heldSprite;
	/**
	 * Frames the current placement takes, copied from itemDelays; 0 means no placement is running.
	 */
	int pendingTicks;
	int lives;

	String message;
	/**
	 * messageTimer is the y position of the floating score. It starts at the hit sprite's center
	 * and drops by one per frame, and messageAge counts frames until the message clears at 10.
	 */
	int messageTimer, messageX, messageAge;
	/**
	 * Highest point the player's clip box may reach: 176 / 3 = 58, which keeps the player in the
	 * lower two thirds.
	 */
	int minY;
	int difficulty;

	/**
	 * Parallel tables indexed by selected: the tile type of each placeable item and the number of
	 * frames placing it takes. stageTimes gives the placement countdown in ms for skill 0, 1 and
	 * 2.
	 */
	int[] itemTypes = { 18, 17, 14, 19, 23 }, itemDelays = { 15, 20, 25, 25, 20 },
			stageTimes = { 15000, 10000, 7000 };
	/**
	 * One row per level, each listing the enemy types that startRound drops in; initLevel picks
	 * the set by skill.
	 */
	int[][] levels;

	/********************************************************************/
	public PauseableGame() {
		// bounds is static and is rebuilt by every new game.
		bounds = new Rect();
		bounds.x = 0;
		bounds.y = 0;
		bounds.width = 132;
		bounds.height = 176;

		minY = bounds.y + bounds.height / 3;

		initLevel();
	}

	/********************************************************************/
	private void initLevel() {

		// Skill 0, 1 and 2 give 3, 2 and 1 lives.
		lives = 3 - Assets.skill;
		score = 0;
		roundScore = 0;
		level = 0;
		heldSprite = null;
		keyDown = false;
		keyUp = false;
		keyLeft = false;
		keyRight = false;
		message = null;
		difficulty = Assets.skill;

		// Each row is one level and each number an enemy type from TYPE_TWO to TYPE_FIVE. The
		// three sets hold 5, 10 and 15 levels.
		int[][] kiddyLevels = { { 3, 3 }, { 3, 3, 3, 2 }, { 3, 2, 4 }, { 2, 3, 2, 3, 4 }, { 5, 3 }

		};
		int[][] youngsterLevels = { { 3, 3, 2 }, { 3, 3, 2, 2, 2 }, { 4, 4, 3 }, { 2, 2, 2, 4, 4 }, { 5, 2 }, { 5, 4, 4 },
				{ 4, 4, 2, 4, 2, 4, 3 }, { 5, 5, 4, 4 }, { 5, 4, 4, 4, 3, 2 }, { 5, 5, 5, 4 }

		};
		int[][] killerLevels = { { 3, 2, 2 }, { 2, 2, 2, 2, 2 }, { 4, 4, 2, 2 }, { 2, 4, 4, 4, 4 }, { 5, 4, 2 },
				{ 5, 4, 4, 4 }, { 4, 4, 4, 4, 3, 4, 2, 2 }, { 5, 5, 4, 4, 4 }, { 5, 5, 4, 4, 3, 2 }, { 5, 5, 5, 4, 4 },
				{ 5, 5, 2, 4, 4, 4 }, { 5, 5, 3, 2, 4, 4, 4 }, { 5, 5, 5, 3, 2, 4, 4, 4 },
				{ 5, 5, 2, 3, 3, 2, 4, 4, 4 }, { 5, 5, 5, 5, 3, 3, 2, 4 } };

		switch (Assets.skill) {
		case 0:
			levels = kiddyLevels;
			break;
		case 1:
			levels = youngsterLevels;
			break;
		case 2:
			levels = killerLevels;
			break;
		}// switch

		// The layers are rebuilt on every initLevel, replacing the static ones from any earlier
		// game.
		staticSprites = new TileLayer(bounds.width, bounds.height);
		sprites = new TileLayer(bounds.width, bounds.height);

		actions = new TileLayer(bounds.width, bounds.height);

		TileLayer.Tile tile2 = null;
		int tileDimensions = 32;

		// The screen is cut into 32-pixel cells, 4 across and 5 down (132 / 32 and 176 / 32,
		// rounded down). Each cell gets one background tile at a random offset inside it, plus a
		// further tile in sprites when Assets.random(5) returns 0.
		for (int y = 0; y < bounds.height / tileDimensions; y++)
			for (int x = 0; x < bounds.width / tileDimensions; x++) {
				Image img = Assets.sheet.getImage(10 + Math.abs(Assets.random(2)));

				tile2 = sprites.new Tile(10 + Math.abs(Assets.random(2)), 0,
						(x * tileDimensions) + Math.abs(Assets.random(tileDimensions - img.getWidth())),
						(y * tileDimensions) + (Math.abs(Assets.random(tileDimensions - img.getHeight()))));

				staticSprites.addTile(tile2);
				createSprite(tile2);

				if (Assets.random(5) == 0) {
					tile2 = sprites.new Tile(6 + Math.abs(Assets.random(3)), 0,
							(x * tileDimensions) + Math.abs(Assets.random(tileDimensions - img.getWidth())),
							(y * tileDimensions) + (Math.abs(Assets.random(tileDimensions - img.getHeight()))));

					sprites.addTile(tile2);
					createSprite(tile2);
				}

			}

		// Centered with a 7-pixel offset and placed at y = 176 - 34 = 142, near the bottom edge.
		player = sprites.new Tile(TYPE_ONE, MODE_ONE, bounds.width / 2 - 7, bounds.height - 29 - 5);
		sprites.addTile(player);
		createSprite(player);

		int[] blocksRange = { 17, 18, 14, 24 };
		TileLayer.Tile tile3 = null;
		// Only the first block that does not overlap the player goes into the layer.
		do {
			tile3 = sprites.new Tile(blocksRange[Math.abs(Assets.random(blocksRange.length - 1))], 4,
					Math.abs(Assets.random(bounds.width - Assets.sheet.getImage(14).getWidth())),
					Math.abs(Assets.random(bounds.height - Assets.sheet.getImage(14).getHeight())));
		} while (tile3 != null && tile3.clipBounds.intersects(player.clipBounds));
		sprites.addTile(tile3);
		createSprite(tile3);
		initHits(tile3);
		startRound();

	}// ~initLevel()

	/********************************************************************/
	private void startRound() {
		state = 1;
		// Example: skill 1 gives 10000 ms of placement time before updateState switches to state
		// 2.
		deadline = System.currentTimeMillis() + stageTimes[Assets.skill];
		pendingTicks = 0;
		roundScore = 0;

		// Blocks and items placed in earlier rounds stay in sprites; only the new enemies are
		// added here.
		heldSprite = null;
		TileLayer.Tile tile3 = null;
		for (int i = 0; i < levels[level].length; i++) {
			tile3 = sprites.new Tile(levels[level][i], 2, 0, 0);
			// Each enemy starts just above the top edge, at y equal to minus its image height, and
			// at a random x that keeps it inside the width. stepSprite then pushes it down while
			// its y is negative.
			tile3.setPosition(Math.abs(Assets.random(bounds.width - tile3.bounds.width)),
					-Assets.sheet.getImage(levels[level][i]).getHeight());
			sprites.addTile(tile3);
			createSprite(tile3);
			initHits(tile3);
		}

		// dirty makes the next updateState sort sprites with the new tiles included.
		dirty = true;
		System.gc();
	}// ~startRound()

	/********************************************************************/
	public void run() {
		long ticks = System.currentTimeMillis();

		// In states 4 and 7 nothing is scheduled, which stops the frame loop until resume calls
		// waitFrame.
		if (state != 4 && state != 7) {
			updateState();

			render();

			waitFrame(ticks, System.currentTimeMillis());
		}
	}// ~run()

	/********************************************************************/
	private void updateState() {
		// Sorting happens only after something sets dirty: a vertical move, a placed item or a new
		// round.
		if (dirty) {
			sprites.sort();
			dirty = false;
		}

		if (message != null) {
			messageAge++;
			if (messageAge == 10) {
				message = null;
			} else {
				messageTimer--;
			}
		}

		// Enemies stay frozen during the state 1 countdown and animate only in state 2. The player
		// and the shots update in every state that run lets through.
		switch (state) {
		case 1:
			if (deadline < System.currentTimeMillis()) {
				state = 2;
			}
			break;

		case 2:
			animateSprites();
			break;
		}

		updatePlayer();
		updateActions();
	}

	/********************************************************************/
	private void updateActions() {
		// Walks backwards so that removeTile(i) does not shift tiles still to be visited.
		if (actions.tiles.length > 0) {
			TileLayer.Tile tile3 = null;
			for (int i = actions.tiles.length - 1; i >= 0; i--) {
				tile3 = actions.tiles[i];

				// currentFrame -1 marks a shot still in flight; any other value counts the frames
				// of its burst in the else branch.
				if (tile3.currentFrame == -1) {
					// stepY is a step counter whose sign gives the vertical direction: negative
					// moves up, positive moves down. Its size, starting at 1, indexes the speed
					// tables.
					int cont = Math.abs(tile3.stepY);
					int points = 10, speed;

					if (tile3.mask == MODE_ZERO) {
						// |stepY| grows by one each frame, so each frame reads the speed table one
						// entry further. On the last entry the shot still moves once and then
						// switches to its burst at frame 3. stepY must start nonzero, and both
						// spawn sites set it to 1 or -1.
						speed = ballSpeeds[cont - 1];

						if (cont == ballSpeeds.length) {
							tile3.currentFrame = 0;
							tile3.frame = 3;
						} else {
							tile3.frame = ballFrames[cont - 1];
						}
					} else {
						// The value of points is the score awarded on a hit: 10 for mask MODE_ZERO
						// and 20 otherwise, plus 5 per difficulty level. Example: mask 1 at
						// difficulty 2 gives 30.
						points = 20;

						speed = catapultSpeeds[cont - 1];

						if (cont == catapultSpeeds.length) {
							tile3.currentFrame = 0;
							tile3.frame = 3;
						} else {
							tile3.frame = catapultFrames[cont - 1];
						}

					}

					points += Assets.skill * 5;

					// The sign of stepY is kept while its size grows: -1 becomes -2, and 1 becomes
					// 2.
					if (tile3.stepY < 0) {
						speed *= -1;
						tile3.stepY--;

					}

					else {
						tile3.stepY++;
					}

					int x = 0, y = 0;

					if (tile3.stepX != MODE_ZERO) {
						// stepTimer accumulates vertical speed, and each time it passes 5 the
						// mover drifts one horizontal step of size stepX. Example: stepTimer 4
						// plus speed 3 gives 2, with x += index.
						if (tile3.stepTimer + speed > 5) {
							tile3.stepTimer = tile3.stepTimer + speed - 5;
							x = tile3.stepX;
						}

						else {
							tile3.stepTimer += speed;
						}
					}

					y = speed;

					tile3.move(x, y);

					if (!tile3.clipBounds.intersects(bounds))
						actions.removeTile(i);

					int index = -1;
					// Upward shots with no drift test mask TYPE_TWO, the enemy mask. Everything
					// else tests mask 13 (masks 1, 4 and 8), which covers the player, blocks and a
					// placed item 19.
					boolean reflect = (tile3.stepY < 0 && tile3.stepX == MODE_ZERO);
					if (!reflect)
						index = findCollision(tile3.clipBounds, 13);

					if (reflect) {
						index = findCollision(tile3.clipBounds, TYPE_TWO);

					}

					// Any hit starts the burst, so the shot stops moving and is removed a few
					// frames later.
					if (index != -1) {
						tile3.currentFrame = 0;
						tile3.frame = 3;

						switch (sprites.tiles[index].type) {
						case TYPE_TWO:
						case TYPE_THREE:
						case TYPE_FOUR:
						case TYPE_FIVE:
							damageSprite(index, points, true);

							break;

						case TYPE_ONE:
							// Each shot that reaches the player costs one life. At 0 lives the
							// game moves to state 5, and the next key press there ends the game.
							lives--;
							if (lives <= 0) {
								state = 5;
							}
							if (Assets.vibraOn) {
								if (Assets.vibraDuration > 0) {
									vibrate();
								}
							}

							break;

						case 17:
						case 18:
						case 14:

						case 19:
							// For blocks and placed items, hits is a hit counter, and the tile is
							// removed when it reaches 0.
							sprites.tiles[index].hits--;
							if (sprites.tiles[index].hits <= 0) {
								sprites.removeTile(index);
							}

							break;

						}
					}

				}

				else {
					// The burst steps the image frame up from 3 and removes the tile once
					// currentFrame reaches 3.
					tile3.currentFrame++;
					tile3.frame++;
					if (tile3.currentFrame == 3)
						actions.removeTile(i);
				}

			}
		}

	}

	/********************************************************************/
	int findCollision(Rect object, int mask) {
		// Returns the first tile, in the order sprites holds after its last sort, whose mask
		// shares a bit with mask and whose clip bounds intersect object, or -1 if there is none.
		int index = -1;

		for (int i = 0; i < sprites.tiles.length; i++) {
			if ((sprites.tiles[i].mask & mask) != 0 && object.intersects(sprites.tiles[i].clipBounds)) {
				index = i;
				break;
			}
		}

		return index;
	}// ~findCollision(Rect object, int mask)

	/********************************************************************/
	private void animateSprites() {
		// Backwards for the same removeTile reason as updateActions. For types 2 to 4, frames 0-2
		// walk, 3-4 attack, 5 and 6 recover, and 7 and 8 die. Type five walks on 0-2, attacks on 3
		// and dies on 4 and 5.
		for (int i = sprites.tiles.length - 1; i >= 0; i--) {
			switch (sprites.tiles[i].type) {
			case TYPE_TWO:
			case TYPE_THREE:
			case TYPE_FOUR:
				if (sprites.tiles[i].frame < 3) {
					stepSprite(i);
				} else if (sprites.tiles[i].frame < 5) {
					advanceAnimation(i);
				} else if (sprites.tiles[i].frame == 5) {
					sprites.tiles[i].frame = 6;
				} else if (sprites.tiles[i].frame == 6) {
					sprites.tiles[i].frame = 0;
				} else if (sprites.tiles[i].frame == 7) {
					// Dying: the enemy rises 2 pixels per frame for 7 frames, then waits until
					// currentFrame reaches 12 before removal.
					sprites.tiles[i].move(0, -2);
					sprites.tiles[i].currentFrame++;
					if (sprites.tiles[i].currentFrame == 7) {
						sprites.tiles[i].currentFrame = 0;
						sprites.tiles[i].frame = 8;
					}
				} else if (sprites.tiles[i].frame == 8) {
					sprites.tiles[i].currentFrame++;
					if (sprites.tiles[i].currentFrame == 12) {
						sprites.removeTile(i);
					}
					// A dying tile still counts as an enemy until removeTile drops it, so the
					// round clears only on the frame the last enemy goes. The held keys are
					// released so the player stops on the cleared screen.
					if (isBoardClear()) {
						state = 3;
						keyDown = false;
						keyUp = false;

						keyLeft = false;
						keyRight = false;

					}

				}

				break;

			case TYPE_FIVE:
				if (sprites.tiles[i].frame < 3) {
					stepSprite(i);
				} else if (sprites.tiles[i].frame == 3) {
					advanceAnimation(i);
				} else if (sprites.tiles[i].frame == 4) {
					// Type five rises for 7 frames but keeps counting, so it is removed at 20, 13
					// frames later.
					sprites.tiles[i].move(0, -2);
					sprites.tiles[i].currentFrame++;
					if (sprites.tiles[i].currentFrame == 7) {
						sprites.tiles[i].frame = 5;
					}
				} else if (sprites.tiles[i].frame == 5) {
					sprites.tiles[i].currentFrame++;
					if (sprites.tiles[i].currentFrame == 20) {
						sprites.removeTile(i);
					}
					if (isBoardClear()) {
						state = 3;
					}
				}
				break;

			// Item 19 after firing shows frame 1 for five frames, then goes idle again.
			case 19:
				if (sprites.tiles[i].currentFrame != -1) {
					sprites.tiles[i].currentFrame++;
					if (sprites.tiles[i].currentFrame == 5) {
						sprites.tiles[i].currentFrame = -1;
						sprites.tiles[i].frame = 0;
					}
				}
				break;

			// Item 23 after burning an enemy steps its frame up to 2 and is removed on the fifth
			// frame, so each one works once.
			case 23:
				if (sprites.tiles[i].currentFrame != -1) {
					sprites.tiles[i].currentFrame++;
					if (sprites.tiles[i].frame < 2) {
						sprites.tiles[i].frame++;
					}
					if (sprites.tiles[i].currentFrame == 5) {
						sprites.removeTile(i);
					}
				}
				break;
			}
		}
	}

	/********************************************************************/
	private void advanceAnimation(int index) {
		// Runs the 5-frame attack. Types 2 to 4 swap image frames 3 and 4 each frame, while type
		// five holds frame 3.
		sprites.tiles[index].currentFrame++;
		if (sprites.tiles[index].type != TYPE_FIVE) {
			sprites.tiles[index].frame = (sprites.tiles[index].frame == 3 ? 4 : 3);
		}
		if (sprites.tiles[index].currentFrame == 5) {
			if (sprites.tiles[index].type == TYPE_FIVE) {
				sprites.tiles[index].frame = 0;
			} else {
				sprites.tiles[index].frame = 5;
			}

			// Frame 5 then leads types 2 to 4 through frame 6 back to walking in animateSprites.
			sprites.tiles[index].currentFrame = -1;
			switch (sprites.tiles[index].type) {
			case TYPE_TWO:
				// Types 2 to 4 fire one shot from near their left edge, aimed at the player. Type
				// five fires four: two straight down and two drifting left and right.
				spawnMover(sprites.tiles[index].bounds.x - 5, sprites.tiles[index].bounds.y + 2, MODE_ZERO, -1, 1);

				break;

			case TYPE_THREE:
				spawnMover(sprites.tiles[index].bounds.x - 4, sprites.tiles[index].bounds.y + 4, MODE_ZERO, -1, 1);
				break;

			case TYPE_FOUR:
				spawnMover(sprites.tiles[index].bounds.x - 5, sprites.tiles[index].bounds.y + 3, MODE_ZERO, -1, 1);

				break;

			case TYPE_FIVE:
				spawnMover(sprites.tiles[index].bounds.x + 9, sprites.tiles[index].bounds.y + 33, MODE_ZERO, 0, 1);
				spawnMover(sprites.tiles[index].bounds.x + 7, sprites.tiles[index].bounds.y + 31, MODE_ZERO, -2, 1);
				spawnMover(sprites.tiles[index].bounds.x + 31, sprites.tiles[index].bounds.y + 33, MODE_ZERO, 0, 1);
				spawnMover(sprites.tiles[index].bounds.x + 33, sprites.tiles[index].bounds.y + 31, MODE_ZERO, 2, 1);
				break;
			}
		}
	}

	/********************************************************************/
	private void spawnMover(int x, int y, int actionType, int direction, int spriteState) {
		// The second argument is read back as mask, and MODE_ZERO shots use ballSpeeds and
		// ballFrames in updateActions. stepY starts at spriteState, so callers pass 1 to start a
		// downward shot.
		TileLayer.Tile mover = sprites.new Tile(13, actionType, x, y);

		mover.stepY = spriteState;
		mover.stepX = direction;

		// -1 means aim horizontally towards the player
		if (direction == -1) {
			// Example: a shot centered at x 100 with the player centered at 50 has 100 > 80, so it
			// drifts left by 2. Within 30 pixels on either side it falls straight.
			if (mover.bounds.centerX() > player.bounds.centerX() + 30)
				mover.stepX = -2;
			else {
				if (mover.bounds.centerX() < player.bounds.centerX() - 30) {
					mover.stepX = 2;
				}

				else {
					mover.stepX = 0;
				}
			}
		}
		actions.addTile(mover);
		createSprite(mover);
	}

	/********************************************************************/
	private void stepSprite(int index) {
		// When Assets.random(40) returns 0 the enemy starts its attack animation instead of moving.
		if (Assets.random(40) == 0) {
			sprites.tiles[index].frame = 3;
			sprites.tiles[index].currentFrame = 0;
		} else {
			int dx = 0, dy = 0;

			// stepTimer counts the frames left on the current heading. At 0 a new heading is
			// drawn, and the timer is redrawn below.
			if (sprites.tiles[index].stepTimer > 0) {
				sprites.tiles[index].stepTimer--;
			}

			// Being off an edge overrides the heading: the enemy is pushed back 2 pixels, and a
			// stored step toward that edge is cleared.
			if (sprites.tiles[index].clipBounds.x < 0) {
				dx = 2;
				if (sprites.tiles[index].stepX == -2) {
					sprites.tiles[index].stepX = 0;
				}
			} else if (sprites.tiles[index].clipBounds.right() > bounds.right()) {
				dx = -2;
				if (sprites.tiles[index].stepX == 2) {
					sprites.tiles[index].stepX = 0;
				}

			} else if (sprites.tiles[index].stepTimer == 0) {
				do {
					dx = 2 * Assets.random(1);
				} while (sprites.tiles[index].clipBounds.x + dx < 0
						|| sprites.tiles[index].clipBounds.right() + dx > bounds.right());
				sprites.tiles[index].stepX = dx;
			} else {
				dx = sprites.tiles[index].stepX;
			}

			if (sprites.tiles[index].bounds.y < 0) {
				dy = 2;
				if (sprites.tiles[index].stepY == -2) {
					sprites.tiles[index].stepY = 0;
				}
			} else if (sprites.tiles[index].clipBounds.bottom() > bounds.height / 2) {
				dy = -2;
				if (sprites.tiles[index].stepY == 2) {
					sprites.tiles[index].stepY = 0;
				}

			} else if (sprites.tiles[index].stepTimer == 0) {
				do {
					dy = 2 * Assets.random(1);
				} while (sprites.tiles[index].bounds.y + dy < 0
						|| sprites.tiles[index].clipBounds.bottom() + dy > bounds.height / 2);
				sprites.tiles[index].stepY = dy;
			} else {
				dy = sprites.tiles[index].stepY;
			}

			if (sprites.tiles[index].stepTimer == 0) {
				// The timer is redrawn after the step, so the heading chosen this frame lasts that
				// many frames.
				sprites.tiles[index].stepTimer = Math.abs(Assets.random(10));
			}

			sprites.tiles[index].move(dx, dy);

			// Mask 12 covers masks 4 and 8 (blocks and placed item 19). The move is undone and both
			// steps are cleared.
			if (findCollision(sprites.tiles[index].clipBounds, TYPE_TWELVE) != -1) {
				sprites.tiles[index].move(-dx, -dy);
				dx = dy = 0;
				sprites.tiles[index].stepX = 0;
				sprites.tiles[index].stepY = 0;
			}

			if (dx == 0 && dy == 0) {
				sprites.tiles[index].frame = 0;
			} else {
				sprites.tiles[index].frame = sprites.tiles[index].frame == 1 ? 2 : 1;
				// A moving enemy that walks into mask 16, a placed item 23, dies outright for 50
				// points and starts that item's burn animation.
				int flame = findCollision(sprites.tiles[index].clipBounds, 16);
				if (flame != -1) {
					damageSprite(index, 50, false);
					sprites.tiles[flame].currentFrame = 0;
				}
				if (dy != 0) {
					dirty = true;
				}
			}
		}
	}

	/********************************************************************/
	private void damageSprite(int index, int points, boolean countHits) {
		// hits holds the remaining hits. With countHits false the sprite dies whatever its
		// count.
		sprites.tiles[index].hits--;

		// Points count on every hit. Example: at skill 0, three player shots on a 3-hit enemy give
		// 10 each, 30 in total.
		score += points;
		roundScore += points;

		if (sprites.tiles[index].hits <= 0 || !countHits) {
			// Frames 4 and 7 are where animateSprites runs the death rise for each kind of enemy.
			if (sprites.tiles[index].type == TYPE_FIVE) {
				sprites.tiles[index].frame = 4;
			} else {
				sprites.tiles[index].frame = 7;
			}

			// Mask 0 matches no collision mask, so a dying sprite can no longer be hit or block
			// anything.
			sprites.tiles[index].mask = MODE_ZERO;
			sprites.tiles[index].currentFrame = 0;

			if (Assets.vibraOn) {
				if (Assets.vibraDuration > 0) {
					vibrate();
				}
			}
		}

		message = String.valueOf(points);
		messageAge = 0;
		// Centers the text over the sprite: a center of 60 and a text width of 12 give messageX
		// 54.
		messageX = sprites.tiles[index].bounds.centerX() - Assets.measureText(message) / 2;
		messageTimer = sprites.tiles[index].bounds.centerY();

	}

	/********************************************************************/
	private void updatePlayer() {
		// Placing an item: the player animates for pendingTicks frames, then the preview is set
		// just above the player's clip box and becomes a real tile.
		if (pendingTicks > 0) {
			player.currentFrame++;

			if (player.currentFrame == pendingTicks) {
				player.frame = 0;
				player.currentFrame = -1;
				pendingTicks = 0;

				TileLayer.Tile tile2 = heldSprite;
				tile2.setPosition(player.bounds.centerX() - heldSprite.bounds.width / 2,

						(player.clipBounds.y - heldSprite.bounds.height) + 0);

				// Item 19 gets mask 8 and item 23 gets mask 16. The others keep mask 4 from
				// spawnHeldItem, which changes which masks they match.
				if (tile2.type == 19) {
					tile2.mask = 8;
				} else if (tile2.type == 23) {
					tile2.mask = 16;
					tile2.frame = 0;
				}
				heldSprite = null;
				sprites.addTile(tile2);
				createSprite(tile2);
				// initHits gives placed blocks and item 19 their hit counts from skill.
				initHits(tile2);
				dirty = true;
			} else {
				player.frame = player.frame == 3 ? 4 : 3;
			}
		} else if (player.currentFrame != -1) {
			player.currentFrame++;

			// Mask 8 finds a placed item 19 that overlaps the player. Firing there makes the item
			// shoot instead of the player.
			int hit = findCollision(player.bounds, 8);

			switch (player.currentFrame) {
			case 5:
				if (hit != -1) {
					TileLayer.Tile tile2b = sprites.tiles[hit];

					tile2b.currentFrame = 0;
					tile2b.frame = 1;

					// The item's shot uses mask 1, so updateActions reads the catapult tables for
					// it. Its clip box is enlarged around the tile.
					TileLayer.Tile tile3b = sprites.new Tile(13, 1, tile2b.bounds.x, tile2b.bounds.y + 7);
					tile3b.clipBounds.x -= 1;
					tile3b.clipBounds.y -= 2;
					tile3b.clipBounds.width += 3;
					tile3b.clipBounds.height += 3;
					tile3b.frame = 1;
					tile3b.stepY = -1;
					tile3b.stepX = MODE_ZERO;
					actions.addTile(tile3b);
					createSprite(tile3b);
					player.frame = 0;
					player.currentFrame = -1;

				} else {
					player.frame = 5;

					TileLayer.Tile tile2b = sprites.new Tile(13, MODE_ZERO,
							player.bounds.x + 9, player.bounds.y + 6);
					tile2b.stepY = -1;
					tile2b.stepX = MODE_ZERO;
					actions.addTile(tile2b);
					createSprite(tile2b);
				}
				break;

			case 6:
				player.frame = 6;
				player.currentFrame = -1;
				break;

			default:
				// Frames 1 to 4 alternate between 4 and 3 (1 % 2 = 1 gives 4). The shot leaves at
				// frame 5 and the animation ends at 6.
				player.frame = 3 + player.currentFrame % 2;
				break;
			}
		} else if (movePlayer()) {
			player.frame = player.frame == 1 ? 2 : 1;
		} else {
			player.frame = 0;
		}
	}

	/********************************************************************/
	private boolean movePlayer() {
		// Moves by the held keys, then undoes the move on hitting a block or item 19. It also
		// undoes each axis separately when the player leaves the allowed area: 5 pixels of slack
		// past each side, and between minY and the bottom.
		boolean moved = false;
		int dx = 0;
		int dy = 0;

		if (keyLeft) {
			player.move(-2, 0);
			dx = -2;
		}
		if (keyRight) {
			player.move(2, 0);
			dx = 2;
		}
		if (keyUp) {
			player.move(0, -2);
			dy = -2;
		}
		if (keyDown) {
			player.move(0, 2);
			dy = 2;
		}

		// Both axes are undone on a block hit, so the player cannot slide along it.
		if (findCollision(player.clipBounds, TYPE_TWELVE) != -1) {
			player.move(-dx, -dy);
			dx = dy = 0;
		}

		if (player.bounds.x < bounds.x - 5 || player.bounds.right() > bounds.right() + 5) {
			player.move(-dx, 0);
			dx = 0;
		}

		if (player.clipBounds.y < minY || player.clipBounds.bottom() > bounds.bottom()) {
			player.move(0, -dy);
			dy = 0;
		}

		if (dx != 0 || dy != 0) {
			moved = true;

			if (dy != 0) {
				dirty = true;
			}
		}

		return moved;
	}// ~movePlayer()

	/********************************************************************/
	private void resumeBlink() {
		// Starts a shot only when no fire animation is running, so pressing fire again cannot
		// restart one midway.
		if (player.currentFrame == -1) {
			player.currentFrame = 0;
		}
	}// ~resumeBlink

	/********************************************************************/
	public final void waitFrame(long current, long loop) {
		// Elapsed time of this frame; the sleep tops it up to 33 ms, about 30 frames a second.
		// Example: a 10 ms frame sleeps 23 ms, and a frame of 33 ms or more does not sleep.
		long sleep = loop - current;

		if (sleep < 33) {
			try {
				Thread.sleep(33 - sleep);
			} catch (Exception e) {
			}
		}

		// Queues run again on the display thread; this is the only place the next frame is
		// scheduled.
		Display.getDisplay(Assets.midlet).callSerially(this);
	}// ~waitFrame(long current, long loop)

	/********************************************************************/
	public final void handleKeys(boolean fire, boolean back, boolean pause, boolean left, boolean up, boolean right,
			boolean down) {
		switch (state) {
		case 1:
			if (pause) {
				pause();
			}

			if (back) {
				showMainMenu();
			}

			// Movement keys move the player only when nothing is held or a placement is running.
			// While an item is held, left and right cycle through itemTypes and down drops the
			// preview.
			if (heldSprite == null || pendingTicks != 0) {
				keyLeft = left;
				keyRight = right;
				keyUp = up;
				keyDown = down;
			} else {
				if (left) {
					selected--;
					if (selected == -1) {
						selected = itemTypes.length - 1;
					}
					spawnHeldItem();
				}

				if (right) {
					selected++;
					if (selected == itemTypes.length) {
						selected = 0;
					}
					spawnHeldItem();
				}

				if (down) {
					heldSprite = null;
				}
			}

			// The first fire calls up a preview. A second fire starts placing it, and updatePlayer
			// finishes after itemDelays[selected] frames.
			if (fire && player.currentFrame == -1 && pendingTicks == 0) {
				if (heldSprite == null) {
					spawnHeldItem();
				} else {
					player.currentFrame = 0;
					pendingTicks = itemDelays[selected];
				}
			}
			break;

		case 2:
			keyLeft = left;
			keyRight = right;
			keyUp = up;
			keyDown = down;

			if (fire) {
				resumeBlink();
			}

			if (pause) {
				pause();
			}

			if (back) {
				showMainMenu();
			}
			break;

		case 3:
			// press fire to continue
			if (fire) {
				// level is counted up first, so reaching levels.length means every level is done.
				// The closing text is then wrapped to the screen width.
				level++;

				if (level == levels.length) {
					state = 6;
					Assets.lines = wrapText((Strings.messages[26] + " \n " + Strings.messages[28] + " "
							+ Strings.messages[29] + "!"), bounds.width);
				} else {
					startRound();
					state = 1;
				}
			}
			break;

		case 4:
			// resume game
			if (fire || pause) {
				resume();
			}
			break;

		case 5:
		case 6:
			// exit screen
			if (back || pause || fire) {
				// State 7 stops run, and the layers are released before leaving for the result
				// screen or the menu.
				state = 7;
				Assets.game = null;
				sprites = null;
				actions = null;

				staticSprites = null;

				// MenuState.qualifies decides whether the final score goes to a ResultScreen
				// first.
				if(MenuState.qualifies(score)) {
				ResultScreen notification = new ResultScreen(score,0);
				Display.getDisplay(Assets.midlet).setCurrent(notification);
				}
				else  {
					Assets.showMenu();
				}
			}
			break;
		}
	}// ~handleKeys(boolean fire, boolean back, boolean pause, boolean left,
		// boolean up, boolean right, boolean down)

	/********************************************************************/
	static Vector wrapText(String text, int maxWidth) {
		// Splits text at spaces into lines no wider than maxWidth, measured by Assets.measureText.
		// A newline standing alone as a word forces a break, and two in a row add an empty line.
		// Example: "a \n b" gives "a" and "b". A single word wider than maxWidth still gets its
		// own line.
		Vector lines = new Vector();

		text = text + " "; // append an extra space, to help with word parsing
		int subStart = 0;
		int previousSpace = 0;
		int space;

		while ((space = text.indexOf(" ", previousSpace)) != -1) {
			if (Assets.measureText(text.substring(subStart, space)) > maxWidth
					|| (text.substring(previousSpace, space)).equals("\n")) {
				if (!(text.substring(subStart, previousSpace)).trim().equals("")) {
					lines.addElement(text.substring(subStart, previousSpace).trim());
				}

				if (text.substring(previousSpace, space).equals("\n")) {
					if ((text.substring(subStart, space)).equals("\n")) {
						lines.addElement("");
					}
					subStart = space + 1;
				} else {
					// The word that overflowed starts the next line.
					subStart = previousSpace;
				}
			}
			previousSpace = space + 1;
		}

		if (!(text.substring(subStart, previousSpace)).trim().equals("")) {
			lines.addElement(text.substring(subStart, previousSpace).trim());
		}

		return lines;
	}// ~Vector wrapText(String text, int maxWidth)

	/********************************************************************/
	private void spawnHeldItem() {
		// Each call builds a new preview, so cycling with left and right replaces the previous
		// one. It is centered one pixel left of the player's center and rests on the player's top
		// edge.
		heldSprite = sprites.new Tile(itemTypes[selected], 4, 0, 0);

		if (heldSprite.type == 23) {
			heldSprite.frame = 2;
		}
		heldSprite.setPosition(player.bounds.centerX() - heldSprite.bounds.width / 2-1,
				player.bounds.y + 0 - heldSprite.bounds.height);
	}// ~spawnHeldItem()

	/********************************************************************/
	private void showMainMenu() {
		// Pauses first so the countdown stops while the menu is shown, which leaves the game in
		// state 4.
		pause();
		MenuState.menuRow=0;
		Assets.menu.reset();
		Display.getDisplay(Assets.midlet).setCurrent(Assets.menu);
	}// ~showMainMenu()

	/********************************************************************/
	public void pause() {
		if (state == 1) {
			// Example: pausing with deadline = now + 6000 stores 6000, and resume adds that back
			// to the current time, so paused time does not use up the countdown.
			deadline -= System.currentTimeMillis();
		} else {
			// From any other state -1 is stored, and resume then returns to state 2.
			deadline = -1;
		}
		state = 4;

		// Renders once so the paused screen is drawn, since run draws nothing in state 4.
		render();

	}// ~pause()

	/********************************************************************/
	private void resume() {
		if (deadline != -1) {
			deadline = System.currentTimeMillis() + deadline;
			state = 1;
		} else {
			state = 2;
		}

		// Restarts the frame loop that run stopped in state 4; with 0 elapsed it first sleeps 33
		// ms.
		waitFrame(0, 0);
	}// ~resume()

	/********************************************************************/
	public final void clearKeys(boolean fire, boolean back, boolean clear, boolean left, boolean right, boolean up,
			boolean down) {

		// Every parameter is ignored, and all four movement keys are released.
		keyLeft = false;
		keyRight = false;
		keyUp = false;
		keyDown = false;
	}// ~clearKeys(boolean fire, boolean back, boolean clear, boolean left,
		// boolean right, boolean up, boolean down)

	/********************************************************************/
	private void initHits(TileLayer.Tile tile) {
		// Enemy hit counts are fixed. Blocks and item 19 lose one hit per skill level, so type 14
		// at skill 2 gets 5. Other types are left unchanged.
		switch (tile.type) {
		case TYPE_TWO:
			tile.hits = 2;
			break;
		case TYPE_THREE:
			tile.hits = 1;
			break;
		case TYPE_FOUR:
			tile.hits = 3;
			break;
		case TYPE_FIVE:
			tile.hits = 10;
			break;

		case 14:
			tile.hits = 7 - Assets.skill;
			break;
		case 17:
			tile.hits = 5 - Assets.skill;
			break;
		case 18:
			tile.hits = 3 - Assets.skill;
			break;
		case 19:
			tile.hits = 5 - Assets.skill;
			break;

		}
	}

	/********************************************************************/
	private boolean isBoardClear() {
		boolean clear = true;

		for (int i = 0; i < sprites.tiles.length; i++) {

			// Dying enemies still count here, since only their mask changes to 0 while their type
			// stays.
			if (sprites.tiles[i].type == TYPE_TWO || sprites.tiles[i].type == TYPE_THREE
					|| sprites.tiles[i].type == TYPE_FOUR || sprites.tiles[i].type == TYPE_FIVE) {
				clear = false;
				break;
			}
		}
		return clear;
	}// ~isBoardClear()

}// ~PauseableGame

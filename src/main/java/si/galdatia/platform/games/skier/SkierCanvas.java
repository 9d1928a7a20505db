/*
 * Runs a downhill skiing round on a canvas: a background thread advances gates and obstacles,
 * spawns more at random and checks collisions with the player, while paint draws the running time
 * and, at the finish, a score. Start and Quit switch between a running and a stopped state.
 * hideNotify and showNotify pause the loop and shift the start time, so hidden time is not
 * counted. Every command is passed on to the listener stored by setCommandListener.
 */
package si.galdatia.platform.games.skier;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SkierCanvas extends Canvas implements Runnable, CommandListener {
	// sprites
	private Gate gates[];
	private SkierSprite player;
	private Obstacle obstacles[];
	private Random random = new Random();

	// animation variables
	private int frameDelay;
	private int width, height;
	private int spawnCount;
	/**
	 * Set to the real start time on Start; paint draws the timer only once this is no longer -1.
	 */
	private long startTime = -1;
	private long currentTime = -1;
	private long showTime = -1;
	private long hideTime;
	private boolean stopped = true;
	private boolean stopRequested = true;
	private Thread loopThread;

	// points
	private int bonus = 0;
	private long score = 0;

	// my commands
	private Command startCommand = new Command("Start",
			Command.SCREEN,
			1);

	private Command quitCommand = new Command("Quit",
			Command.SCREEN,
			1);

	// user commands
	private CommandListener listener;

	public static boolean gameOver = false;
	private static boolean scoreComputed = false;

	public SkierCanvas() {
		frameDelay = 50;
		spawnCount = 0;
		width = super.getWidth();
		// The bottom strip, one default-font line tall, is kept free for the timer text, so
		// sprites use the reduced height.
		height = super.getHeight() - Font.getDefaultFont().getHeight();
		this.resetGame();
		super.addCommand(startCommand);
		super.addCommand(quitCommand);
		super.setCommandListener(this);
	}

	/**
	 * Returns the largest gate Y, or -1 when no gate has a Y of 0 or more.
	 */
	private int maxGateY() {
		int maxY = -1;
		for(int i = 0; i < gates.length; i++)
			if(gates[i].getY() > maxY)
				maxY = gates[i].getY();
		return maxY;
	}

	/**
	 * Overrides the Canvas method so outside listeners are chained after this canvas's own
	 * handling. The canvas itself stays registered with super. A listener must be set before the
	 * first command arrives.
	 */
	public final void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public final void run() {
		boolean left = true;

		while (!stopRequested) {
			super.repaint();
			try {
				Thread.currentThread().sleep(frameDelay);
			} catch (InterruptedException ignored) {}
			// A loop that a newer startLoop replaced ends here.
			if (loopThread != Thread.currentThread())
				return;

			// randomize obstacles
			for(int i = 0; i < obstacles.length; i++)
				obstacles[i].update();

			// randomize gates
			for(int i = 0; i < gates.length; i++)
				gates[i].update();

			// The unsigned shift keeps the value non-negative, so the remainder hits 10 about once
			// in 50 frames. When that happens, the first hidden obstacle is respawned.
			if(((random.nextInt()>>>1) % 50) == 10) {
				for(int i = 0; i < obstacles.length; i++)
					if(obstacles[i].isHidden()) {
						obstacles[i].respawn();
						if(stopped)
							repaint();
						break;
					}
			}

			// spawn gates, alternating sides
			if(spawnCount < 10 && ((random.nextInt()>>>1) % 5) == 2) {
				boolean respawned = false;
				for(int i = 0; i < gates.length; i++) {
					// if found an inactive gate -> move and activate it
					if(!gates[i].isActive())
					{
						// spawn only while the lowest gate is still in the upper third
						if(maxGateY() < height / 3 && maxGateY() != -1)
						{
							spawnCount++;
							// The tenth spawn finishes a gate instead of resetting it, so at most
							// nine respawns happen per game.
							if(spawnCount < 10) {
								gates[i].reset(left);
								if(stopped)
									repaint();
								respawned = true;
							}
							else
								gates[i].finish();

							break;
						}
					}
				}

				// The side alternates only when a gate was actually reset.
				if(respawned)
					if(left)
						left = false;
					else
						left = true;
			}

			// collision between player and obstacles
			for(int i = 0; i < obstacles.length; i++) {
				// The bonus counts as extra seconds in totalTime, so each obstacle hit, and each
				// gate crossing below, lengthens the shown time and lowers the score.
				if(!obstacles[i].isTouched() && obstacles[i].collide(player.getX(),
						player.getY(),
						player.getWidth(),
						player.getHeight())) {
					bonus += 5;
					super.repaint();
				}
			}

			// collision between player and gates
			for(int i = 0; i < gates.length; i++) {
				if(!gates[i].isPassed() && gates[i].isActive() && gates[i].crossesGate(player.getX(),
						player.getY(),
						player.getWidth(),
						player.getHeight())) {
					bonus += 10;
					super.repaint();
					break;
				}
			}

			// collision between player and poles
			for(int i = 0; i < gates.length; i++) {
				if(gates[i].isActive())
					for(int j = 0; j < gates[i].poles.length; j++)
						if(!gates[i].poles[j].isTouched()) {
							int crashSide = gates[i].poles[j].collide(player.getX(),
									player.getY(),
									player.getWidth(),
									player.getHeight());
							// A crashSide below 2 is passed straight to moveBy to push the player.
							// Larger values leave the player where it is.
							if(crashSide < 2) {
								player.moveBy(crashSide);
								super.repaint();
							}
						}
			}

			// if gates are finished -> finish skiing
			for(int i = 0; i < gates.length; i++) {
				// Reaching the finish sets gameOver before repaint, so the next paint computes the
				// score once. endGame then stops the loop.
				if(gates[i].reachedFinish(player.getY(), player.getHeight())) {
					gameOver = true;
					super.repaint();
					this.endGame();
				}
			}
		}
		return;
	}

	private void resetGame() {
		bonus = 0;
		spawnCount = 0;
		startTime = -1;
		currentTime = -1;
		frameDelay = 50;
		gates = new Gate[2];
		player = new SkierSprite(this, width/2, 0, 0, width);
		obstacles = new Obstacle[10];

		for (int i = 0; i < 10; i++)
			obstacles[i] = new Obstacle(this, 0, 0, this.width, this.height);

		for(int i = 0; i < 2; i++)
			gates[i] = new Gate(this, 0, 0, this.width, this.height);
	}

	/**
	 * Starts a new thread on every call while a game is running; the thread it replaces ends when
	 * it next wakes.
	 */
	final void startLoop() {
		if (stopped)
			return;

		// Cleared here, not in run, so a hideNotify that comes before the thread runs still stops it.
		stopRequested = false;
		loopThread = new Thread(this);
		loopThread.start();
		return;
	}

	final void stopLoop() {
		stopRequested = true;
		return;
	}

	private void endGame() {
		super.removeCommand(quitCommand);
		super.addCommand(startCommand);
		stopped = true;
		stopLoop();
	}

	protected final void hideNotify() {
		saveHideTime();
	}

	protected final void showNotify() {
		// A showTime of -1 means no game has started. Otherwise the hidden interval is added to
		// startTime: for example, hidden at 10000 and shown at 13000 adds 3000, so the clock skips
		// the pause.
		if (showTime == -1) {
			startLoop();
		} else {
			showTime = System.currentTimeMillis();
			long timeOff = showTime - hideTime;
			startTime += timeOff;
			startLoop();
		}
		return;
	}

	final void saveHideTime() {
		stopLoop();
		hideTime = System.currentTimeMillis();
	}

	protected final void paint(Graphics g) {
		long seconds;
		long fracSeconds;
		long remTime;
		long totalTime = 0;
		long relTime = 0;
		long time = 0;
		String strTime = null;
		String strFrac = null;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, super.getWidth(), super.getHeight());

		for(int i = 0; i < 2; i++)
			gates[i].draw(g);

		for(int i = 0; i < 10; i++)
			obstacles[i].draw(g);

		if (startTime != -1) {
			currentTime = System.currentTimeMillis();
			remTime = currentTime - startTime;
			// Splits the elapsed milliseconds into seconds and tenths: 12345 ms gives 12 and 3,
			// and with a bonus of 15 the display reads 27.3.
			seconds = remTime / 1000;
			fracSeconds = (remTime - (seconds * 1000));
			fracSeconds = fracSeconds / 100;
			totalTime = seconds + bonus;
			strTime = String.valueOf(totalTime);
			strFrac = String.valueOf(fracSeconds);

			if(!gameOver) {
				g.setColor(0,0,0);
				g.drawString(strTime + "." + strFrac,
						0,
						super.getHeight(),
						Graphics.BOTTOM | Graphics.LEFT);
			} else {
				if(!scoreComputed) {
					// Lower times give higher scores. With totalTime 25 and 3 tenths the score is
					// 1000000/254 = 3937. The +1 keeps the divisor above zero.
					score = (1000000/((totalTime*10)+fracSeconds+1));
					scoreComputed = true;
				}
				g.drawString("Score: " + score,
						width - 1,
						height,
						Graphics.TOP | Graphics.RIGHT);
			}
		}

		player.draw(g);
	}

	public final void commandAction(Command c, Displayable s) {
		// Start does nothing while a game is running. Otherwise it clears the static flags,
		// rebuilds all sprites and restarts the clock and loop.
		if (c == startCommand) {
			if(stopped) {
				gameOver = false;
				scoreComputed = false;
				super.removeCommand(startCommand);
				super.addCommand(quitCommand);
				resetGame();
				stopped = false;
				startTime = System.currentTimeMillis();
				showTime = startTime;
				startLoop();
			}
		}

		if (c == quitCommand)
			this.endGame();

		listener.commandAction(c, s);
		return;
	}

	public final void keyRepeated(int key) {
		this.keyPressed(key);
	}

	public final void keyPressed(int key) {
		if(stopped)
			return;

		final int action = getGameAction(key);

		switch (action) {
		case UP:
			// frameDelay is the sleep per frame: UP slows the game to at most 80 ms, and DOWN
			// speeds it to at least 5 ms. Going down from 50 reaches 0 after five presses and is
			// clamped to 5.
			frameDelay += 10;
			if(frameDelay > 80)
				frameDelay = 80;
			break;
		case DOWN:
			frameDelay -= 10;
			if(frameDelay < 5)
				frameDelay = 5;
			break;
		case LEFT:
			player.moveLeft();
			super.repaint();
			break;
		case RIGHT:
			player.moveRight();
			super.repaint();
			break;
		}
		
		return;
	}

	public final long getScore() {
		return score;
	}

}

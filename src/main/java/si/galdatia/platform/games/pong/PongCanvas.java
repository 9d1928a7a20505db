/*
 * Playfield and game loop: it owns the two paddles, a pool of ten balls and the score. It runs a
 * thread that repaints, moves every ball and steers the right paddle, and it handles the game
 * menu. Balls report missed edges through leftHit and rightHit, which decrement the active count
 * and end the game at zero. Help, About and Exit, and the two score commands after their own
 * handling, are passed on to the listener stored by setCommandListener. The paused and stopped
 * flags are shared between the event thread and the loop thread.
 */
package si.galdatia.platform.games.pong;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import si.galdatia.platform.account.InfoScreen;
import si.galdatia.platform.portal.PortalSession;
import si.galdatia.platform.portal.ScoreListener;

public final class PongCanvas
    extends Canvas
    implements Runnable, CommandListener, ScoreListener
{
    private Command startCommand = new Command("Start", Command.SCREEN, 1);
    private Command quitCommand = new Command("Quit", Command.SCREEN, 1); 
    private Command fasterRacketCommand = new Command("Faster Racket", Command.SCREEN, 101);
    private Command slowerRacketCommand = new Command("Slower Racket", Command.SCREEN, 102);
    private Command moreBallsCommand = new Command("More Balls", Command.SCREEN, 103);
    private Command lessBallsCommand = new Command("Less Balls", Command.SCREEN, 104);
    private Command biggerRacketCommand = new Command("Bigger Racket", Command.SCREEN, 105);
    private Command smallerRacketCommand = new Command("Smaller Racket", Command.SCREEN, 106);
    private Command slowerBallCommand = new Command("Slower Ball", Command.SCREEN, 107);
    private Command fasterBallCommand = new Command("Faster Ball", Command.SCREEN, 108);
    private Command highScoreCommand = new Command("High Score", Command.SCREEN, 109);
    private Command submitScoreCommand = new Command("Submit Score", Command.SCREEN, 110);
    
    private CommandListener listener;
    
    /**
     * Milliseconds slept per frame; the speed commands move it in steps of 10 within 0..100, so a
     * smaller value makes the balls and the computer paddle move faster.
     */
    private int frameDelay = 30;
    private int score = 0;
    private int width, playHeight;
    private static Random random = new Random();
    
    /**
     * ballCount is how many balls a new game launches (1 to 10); activeBalls counts the balls
     * still in play, and reaching zero ends the game.
     */
    private int ballCount = 1, activeBalls = 0;
    private PongBall[] balls;
    private PongPaddle leftPaddle, rightPaddle;

    /**
     * Both start true: paused is cleared only by the Start command and set again by gameOver,
     * while stopped ends the current loop thread.
     */
    private boolean paused = true, stopped = true;
    private Thread loop;


	public PongCanvas() {
        width = getWidth();
        // A strip one default-font height tall at the bottom of the screen is kept for the score.
        playHeight = getHeight() - Font.getDefaultFont().getHeight();
        reset();

        /* create a menu */
        addCommand(startCommand);
        addCommand(fasterRacketCommand); 
        addCommand(slowerRacketCommand);
        addCommand(moreBallsCommand); 
        addCommand(lessBallsCommand);
        addCommand(biggerRacketCommand);
        addCommand(smallerRacketCommand);
        addCommand(slowerBallCommand);
        addCommand(fasterBallCommand);
        addCommand(highScoreCommand);
        addCommand(submitScoreCommand);
        // super is called because this class overrides setCommandListener to record an outer
        // listener; the canvas itself stays the platform's listener.
        super.setCommandListener(this);
	}


    /**
     * reset paddles and balls at their initial position
     */
    private void reset() {
        // The paddles sit at x 0 and at width - 2, each 2 pixels wide, inside a play area two
        // pixels shorter than playHeight.
        leftPaddle = new PongPaddle(0, 1, playHeight - 2);
        rightPaddle = new PongPaddle(width - 2, 1, playHeight - 2);
        // All ten balls are recreated idle, so reset also discards any balls in play.
        balls = new PongBall[10];
        for (int i = 0; i < balls.length; i++)
            balls[i] = new PongBall(this, 2, 1, width - 2 - 1, playHeight - 2);

        activeBalls = 1;
        balls[0].launch();
        activeBalls = 0;
    }

    public final void setCommandListener(CommandListener l) {
        // Stores the listener instead of replacing this one, so the menu listener attached by the
        // midlet receives the forwarded commands.
        listener = l;
    }

    public final void run() {
      while (!stopped) {
        repaint();

        try {
            Thread.sleep(frameDelay);
        } catch (InterruptedException _ex) { }
        // A loop that a newer start replaced ends here.
        if (loop != Thread.currentThread())
            return;
        // Moving a ball can call leftHit or rightHit, which changes score and activeBalls from
        // this thread.
        for (int i = 0; i < balls.length; i++)
            balls[i].move();

        // The right paddle tracks the rightmost active ball moving right (dx 1); if there is none,
        // ballIndex stays 0 and ball 0's y is followed even when that ball is idle.
        int ballIndex = 0;
        int x = -1;
        for (int i = 0; i<balls.length; i++) {
            if (balls[i].getDx() == 1 &&
            	balls[i].getX() > x &&
            	balls[i].isActive()) 
            {
                ballIndex = i;
                x = balls[i].getX();
            }
        }
        int y = balls[ballIndex].getY();
        // The paddle moves a full step toward y each frame and stays put when y equals its top
        // position.
        if (y > rightPaddle.getPos())
            rightPaddle.moveDown();
        if (y < rightPaddle.getPos())
            rightPaddle.moveUp();
      }
    }

    /**
     * Only the left, player-controlled paddle scores: each hit adds one point, and a miss takes
     * the ball out of play.
     */
    final boolean leftHit(int checkY, int radius) {
        if (leftPaddle.collides(checkY, radius)) {
            score++;
            return true;
        } else {
            activeBalls--;
            if (activeBalls == 0)
                gameOver();
            return false;
        }
    }

    final boolean rightHit(int checkY, int radius) {
        if (rightPaddle.collides(checkY, radius)) {
            return true;
        } else {
            activeBalls--;
            if (activeBalls == 0)
                gameOver();
            return false;
        }
    }


	/**
	 * Does nothing before the first Start or after game over, so showNotify and startApp cannot
	 * run the loop on an idle board. Each call makes a new thread and stores it in loop, which
	 * makes any earlier thread exit after its next sleep.
	 */
	final void start() {
    	if(paused)
    		return;
    	
        // Cleared here, not in run, so a hideNotify that comes before the thread runs still stops it.
        stopped = false;
        loop = new Thread(this);
        loop.start();
    }

	final void stop() {
		stopped = true;
	}

    /**
     * Swaps Quit back to Start and stops the loop; the board keeps its last state until Start
     * calls reset.
     */
    private void gameOver() {
        removeCommand(quitCommand);
        addCommand(startCommand);
        paused = true;
        stopped = true;
    }
    
    /**
     * Shows the given high-score text on an info screen; any exception while building or showing
     * that screen is ignored.
     */
    public final void showHighScores(String highscores)
    {
    	try {
    		Form highscoreScreen = new InfoScreen(this);
    		highscoreScreen.setTitle("TOP 10 HIGH SCORES");
    		highscoreScreen.append(highscores);
            PortalSession.showScreen(highscoreScreen);
		} catch (Exception e) {
		}

    }

	/**
	 * Stops the loop whenever the canvas leaves the screen; showNotify restarts it through start,
	 * which still requires that the game is not paused.
	 */
	protected final void hideNotify() {
        stopped = true;
    }
    
    // Restart thread if returned
    protected final void showNotify() {
        start();
    }
    
    // Called by exiting from system
    final void shutdown() {
        stopped = true;
    }  
    
    
    
    protected final void paint(Graphics g) {
        g.setColor(0x1b7c20);
        g.fillRect(0, 0, getWidth(), playHeight);
        g.setColor(0x02ffff);
        g.drawLine(0, 0, width, 0);
        g.drawLine(0, playHeight - 1, width, playHeight - 1);
        g.setColor(255, 255, 255);
        g.fillRect(0, playHeight, getWidth(), getHeight());
        leftPaddle.draw(g);
        rightPaddle.draw(g);
        g.setColor(0, 0, 0);
        char[] s = new char[3];
        // The score is drawn as exactly three digits, so 7 shows as 007 and 1234 as 234.
        s[2] = (char) ((score % 10) + '0');
        s[1] = (char) (((score / 10) % 10) + '0');
        s[0] = (char) (((score / 100) % 10) + '0');
        g.drawString("Score: " + new String(s), width - 1, playHeight, Graphics.TOP | Graphics.RIGHT);
        
        for (int i = 0; i < balls.length; i++)
            balls[i].draw(g);
    }

     public final void commandAction(Command cmd, Displayable disp) {
         if (cmd == startCommand) {
             // Start is ignored while a game is running. reset leaves activeBalls at 0, so a new
             // game clears the score and launches the first ballCount balls.
             if (paused) {
                 removeCommand(startCommand);
                 addCommand(quitCommand);
                 reset();
                 if (activeBalls == 0) 
                 {
                     score = 0;
                     for (int i = 0; i<ballCount; i++)
                     {
                         balls[i].launch();
                         activeBalls++;
                     }
                 }
                 paused = false;
                 start();
             }
             return;
         } 
         else if (cmd == quitCommand) 
         {
             gameOver();
             return;
         } 
         else if (cmd == fasterRacketCommand) 
         {
             leftPaddle.accelerate();
             rightPaddle.accelerate();
             // Faster Racket also shortens the frame delay, so the balls speed up as well; the
             // paddle step doubles up to 20.
             frameDelay -= 10;
             if (frameDelay<0)
                 frameDelay = 0;
             return;
         } 
         else if (cmd == slowerRacketCommand) 
         {
             leftPaddle.decelerate();
             rightPaddle.decelerate();
             frameDelay += 10;
             if (frameDelay>100)
                 frameDelay = 100;
             return;
         } 
         else if (cmd == moreBallsCommand) 
         {
             // A ball is put into play only while some ball is already active; otherwise only
             // ballCount grows, and it takes effect at the next Start. When paused, the loop is
             // not repainting, so the repaint is done here.
             if (ballCount<balls.length)
             {
                 ballCount++;
                 if (activeBalls>0) 
                 {
                     for (int i = 0; i<balls.length; i++) 
                     {
                         if (balls[i].isActive()) 
                         {
                        	 continue;
                         }
                         
                         balls[i].launch();
                         
                         activeBalls++;
                         if (paused)
                             repaint();
                         return;
                     }

                 }
             }
             return;
         } 
         else if (cmd == lessBallsCommand) 
         {
             // The highest-indexed active ball is removed, but never the last active one, so at
             // least one ball stays in play.
             if (ballCount>1)
             {
                 ballCount--;
                 for (int i = balls.length - 1; i>=0; i--) 
                 {
                     if (balls[i].isActive() && activeBalls > 1) 
                     {
                         balls[i].deactivate();
                         
                         activeBalls--;
                         if(paused)
                             repaint();
                         return;
                     }
                 }

             }
             return;
         } 
         else if (cmd == biggerRacketCommand) 
         {
             leftPaddle.lengthen();
             rightPaddle.lengthen();
             repaint();
             return;
         } 
         else if (cmd == smallerRacketCommand) 
         {
             leftPaddle.shorten();
             rightPaddle.shorten();
             repaint();
             return;
         } 
         else if (cmd == slowerBallCommand) 
         {
             frameDelay += 10;
             if (frameDelay>100)
                 frameDelay = 100;
             return;
         } 
         else if (cmd == fasterBallCommand) 
         {
             frameDelay -= 10;
             if (frameDelay<0)
                 frameDelay = 0;
             return;
         } 
         else if(cmd == highScoreCommand)
         {
        	 PortalSession.loadHighScores(this);
         }
         // This is not an else branch: after High Score, this test fails and control falls through
         // to the forwarding below. A non-null result from submitScore is shown on an info screen.
         if(cmd == submitScoreCommand){
        	 Form scoreScreen = new InfoScreen(this);
        	 String scoreResult = null;
        	 if((scoreResult = PortalSession.submitScore(Integer.toString(this.score), this)) != null){
        		 scoreScreen.append(scoreResult);
        		 PortalSession.showScreen(scoreScreen);
        		 System.out.println(this.score);
        	 }
         }
   
         if(listener == null)
             return;
   
         listener.commandAction(cmd, disp);
     }


    /**
     * Holding a key repeats the paddle move at the rate the device repeats keys.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Key codes are mapped to game actions so UP and DOWN work on any keypad; only the left paddle
     * is driven by the player, and nothing moves while paused.
     */
    public final void keyPressed(int keyCode) {
        if (paused)
            return;

        int keyCodeInt = getGameAction(keyCode);
        switch (keyCodeInt) {
            case Canvas.UP:
                leftPaddle.moveUp();
                repaint();
                break;
            case Canvas.DOWN:
                leftPaddle.moveDown();
                repaint();
                break;
       }
    }
}

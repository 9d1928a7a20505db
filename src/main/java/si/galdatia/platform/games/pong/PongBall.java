/*
 * One ball of the playfield. The canvas calls move each frame, and at the left or right edge the
 * ball asks the canvas whether a paddle is there, going idle when it misses. launch places an idle
 * ball in the middle with a random vertical direction; draw and move do nothing while the ball is
 * idle.
 */
package si.galdatia.platform.games.pong;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

final class PongBall {
    private static Random random = new Random();
    
    private PongCanvas board;

    private int minX, maxX;
    private int minY, maxY;
    private int x, y;
    private int radius = 2;
    private int diameter = radius * 2;
    private int dx, dy;
    private int interval;
    private boolean idle = true;


	PongBall(
        PongCanvas board, int radius, int minimum, int width, int height) {
        this.board = board;
        minX = 2;
        minY = 1;
        // The bounds come from width and height with the fixed diameter of 4: with width 50, maxX
        // = 2 + 50 - 4 = 48.
        maxX = minX + width - diameter;
        maxY = minY + height - diameter;
	}


	final void launch() {
        idle = false;
        x = maxX / 2;
        y = maxY / 2;
        dx = -1;
        dy = (random.nextInt() & 1);
        interval = (random.nextInt() & 10) + 1;
        if (dy == 0)
            dy = -1;
    }

    final void deactivate() {
        idle = true;
    }

    public final boolean isActive() {
        return !idle;
    }

	public final void move() {
        if (idle)
            return;

        if (x <= minX && !board.leftHit(y, diameter)) {
            idle = true;
            board.repaint();
            return;
        }
        if (x >= maxX && !board.rightHit(y, diameter)) {
            idle = true;
            board.repaint();
            return;
        }

        // Reaching here at an edge means the paddle hit, so the ball bounces horizontally and gets
        // a new random vertical direction and a step interval of 1 or 3.
        if (x <= minX || x >= maxX) {
            dx = -dx;
            dy = (random.nextInt() & 1);
            if (dy == 0)
                dy = -1;
            interval = (random.nextInt() & 2) + 1;
        }
        if (y <= minY || y >= maxY)
            dy = -dy;

        x += dx;
        // y moves only when x is a multiple of interval, so with interval 3 the ball climbs one
        // pixel per three horizontal steps.
        if (x - (x / interval) * interval == 0) /* change speed */
            y += dy;
    }
    
    final void draw(Graphics g) {
        if (idle)
            return;

    	g.setColor(255, 255, 255);
        g.fillArc(x, y, diameter, diameter, 0, 360);
    }
    public final String toString() {
        return (new StringBuffer()).append(super.toString()).append(" x = ").append(x).append(", y = ").append(y).toString();
    }


	public final int getY() {
		return y;
	}


	public final int getX() {
		return x;
	}
    
    public final int getDx() {
    	return dx;
    }
}

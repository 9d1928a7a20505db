/*
 * A vertical two-pixel-wide paddle whose top edge pos moves in steps between top and bottom. The
 * game thread and key events both call it, so its movement, resizing, collision test and drawing
 * are synchronized. The length ranges over 10..30 in steps of 2, and the step ranges over 5..20.
 */
package si.galdatia.platform.games.pong;

import javax.microedition.lcdui.Graphics;

final class PongPaddle {
    private int top, bottom;
    private int areaHeight;

    private int x;

    private int pos;
    private int step = 10;
    private int length = 20;


	PongPaddle(int screenWidth, int startPos, int areaHeight) {
		this.areaHeight = areaHeight;

        top = 1;
        // bottom is the highest pos that keeps the whole paddle in the area: with areaHeight 100
        // and length 20 it is 81, and the paddle starts at 40.
        bottom = top + this.areaHeight - length;
        
        x = screenWidth;
        pos = bottom / 2;
	}


    final synchronized void moveUp() {
        pos -= step;
        if (pos < top)
            pos = top;
    }

    final synchronized void moveDown() {
        pos += step;
        if (pos > bottom)
            pos = bottom;
    }

    final synchronized void lengthen() {
        length += 2;
        if (length > 30)
            length = 30;
        bottom = top + areaHeight - length;
        // Growing can push the paddle past the area, so pos is pulled back; shortening only raises
        // bottom and needs no clamp.
        if (pos > bottom)
            pos = bottom;
    }

    final synchronized void shorten() {
        length -= 2;
        if (length < 10)
            length = 10;
        bottom = top + areaHeight - length;
    }

    final synchronized void accelerate() {
        step *= 2;
        if (step > 20)
            step = 20;
    }

    final synchronized void decelerate() {
        step /= 2;
        if (step < 5)
            step = 5;
    }

    
    final synchronized boolean collides(int checkPos, int radius) {
        // A hit is reported when the span checkPos..checkPos+radius overlaps pos..pos+length,
        // edges included.
        if (checkPos <= pos + length && checkPos + radius >= pos)
            return true;
        else
            return false;
    }

    final synchronized void draw(Graphics g) {
        g.setColor(0xff901e);
        g.fillRect(x, pos, 2, length);
    }

    
    public final String toString() {
        return (new StringBuffer()).append("paddle at = ").append(pos).toString();
    }


	public final int getPos() {
		return pos;
	}
}

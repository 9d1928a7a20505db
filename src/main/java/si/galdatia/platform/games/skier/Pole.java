/*
 * Models one pole that a Gate places and scrolls upward one pixel per update. Once its top edge
 * passes topBound it hides and asks the canvas to repaint. collide reports which side of another
 * rectangle the pole is on and records contact in touched, which place clears.
 */
package si.galdatia.platform.games.skier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Pole
{
	/**
	 * Decoded once from embedded image bytes and shared by all poles; its size becomes width and
	 * height.
	 */
	private static Image poleImage =
        Image.createImage(new byte[] {  -119,   80,   78,   71,   13,   10,   26,   10,    0,    0,
             0,   13,   73,   72,   68,   82,    0,    0,    0,   16,    0,    0,    0,    6,
             8,    2,    0,    0,    0,   69,   30, -119, -80,    0,    0,    0,   56,   73,
            68,   65,   84,  120,  -100,   99,  -4,  -15,  -25,    7,    3,   41, -128,    5,
            83, -120,    3, -119, -115,  105,   24,   11, -90,   58,  100,   69, -104, -126,
            44,  112,   81, -84,   46, -125,   11, -62, -43,   48,   50, -4, -7,   65, -68,
            39,   56,   24,   24, -104,   72, -14, -14,   15,    6,    6,    0,   45,   56,
            13,  -39, -12,   57, -66,   99,    0,    0,    0,    0,   73,   69,   78,   68,
           -82,   66,   96, -126}, 0, 113);
	
	private SkierCanvas canvas;
	private int width;
	private int height;
	private int topBound;
	private int x, y;
	private boolean hidden = true;
	private int speed = 1;
	private boolean touched = false;

	
	/**
	 * The y argument becomes topBound, the row above which the pole hides.
	 */
	Pole(SkierCanvas canvas, int y, int step)
	{
		this.canvas = canvas;
		this.width = poleImage.getWidth();
		this.height = poleImage.getHeight();
		this.topBound = y;
	}
	
	
	final void place(int x, int y)
	{
		this.hidden = false;
		this.touched = false;
		this.x = x;
		this.y = y;
	}
	
	
	public final void update()
	{
		if (hidden)
		{
			return;
		}

		this.y -= speed;
		// Hiding is tested on the top edge, so the pole disappears while its lower part may still
		// be on screen.
		if (y < topBound)
		{
			hidden = true;
			canvas.repaint();
		}
	}

	
	public final int collide(int otherX, int otherY, int otherWidth, int otherHeight)
	{
		// Horizontally the two rectangles must intersect; vertically only the pole's top edge is
		// tested, strictly inside the other rectangle.
		if (this.x + this.width > otherX && this.x < otherX + otherWidth && 
			this.y < otherY + otherHeight && this.y > otherY)
		{
			this.touched = true;			
            // Compares centres: a pole centred at 58 against a rectangle centred at 60 returns 1,
            // at 62 returns -1, and equal centres return 0.
            if (this.x + this.width/2 < otherX + otherWidth/2)
            {
            	return 1;
            }
            else if (this.x + this.width/2 > otherX + otherWidth/2)
            {
            	return -1;
            }	
            else{
            	return 0;
            }
		}
		// 2 means no overlap and leaves touched unchanged.
		return 2;
	}
	
	
    final void draw(Graphics g)
    {
    	if (hidden)
    	{
    		return;
    	}
    	g.drawImage(poleImage, x, y, 0);
    }
    
    
    final int getHeight()
    {
    	return this.height;
    }


	public final boolean isTouched() 
	{
		return this.touched;
	}
	
}

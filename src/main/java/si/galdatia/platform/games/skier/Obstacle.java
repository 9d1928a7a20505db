package si.galdatia.platform.games.skier;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Obstacle
{
	private static Image treeImage =
        Image.createImage(new byte[] {  -119,   80,   78,   71,   13,   10,   26,   10,    0,    0,
             0,   13,   73,   72,   68,   82,    0,    0,
             0,   12,    0,    0,    0,   16,    8,    2,
             0,    0,    0,  -83,    3,    9,   80,    0,
             0,    0,   21,   73,   68,   65,   84,  120,
           -38,   99,   16,  -55,  -45,   32, -120,   24,
            70,   21, -115,   42,   34,   78,   17,    0,
           103,  -19,  127, -127, -116, -101,   50,  -28,
             0,    0,    0,    0,   73,   69,   78,   68,
           -82,   66,   96, -126}, 0, 78);

	private SkierCanvas canvas;
	private int slopeWidth;
	private int slopeHeight;
	private int width;
	private int height;
	private int topBound;
	private int x, y;
	/**
	 * A tree stays hidden, and is neither moved, drawn nor hit, until respawn is called.
	 */
	private boolean hidden = true;
	private int speed = 1;
	private boolean touched = false;
	private static Random random = new Random();


	Obstacle(SkierCanvas canvas, int x, int y, int width, int height)
	{
		this.canvas = canvas;
		this.slopeWidth = width;
		this.slopeHeight = height;
		this.width = treeImage.getWidth();
		this.height = treeImage.getHeight();
		// As for Pole, the y argument is the top bound; x is not used.
		this.topBound = y;
	}


	/**
	 * Places the tree at a random x, wholly on the slope, just below its bottom.
	 */
	final void respawn()
	{
		this.hidden = false;
		this.touched = false;
		this.x = random.nextInt(slopeWidth - width);
		this.y = slopeHeight;
	}


	public final void update()
	{
		if (hidden)
		{
			return;
		}

		this.y -= speed;
		// Unlike a pole, a tree hides only once it has scrolled wholly above the top bound.
		if (y + height < topBound)
		{
			hidden = true;
			canvas.repaint();
		}
	}


	/**
	 * Returns true when the visible tree overlaps the other rectangle. touched stays true until
	 * the next respawn clears it.
	 */
	public final boolean collide(int otherX, int otherY, int otherWidth, int otherHeight)
	{
		if (!hidden && this.x + this.width > otherX && this.x < otherX + otherWidth &&
			this.y + this.height > otherY && this.y < otherY + otherHeight)
		{
			this.touched = true;
			return true;
		}
		return false;
	}


    final void draw(Graphics g)
    {
    	if (hidden)
    	{
    		return;
    	}
    	g.drawImage(treeImage, x, y, 0);
    }


	public final boolean isTouched()
	{
		return this.touched;
	}


	public final boolean isHidden()
	{
		return this.hidden;
	}

}

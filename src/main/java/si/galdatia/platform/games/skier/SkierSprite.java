package si.galdatia.platform.games.skier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SkierSprite
{
	private static Image skierImage =
        Image.createImage(new byte[] {  -119,   80,   78,   71,   13,   10,   26,   10,    0,    0,
             0,   13,   73,   72,   68,   82,    0,    0,
             0,   10,    0,    0,    0,   14,    8,    2,
             0,    0,    0, -103,  -63,   26,   -4,    0,
             0,    0,   19,   73,   68,   65,   84,  120,
           -38,   99,   56,   33,   39, -121,    7,   49,
          -116,   74,   15,   54,  105,    0,  -20,   98,
          -114,   49,    1,   71,  -18,  -92,    0,    0,
             0,    0,   73,   69,   78,   68,  -82,   66,
            96, -126}, 0, 76);

	private int width;
	private int height;
	private int minX, maxX;
	private int x, y;
	private int step = 3;


	/**
	 * The skier stays at row y while the slope scrolls up past it; only x changes, kept within
	 * minX..maxX.
	 */
	SkierSprite(SkierCanvas canvas, int x, int y, int minX, int maxX)
	{
		this.width = skierImage.getWidth();
		this.height = skierImage.getHeight();
		this.x = x;
		this.y = y;
		this.minX = minX;
		this.maxX = maxX;
	}


	final void moveLeft()
	{
		moveBy(-1);
	}


	final void moveRight()
	{
		moveBy(1);
	}


	/**
	 * Moves one step right for 1, left for -1 and not at all for 0, the values Pole.collide gives,
	 * so a hit pole pushes the skier away from itself.
	 */
	final void moveBy(int push)
	{
		this.x += push * step;
		if (x < minX)
		{
			x = minX;
		}
		if (x + width > maxX)
		{
			x = maxX - width;
		}
	}


	final void draw(Graphics g)
	{
		g.drawImage(skierImage, x, y, 0);
	}


	final int getX()
	{
		return this.x;
	}


	final int getY()
	{
		return this.y;
	}


	final int getWidth()
	{
		return this.width;
	}


	final int getHeight()
	{
		return this.height;
	}

}

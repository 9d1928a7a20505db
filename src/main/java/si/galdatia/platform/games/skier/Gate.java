/*
 * Models one slalom gate: two flag images and three poles that scroll upward one pixel per update.
 * reset puts the gate at a random x, just below baseY, on the left or right side of the width.
 * update moves it until it is well above the top, then marks it inactive and asks the canvas to
 * repaint. crossesGate and reachedFinish test the skier's rectangle against the gate row, or after
 * finish against a scrolling finish line; while finished, update and draw handle only that line.
 */
package si.galdatia.platform.games.skier;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Gate
{
    /**
     * Both flag images are decoded once from embedded image bytes and shared by every gate;
     * imageWidth and imageHeight come from the left one.
     */
    private static Image flagImageLeft =
        Image.createImage(new byte[] {  -119,   80,   78,   71,   13,   10,   26,   10,    0,    0,
             0,   13,   73,   72,   68,   82,    0,    0,    0,    5,    0,    0,    0,   14,
             8,    2,    0,    0,    0,  104,  -54,   65,  113,    0,    0,    0,   56,   73,
            68,   65,   84,  120,  -100,   99,  -4,  -15,  -25,    7,    3,   18,   96,   98,
            96,   96,  -104,   49,  101,    3,    7,   11,   18,   31,    2,   32,   66,   76,
           -56,  -118,   57,   88,   80,  -7,   63,  -2,   32,  -15,  127,  -4,   65,   82,
            15,  -31,  -96,  -21,  -89,    2,  -97,   17,  -117,  -5,  -111,    1,    0,  -114,
           -43,   13,  -49,    3,   18,  -91,   90,    0,    0,    0,    0,   73,   69,   78,
            68,  -82,   66,   96, -126}, 0, 113);

    private static Image flagImageRight =
        Image.createImage(new byte[] {  -119,   80,   78,   71,   13,   10,   26,   10,    0,    0,
             0,   13,   73,   72,   68,   82,    0,    0,    0,    5,    0,    0,    0,   15,
             8,    2,    0,    0,    0,  -93, -106, -110,  -44,    0,    0,    0,   58,   73,
            68,   65,   84,  120,  -100,   99,  -4,  -15,  -25,    7,    3,   18,   96,   98,
            96,   96,  -104,   49,  101,    3,    3,   11,    7, -126,   15,    5,   44,   28,
           -88,  124,    6,    6,    6,   22,   14,   84,  -2,  -97,   31,   76,  -56,   28,
            36,  -11,   48,   91,   80,  -43,   83,  -50,  103,  -60,  -30,  126,  124,  124,
             0,  101,  -12,   13,  -47,    7,   97, -84,    2,    0,    0,    0,    0,   73,
            69,   78,   68,  -82,   66,   96, -126}, 0, 115);
    
	private SkierCanvas canvas;	
	private int width;
	private int topBound;
	private int imageWidth = flagImageLeft.getWidth();
	private int imageHeight = flagImageLeft.getHeight();
    private int baseY, gateY;	
	private int gateX;
	/**
	 * Horizontal distance between the two flags; the second flag is drawn at gateX + gateWidth.
	 */
	private int gateWidth = 25;
	private int finishY;

	public Pole[] poles;	
	private boolean mirrored;
	/**
	 * Gates start inactive, so update and draw do nothing until the first reset.
	 */
	private boolean inactive = true;	
	private int scrollSpeed = 1;
	/**
	 * Set when crossesGate reports a hit, so each gate reports at most once until the next reset.
	 */
	private boolean passed = false;
	private boolean finished = false;
    private static Random random = new Random();

	/**
	 * All three poles get topBound 0 and stay hidden; their positions come only from reset.
	 */
	Gate(SkierCanvas canvas, int x, int y, int width, int step)
	{
		this.canvas = canvas;
		this.topBound = 0;
		this.width = width;
		this.baseY = step;
        this.poles = new Pole[3];		
		for(int i = 0; i < poles.length; i++)
		{
			poles[i] = new Pole(canvas, topBound, baseY);
		}
	}


	final void reset(boolean mirrored)
	{
		this.inactive = false;
		this.passed = false;
		this.mirrored = mirrored;
		
		// & binds looser than /, so this is nextInt() & (width/5). That gives a non-negative value
		// built only from the mask's set bits: width 176 gives mask 35, so freeX is one of 0, 1,
		// 2, 3, 32, 33, 34 or 35.
		int freeX = random.nextInt() & width/5;
		
		// Mirrored gates start 5 pixels from the left edge; others start at the middle of the
		// width.
		if (this.mirrored)
        {
        	this.gateX = freeX + 5;
        }
		else
		{
        	this.gateX = width/2 + freeX;
		}
        // The gate row starts below baseY by a flag height, a pole height and 4 pixels.
        this.gateY = baseY + imageHeight + poles[0].getHeight() + 4;

        // & 5 yields 0, 1, 4 or 5 and & 10 yields 0, 2, 8 or 10, so pole 0 sits 3 to 8 pixels
        // right of gateX and 4 to 14 pixels above the row.
        poles[0].place(gateX + (random.nextInt() & 5) + 3, gateY - (random.nextInt() & 10) - 4);
        // & 3 yields 0 to 3, putting pole 1 6 to 9 pixels right and 4 below the row; pole 2 lands
        // 24 to 29 below.
        poles[1].place(gateX + (random.nextInt() & 3) + 6, gateY + 4);
        poles[2].place(gateX + (random.nextInt() & 5) + 3, gateY + (random.nextInt() & 5) + 24);
	}
	
	
	public final boolean isActive()
	{
		return !this.inactive;
	}
	

	public final void update()
	{
		// After finish only the finish line scrolls; the gate and poles stop moving whatever
		// inactive holds.
		if (this.finished)
		{
			this.finishY -= scrollSpeed;
			return;
		}
		else if (inactive)
		{
			return;
		}

		this.gateY -= scrollSpeed;
		for(int i = 0; i < poles.length; i++)
		{
			poles[i].update();
		}
		// The margin of a flag height, a pole height and 15 pixels lets the flags and the pole
		// above the row leave the screen before the gate goes inactive.
		if (gateY < (topBound - imageHeight - poles[0].getHeight() - 15))
		{
			inactive = true;
			canvas.repaint();
		}
	}

	
	public final boolean crossesGate(int skierX, int skierY, int skierWidth, int skierHeight)
	{
		// The skier's bottom edge must lie strictly inside a band one skier tall just below gateY.
		if (skierY + skierHeight > gateY && skierY + skierHeight < gateY + skierHeight 
			&& !this.passed)
		{
			// Inside the opening nothing is reported and passed stays false, so later frames in
			// the band test again. With gateX 40 and gateWidth 25 this needs skierX > 37 +
			// imageWidth and skierX + skierWidth < 64 + imageWidth.
			if (gateX + imageWidth - 3 < skierX && skierX + skierWidth < gateX + imageWidth + gateWidth - 1)
	        {       	
				return false;
	        }
			
			// Reaching the row outside the opening returns true once and blocks further hits.
			this.passed = true;
			return true;
		}
		return false;
	}
	
	
	public final boolean reachedFinish(int skierY, int skierHeight)
	{
		if (!this.finished)
		{
			return false;
		}
		if (skierY + skierHeight > this.finishY)
		{
			return true;
		}
		return false;
	}

	
	public final void finish()
	{
		this.finished = true;
		// The finish line starts 70 pixels below baseY and then scrolls up through update.
		this.finishY = baseY + 70;
	}
	
	
    final void draw(Graphics g)
    {
    	if (this.finished)
    	{
    		g.setColor(80, 80, 80);
    		g.drawLine(0, this.finishY, width, this.finishY);
    		return;
    	}    	
    	else if (inactive)
    	{
    		return;
    	}
    	
        // Mirrored gates use flagImageLeft and others flagImageRight for both flags.
        if (this.mirrored)
        {
        	g.drawImage(flagImageLeft, gateX, gateY, 0);
        	g.drawImage(flagImageLeft, gateX + gateWidth, gateY, 0);
        	for(int i = 0; i < poles.length; i++)
        	{
        		poles[i].draw(g);
        	}
        }
        else
        {
        	g.drawImage(flagImageRight, gateX, gateY, 0);
        	g.drawImage(flagImageRight, gateX + gateWidth, gateY, 0);
        	for(int i = 0; i < poles.length; i++)
        	{
        		poles[i].draw(g);
        	}
        }
    }

    
	public final boolean isPassed() 
	{
		return this.passed;
	}
	
	
	final int getY()
	{
		return this.gateY;
	}
    
    
}

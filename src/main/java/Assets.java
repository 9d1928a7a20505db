import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** 
  The snow fight's MIDlet. Holds the state the game and the menu share, and
  draws their text.
*/
public class Assets extends MIDlet
{
  static Assets midlet;
  static PauseableGame game;
  static MenuState menu;
  static SpriteSheet sheet;
  static Image logo;
  
/** The lines of the end of game text. */
  static Vector lines;
  
/** Difficulty, 0 to 2. */
  static int skill;
  
  // MMAPI volume 0 to 100, and vibration length in milliseconds. Neither is 0, so the options show
  // both rows.
  static int volume = 50;
  static int vibraDuration = 200;
  static boolean vibraOn = true;
  static boolean musicOn = true;
  
  static Random generator = new Random();
  
/* One font in one colour, readable on the menu's black and on the game's white. */
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static final int textColor = 0xFF6600;
  
  public void startApp()
  {
    // startApp runs again after a pause; the display then keeps what it showed.
    if (midlet != this)
    {
      midlet = this;
      sheet = new SpriteSheet("s", null, false);
      menu = new MenuState();
      
      // Start on the logo screen; its first key shows the menu screen.
      menu.initMenu();
      MenuState.screen = 0;
      menu.repaintScreen();
      Display.getDisplay(this).setCurrent(menu);
    }
  } // end startApp()
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional) {}
  
/** Returns -n to n. */
  static int random(int n)
  {
    return generator.nextInt() % (n + 1);
  }
  
/** Shows the menu screen. */
  static void showMenu()
  {
    MenuState.menuRow = 0;
    menu.reset();
    Display.getDisplay(midlet).setCurrent(menu);
  }
  
  static int measureText(String s)
  {
    return font.stringWidth(s);
  }
  
  static void drawText(String s, int x, int y, Graphics g)
  {
    g.setFont(font);
    g.setColor(textColor);
    g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
  }
  
/** Draws the text centred across the canvas. */
  static void drawString(String s, int y, Graphics g, Canvas canvas)
  {
    drawText(s, canvas.getWidth() / 2 - measureText(s) / 2, y, g);
  }
  
  static void drawLeftKey(String s, int y, Graphics g, Canvas canvas)
  {
    drawText(s, 2, y, g);
  }
  
  static void drawRightKey(String s, int y, Graphics g, Canvas canvas)
  {
    drawText(s, canvas.getWidth() - 2 - measureText(s), y, g);
  }
  
/** One row of the high score table. */
  static class ScoreEntry
  {
    String name;
    int score;
    
    ScoreEntry(String name, int score)
    {
      this.name = name;
      this.score = score;
    }
  } // end class ScoreEntry
} // end class Assets

/*
 * Draws the menu screens chosen by MenuState.screen and sends key presses to
 * Assets.menu.handleKeys, which then drives this view through cursorUp, cursorDown, activateItem
 * and repaintScreen. State is shared through static fields of MenuState and Assets. Call initMenu
 * before painting screens 1 or 4, because it creates the cursor sprite and measures maxItemWidth.
 * Call layoutMenu before painting screen 6, because it fills helpLines and pageCount. The
 * constructor also prepares a looping MIDI player that the options screen starts and stops.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** 
  Displays the game's menu choices.
*/
public class MenuView extends GameCanvas
{
  /**
   * Pixel width of the widest menu label, used to center the main menu. initMenu only ever raises
   * it and never resets it.
   */
  int maxItemWidth;
  
/* Selection cursor. */
  Sprite cursor;
  
  /**
   * Stays null if the player could not be created; startMusic and stopMusic check for that.
   */
  Player music;
  
  static final int STATE_MENU = 7;
  /**
   * Screen number of the about page, used as a case label in paintScreen in the same way as the
   * literal numbers.
   */
  static final int STATE_ABOUT = 2;
  
  public MenuView()
  {
    // Passing false keeps key events enabled, so keyPressed below is called.
    super(false);
    setFullScreenMode(true);
    
    // Realizing and prefetching here means a later start has less to load. A loop count of -1
    // repeats the song without end. Any failure is ignored and leaves the menu silent.
    try
    {
      // Load song into memory
      music = Manager.createPlayer(getClass().getResourceAsStream("/m.mid"), "audio/midi");
      music.realize();
      music.prefetch();
      music.setLoopCount(-1);
    }
    catch (Exception e) {}
      
    // The volume is set in its own try block, so a missing VolumeControl does not undo the player.
    // If music is null, the resulting exception is caught here as well.
    try 
    {
      VolumeControl control = (VolumeControl)music.getControl("VolumeControl");
      control.setLevel(Assets.volume);
    }
    catch (Exception e) {}
  }

  public void showNotify() {}
  
  /**
   * Item entries are indices into Strings.messages. Without a running game there are five items, 0
   * to 4. With a game running, entry 20 comes first as an extra item. The cursor is cut into
   * square frames as wide as the image is high, and the painting code uses frame 1.
   */
  public void initMenu()
  {
    // Load the logo only once
    if (Assets.logo == null)
    {
      try
      {
        // Load logo image
        Assets.logo = Image.createImage("/mb.png");
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    
    if (Assets.game == null)
    {
      MenuState.items = new int[] { 0, 1, 2, 3, 4 };
    }
    else
    {
      MenuState.items = new int[] { 20, 0, 1, 2, 3, 4 };
    }
    
  // Measure how wide of a boundary box we'll need to accomodate all items
    for (int i = 0; i < MenuState.items.length; i++)
    {
      int tempWidth = Assets.measureText(Strings.messages[MenuState.items[i]]);
      if (maxItemWidth < tempWidth)
        maxItemWidth = tempWidth;
    }
    
    if (cursor == null)
      cursor = new Sprite(Assets.sheet.getImage(GameView.FRAME_13), 
        Assets.sheet.getImage(GameView.FRAME_13).getHeight(), 
        Assets.sheet.getImage(GameView.FRAME_13).getHeight());
  } // end initMenu()
  
/** 
  Wraps the help text and counts its pages.
*/
  public void layoutMenu()
  {
  // Wrap the help text.
    MenuState.helpLines = MenuState.wrapText(Strings.messages[23], getWidth() - 6);

    // The last line is reserved for softkey labels. For example, a height of 176 gives (176-12)/12
    // = 13 lines per page, and 30 help lines give 30/13 = 2 pages plus a remainder of 4, so
    // pageCount becomes 3.
    int linesPerPage = (getHeight() - GameView.lineHeight) / GameView.lineHeight;
    MenuState.pageCount = MenuState.helpLines.size() / linesPerPage;
    if (MenuState.helpLines.size() % linesPerPage != 0) MenuState.pageCount++;
  } // end layoutMenu()
  
  /**
   * Paints into the canvas's off-screen buffer, and flushGraphics then puts it on the display.
   */
  public void repaintScreen()
  {
    Graphics g = getGraphics();
    paintScreen(g);
    flushGraphics();
  }
  
  public void paintScreen(Graphics g)
  {
    // Screen 0 shows the logo only, 1 the main menu, 2 the about page, 3 and 5 the score list, 4
    // the options and 6 the help pages.
    switch (MenuState.screen)
    {
      case 0:
      {
        if (Assets.logo != null) 
        {
          g.drawImage(Assets.logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        break;
      } // end case 0
      case 1:
      {
        // Fill screen with black color
        paintBackground(g, true);

   /// Put the menu in the center of the screen
        int y = MenuState.items.length * GameView.lineHeight / 2;
        // Centers the block of items vertically. For example, 5 items span 5*12/2 = 30 pixels
        // above center, so on a 176 pixel screen y = 88 - 30 = 58.
        y = getHeight() / 2 - y;
        int x = getWidth() / 2 - maxItemWidth / 2;

        for (int i = 0; i < MenuState.items.length; i++)
        {
          Assets.drawText(Strings.messages[MenuState.items[i]], x, y + i * GameView.lineHeight, g);
        }
        
        cursor.setFrame(1);
        // Places the cursor 3 pixels left of the item column, on row menuRow, and centers it
        // vertically within the 12 pixel line.
        cursor.setPosition(x - cursor.getWidth() - 3, y + MenuState.menuRow * GameView.lineHeight + (GameView.lineHeight / 2 - cursor.getHeight() / 2));
        cursor.paint(g);
          
        Assets.drawLeftKey(Strings.messages[10], getHeight() - GameView.lineHeight, g, this);
        Assets.drawRightKey(Strings.messages[4], getHeight() - GameView.lineHeight, g, this);

        break;
      } // end case 1
      case STATE_ABOUT:
      {
        paintBackground(g, false);
        
        g.drawImage(Assets.sheet.getImage(GameView.FRAME_22), getWidth() / 2, getHeight() / 2 - GameView.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
        Assets.drawString("<c> 2004-2005", getHeight() / 2 + Assets.sheet.getImage(GameView.FRAME_22).getHeight() / 2 - GameView.lineHeight, g, this);
        Assets.drawString("www.games.example", getHeight() / 2 + Assets.sheet.getImage(GameView.FRAME_22).getHeight() / 2, g, this);

     // Draw softkey labels
        Assets.drawLeftKey(Strings.messages[9], getHeight() - GameView.lineHeight, g, this);
        
        break;
      } // end case STATE_ABOUT
      case 3:
      case 5:
      {
        // The block is a title line, a blank line and one row per score. For example, with 5
        // scores y = 88 - (7*12/2) = 46, and the rows start at line i + 2.
        int y = (2 + MenuState.scores.size()) * GameView.lineHeight / 2;
        y = getHeight() / 2 - y;
        int x;
        
        if (Assets.logo != null)
          x = getWidth() / 2 - Assets.logo.getWidth() / 2;
        else
          x = 0;
        
        paintBackground(g, true);
        
        Assets.drawText(Strings.messages[2] + ":", x + 4, y, g);
        
        for (int i = 0; i < MenuState.scores.size(); i++)
        {
          Assets.drawText(((Assets.ScoreEntry)MenuState.scores.elementAt(i)).name, x + 4, y + (i + 2) * GameView.lineHeight, g);
          // The score is drawn at getWidth() - (x + 4 + width), which right-aligns it x + 4 pixels
          // from the right edge, mirroring the name's left margin.
          int scoreX = x + 4 + Assets.measureText(String.valueOf(((Assets.ScoreEntry)MenuState.scores.elementAt(i)).score));
          Assets.drawText(String.valueOf(((Assets.ScoreEntry)MenuState.scores.elementAt(i)).score), getWidth() - scoreX, y + (i + 2) * GameView.lineHeight, g);
        }
        
        // Screen 5 shows a status line where screen 3 shows its two softkey labels.
        if (MenuState.screen == 5)
        {
          Assets.drawString(Strings.messages[18], getHeight() - GameView.lineHeight, g, this);
        }
        else
        {
          Assets.drawLeftKey(Strings.messages[9], getHeight() - GameView.lineHeight, g, this);
          Assets.drawRightKey(Strings.messages[11], getHeight() - GameView.lineHeight, g, this);
        }
      
        break;
      } // end case 3 and 5
      case 4:
      {
        // Six lines are reserved for the title, a blank line, three option rows and the skill
        // value. On a 176 pixel screen, y = 88 - 36 = 52.
        int y = 6 * GameView.lineHeight / 2;
        y = getHeight() / 2 - y;
        int x;
       
        if (Assets.logo != null)
          x = getWidth() / 2 - Assets.logo.getWidth() / 2;
        else
          x = 0;
       
        paintBackground(g, true);

        Assets.drawText(Strings.messages[1] + ":", x + 4, y, g);
        
        cursor.setFrame(1);
        cursor.setPosition(x + 1, y + (2 + MenuState.optionRow) * GameView.lineHeight + (GameView.lineHeight / 2 - cursor.getHeight() / 2));
        cursor.paint(g);
        
        // The vibra row and the music row are drawn only when their feature is available. cursorUp
        // and cursorDown skip whichever rows are hidden.
        if (Assets.vibraDuration != 0)
        {
          Assets.drawText(Strings.messages[12], x + 15, y + GameView.lineHeight * 2, g);
          Assets.drawText("<" + (Assets.vibraOn ? "+" : " ") + ">", getWidth() -
            (x + 4 + Assets.measureText("<" + (Assets.vibraOn ? "+" : " ") + ">")), y + GameView.lineHeight * 2, g);
        }
        if (Assets.volume != 0)
        {
          Assets.drawText(Strings.messages[13], x + 15, y + GameView.lineHeight * 3, g);
          Assets.drawText("<" + (Assets.musicOn ? "+" : " ") + ">", getWidth() -
            (x + 4 + Assets.measureText("<" + (Assets.musicOn ? "+" : " ") + ">")), y + GameView.lineHeight * 3, g);
        }
        Assets.drawText(Strings.messages[14], x + 15, y + GameView.lineHeight * 4, g);
        Assets.drawText("<" + Strings.messages[15 + Assets.skill] + ">", getWidth() -
            (x + 4 + Assets.measureText("<" + Strings.messages[15 + Assets.skill] + ">")), y + GameView.lineHeight * 5, g);
            
     // Draw softkey labels
        Assets.drawLeftKey(Strings.messages[9], getHeight() - GameView.lineHeight, g, this);
        Assets.drawRightKey(Strings.messages[10], getHeight() - GameView.lineHeight, g, this);
      
        break;
      } // end case 4
      case 6:
      {
        int linesPerPage = (getHeight() - GameView.lineHeight) / GameView.lineHeight;
        paintBackground(g, false);

        for (int i = 0; i < linesPerPage && MenuState.page * linesPerPage + i < MenuState.helpLines.size(); i++)
        {
          Assets.drawString((String)MenuState.helpLines.elementAt(MenuState.page * linesPerPage + i), i * GameView.lineHeight, g, this);
        }
        
     /// Page number between the softkey labels
        Assets.drawLeftKey(Strings.messages[24], getHeight() - GameView.lineHeight, g, this);
        // The page number is shown counting from 1, so page 0 of 3 appears as "1/3".
        Assets.drawString(String.valueOf(MenuState.page + 1) + "/" + String.valueOf(MenuState.pageCount), getHeight() - GameView.lineHeight, g, this);
        Assets.drawRightKey(Strings.messages[25], getHeight() - GameView.lineHeight, g, this);
        
        break;
      } // end case 6
      default:
      {
        break;
      }
    } // end switch
  } // end paintScreen()
  
  /**
   * Fills the screen black and centers the logo. yPos is 5 pixels below the logo's top edge, or 5
   * pixels from the top of the screen when there is no logo, and logoTop decides whether the
   * FRAME_20 image is drawn there.
   */
  private void paintBackground(Graphics g, boolean logoTop)
  {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    
    int yPos = 5;
    if (Assets.logo != null)
    {
      g.drawImage(Assets.logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      yPos = getHeight() / 2 - Assets.logo.getHeight() / 2 + 5;
    }
      
    if (logoTop)
      g.drawImage(Assets.sheet.getImage(GameView.FRAME_20), getWidth() / 2, yPos, Graphics.HCENTER | Graphics.TOP);
  }
  
  /**
   * The raw codes -1 and -4 skip getGameAction and are passed on as their own flags. 9999 matches
   * no Canvas game action, so those codes set no direction or fire flag. For every other key, a
   * number key and the matching game action both count.
   */
  protected void keyPressed(int key)
  {
    int gameKey = 9999;
    
    if (key != -1 && key != -4)
    {
      gameKey = getGameAction(key);
    }
  
    Assets.menu.handleKeys(
      key == Canvas.KEY_NUM5 || gameKey == Canvas.FIRE,
      key == -1,
      key == -4,
      key == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT,
      key == Canvas.KEY_NUM2 || gameKey == Canvas.UP,
      key == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT,
      key == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN);
  }

  /**
   * Wraps from 0 to 2, then moves off hidden rows. For example, with both vibra and music hidden,
   * starting at 2 the row goes to 1, then 0, then back to 2, so the cursor stays on skill.
   */
  public void cursorUp()
  {
    MenuState.optionRow--;
    if (MenuState.optionRow < 0)
      MenuState.optionRow = 2;

    if (!(Assets.volume != 0) && MenuState.optionRow == 1)
      MenuState.optionRow = 0;
    if (!(Assets.vibraDuration != 0) && MenuState.optionRow == 0)
      MenuState.optionRow = 2;
  } // end cursorUp()

  /**
   * Wraps from 2 to 0, then steps past hidden rows. For example, with vibra hidden and music
   * shown, starting at 2 the row goes to 0 and then to 1.
   */
  public void cursorDown()
  {
    MenuState.optionRow++;
    if (MenuState.optionRow >= 3)
      MenuState.optionRow = 0;

    if (!(Assets.vibraDuration != 0) && MenuState.optionRow == 0)
      MenuState.optionRow++;
    if (!(Assets.volume != 0) && MenuState.optionRow == 1)
      MenuState.optionRow++;
  } // end cursorDown()

  /**
   * Row 0 toggles vibra, row 1 toggles music and starts or stops the player to match, and row 2
   * cycles skill through 0, 1, 2 and back to 0.
   */
  public void activateItem()
  {
    switch (MenuState.optionRow)
    {
      case 0:
      {
        Assets.vibraOn = !Assets.vibraOn;
        break;
      }
      case 1:
      {
        Assets.musicOn = !Assets.musicOn;
        if (Assets.musicOn) 
        {
          startMusic();
        }
        else
        {
          stopMusic();
        }
        break;
      }
      case 2:
      {
        Assets.skill++;
        if (Assets.skill >= 3)
          Assets.skill = 0;
        break;
      }
    } // end switch
  } // end activateItem()
  
  /**
   * Does nothing when the player was never created, and any player error is swallowed.
   */
  public void stopMusic()
  {
    try
    {
      if (music != null)
        music.stop();
    }
    catch (Exception e) {}
  } // end stopMusic()
  
  /**
   * Because the loop count was set to -1 in the constructor, once started the song repeats until
   * stopMusic is called.
   */
  public void startMusic()
  {
    try
    {
      if (music != null)
        music.start();
    }
    catch (Exception e) {}
  } // end startMusic()
} // end class MenuView

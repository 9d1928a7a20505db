import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/** 
  Handles rendering and user input for the game. 
*/
public class GameView extends GameCanvas
{
/* Phone vendor. */
  static final String vendor = "siemens";
  
/** The target number of milliseconds between frames. */
  static final long frameDelay = 33L;
  
  /**
   * The back buffer is created at this fixed size, not at the canvas size, so static tiles beyond
   * 132 by 176 pixels never reach the cached static layer.
   */
  static final int screenWidth = 132;
  static final int screenHeight = 176;

  static final int[][] frameTable = 
  { 
    { 8,8,8,8,8,8,8,8,5,8,8,8,12 },
    { 8,8,8,8,8,8,8,8,8,12,8,8,8 },
    { 5,7,8,13,7,4,7,4,9,4,4,6,7 },
    { 6,8,7,8,6,8,8,8,8,8,8,8,8 }
  };
 
  static final int lineHeight = 12;
  
  static final int FRAME_0 = 0;
  static final int FRAME_1 = 1;
  static final int FRAME_2 = 2;
  static final int FRAME_3 = 3;
  static final int FRAME_4 = 4;
  static final int FRAME_5 = 5;
  static final int FRAME_6 = 6;
  static final int FRAME_7 = 7;
  static final int FRAME_8 = 8;
  static final int FRAME_9 = 9;
  static final int FRAME_10 = 10;
  static final int FRAME_11 = 11;
  static final int FRAME_12 = 12;
  static final int FRAME_13 = 13;
  static final int FRAME_14 = 14;
  static final int FRAME_15 = 15;
  static final int FRAME_16 = 16;
  static final int FRAME_17 = 17;
  static final int FRAME_18 = 18;
  static final int FRAME_19 = 19;
  static final int FRAME_20 = 20;
  static final int FRAME_21 = 21;
  static final int FRAME_22 = 22;
  static final int FRAME_23 = 23;
  static final int FRAME_24 = 24;
  /**
   * Same value as FRAME_15, so both pick the same sheet frame.
   */
  static final int FRAME_15_ALT = 15;
  static final int FRAME_29 = 29;
  
/* Marker drawn left of the player */
  Sprite leftCursor;
  /* Marker drawn right of the player */
  Sprite rightCursor;

/** Icon drawn once per life */
  Sprite snowIcon;
  
// -----------------------------------------------------------------
  static final int ballSpeeds[] = { 6,6,6,6,6,6,6,6,5,5,5,5,5,5,4,4,4,4,3,3,3,2,2,2 };
  
  static final int ballFrames[] = { 0,0,0,0,0,0,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0,0 }; 
  
  static final int catapultSpeeds[] = { 6,6,6,6,6,6,5,5,5,5,5,5,4,4,4,4,3,3,2,2 };
  
  static final int catapultFrames[] = { 1,1,1,1,1,2,2,2,2,2,2,2,2,2,1,1,1,1,1,1 };

/** A buffer for rendering. */
  Image backBuffer;
  
/** The initial rendering of the static tiles, stored in an image so that they
  are drawn as a single layer. The corresponding Layer is inserted into each
  frame's LayerManager.
*/
  Sprite staticLayer;
// -----------------------------------------------------------------
  
  public GameView()
  {
    // Passing false keeps key events flowing to keyPressed and keyReleased; with true the game
    // keys would not be delivered there.
    super(false);
    setFullScreenMode(true);
      
    leftCursor = new Sprite(Assets.sheet.getImage(FRAME_15));
    rightCursor = new Sprite(Assets.sheet.getImage(FRAME_16));
    
    snowIcon = new Sprite(Assets.sheet.getImage(FRAME_21));
    
    // The buffer starts white, so any area the static tiles leave uncovered shows white in the
    // cached snapshot.
    backBuffer = Image.createImage(screenWidth, screenHeight);
    Graphics g = backBuffer.getGraphics();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, screenWidth, screenHeight);
  } // end GameView()

  public void showNotify() {}

  public void hideNotify() {}
  
  public void render()
  {
    Graphics g = getGraphics();
    
    // Each state paints the world first. Any state outside 1 to 6 draws nothing and only flushes
    // what the buffer already holds.
    switch (Assets.game.state)
    {
      case 1:
      {
        paintWorld(g);
        paintTimer(g);
        paintCatapultHud(g);
        break;
      } // end case 1
      case 2:
      {
        paintWorld(g);
        break;
      } // end case 2
      case 3:
      {
        paintWorld(g);
        paintScores(g);
        break;
      } // end case 3
      case 4:
      {
        paintWorld(g);
        // Show timer and held-sprite markers only when the deadline is set.
        if (Assets.game.deadline != -1)
        {
          paintTimer(g);
          paintCatapultHud(g);
        }
        // Label 19 of Strings ("paused") is drawn at half the canvas height.
        Assets.drawString(Strings.messages[19], getHeight() / 2, g, this);
        break;
      } // end case 4
      case 5:
      case 6:
      {
        paintWorld(g);
        if (Assets.game.state == 6)
        {
          // Centres the text block on the game area. Multiplication runs before division: 3 lines
          // on a height of 176 start at 88 - 36 / 2 = 70, then 82 and 94.
          int y = Assets.game.bounds.height / 2 - lineHeight * Assets.lines.size() / 2;
          for (int i = 0; i < Assets.lines.size(); i++)
          {
            Assets.drawString((String)Assets.lines.elementAt(i), y, g, this);
            y += lineHeight;
          }
        }
        else
        {
          paintScores(g);
          Assets.drawString(Strings.messages[21] + "!", 5, g, this);
        }
        break;
      } // end case 5 and 6
      default:
      {
        break;
      }
    } // end switch

    // Drawing went to the canvas's off-screen buffer; nothing shows until this flush.
    flushGraphics();
  } // end render()

/** Renders all of the shapes in the game. */
  private void paintWorld(Graphics g)
  {
/* The static tiles are painted once into the back buffer. That buffer is then
  wrapped in a Sprite and used as the bottom layer of every frame. */
    if (staticLayer == null)
    {
      // This snapshot is taken only once per view. Later changes to the static tiles stay
      // invisible unless staticLayer is set back to null.
      LayerManager gameWorld = new LayerManager();

      for (int i = 0; i < Assets.game.staticSprites.tiles.length; i++)
      {
        addLayer(gameWorld, Assets.game.staticSprites.tiles[i]);
      }

      // Ok, now the layer is full of static stuff. Take a snapshot.
      gameWorld.paint(backBuffer.getGraphics(), 0, 0);

      // Now create a Sprite around the offscreen image, so gameWorld
      // can insert it as a Layer.
      staticLayer = new Sprite(backBuffer);
    } // end if static layer not created

  // Ok, got the static layer. Now create a LayerManager for dynamic stuff.
    LayerManager gameWorld = new LayerManager();
 
  // Insert the layer containing static elements.
    gameWorld.insert(staticLayer, 0);
 
  // Add sprites
    for (int i = 0; i < Assets.game.sprites.tiles.length; i++)
    {
      // Actions are added after sprites, so they paint above them; the static layer stays at the
      // bottom because everything is inserted on top of it.
      addLayer(gameWorld, Assets.game.sprites.tiles[i]);
    }
  
// Add dynamic stuff
    for (int i = 0; i < Assets.game.actions.tiles.length; i++)
    {
      addLayer(gameWorld, Assets.game.actions.tiles[i]);
    }

// Paint the gameWorld.
    gameWorld.paint(g, 0, 0);

  /* Paint one icon per life */
    for (int i = 0; i < Assets.game.lives; i++)
    {
      // Icons start at x = 1 and sit side by side; with a 10 pixel icon the third one lands at x =
      // 21.
      snowIcon.setPosition(i * snowIcon.getWidth() + 1, 1);
      snowIcon.paint(g);
    }
    
// Paint any visible messages
    if (Assets.game.message != null)
    {
      Assets.drawText(Assets.game.message, Assets.game.messageX, 
        Assets.game.messageTimer, g);
    }
  } // end paintWorld()

  private void paintCatapultHud(Graphics g)
  {
  /* While a sprite is held, markers are drawn on the left and right
  side of the player. */
    if (Assets.game.heldSprite != null)
    {
      // The left marker ends 5 pixels left of the player, the right one starts 2 pixels past its
      // right edge; both sit 5 pixels above its top.
      leftCursor.setPosition(
        Assets.game.player.bounds.x - 5 - leftCursor.getWidth(),
        Assets.game.player.bounds.y - 5);
      leftCursor.paint(g);
      
      rightCursor.setPosition(
        Assets.game.player.bounds.right() + 2,
        Assets.game.player.bounds.y - 5);
      rightCursor.paint(g);
      
    /* Draw a copy of the held sprite at its position, using its image,
    size and frame number. */
      Sprite mirror = new Sprite(Assets.game.heldSprite.sheet.image,
        Assets.game.heldSprite.bounds.width, Assets.game.heldSprite.bounds.height);
        
      mirror.setPosition(Assets.game.heldSprite.bounds.x, 
        Assets.game.heldSprite.bounds.y);
      
      // The frame must lie within the frames the sheet image holds at the held sprite's size,
      // otherwise setFrame throws.
      mirror.setFrame(Assets.game.heldSprite.frame);
      mirror.paint(g);
    } // end if sprite held
  } // paintCatapultHud()

/** Renders the countdown timer on the top of the screen. */
  private void paintTimer(Graphics g)
  {
    int seconds;
    
    Assets.drawString(Strings.messages[5], 5, g, this);
    // In state 1 the deadline is a clock time. Integer division truncates toward zero: 4500 ms
    // left shows 4, and up to 999 ms past the deadline still shows 0.
    if (Assets.game.state == 1)
    {
    /* Compute the difference between now and then. There are 1000 milliseconds
    in a second, so we divide to get just seconds. */
      seconds = (int)((Assets.game.deadline - System.currentTimeMillis()) / 1000L);
    }
    else
    {
      // Outside state 1 the stored value itself is shown as milliseconds, so 12500 shows 12.
      seconds = (int)(Assets.game.deadline / 1000L);
    }
    Assets.drawString(String.valueOf(seconds), 15, g, this);
    // Levels count from 0 but are shown from 1.
    Assets.drawString(Strings.messages[6] + ": "
      + (Assets.game.level + 1), 30, g, this);
  } // end paintTimer()
  
  private void paintScores(Graphics g)
  {
    // A label wider than 112 pixels is split at the first space at or after its middle, so it must
    // contain one there. "level score" splits after "level"; on a height of 176 the two lines land
    // at 70 and 82.
    if (Assets.measureText(Strings.messages[7]) > 112) 
    {
      String str;
      int len = Strings.messages[7].length();
      int index = Strings.messages[7].indexOf(" ", len / 2);
      str = Strings.messages[7].substring(0, index);

      Assets.drawString(str, Assets.game.bounds.height / 2 - 6 - lineHeight, g, this);
      
      str = Strings.messages[7].substring(str.length() + 1);
      Assets.drawString(str + ": " + Assets.game.roundScore, Assets.game.bounds.height / 2 - 6, g, this);
    }
    else
    {
      Assets.drawString(Strings.messages[7] + ": " + Assets.game.roundScore,
        Assets.game.bounds.height / 2 - 6, g, this);
    }
    
    // This label is split at its first space instead and must contain one; its lines land at 94
    // and 106 on a height of 176.
    if (Assets.measureText(Strings.messages[8]) > 112) 
    {
      String str;
      int len = Strings.messages[8].length();
      int index = Strings.messages[8].indexOf(" ");
      str = Strings.messages[8].substring(0, index);

      Assets.drawString(str, Assets.game.bounds.height / 2 + 6, g, this);
      
      str = Strings.messages[8].substring(str.length() + 1);
      Assets.drawString(str + ": " + Assets.game.score,
        Assets.game.bounds.height / 2 + 6 + lineHeight, g, this);
    }
    else
    {
      Assets.drawString(Strings.messages[8] + ": " + Assets.game.score,
       Assets.game.bounds.height / 2 + 6, g, this);
    }
  } // end paintScores()

/** Inserts a tile's sprite into a LayerManager. */
  private void addLayer(LayerManager lm, TileLayer.Tile tile)
  {
    // tile.tag must already hold a Sprite from createSprite; painting a tile without one fails
    // here.
    Sprite sprite = (Sprite)tile.tag;
    sprite.setFrame(tile.frame);
    sprite.setPosition(tile.bounds.x, tile.bounds.y);
    // Index 0 is the top of a LayerManager, so each layer inserted here covers the ones inserted
    // before it.
    lm.insert(sprite, 0);
  } // end addLayer()

  protected void keyPressed(int key)
  {
    // 9999 matches no Canvas game action. The raw codes -1 and -4 skip getGameAction, so they only
    // count through their own flags below.
    int gameKey = 9999;
    
    if (key != -1 && key != -4)
    {
      gameKey = getGameAction(key);
    }
    
  /* Both the number keys and the game actions are accepted; the raw
  key codes -1 and -4 are passed on separately. */
    Assets.game.handleKeys(
      key == Canvas.KEY_NUM5 || gameKey == Canvas.FIRE,
      key == -1,
      key == -4,
      key == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT,
      key == Canvas.KEY_NUM2 || gameKey == Canvas.UP,
      key == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT,
      key == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN);
  } // end keyPressed()

  protected void keyReleased(int key)
  {
    int gameKey = 9999;

    if (key != -1 && key != -4)
    {
      gameKey = getGameAction(key);
    }
    
    // Releases that arrive while no game exists are dropped.
    if (Assets.game != null)
    {
      Assets.game.clearKeys(
        key == Canvas.KEY_NUM5 || gameKey == Canvas.FIRE,
        key == -1,
        key == -4,
        key == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT,
        key == Canvas.KEY_NUM2 || gameKey == Canvas.UP,
        key == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT,
        key == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN);
    }
  } // end keyReleased()
  
  /** Creates the Sprite for a tile and stores it in the tile's tag. */
  public static void createSprite(final TileLayer.Tile tile)
  {
    // Animated tiles need an image whose width and height are whole multiples of the tile size, or
    // the frame-size Sprite constructor throws.
    Sprite sprite = null;

  /* A static tile gets a Sprite of the whole image. */
    if (!tile.animated)
    {
      // A Sprite made from the whole image has a single frame, so such tiles must keep frame 0
      // when addLayer sets it.
      sprite = new Sprite(tile.sheet.image);
    }
    else
    {
  /* An animated tile gets a Sprite whose frames have the tile's size. */
      sprite = new Sprite(tile.sheet.image, tile.bounds.width, tile.bounds.height);
    }
  
    tile.tag = sprite;
  } // end createSprite()
    
  public void vibrate()
  {
    try
    {
      // Any failure to vibrate is ignored so it cannot stop the game; a duration of 0 stops
      // vibration.
      Display.getDisplay(Assets.midlet).vibrate(Assets.vibraDuration);
    }
    catch(Exception e) {}
  }
} // end class GameView

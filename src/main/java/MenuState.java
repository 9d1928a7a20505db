import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.bouncycastle.util.encoders.Hex;

/** 
  The menu's state: which screen shows, the keys on each screen and the high
  score table kept on the phone.
*/
public class MenuState extends MenuView implements Runnable
{
/** 0 logo, 1 menu, 2 about, 3 high scores, 4 options, 5 sending, 6 help pages. */
  static int screen;
  
/** The menu rows, as indexes into Strings.messages. */
  static int[] items;
  static int menuRow;
  static int optionRow;
  
  static Vector helpLines;
  static int page;
  static int pageCount;
  
/** The high score table, highest first. */
  static Vector scores;
  
  static final int maxScores = 5;
  static final String storeName = "hiscore";
  
  public MenuState()
  {
    scores = new Vector();
    
    // Load the table; with none saved yet it stays empty.
    try
    {
      RecordStore store = RecordStore.openRecordStore(storeName, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      for (int n = in.readInt(); n > 0; n--)
        scores.addElement(new Assets.ScoreEntry(in.readUTF(), in.readInt()));
      store.closeRecordStore();
    }
    catch (Exception e) {}
  } // end MenuState()
  
  static Vector wrapText(String text, int maxWidth)
  {
    return PauseableGame.wrapText(text, maxWidth);
  }
  
/** Whether the score enters the table. */
  static boolean qualifies(int score)
  {
    return scores.size() < maxScores || score > ((Assets.ScoreEntry)scores.lastElement()).score;
  }
  
/** 
  Puts the entry below the scores at least as high, drops the one pushed off
  the end and saves the table.
*/
  static void addScore(String name, int score)
  {
    int i = 0;
    while (i < scores.size() && ((Assets.ScoreEntry)scores.elementAt(i)).score >= score)
      i++;
    scores.insertElementAt(new Assets.ScoreEntry(name, score), i);
    if (scores.size() > maxScores)
      scores.removeElementAt(maxScores);
    
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(scores.size());
      for (i = 0; i < scores.size(); i++)
      {
        out.writeUTF(((Assets.ScoreEntry)scores.elementAt(i)).name);
        out.writeInt(((Assets.ScoreEntry)scores.elementAt(i)).score);
      }
      
      RecordStore store = RecordStore.openRecordStore(storeName, true);
      if (store.getNumRecords() == 0)
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
      else
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
      store.closeRecordStore();
    }
    catch (Exception e) {}
  } // end addScore()
  
/** Shows the menu screen. */
  public void reset()
  {
    initMenu();
    layoutMenu();
    screen = 1;
    
    if (Assets.musicOn)
      startMusic();
    repaintScreen();
  } // end reset()
  
  public void handleKeys(boolean fire, boolean back, boolean pause, boolean left, boolean up, boolean right,
    boolean down)
  {
    switch (screen)
    {
      case 0:
      {
        // Any key leaves the logo.
        reset();
        break;
      } // end case 0
      case 1:
      {
        if (up)
          menuRow = (menuRow + items.length - 1) % items.length;
        if (down)
          menuRow = (menuRow + 1) % items.length;
        
        if (fire || back)
        {
          switch (items[menuRow])
          {
            case 0:
              screen = 6;
              page = 0;
              break;
            case 1:
              screen = 4;
              break;
            case 2:
              screen = 3;
              break;
            case 3:
              screen = 2;
              break;
            case 20:
              // The game was paused when the menu showed; it resumes on its own keys.
              stopMusic();
              Display.getDisplay(Assets.midlet).setCurrent(Assets.game);
              break;
          }
        }
        
        // Right "exit", or the "exit" row selected, ends the MIDlet.
        if (pause || (fire || back) && items[menuRow] == 4)
        {
          Assets.midlet.destroyApp(true);
          Assets.midlet.notifyDestroyed();
        }
        break;
      } // end case 1
      case 2:
      {
        if (back)
          screen = 1;
        break;
      } // end case 2
      case 3:
      {
        if (back)
          screen = 1;
        
        if (pause)
        {
          screen = 5;
          new Thread(this).start();
        }
        break;
      } // end case 3
      case 4:
      {
        if (up)
          cursorUp();
        if (down)
          cursorDown();
        if (fire || pause)
          activateItem();
        if (back)
          screen = 1;
        break;
      } // end case 4
      case 6:
      {
        if (back)
          page = (page + 1) % pageCount;
        
        if (pause)
        {
          stopMusic();
          Assets.game = new PauseableGame();
          Display.getDisplay(Assets.midlet).setCurrent(Assets.game);
          Display.getDisplay(Assets.midlet).callSerially(Assets.game);
        }
        break;
      } // end case 6
    } // end switch
    
    repaintScreen();
  } // end handleKeys()
  
/** Sends the high score table, shows the answer, then the table again. */
  public void run()
  {
    Alert alert;
    
    try
    {
      StringBuffer table = new StringBuffer();
      for (int i = 0; i < scores.size(); i++)
      {
        table.append(((Assets.ScoreEntry)scores.elementAt(i)).name + "*"
          + ((Assets.ScoreEntry)scores.elementAt(i)).score + "*");
      }
      
      HttpConnection connection = (HttpConnection)Connector.open("http://www.games.example/hiscore?d="
        + new String(Hex.encode(table.toString().getBytes())));
      // An answer without a length (-1) fails here.
      byte[] answer = new byte[(int)connection.getLength()];
      DataInputStream in = connection.openDataInputStream();
      in.readFully(answer);
      in.close();
      connection.close();
      
      alert = new Alert(null, Strings.messages[30] + new String(answer), null, null);
    }
    catch (Exception e)
    {
      alert = new Alert(null, Strings.messages[31], null, null);
    }
    
    screen = 3;
    repaintScreen();
    Display.getDisplay(Assets.midlet).setCurrent(alert, this);
  } // end run()
} // end class MenuState

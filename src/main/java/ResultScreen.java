import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** 
  Asks for the player's name when a score enters the high score table.
*/
public class ResultScreen extends TextBox implements CommandListener
{
  int score;
  
  public ResultScreen(int score, int constraints)
  {
    super(Strings.messages[22], "", 10, constraints);
    this.score = score;
    addCommand(new Command("OK", Command.OK, 1));
    setCommandListener(this);
  } // end ResultScreen()
  
  public void commandAction(Command c, Displayable d)
  {
    MenuState.addScore(getString(), score);
    
    // Show the table with the new entry.
    Assets.showMenu();
    MenuState.screen = 3;
    Assets.menu.repaintScreen();
  } // end commandAction()
} // end class ResultScreen

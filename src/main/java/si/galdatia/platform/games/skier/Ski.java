/*
 * A MIDlet that builds the skier canvas, a help alert and the game menu in its constructor. It
 * ties the canvas loop to the lifecycle: startApp starts it, pauseApp stops it and destroyApp
 * saves a hide time.
 */
package si.galdatia.platform.games.skier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import si.galdatia.platform.portal.PortalSession;

public class Ski extends MIDlet
{
    private SkierCanvas game;
    private Alert helpAlert;

    public Ski()
    {
        Display.getDisplay(this);
        
        game = new SkierCanvas();
        
        helpAlert = new Alert("Help");
        // Alert.FOREVER keeps the help shown until the user dismisses it.
        helpAlert.setTimeout(Alert.FOREVER);
        helpAlert.setString("Welcome skiers!" +
                "\n \nSki is a fun free game for your mobile phone. " +
                "\n Guide your ski racer down " +
                "\n a fast slalom course to gain " +
                "\nas many points as possible! " +
                "\nIf you miss gates, you get " +
                "\n10 sec. penelty. If you crash into tree " +
                "\nyou get 5 sec. penelty. " +
                "\n\nBe best skier, and own snow mountains.");

        GameMenu.install(this, game);
    }

    /**
     * startApp runs at first launch and again on each resume after pauseApp, so a new
     * PortalSession is created before every loop start.
     */
    public void startApp()
    {
        new PortalSession(this, game);
        
        game.startLoop();        
    }

    public void pauseApp()
    {
        game.stopLoop();
    }

    
    public void destroyApp(boolean unconditional)
    {
        game.saveHideTime();
    }
    
    
    final void showHelp()
    {
        Display.getDisplay(this).setCurrent(helpAlert);
    }

    
    public final SkierCanvas getGame()
    {
    	return game;
    }
    
}

package si.galdatia.platform.account;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import si.galdatia.platform.portal.PortalSession;

/**
 * InfoScreen implements error and info screen across the system, it is set to display last screen as
 * back command or as continue command.
 * */
public class InfoScreen extends Form implements CommandListener{
    
    /**
     * These commands are static, so every InfoScreen shares them; commandAction matches them by
     * identity.
     */
    public static Command continueCommand = new Command("Continue", Command.OK, 1);    
    public static Command exitCommand = new Command("Exit", Command.CANCEL, 1); 
    private static Command visitCommand = new Command("Visit", Command.CANCEL, 2);
    private static String siteUrl = "http://wap.gamesite.example";

    /**
     * Null after clearPreviousScreen, in which case Continue passes null to showScreen.
     */
    public Displayable previousScreen = null;
    
    /**
     * Simple constructor. Title of screen is default ("Info").
     */
    public InfoScreen() {        
        super(" Info ");
        // Takes the screen that is current at construction time as the Continue target.
        this.previousScreen = PortalSession.getDisplayable();
        this.setCommandListener(this);
        this.addCommand(continueCommand);
    }
    
    /**
     * Constructor to specify previous screen before display this screen to user.
     * @param previous -Screen to get start to,when back comand is received.
     */    
    public InfoScreen(Displayable previous) {
        super(" Info ");
        this.previousScreen = previous;
        this.setCommandListener(this);
        this.addCommand(continueCommand);
    }

    /**
     * Change continue command to exit command.
     */
    public final void switchToExitCommand(){
        this.removeCommand(continueCommand);
        this.addCommand(exitCommand);        
    }

    /**
     * Add visit command to visit site.
     */
    public final void addVisitCommand(){
        this.addCommand(visitCommand);
    }

    /**
     * Remove continue command.
     */
    public final void removeContinueCommand(){
        this.removeCommand(continueCommand);        
    }
    
    /**
     * Clear previous screen connection to this screen.
     */
    public final void clearPreviousScreen(){
        this.previousScreen = null;
    }

    /**
     * Implementaion of performing actions after continue button pressed.
     * @param c
     * @param d
     */
    public void commandAction(Command c, Displayable d) {
        
        //Continue. Show last screen what was before this one ....
        if (c == continueCommand) {
            PortalSession.showScreen(previousScreen);
        }
        
        //Perform exit application.
        if (c == exitCommand){
            PortalSession.exitApp();
        }

        // Perform visit site.
        if (c == visitCommand){
            boolean web;
            try {
                MIDlet web_midlet = PortalSession.getMidlet();
                // platformRequest returns true when the MIDlet must exit before the platform can
                // handle the URL, so the app exits then.
                web = web_midlet.platformRequest(siteUrl);
                if (web){
                    PortalSession.exitApp();
                }
            } catch (ConnectionNotFoundException e) {
                    // Thrown when the platform cannot handle the URL; the app keeps running and
                    // shows an alert.
                    Alert urlNotFound = new Alert("Error");
                    urlNotFound.setString("Can't find URL : "+siteUrl);
                    PortalSession.showScreen(urlNotFound);
                    e.printStackTrace();
            }

        }
    }    
}

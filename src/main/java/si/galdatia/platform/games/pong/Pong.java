/*
 * Entry point of the game: the constructor builds the canvas, a help alert and the Help/About/Exit
 * menu, and the lifecycle callbacks drive the canvas. startApp opens a portal session and calls
 * start, which does nothing until the player has chosen Start. pauseApp and destroyApp stop the
 * loop, and destroyApp also releases the session.
 */
package si.galdatia.platform.games.pong;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import si.galdatia.platform.portal.PortalSession;

public class Pong extends MIDlet {
    private PongCanvas game;
    private Alert helpAlert;


    public Pong() {
    	Display.getDisplay(this);

        game = new PongCanvas();

        helpAlert = new Alert("Help");
        helpAlert.setTimeout(Alert.FOREVER);
        helpAlert.setString(
            "Welcome in game Pong!\n" +
            "Main goal of game is that you get best score \n"+ 
            "and driven away balls.\n" +
            "Have fun!"
            );

        PongMenuListener.attach(this, game);
    }

    public void startApp() {
    	new PortalSession(this, game);

        game.start();
    }

    public void pauseApp() {
        game.stop();
    }

    public void destroyApp(boolean unconditional) {
    	PortalSession.release();

        game.shutdown();
    }


    /**
     * Called from the menu listener; the alert stays up until dismissed because its timeout is
     * FOREVER.
     */
    final void showHelp() {
        Display.getDisplay(this).setCurrent(helpAlert);
    }

}

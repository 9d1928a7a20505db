/*
 * Supplies the Help, About and Exit commands to a displayable and acts on them: help goes back to
 * the midlet, about opens the about screen on the midlet's display, and exit goes through the
 * portal session. Commands it does not recognise are ignored.
 */
package si.galdatia.platform.games.pong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import si.galdatia.platform.portal.PortalSession;

final class PongMenuListener
    implements CommandListener
{
    private Pong midlet;

    private Command helpCommand = new Command("Help", Command.SCREEN, 1001);
    private Command aboutCommand = new Command("About", Command.SCREEN, 1002);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1003);


    /**
     * attach menu listener to given displayable
     */
    static void attach(Pong midlet, Displayable d) {
        // When d is the game canvas, its overridden setCommandListener stores ml for forwarding,
        // so the canvas still receives its own commands first.
        PongMenuListener ml = new PongMenuListener(midlet);
        d.addCommand(ml.helpCommand);
        d.addCommand(ml.aboutCommand);
        d.addCommand(ml.exitCommand);
        d.setCommandListener(ml);
    }

    private PongMenuListener(Pong midlet) {
        this.midlet = midlet;
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == helpCommand)
            midlet.showHelp();
        else if (cmd == aboutCommand)
            PongAboutScreen.show(Display.getDisplay(midlet));
        else if (cmd == exitCommand)
        	PortalSession.exitApp();
    }
}

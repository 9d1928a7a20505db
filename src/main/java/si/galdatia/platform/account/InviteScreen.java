/*
 * Collects one e-mail address and, on Invite, sends the invitation request through Connect,
 * passing this screen as its ActionsInterface. The answer text goes to continueConnectionFW and is
 * shown on an InfoScreen. previousScreen, given at construction, is where both Back and that
 * InfoScreen lead.
 */
package si.galdatia.platform.account;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import si.galdatia.platform.framework.ActionsInterface;
import si.galdatia.platform.framework.Connect;
import si.galdatia.platform.portal.PortalSession;

/**
 * Sends an invitation to a friend's e-mail address and shows the server's answer.
 */
public final class InviteScreen extends Form implements CommandListener, ActionsInterface {

    private Command inviteCommand = new Command("Invite", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Displayable previousScreen;

    public InviteScreen(Displayable previous) {
        super("Invite friend");
        this.previousScreen = previous;
        // The field is form item 0, which commandAction reads with get(0), so nothing may be
        // appended before it.
        append(new TextField("Email : ", "", 200, TextField.EMAILADDR));
        addCommand(inviteCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {

        if (command == inviteCommand) {
            String email = ((TextField) this.get(0)).getString();
            // A loose check: '@' and '.' must each appear after the first character, in any order.
            // So "a.b@c" passes, while "ab@cd" and "@x.y" fail.
            if (email.indexOf("@") > 0 && email.indexOf(".") > 0) {
                new Connect(PortalSession.buildInviteUrl(email), this);
            } else {
                Alert alert = new Alert("ERROR", "Email must be like : name@domain.com",
                                        null, AlertType.ERROR);
                PortalSession.showScreen(alert);
            }
        }

        if (command == backCommand) {
            PortalSession.showScreen(previousScreen);
        }
    }

    // Show the server's answer; Continue returns to the screen before this one.
    public final String continueConnectionFW(String temp) {
        // Passing previousScreen, not this form, means leaving the answer skips back past the
        // invite form.
        Form info = new InfoScreen(previousScreen);
        info.append(temp);
        PortalSession.showScreen(info);
        return null;
    }

}

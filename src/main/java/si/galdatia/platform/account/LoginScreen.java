/*
 * Builds the login form and sends the user name with the hashed password as a login request
 * through Connect. The reply text comes to continueConnectionFW. If it contains Connect.separator,
 * the login counts as accepted: the name and password hash are written to records 1 and 2 of
 * PortalSession's store, and the ads are parsed, loaded and shown. Any other reply is put in
 * message item 0 and shown on an error InfoScreen that leads back here. Subclasses rely on the
 * item order fixed in the constructor.
 */
package si.galdatia.platform.account;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import si.galdatia.platform.framework.ActionsInterface;
import si.galdatia.platform.framework.Connect;
import si.galdatia.platform.portal.PortalSession;

/**
 * Login form. Item 0 shows messages, items 1 and 2 are the user name and password fields; the
 * register screens extend it and append the e-mail field as item 3.
 */
public class LoginScreen extends Form implements CommandListener, ActionsInterface {

    /**
     * These are static, so subclasses can take these exact instances off with removeCommand; every
     * LoginScreen shares both.
     */
    public static Command loginCommand = new Command("Login", Command.OK, 1);
    public static Command exitCommand = new Command("Exit", Command.EXIT, 1);
    /**
     * Only login sets this, and continueConnectionFW uses it to parse the ad list, so a reply must
     * follow a login call on this instance.
     */
    private Connect connection;

    public LoginScreen(String title) {
        super(title);
        append(new StringItem("", ""));
        append(new TextField("Username : ", "", 50, TextField.ANY));
        append(new TextField("Password : ", "", 50, TextField.PASSWORD));
        addCommand(loginCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    //** COMMANDS ACTIONS ************************************************//

    public void commandAction(Command command, Displayable screen) {

        if (command == loginCommand) {
            TextField usernameInput = (TextField) this.get(1);
            TextField passwordInput = (TextField) this.get(2);

            if (usernameInput.getString().length() != 0
                    && passwordInput.getString().length() != 0) {
                login(usernameInput.getString(), PortalSession.hashPassword(passwordInput.getString()));
            } else {
                Alert alert = new Alert("ERROR", "User name or password can not be empty!",
                                        null, AlertType.ERROR);
                PortalSession.showScreen(alert);
            }
        }

        if (command == exitCommand) {
            PortalSession.exitApp();
        }
    }

    // Log in at the server; the reply comes back through continueConnectionFW.
    public void login(String username, String password) {
        this.connection = new Connect(PortalSession.buildLoginUrl(username, password), this);
    }

    //** HANDLE RESPONSES FROM SERVER ************************************//

    public String continueConnectionFW(String temp) {

        if (temp.indexOf(Connect.separator) >= 0) {
            // The ad list: the login was accepted.
            String username = ((TextField) this.get(1)).getString();
            String password = ((TextField) this.get(2)).getString();
            // The fields are read again when the reply arrives. If either is empty by then the
            // save is skipped, but the ads are still shown.
            if (username.length() != 0 && password.length() != 0) {
                try {
                    // With create false, a missing store throws, as does setRecord on an absent
                    // record ID. Both are caught below as RecordStoreException and only printed,
                    // and the ads still load. The finally closes the store even when a write
                    // fails.
                    PortalSession.store = RecordStore.openRecordStore(PortalSession.storeName, false);
                    try {
                        byte[] data = username.getBytes();
                        PortalSession.store.setRecord(1, data, 0, data.length);
                        // The raw field text is hashed here the same way as in the login call made
                        // from commandAction.
                        data = PortalSession.hashPassword(password).getBytes();
                        PortalSession.store.setRecord(2, data, 0, data.length);
                    } finally {
                        PortalSession.store.closeRecordStore();
                    }
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
            this.connection.parseStringToAdVector(temp);
            PortalSession.loadAds();
            PortalSession.showAds();
        } else {
            ((StringItem) this.get(0)).setText(temp);

            Form errorForm = new InfoScreen(this);
            errorForm.setTitle("ERROR");
            errorForm.append(temp);
            PortalSession.showScreen(errorForm);
        }
        return null;
    }

}

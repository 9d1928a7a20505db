/*
 * Builds the portal's welcome form: a greeting that depends on whether the session user name is
 * "unregistered", a logo, and five image buttons, each bound to its own item command with this
 * screen as the listener. The no-argument constructor appends the items in display order and then
 * shows the form through PortalSession. When a button is pressed, commandAction maps its command
 * to a direct login, the login, register or invite screen, or a login followed by marking the
 * session finished.
 */
package si.galdatia.platform.framework;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import si.galdatia.platform.account.ButtonItem;
import si.galdatia.platform.account.InfoScreen;
import si.galdatia.platform.account.InviteScreen;
import si.galdatia.platform.account.LoginScreen;
import si.galdatia.platform.portal.PortalSession;

/**
 *  This class is welcoming screen for our games.
 *  It lets the user navigate to games or features.
 */
public class Welcome extends InfoScreen  implements ItemCommandListener{

    /**
     * commandAction compares commands by reference, so each button must carry exactly one of these
     * field instances; login and invite share priority 3.
     */
    private Command enterCommand = new Command("Enter", Command.ITEM, 1);
    private Command registerCommand = new Command("Register", Command.ITEM, 2);
    private Command loginCommand = new Command("Login", Command.ITEM, 3);
    private Command inviteFriendCommand = new Command("Invite", Command.ITEM, 3);
    private Command exitCommand = new Command("Exit", Command.ITEM, 4);

    /**
     * Creates an empty welcome screen; the title is ignored.
     * @param title
     */
    public Welcome(String title){

    }
    /**
     * Constructor to create welcome screen.
     */
    public Welcome(){
         // A RuntimeException or IOException, such as a missing image resource, is only printed.
         // Because showScreen comes last, a failure at any earlier step leaves the form unshown.
         try {
             this.setTitle("FREE GAMES");
			 Item username;
			 // If getUserName returned null, this equals call would throw a NullPointerException,
			 // which the RuntimeException handler would catch and print.
			 if (PortalSession.getUserName().equals((new String("unregistered")))) {
                    username = new StringItem(""," You are not registered. \n");
			} else {
                    username = new StringItem("","Welcome :" + PortalSession.getUserName() + "\n");
			}
                        username.setLayout(Item.LAYOUT_CENTER);
			this.append(username);
             //create chooser btns
            //EnterBtn
             this.append(new ImageItem("", Image.createImage("/FWlogo.png"), ImageItem.LAYOUT_CENTER, "gamezone.example"));
            ButtonItem enterBtn = new ButtonItem(Image.createImage("/FWgameBtn.png"), "ENTER AS: " + PortalSession.getUserName(), this.getWidth());
            // Only the Enter button starts focused, so it is the default choice.
            enterBtn.setFocused(true);
            enterBtn.setItemCommand(enterCommand, this);
            enterBtn.setItemCommandListener(this);
            this.append(enterBtn);

            //LoginBtn
            ButtonItem loginBtn = new ButtonItem(Image.createImage("/FWloginBtn.png"), "LOGIN", this.getWidth());
            loginBtn.setItemCommand(loginCommand, this);
            loginBtn.setItemCommandListener(this);
            this.append(loginBtn);
             //RegisterBtn
            ButtonItem regBtn = new ButtonItem(Image.createImage("/FWregisterBtn.png"), "REGISTER" , this.getWidth());
            regBtn.setItemCommand(registerCommand, this);
            regBtn.setItemCommandListener(this);
            this.append(regBtn);
             //inviteBtn
            ButtonItem inviteBtn = new ButtonItem(Image.createImage("/FWinviteBtn.png"), "INVITE FRIEND" , this.getWidth());
            inviteBtn.setItemCommand(inviteFriendCommand, this);
            inviteBtn.setItemCommandListener(this);
            this.append(inviteBtn);
             //exitBtn
            ButtonItem exitBtn = new ButtonItem(Image.createImage("/FWexitBtn.png"), "EXIT" , this.getWidth());
            exitBtn.setItemCommand(exitCommand, this);
            exitBtn.setItemCommandListener(this);
            this.append(exitBtn);

            //wipe out continue BTN
            this.removeContinueCommand();
            // Runs after all items are appended, so the form is shown complete.
            PortalSession.showScreen(this);
         }
         catch(RuntimeException iee){iee.printStackTrace();}
         catch(IOException ioe){ioe.printStackTrace();}

    }
   /*
    * (non-Javadoc)
    * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Item)
    */
    public void commandAction(Command c, Item item) {
        // These are independent ifs rather than else-ifs; a command equals at most one field, so
        // at most one branch runs.
        if (c == enterCommand){
            // Enter logs in at once with the stored user name and hash, without showing the login
            // form.
            LoginScreen loginScreen=new LoginScreen("Login please...");
            loginScreen.login(PortalSession.getUserName(), PortalSession.getHash());
        }
        if (c == loginCommand){
            LoginScreen loginScreen=new LoginScreen("Login please...");
			PortalSession.showScreen(loginScreen);
        }
        if (c == registerCommand){
            RegisterScreen regScreen=new RegisterScreen("Register please...");
			PortalSession.showScreen(regScreen);
        }
        if (c == inviteFriendCommand){
            // The invite screen is given the displayable that PortalSession currently holds.
            InviteScreen inviteScreen=new InviteScreen(PortalSession.getDisplayable());
			PortalSession.showScreen(inviteScreen);
        }
        if (c == exitCommand){
            // Exit runs the same login as Enter before setting the session's finished flag.
            LoginScreen loginScreen=new LoginScreen("Login please...");
			loginScreen.login(PortalSession.getUserName(), PortalSession.getHash());
            //update conditions
            PortalSession.setFinished(true);
        }

    }
}

package si.galdatia.platform.account;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import si.galdatia.platform.portal.PortalSession;

/**
 * MainMenuScreen implements list of options for the user as main menu.
 * */
public final class MainMenuScreen extends InfoScreen implements ItemCommandListener {
   
    /**
     * One Enter command is shared by both enter buttons; commandAction matches it by identity.
     */
    private Command enterCommand = new Command("Enter",Command.OK,1);
    private Command registerCommand  = new Command("Register",Command.OK,2);
    private Command loginCommand = new Command("Login",Command.OK,3);
    private Command inviteCommand = new Command("Invite",Command.OK,3);
    private Command exitCommand     = new Command("Exit", Command.OK,4);
        
    public MainMenuScreen() {       
        
        // A missing image or any runtime error stops building the rest of the menu, and showScreen
        // at the end is skipped.
        try {

          // Default screen fields. */
          this.setTitle("FREE GAMES");

          Item welcome;
          // "unregistered" is the stored username meaning no account; equals compares the text.
          if(PortalSession.getUserName().equals(new String("unregistered"))){
             welcome = new StringItem("", " You are not registered. \n");
          }else{
             welcome = new StringItem("", "Welcome :"+PortalSession.getUserName()+"\n");
          }
          welcome.setLayout(Item.LAYOUT_CENTER);
          this.append(welcome);

          //logo.
          this.append(new ImageItem("",Image.createImage("/FWlogo.png"),ImageItem.LAYOUT_CENTER,"gamesite.example"));

          //Enter commands....
          ButtonItem enterBtn = new ButtonItem(Image.createImage("/FWgameBtn.png"),"ENTER AS: ",1);
          // setHidden(true) hides the button, so it paints nothing but still takes a row of width
          // 1 and height 20 and still fires Enter on FIRE.
          enterBtn.setHidden(true);
          enterBtn.setItemCommand(enterCommand, this);
          enterBtn.setItemCommandListener(this);
          this.append(enterBtn);
         

          // Passing the form width makes the button span the screen.
          ButtonItem enterBtn2 = new ButtonItem(Image.createImage("/FWgameBtn.png"),"ENTER AS: "+PortalSession.getUserName(),this.getWidth());
          // The visible Enter button starts drawn in the active colour.
          enterBtn2.setFocused(true);
          enterBtn2.setItemCommand(enterCommand, this);
          enterBtn2.setItemCommandListener(this);
          this.append(enterBtn2);

          ButtonItem loginBtn = new ButtonItem(Image.createImage("/FWloginBtn.png"),"LOGIN",this.getWidth());
          loginBtn.setItemCommand(this.loginCommand, this);
          loginBtn.setItemCommandListener(this);
          this.append(loginBtn);

          ButtonItem registerBtn = new ButtonItem(Image.createImage("/FWregisterBtn.png"),"REGISTER",this.getWidth());
          registerBtn.setItemCommand(this.registerCommand, this);
          registerBtn.setItemCommandListener(this);
          this.append(registerBtn);

          ButtonItem inviteBtn = new ButtonItem(Image.createImage("/FWinviteBtn.png"),"INVITE FRIEND",this.getWidth());
          inviteBtn.setItemCommand(this.inviteCommand, this);
          inviteBtn.setItemCommandListener(this);
          this.append(inviteBtn);

          //Exit button    
          ButtonItem exitBtn = new ButtonItem(Image.createImage("/FWexitBtn.png"),"EXIT",this.getWidth());
          exitBtn.setItemCommand(exitCommand, this);
          exitBtn.setItemCommandListener(this);
          this.append(exitBtn);
          
          // No "Continue" command on the main menu.
          this.removeContinueCommand();

          // The emulator's forms never focus a custom item, so the buttons' commands are on the menu too.
          this.addCommand(enterCommand);
          this.addCommand(loginCommand);
          this.addCommand(registerCommand);
          this.addCommand(inviteCommand);
          this.addCommand(exitCommand);

          // Show MainMenuScreen screen.
          PortalSession.showScreen(this);
   
        } catch (RuntimeException e) { e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();}
    }
    
    //** COMMANDS ACTION *************************************************//
    public final void commandAction(Command command, Displayable screen) {
        commandAction(command, (Item) null);
    }

    public final void commandAction(Command command, Item item) {

        // Enter as ACTION : log in as the stored user.
        if (command == enterCommand) {
            //Log in as user.
            LoginScreen login = new LoginScreen("Login please...");
            // Logs in with the stored credentials directly; the LoginScreen is not shown here.
            login.login(PortalSession.getUserName(), PortalSession.getHash());
            
        }
        
        // 1. ACTION : Screen to Login to server.
        if (command == loginCommand) {
            // Load LoginScreen screen.
            LoginScreen loginScreen = new LoginScreen("Login please...");
            PortalSession.showScreen(loginScreen);            
        }

           
        // 2. ACTION : Screen to Register user to server.
        if (command == registerCommand) {
            // Load RegisterScreen screen.
            RegisterScreen registerScreen = new RegisterScreen("Register please...");
            PortalSession.showScreen(registerScreen);

        }
        
        // 3. ACTION : Invite a friend.
        if (command == inviteCommand) {
            // Load InviteScreen screen.
            InviteScreen inviteScreen = new InviteScreen(PortalSession.getDisplayable());
            // The invite screen gets the current screen to go back to.
            PortalSession.showScreen(inviteScreen);

        }
        
        // 4. ACTION : Quit entire MIDlet.
        if (command == exitCommand) {

            //Log in as the stored user before closing.
            LoginScreen loginScreen = new LoginScreen("Login please...");
            // Exit first logs in with the stored credentials, then closes the app.
            loginScreen.login(PortalSession.getUserName(), PortalSession.getHash());           
            
            //Close app.
            PortalSession.setFinished(true);

        }

    }
    
}// end MainMenuScreen

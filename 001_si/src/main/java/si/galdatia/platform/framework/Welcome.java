package si.galdatia.platform.framework;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 *  This class is welcoming screen for our games.
 *  It lets the user navigate to games or features.
 */
public class Welcome extends FWInfoBox  implements ItemCommandListener{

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
         try {
             this.setTitle("FREE GAMES");
			 Item username;
			 if (FrameWork.getUsername().equals((new String("unregistered")))) {
                    username = new StringItem(""," You are not registered. \n");
			} else {
                    username = new StringItem("","Welcome :" + FrameWork.getUsername() + "\n");
			}
                        username.setLayout(Item.LAYOUT_CENTER);
			this.append(username);
             //create chooser btns
            //EnterBtn
             this.append(new ImageItem("", Image.createImage("/FWlogo.png"), ImageItem.LAYOUT_CENTER, "gamezone.example"));
            FWButton enterBtn = new FWButton(Image.createImage("/FWgameBtn.png"), "ENTER AS: " + FrameWork.getUsername(), this.getWidth());
            enterBtn.setFocused(true);
            enterBtn.addCmd(enterCommand, this);
            enterBtn.setItemCommandListener(this);
            this.append(enterBtn);

            //LoginBtn
            FWButton loginBtn = new FWButton(Image.createImage("/FWloginBtn.png"), "LOGIN", this.getWidth());
            loginBtn.addCmd(loginCommand, this);
            loginBtn.setItemCommandListener(this);
            this.append(loginBtn);
             //RegisterBtn
            FWButton regBtn = new FWButton(Image.createImage("/FWregisterBtn.png"), "REGISTER" , this.getWidth());
            regBtn.addCmd(registerCommand, this);
            regBtn.setItemCommandListener(this);
            this.append(regBtn);
             //inviteBtn
            FWButton inviteBtn = new FWButton(Image.createImage("/FWinviteBtn.png"), "INVITE FRIEND" , this.getWidth());
            inviteBtn.addCmd(inviteFriendCommand, this);
            inviteBtn.setItemCommandListener(this);
            this.append(inviteBtn);
             //exitBtn
            FWButton exitBtn = new FWButton(Image.createImage("/FWexitBtn.png"), "EXIT" , this.getWidth());
            exitBtn.addCmd(exitCommand, this);
            exitBtn.setItemCommandListener(this);
            this.append(exitBtn);

            //wipe out continue BTN
            this.removeContinueCMD();
            FrameWork.setDisplay(this);
         }
         catch(RuntimeException iee){iee.printStackTrace();}
         catch(IOException ioe){ioe.printStackTrace();}

    }
   /*
    * (non-Javadoc)
    * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Item)
    */
    public void commandAction(Command c, Item item) {
        if (c == enterCommand){
            LoginForm loginScreen=new LoginForm("Login please...");
            loginScreen.conLogIn(FrameWork.getUsername(), FrameWork.getPassword());
        }
        if (c == loginCommand){
            LoginForm loginScreen=new LoginForm("Login please...");
			FrameWork.setDisplay(loginScreen);
        }
        if (c == registerCommand){
            RegisterScreen regScreen=new RegisterScreen("Register please...");
			FrameWork.setDisplay(regScreen);
        }
        if (c == inviteFriendCommand){
            InviteForm frmFrmAgenda=new InviteForm(FrameWork.getDisplay());
			FrameWork.setDisplay(frmFrmAgenda);
        }
        if (c == exitCommand){
            LoginForm loginScreen=new LoginForm("Login please...");
			loginScreen.conLogIn(FrameWork.getUsername(), FrameWork.getPassword());
            //update conditions
            FrameWork.setAppStatus(true);
        }

    }
}

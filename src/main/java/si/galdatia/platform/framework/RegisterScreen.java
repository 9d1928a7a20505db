/*
 * Extends the login form with an e-mail field and replaces its commands with Register and Back.
 * Register checks the fields, hashes the password and calls registerUser. registerUser keeps the
 * name and hash on the instance and sends the register request through Connect. Its reply reaches
 * continueConnectionFW: a success message triggers a login request with the kept values. The login
 * reply, recognised by Connect.separator, saves those values to the record store and shows the
 * ads, and any other reply goes to an error InfoScreen.
 */
package si.galdatia.platform.framework;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import si.galdatia.platform.account.InfoScreen;
import si.galdatia.platform.account.LoginScreen;
import si.galdatia.platform.portal.PortalSession;

/**
 * Form for user registration.
 *
 */
public class RegisterScreen extends LoginScreen implements CommandListener {

	public Command backCommand = new Command("Back", Command.BACK, 1);
	public Command loginCommand = new Command("Login", Command.OK, 1);
        public Command cancelConnection= new Command("Cancel", Command.CANCEL, 1);
      public Command registerCmd = new Command("Register", Command.SCREEN, 1);
        private Connect loginCon;
        private Displayable lastDisplay;
        private String username=null;
        private String password=null;


	public RegisterScreen(String title) {
		super(title);

                      // Appended right after the parent's three items, so it is item 3 as get(3)
                      // expects; the notice text below becomes item 4.
                      this.append(new TextField("Email : ", "", 200, TextField.EMAILADDR));

                      // The LoginScreen qualifier removes the inherited static commands; the bare
                      // name loginCommand here would mean this class's own field.
                      this.removeCommand(LoginScreen.loginCommand);
                      this.removeCommand(LoginScreen.exitCommand);
                      // This is read when the form is built, so Back returns to the screen current
                      // at construction, not to the one shown before this form.
                      lastDisplay = PortalSession.getDisplayable();
			this.addCommand(registerCmd);
			addCommand(backCommand);

                      append(new String("Gamezone.example provides you: \n 1. Free games, \n 2. No subscriptions, \n 3. No hidden charges, \n 4. No spam.\n With registration you accept terms of use and privacy policy at www.gamezone.example . "));

	}

      /**
       * Registers the user by opening a connection to the register URL.
       * @param username username
       * @param password password in md5 format.
       * @param mail e-mail address
       */
      public void registerUser(String username, String password, String mail){
          //pass on username and password
          this.username=username; this.password=password;
          // username and password must be set before this request, because the success branch of
          // continueConnectionFW reuses them for the login request.
          String url = PortalSession.buildRegisterUrl(username, password, mail);

          // This replaces any earlier connection; continueConnectionFW later calls
          // parseStringToAdVector on whatever loginCon holds last.
          loginCon = new Connect(url, this);
      }

	public void commandAction(Command c, Displayable d) {

               if (c == registerCmd){
                 TextField userField = (TextField) this.get(1);
                 TextField passField = (TextField) this.get(2);
                 TextField mailField = (TextField) this.get(3);
                 if(userField.getString().length()!=0 && passField.getString().length()!=0 &&
                    mailField.getString().indexOf("@")>0 && mailField.getString().indexOf(".")>0)
                 {
                     // The password is hashed once here. The same hash goes into the register and
                     // login URLs and is stored unchanged in record 2.
                     registerUser(userField.getString(), PortalSession.hashPassword(passField.getString()), mailField.getString());
                 }
                 else{
                     PortalSession.showScreen(new Alert("ERROR","User name or password can not be empty! \n Email must be like : name@domain.com",null, AlertType.ERROR));
                 }
		}

                if (c == backCommand) {
                         PortalSession.showScreen(lastDisplay);
		}

                if(c == cancelConnection) {
			loginCon.quit();
		}
	}

	/**
   * Handles the server response.
   */
	public String continueConnectionFW(String input) {

        // Checked before the separator, so a reply holding both the success text and
        // Connect.separator is treated as a registration.
        if (input.indexOf("Successfully registered")>=0){
         //pass on username and password
                      if (username!=null && password!=null){
                         String url= PortalSession.buildLoginUrl(username, password);
                         // The login reply comes back to this same method and, if it holds
                         // Connect.separator, takes the next branch.
                         loginCon = new Connect(url, this);
                      }

        }
        else if(input.indexOf(Connect.separator)>=0){
           // open record store and store username and password in md5 format.
           if (username!=null && password!=null){
               try {
                    // Create is false, so with no store the open throws and nothing is saved;
                    // setRecord needs record IDs 1 and 2 to exist already. Failures are only
                    // printed, and the ads are still loaded below.
                    PortalSession.store=RecordStore.openRecordStore(PortalSession.storeName, false);
                    try {
                    byte[] username_data=username.getBytes();
                        PortalSession.store.setRecord(1, username_data, 0, username_data.length);

                    byte[] password_data=password.getBytes();
                        PortalSession.store.setRecord(2, password_data, 0, password_data.length);
                    } finally {
                        PortalSession.store.closeRecordStore();
                    }
               }
               catch (RecordStoreFullException g) {     g.printStackTrace();    }
               catch (RecordStoreNotFoundException h) {    h.printStackTrace();}
               catch (RecordStoreException h) {    h.printStackTrace();}
           }
            loginCon.parseStringToAdVector(input);
            PortalSession.loadAds();
            PortalSession.showAds();

        }
        else{
                ((StringItem) this.get(0)).setText(input);
                // This form is given to the InfoScreen as its previous screen, so the error leads
                // back here.
                InfoScreen infBox=new InfoScreen(this);

                infBox.setTitle("ERROR");

                infBox.append(input);
                PortalSession.showScreen(infBox);
        }

		return null;
	}

}

/*
 * Adds an email field and a registration flow to a login form. Register checks the fields, hashes
 * the password and keeps username and hash on the instance, then starts a Connect request that
 * answers through continueConnectionFW. A "Successfully registered" reply starts a login with the
 * same credentials. A reply containing Connect.separator writes the credentials to the record
 * store and loads and shows ads. Any other reply is shown as an error.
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
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import si.galdatia.platform.framework.Connect;
import si.galdatia.platform.portal.PortalSession;

public final class RegisterScreen extends LoginScreen implements CommandListener{

    private Command backCommand = new Command("Back", Command.BACK, 1);    
    private Command registerCommand;
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private Connect connection;    
    private String username;
    private String password;
    /**
     * Taken at construction, so Back returns to the screen shown when this form was built.
     */
    private Displayable previousScreen;
       
    //** REGISTER SCREEN ************************************************//
    
    public RegisterScreen(String title) {
        
        super(title);

        registerCommand = new Command("Register", Command.SCREEN, 1);

        username = null;
        password = null;
        append(new TextField("Email : ", "", 200, TextField.EMAILADDR));
        // Removes the login and exit commands so this form offers Register and Back instead.
        removeCommand(LoginScreen.loginCommand);
        removeCommand(LoginScreen.exitCommand);

        previousScreen = PortalSession.getDisplayable();
 
        addCommand(registerCommand);
        addCommand(backCommand);

        //Desplay caution for registration.
        append(new String(
                "Gamesite.example provides you: \n"+
                " 1. Free games, \n"+
                " 2. No subscriptions, \n"+
                " 3. No hidden charges, \n"+
                " 4. No spam.\n" + 
                " Please visit www.gamesite.example to see terms of use and privacy policy. ")
                );      
    }

    //** COMMANDS ACTIONS ************************************************//
    
    // 1. ACTION : Try to register at server.
    public final void commandAction(Command command, Displayable screen) {
       
        if (command == registerCommand) {

            //get user enetered data from form.
            TextField usernameInput =  (TextField) this.get(1);
            // The indices assume the parent form holds three items, so the email field appended in
            // the constructor lands at index 3.
            TextField passwordInput = (TextField) this.get(2);
            TextField emailInput    = (TextField) this.get(3);

            if (usernameInput.getString().length() != 0
                    && passwordInput.getString().length() != 0
                    && emailInput.getString().indexOf("@")>0
                    && emailInput.getString().indexOf(".")>0){

                String username = usernameInput.getString();
                // Only the hash is kept; the plain password never leaves this method.
                String password = PortalSession.hashPassword(passwordInput.getString());
                String email = emailInput.getString();

                // Kept on the instance so continueConnectionFW can log in and save credentials once the
                // server answers.
                RegisterScreen.this.username = username;
                RegisterScreen.this.password = password;
                
                //Register at server.
                String registerRequest = PortalSession.buildRegisterUrl(username, password,email);
                // The server's reply comes back through continueConnectionFW on this screen.
                this.connection = new Connect(registerRequest,this);
            }else {
                // Empty fields and a malformed email both lead to the same alert, and no request
                // is sent.
                Alert alert = new Alert("ERROR","User name or password can not be empty! \n"+
                                        " Email must be like : name@domain.com",
                                        null,AlertType.ERROR);
                PortalSession.showScreen(alert);
            }
        }

        if (command == backCommand) {
            PortalSession.showScreen(previousScreen);
        }

        if (command == cancelCommand) {
            connection.quit();            
        }
    }
    
    //** HANDLE RESPONSES FROM SERVER ************************************//

    // Handle the response text received from the server.
    public final String continueConnectionFW(String temp) {
        
        // If response contains text that marks successfully registered.
        if (temp.indexOf("Successfully registered") >= 0) {

            //*******************************************************************************/
            //   TRY AUTOMATIC LOGIN AFTER SUCCESSFUL REGISTRATION                           /
            //*******************************************************************************/
            //Try loging.                      
            if (this.username != null && this.password != null) {
               // The session is reset before the login request built from the stored username and
               // hash is sent.
               PortalSession.resetSession();
               String registerRequest = PortalSession.buildLoginUrl(username, password);
               this.connection = new Connect(registerRequest,
                                                      this);
            }

        }else if(temp.indexOf(Connect.separator)>=0){

               //successfull login.
               if(this.username != null && this.password != null){
                  // Reached when Connect.separator appears anywhere in the reply, also at index 0.
                  try{
                      System.out.println("AFTER REGISTRATION :: AUTO CONFIRM :: SAVING NEW DATA IN RECORD STORE ...");
                      // With false the store is not created, so a missing store throws
                      // RecordStoreNotFoundException, which is caught below.
                      PortalSession.store = RecordStore.openRecordStore(PortalSession.storeName, false);
                      try {
                      //Write data into record store.                    
                      byte[] data = this.username.getBytes();
                      // setRecord overwrites existing records: record 1 takes the username and
                      // record 2 the password hash. A missing record id raises a
                      // RecordStoreException that the catches below handle.
                      PortalSession.store.setRecord(1, data, 0, data.length);
                      
                      System.out.println("PASSWORD BEFORE ENCRYPTION : ****");

                      data = this.password.getBytes();
                      PortalSession.store.setRecord(2, data, 0, data.length);
                      } finally {
                          // Closing in finally releases the store even when a write throws.
                          PortalSession.store.closeRecordStore();
                      }
                      
                      System.out.println("AFTER REGISTRATION : UPDATE RECORD STORE : ");
                      System.out.println("username = "+PortalSession.getUserName());
                      System.out.println("username = ****");

                  }catch(RecordStoreFullException ex){
                      // Store errors are only printed, and the reply handling continues to the ad
                      // loading below.
                      ex.printStackTrace();
                  } catch(RecordStoreNotFoundException ex){
                      ex.printStackTrace();
                  } catch(RecordStoreException ex){
                      ex.printStackTrace();
                  }
               }
           
           // Pass the response on to the connection.
           this.connection.parseStringToAdVector(temp);
           
           //AFTER SUCCESSFUL LOGIN FILL SPARSANO AND ADS.
           System.out.println("SPARSANO OK !!! ");
           // Ads load only after the reply has been passed to parseStringToAdVector, and they are
           // shown next.
           PortalSession.loadAds();

           System.out.println("AD ARRAY CREATED OK !!! ");
           PortalSession.showAds();

        } else {
            // Set error text.
            ((StringItem) this.get(0)).setText(temp);

            // Create info screen and set title
            Form errorForm = new InfoScreen(this);
            // The InfoScreen gets this form as its previous screen, so its continue command
            // returns to the registration form. Item 0 already shows the same text.
            errorForm.setTitle("ERROR");
            errorForm.append(temp);

            // Add error to screen
            PortalSession.showScreen(errorForm);
        }
        
        // Always returns null.
        return null;
    }

}// end RegisterScreen

/*
 * Shows one sponsor advert as a form and drives the walk through the advert list held by
 * PortalSession. Next shows the following advert or, after the last one, either the end screen or
 * only sets the finished flag. Visit starts a Connect to the visit address built from the advert
 * id, and Connect calls back continueConnectionFW, which opens the sponsor URL and then continues
 * the same walk. The end screen's two links reach the Item handler, which opens the web or WAP
 * portal.
 */
package si.galdatia.platform.framework;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import si.galdatia.platform.account.InfoScreen;
import si.galdatia.platform.portal.PortalSession;

public class Advertise extends Form implements CommandListener,ItemCommandListener,ActionsInterface {
	
	/**
	 * img, text and url are filled only by their setters; the constructors put their arguments
	 * straight onto the form instead.
	 */
	private ImageItem img;
	private String text;
	private String url;
	private String urlWap ="http://wap.gameportal.example";

	/**
	 * Set by both constructors; Visit passes it to PortalSession.buildVisitAdUrl.
	 */
	private String id ;
	
	private Command nextCommand = new Command("Next ", Command.CANCEL, 0);
	/**
	 * visitCommand and visitCommandWAP share label and type, so the handlers tell them apart only
	 * by object identity.
	 */
	private Command visitCommand = new Command("Visit ", Command.OK, 1);
	private Command visitCommandWAP = new Command("Visit ", Command.OK, 1);
	
	public Advertise(){
		super("Advertise");
	}
	
	public Advertise(String name,ImageItem image,String text,String Url){
		super("Advertise");
		this.id = name;
		this.append(image);// displays only the image
		this.append(text);
        try {
            String s = null;
            // A URL of 16 characters or more is cut to its first 16 plus "...", so a 20-character
            // URL shows as 19 characters; a null Url throws inside the try, is printed, and the
            // sponsor line is left out.
            if (Url.length() >= 16) {
                s = Url.substring(0, 16) + "...";
            }
            else {
                s = Url;
            }
            final StringItem stringItem = new StringItem("Visit sponsor : ", s);// show visit sponsor:
            stringItem.setLayout(Item.LAYOUT_LEFT);
            this.append(stringItem);
        }
        catch (Exception obj) {
            obj.printStackTrace();
        }
		// The form handles its own Next and Visit through commandAction(Command, Displayable).
		this.setCommandListener(this);
		this.addCommand(nextCommand);
		this.addCommand(visitCommand);

	}
	
	public Advertise(String imgURL,String nameImage,String text,String Url){
		super("Advertise");
		this.id = imgURL.substring(7);// samo ime slike
		// Only the image name is shown, as text; no image item is added in this constructor.
		this.append("image : " + nameImage + "\n");
		this.append(text);
        try {
            String s = null;
            if (Url.length() >= 16) {
                s = Url.substring(0, 16) + "...";
            }
            else {
                s = Url;
            }
            final StringItem stringItem = new StringItem("Visit sponsor : ", s);// show visit sponsor:
            stringItem.setLayout(Item.LAYOUT_LEFT);
            this.append(stringItem);
        }
        catch (Exception obj) {
            obj.printStackTrace();
        }
		this.setCommandListener(this);
		this.addCommand(nextCommand);
		this.addCommand(visitCommand);

	}
	
	public void setImg(ImageItem img) {
		this.img = img;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUrl(String url) {
		char lastChar = url.charAt(url.length()-1);
		char firstChar = url.charAt(0);
		this.url = url;
		// 65..90 and 97..122 are the ASCII codes of A-Z and a-z; digits, slashes and other
		// characters take the else branch.
		if ((((lastChar >64) && (lastChar<91)) || ((lastChar > 96) && (lastChar<123)))) {
			if ( ((firstChar != 'h') && (firstChar != 'H'))   ) {
				this.url = url.substring(1);
			}else 
				this.url = url;
		}else 
			{
			if (((firstChar == 'h')) || ((firstChar == 'H')) ) {
				this.url = url.substring(0,url.length()-2);
			}else {
				this.url = url.substring(1,url.length()-2);
			}
				}
	}
	
	/**
	 * Read by Visit to build the address that Connect fetches.
	 */
	public String getID() {
		return id;
	}
	public String getText() {
		return text;
	}
	public String getUrl() {
		return url;
	}
	
	public ImageItem getImage() {
		return img;
	}

    /**
     * Handles the form's own commands; the end-screen links use the Item handler instead, because
     * they are given an item listener.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == nextCommand) {
            // Ads remain while the counter is below the list size. After the last ad the end
            // screen appears if isFinished is true; otherwise the framework is only flagged
            // closed.
            if (PortalSession.getAdIndex() < PortalSession.getAdCount()) {
                PortalSession.showNextAd();
            }
            else if (PortalSession.isFinished()) {
                // End screen: logo, thanks and two links, each a StringItem whose command calls
                // back commandAction(Command, Item).
                final InfoScreen fwInfoBox = new InfoScreen();
                fwInfoBox.setTitle("End screen");
                fwInfoBox.clearPreviousScreen();
                fwInfoBox.switchToExitCommand();
                try {
                    // If the logo can't be loaded, the IOException is printed and the screen is
                    // shown without it.
                    final Image image = Image.createImage("/FWlogo.png");
                    fwInfoBox.append(new ImageItem("", image, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, "gameportal.example"));
                }
                catch (IOException obj) {
                    obj.printStackTrace();
                }
                fwInfoBox.append("Thank you for playing games !");
                // The web link's visitCommand opens getUrl() in the Item handler, so url is
                // pointed at the portal first.
                url = "http://www.gameportal.example";
                final StringItem stringItem = new StringItem("Visit WWW portal : ", "www.gameportal.example");// visit our portal
                stringItem.setLayout(Item.LAYOUT_LEFT);
                stringItem.setItemCommandListener(this);
                stringItem.addCommand(visitCommand);
                fwInfoBox.append(stringItem);
                final StringItem stringItem1 = new StringItem("Visit WAP : ", "wap.gameportal.example");// visit our WAP portal
                stringItem1.setLayout(Item.LAYOUT_LEFT);
                stringItem1.setItemCommandListener(this);
                stringItem1.addCommand(visitCommandWAP);
                fwInfoBox.append(stringItem1);
                PortalSession.showScreen(fwInfoBox);
            }
            else {
                PortalSession.setFinished(true);
            }
        }
        // Connect starts its own thread in its constructor and, once a body has been read, passes
        // the stripped page to continueConnectionFW on this form.
        if (command == visitCommand) {
            new Connect(PortalSession.buildVisitAdUrl(this.getID()), this);
        }
    }

	
	/**
	 * Reached only from items given this listener, here the two end-screen links.
	 */
	public void commandAction(Command c, Item s) {

		if(c==visitCommand){
			try {
				// platformRequest returning true means the MIDlet must exit before the phone can
				// serve the request, so the app is closed.
				if(PortalSession.getMidlet().platformRequest(this.getUrl()))
				{
					PortalSession.exitApp();
				}
			} catch (ConnectionNotFoundException e) {
				Alert info = new Alert("Error");
				info.setString(new StringBuffer().append("Can't find URL : ")
						.append(this.url).toString());
				PortalSession.showScreen(info);
				e.printStackTrace();
			}// if clicked on visit we visit sponsor's site
		}
		if (c==visitCommandWAP) {
			try {
				// Opens the fixed urlWap address, with the same exit and error handling as the web
				// link.
				if(PortalSession.getMidlet().platformRequest(this.urlWap))// VISITING
				// OUR
				// WAP
				// PORTAL
				{
					PortalSession.exitApp();
				}
			} catch (ConnectionNotFoundException e) {
				Alert info = new Alert("Error");
				info.setString(new StringBuffer().append("Can't find URL : ")
						.append(this.urlWap).toString());
				PortalSession.showScreen(info);
				e.printStackTrace();
			}
		}
	}
	

    /**
     * Ignores the response text and returns null. If platformRequest returns false, the advert
     * walk goes on exactly as with Next; an unknown address shows the error alert and the walk
     * does not advance.
     */
    public String continueConnectionFW(final String s) {
        try {
            if (PortalSession.getMidlet().platformRequest(this.getUrl())) {
                PortalSession.exitApp();
            }
            else if (PortalSession.getAdIndex() < PortalSession.getAdCount()) {
                PortalSession.showNextAd();
            }
            else if (PortalSession.isFinished()) {
                final InfoScreen fwInfoBox = new InfoScreen();
                fwInfoBox.setTitle("End screen");
                fwInfoBox.clearPreviousScreen();
                fwInfoBox.switchToExitCommand();
                try {
                    final Image image = Image.createImage("/FWlogo.png");
                    fwInfoBox.append(new ImageItem("", image, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, "gameportal.example"));
                }
                catch (IOException obj) {
                    obj.printStackTrace();
                }
                fwInfoBox.append("Thank you for playing games !");
                // Same end screen as in commandAction, again pointing url at the portal for its
                // web link.
                url = "http://www.gameportal.example";
                final StringItem stringItem = new StringItem("Visit WWW portal : ", "www.gameportal.example");// visit our portal
                stringItem.setLayout(Item.LAYOUT_LEFT);
                stringItem.setItemCommandListener(this);
                stringItem.addCommand(visitCommand);
                fwInfoBox.append(stringItem);
                final StringItem stringItem2 = new StringItem("Visit WAP : ", "wap.gameportal.example");// visit our WAP portal
                stringItem2.setLayout(Item.LAYOUT_LEFT);
                stringItem2.setItemCommandListener(this);
                stringItem2.addCommand(visitCommandWAP);
                fwInfoBox.append(stringItem2);
                PortalSession.showScreen(fwInfoBox);
            }
            else {
                PortalSession.setFinished(true);
            }
        }
        catch (ConnectionNotFoundException ex) {
            final Alert alert = new Alert("Error");
            alert.setString(new StringBuffer().append("Can't find URL : ").append(this.url).toString());
            PortalSession.showScreen(alert);
            ex.printStackTrace();
        }
        return null;
    }

}

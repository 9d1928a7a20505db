package si.galdatia.platform.framework;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import si.galdatia.platform.account.InfoScreen;
import si.galdatia.platform.portal.PortalSession;

/**
 * Fetches one URL on its own thread behind a progress screen and hands the response text to the
 * ActionsInterface. The constructor starts the thread, so creating an instance is enough.
 */
public class Connect extends Thread implements CommandListener{
	DataInputStream inputStream = null;
	HttpConnection connection = null;

	byte[] byteResponse = null;
	private Command retryConnection = new Command("Retry", Command.OK, 1);
	private Command exitConnection = new Command("Exit", Command.CANCEL, 1);
	private Displayable lastDisplay;

    /**
     * Field separator for the ad list split in parseStringToAdVector.
     */
    public static String separator = "*";
    private String url;
    private boolean end;
    private ActionsInterface actions;
    private String stringResponse;

	public byte[] getByteRes() {
		return byteResponse;
	}

	
	public Connect(String Url,ActionsInterface actions ){
		end = false;
		url = Url;
		this.actions = actions;
		this.lastDisplay = PortalSession.getDisplayable();
		// Started last, so url and actions are assigned before run reads them.
		this.start();
	}
	
	
	public void run()
	{
		Gauge gauge = new Gauge("Connecting to server...",false,Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING);
		InfoScreen initScreen = new InfoScreen();
		gauge.setLayout(Item.LAYOUT_CENTER);
		initScreen.setTitle("Connecting");
		initScreen.switchToExitCommand();
		initScreen.removeContinueCommand();
		initScreen.setCommandListener(this);
		initScreen.append(gauge);
		
		PortalSession.showScreen(initScreen);
		gauge.setLayout(Item.LAYOUT_CENTER);
		byteResponse = null;
		boolean val = false;
		gauge.setValue(Gauge.INCREMENTAL_UPDATING);
		try
		{
			byte[] bytesGot = null;
			gauge.setValue(Gauge.CONTINUOUS_RUNNING);
			// READ only, with timeout exceptions requested.
			connection = (HttpConnection)Connector.open(url, Connector.READ, true);
			// getLength is -1 when the server sends no length. Then nothing is read and the
			// failure screen is shown.
			int length = (int)connection.getLength();

			if (length > 0)
			{
				gauge.setLabel("loading...");
				inputStream = connection.openDataInputStream();
				gauge.setLabel("loading...");
				bytesGot = readBody(inputStream, length);// we read as many bytes as the in stream announces
				if (inputStream != null)
					inputStream.close();
				if (connection!= null){
					gauge.setLabel("loading...");
					connection.close();// after reading we close our connection variable and input stream
				}
				connection = null;// and we null them
				inputStream = null;
				
				// An empty body is treated like a failed connection.
				if (bytesGot.length > 0){
					val = true;// if we have anything in our data stream / our byte response then we put our value to true
					byteResponse = bytesGot;				// we put the content of the input stream in to our response byte array
					// Bytes are decoded with the platform's default encoding.
					stringResponse=new String(byteResponse);
					
					// The callback runs on this thread and finishes before end becomes true.
					processResponse();
				}
			}

			

		}
		catch (Exception e)
		{
			// Only a SecurityException, thrown when network access is refused, gets its own screen
			// and a Retry. Other exceptions, such as a timeout or a broken read, get the failure
			// screen below.
			if(e instanceof SecurityException){
			InfoScreen warning = new InfoScreen();
			warning.append("When phone is asking for permission to access the internet and using airtime, please allow it .");
			warning.removeContinueCommand();
			warning.switchToExitCommand();
			PortalSession.showScreen(warning);
			end = true;
			warning.addCommand(retryConnection);
			warning.setCommandListener(this);
			e.printStackTrace();
			return;
			}
		}
		finally
		{
			closeConnection();
		}

		// Reached when the length was not positive, the body was empty or the request failed.
		if(val == false)
		{// if our response is not set to true then we were not able to init connection to the URL aka Server
			InfoScreen infobox = new InfoScreen();
			infobox.removeContinueCommand();
			infobox.append("Can not connect to server ! \n Please check the GPRS settings on your phone .");
			
			infobox.addCommand(retryConnection);
			infobox.switchToExitCommand();
			infobox.setCommandListener(this);
			PortalSession.showScreen(infobox);// otherwise we set the infobox
			// to display
			end = true; //
		}
		end = true;
		// getByteRes returns null once run has finished.
		byteResponse=null;// when all is done we erase our response bytes
		
	}
	
	
	private void showAlert(String message){
		Alert alert = new Alert("Error");
		alert.setString(message);
		alert.setTimeout(Alert.FOREVER);
		PortalSession.showScreen(alert);
	}
	
	
	
	/**
	 * The "<body>" position is looked up in stringResponse but applied to e, so e is expected to
	 * be that same text. Fields are split on separator. Every fourth field starting with the
	 * second (2, 6, 10...) is an image URL that gets downloaded.
	 */
	public void parseStringToAdVector(String e)
	{
		int start = 0;
		int separatorLocation;
		int rowCount = 0;
		String partOfData = null;
		start=stringResponse.indexOf("<body>");
		if(start>-1){
		e=e.substring(start+6);// skip past the <body> tag
		}
	
		try
		{
			if (e.length() > 0)
			{
				Vector adVector = new Vector();
				
				if(e.indexOf(separator)>=0) // izrezujemo data string do konca oz zadnjega seperator char
				{
					partOfData = null;
				
					while (e.indexOf(separator)>=0)
					{
						separatorLocation = e.indexOf(separator); // we save the first separation value or index
						rowCount++;// next line
						partOfData = e.substring(0, separatorLocation);// we substring from the beginning of
						// our string to the first
						// seperator value / location
						
						if(rowCount%4==2){ //Getting only image of Ad separator 
                            final ImageItem imgItem = getImgItem(partOfData.substring(Math.max(0, partOfData.indexOf("http://"))));// if we get image item back we can add it to our vector
                            if (imgItem != null) {
								adVector.addElement(imgItem);
							}else
								adVector.addElement((partOfData.substring(Math.max(0, partOfData.lastIndexOf('/')),partOfData.length())));
						}else
						adVector.addElement(partOfData);

						e = e.substring(separatorLocation+1, e.length());

					}
					
					adVector.addElement(e);

					PortalSession.setAdData(adVector);
					
				}

			}
		}catch(Exception exe){
			exe.printStackTrace();
		}

	}
	
	/**
	 * Reuses the connection and inputStream fields. Returns null on any exception or when the
	 * server gives no positive length. Images larger than the display in either direction are
	 * stretched to exactly the display size, so the aspect ratio is not kept. The connection and
	 * stream are closed when done.
	 */
	public ImageItem getImgItem(String url){
		ImageItem imgItem = null;
		try {
			connection = (HttpConnection)Connector.open(url);
			final int length = (int)connection.getLength();
			if(length>0){
                inputStream = connection.openDataInputStream();
				final byte[] imageData = readBody(inputStream, length);
                Image image = Image.createImage(imageData, 0, imageData.length);
				if (image.getHeight() > PortalSession.screenHeight || image.getWidth() > PortalSession.screenWidth) {
			final int width = PortalSession.screenWidth;
			final int height = PortalSession.screenHeight;
			final int[] pixels = new int[image.getWidth() * image.getHeight()];
			image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			image = Image.createRGBImage(scaleArray(pixels, image.getWidth(), image.getHeight(), width, height), width, height, true);
			}
			
			imgItem=new ImageItem("",image,ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_AFTER,null);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
			
		} finally {
			closeConnection();
		}
		return imgItem;
	}

	/** Closes and clears the inputStream and connection fields. */
	private void closeConnection() {
		try {
			if (inputStream != null)
				inputStream.close();
			if (connection != null)
				connection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = null;
		connection = null;
	}
	
	public String getStringResponse() {
		return stringResponse;
	}

	/**
	 * Reads exactly length bytes in chunks of at most 1024 and throws EOFException if the stream
	 * ends sooner. Example: 2500 bytes arrive in reads of up to 1024, 1024 and 452.
	 */
	private static byte[] readBody(DataInputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	public boolean isEnded() {
		return end;
	}
	
	/**
	 * Keeps the text between "<html>" and the first "<script", or "</html>" when there is no
	 * script. 6 is the length of "<html>". If either marker is missing, the text passes on
	 * unchanged. The local end hides the field.
	 */
	private void processResponse() {
		// strip the HTML wrapper before passing the content on
        try {
            int start = 0;
            start = stringResponse.indexOf("<html>");
            int end = 0;
            if (stringResponse.indexOf("<script") > -1) {
                end = stringResponse.indexOf("<script");
            }
            else {
                end = stringResponse.indexOf("</html>");
            }
            if (start > -1 && end > -1) {
                // If the end marker comes before "<html>", substring throws and the callback is
                // skipped.
                stringResponse = stringResponse.substring(start + 6, end);
            }
            if (actions != null) {
                actions.continueConnectionFW(stringResponse);
            }
        }
        catch (Exception obj) {
            obj.printStackTrace();
        }
	}


	/**
	 * Marks this run as ended and closes any open connection. The field is not cleared.
	 */
	public void quit(){
		end=true;
		if (this.connection!=null) {
			try {
				connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void commandAction(Command c, Displayable d) {

		// Retry starts a fresh Connect with the same url and actions; this instance is not reused.
		if(c==retryConnection){

			Alert alert = new Alert("Reconnecting...");
			alert.setString("Reconnecting. Please wait...");
			alert.setType(AlertType.INFO);
			PortalSession.showScreen(alert);

			retryCon();
		}

		if(c==exitConnection){
			PortalSession.exitApp();
		}
		
		if (c==InfoScreen.exitCommand) {
			PortalSession.exitApp();//anyway, user wants to exit
		}
	}
	
	/**
	 * Nearest-neighbour scaling of a row-major ARGB array. Example: shrinking width 200 to 100
	 * picks source columns 0, 2, 4 ... 198.
	 */
	private int[] scaleArray(int[] pixels, final int width, final int height, final int newWidth, final int newHeight) {
		int[] scaled = new int[newWidth*newHeight];
		for (int y=0; y<newHeight; y++) {
			final int srcY = y*height/newHeight;
			for (int x=0; x<newWidth; x++) {
				final int srcX = x*width/newWidth;
				scaled[y*newWidth+x] = pixels[srcY*width+srcX];
			}
		}
		return scaled;
	}


	public void retryCon() {
		new Connect(url,actions);
	}
}

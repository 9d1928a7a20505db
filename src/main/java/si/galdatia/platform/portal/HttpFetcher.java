/*
 * Downloads one URL on its own thread behind a loading screen and reads the body only when the
 * server reports a positive length. It trims the body to the text between the html markers and
 * passes that to the listener's continueConnectionFW. When nothing is read, a screen with Retry
 * and Exit appears and this object handles those commands; Retry starts a fresh fetch with the
 * same URL and listener. run and loadImage share the connection and stream fields, which
 * closeConnection closes. parseAds turns an ad body into a list for PortalSession.
 */
package si.galdatia.platform.portal;

import java.io.DataInputStream;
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
import si.galdatia.platform.framework.ActionsInterface;

public final class HttpFetcher extends Thread
  implements CommandListener
{

  /**
   * Shared with loadImage, which reassigns this and the connection field, so closeConnection
   * closes whichever was opened last.
   */
  private DataInputStream responseStream = null;

  private HttpConnection connection = null;

  private Command retryCommand = new Command("Retry", Command.OK, 1);

  private Command exitCommand = new Command("Exit", Command.CANCEL, 1);

  private String url;

  private ActionsInterface listener;

  /**
   * Null until a body has been read; handleResponse then narrows it to the text between the page
   * markers.
   */
  private String response = null;

  /**
   * Field delimiter for ad and score replies, also read by PortalSession.continueConnectionFW.
   */
  static String separator = "*";

  public HttpFetcher(String url, ActionsInterface listener)
  {
    this.url = url;
    this.listener = listener;
    // The fetch starts during construction and runs on this wrapper thread, so the caller returns
    // at once.
    Thread t = new Thread(this);
    // Drops the first 37 characters, so a URL shorter than that throws before the thread starts.
    System.out.println("Connection :: call url : "+url.substring(37));
    t.start();
  }

  public final void run()
  {
    Gauge pGauge = new Gauge("Connecting to server...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
    pGauge.setLayout(Item.LAYOUT_CENTER);
    InfoScreen loading = new InfoScreen();
    loading.switchToExitCommand();
    loading.addVisitCommand();
    loading.append(pGauge);
    // Shown before Connector.open so the gauge runs while the connection is being opened.
    PortalSession.showScreen(loading);
    pGauge.setLayout(Item.LAYOUT_CENTER);
    response = null;
    pGauge.setValue(Gauge.INCREMENTAL_UPDATING);
    try
    {
      pGauge.setValue(Gauge.CONTINUOUS_RUNNING);
      connection = (HttpConnection)Connector.open(url);
      // getLength is -1 when no content length is sent, so such a reply, like an empty one, goes
      // to the error branch unread.
      int dataLength = (int)connection.getLength();
      if (dataLength > 0)
      {
        pGauge.setLabel("Opening data input stream...");
        responseStream = connection.openDataInputStream();
        // The buffer is sized exactly to the reported length; readFully throws EOFException if the
        // stream ends before it is full, landing in the catch.
        byte[] data = new byte[dataLength];
        pGauge.setLabel("Reading data from server...");
        responseStream.readFully(data);
        response = new String(data);
      }
      else
      {
        // Nothing was read, so an error screen replaces the loading screen and run returns, with
        // the finally block still closing the connection.
        InfoScreen error = new InfoScreen();
        error.switchToExitCommand();
        error.append("Can not connect to server ! \n Please check the GPRS settings on your phone .");
        error.addCommand(retryCommand);
        error.addCommand(exitCommand);
        error.setCommandListener(this);
        PortalSession.showScreen(error);
        if (response != null)
        {
          System.out.println("Calling resume method");
          handleResponse();
          return;
        }
        return;
      }
      if (responseStream != null)
      {
        responseStream.close();
      }
      if (connection != null)
      {
        pGauge.setLabel("Connection closed. \n Processing data.");
        connection.close();
      }
    }
    catch (Exception e)
    {
      // A body already read means the failure came later, such as while closing, so the data is
      // still delivered.
      if (response != null)
      {
        System.out.println("Kličem RESUME() ...    @-> Catch : if ( this.getStringResponse() != null ) )");
        System.out.println("String response : " + response);
        handleResponse();
        return;
      }
      // Thrown when network access is refused, and only Retry is offered; other exceptions fall
      // through to the check after finally.
      if (e instanceof SecurityException)
      {
        InfoScreen form = new InfoScreen();
        form.append("When phone is asking for permission to access the internet and using airtime, please allow it .");
        form.switchToExitCommand();
        form.addVisitCommand();
        PortalSession.showScreen(form);
        form.addCommand(retryCommand);
        form.setCommandListener(this);
        return;
      }
    }
    finally
    {
      closeConnection();
    }
    // Reached after a normal read or after a non-security exception.
    if (response == null)
    {
      InfoScreen error = new InfoScreen();
      error.append("Can not connect to server ! \n Please check the GPRS settings on your phone .");
      error.switchToExitCommand();
      error.addCommand(retryCommand);
      error.addCommand(exitCommand);
      error.setCommandListener(this);
      PortalSession.showScreen(error);
    }
    else
    {
      System.out.println("@162 :: String response is not null ... calling resume method of Connect ...  ");
      handleResponse();
    }
  }

  /**
   * Counts fields from 1, and fields 2, 6, 10 and so on are image sources. For "a*img/p.png*c*d"
   * the list becomes "a", then the loaded image or "/p.png", then "c", then the tail "d", which is
   * the four-element group loadAds reads.
   */
  public final void parseAds(String getterString)
  {

    System.out.println("~ getterString : " + getterString);
    System.err.println("parseStringToAdVector");
    String temp = "";
    int indexOfSeparator = 0;
    int cnt = 0;
    int index = 0;
    // The "<body>" offset is measured in the response field, so getterString is expected to hold
    // that same text.
    if ((index = response.indexOf("<body>")) > -1)
    {

      getterString = getterString.substring(index + "<body>".length());
    }
    System.out.println("~ getterString : " + getterString);
    try
    {
      if (getterString.length() > 0)
      {
        Vector adData = new Vector();
        ImageItem imageItem;
        // With no separator at all, nothing is handed to PortalSession.
        if ((indexOfSeparator = getterString.indexOf(separator)) >= 0)
        {
          while (getterString.indexOf(separator) >= 0)
          {
            indexOfSeparator = getterString.indexOf(separator);
            cnt++;
            temp = getterString.substring(0, indexOfSeparator);
            
            if (cnt % 4 == 2)
            {
                if(( imageItem = loadImage(temp.substring(Math.max(0, temp.indexOf("http://"))))) != null )
                {
                    System.out.println("@Connect @parseStringToAdVector :: Counter Image Item  " + cnt);
                    adData.addElement(imageItem);

                }
                else
                {
                    // The last slash is kept, so "img/p.png" becomes "/p.png"; with no slash the
                    // whole field stays.
                    temp = temp.substring(Math.max(0, temp.lastIndexOf('/')), temp.length());
                    adData.addElement(temp);
                }

           
            }
            else
            {
              adData.addElement(temp);

            }
            System.out.println("Getter string : " + getterString);
            getterString = getterString.substring(indexOfSeparator + 1, getterString.length());
            System.out.println("Cutted getter string : " + getterString);
          }

          // The text after the last separator is the final field.
          adData.addElement(getterString);
          PortalSession.setAdData(adData);
        }
      }
    }
    catch (Exception e)
    {
      // Errors are only printed, and PortalSession keeps its previous ad data.
      System.out.println("Error @ CONNECT @ parseStringToAdVector (" + getterString + ")");
      e.printStackTrace();
    }
  }

  /**
   * Returns null when the length is not positive or on any failure, including data that is not a
   * decodable image. An image larger than the screen area in either dimension is scaled to exactly
   * that area, e.g. 300x100 on a 216x288 area becomes 216x288.
   */
  private ImageItem loadImage(String src)
  {
    ImageItem i = null;
    try
    {
      connection = (HttpConnection)Connector.open(src);
      int dataLength = (int)connection.getLength();
      Image img = null;
      if (dataLength > 0)
      {
        responseStream = connection.openDataInputStream();
        byte[] data = new byte[dataLength];
        responseStream.readFully(data);
        img = Image.createImage(data, 0, dataLength);
        if (img.getHeight() > PortalSession.screenHeight || img.getWidth() > PortalSession.screenWidth)
        {
          img = scaleImage(img, PortalSession.screenWidth, PortalSession.screenHeight);
        }
        i = new ImageItem("", img, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null);
      }
    }
    catch (Exception e)
    {
      System.out.println("Immutable image ! Src to image =" + src);
      e.printStackTrace();
      i = null;
    }
    finally
    {
      closeConnection();
    }
    return i;
  }

  public final String getResponse()
  {
    return response;
  }

  /**
   * Takes the text after "<html>" up to the first "<script", or up to "</html>" when there is no
   * script, so "<html>ok*1*</html>" gives "ok*1*". If either marker is missing, the response
   * passes on unchanged.
   */
  private void handleResponse()
  {
    try
    {
      int indexOfStart = 0;
      int indexOfEnd = 0;
      indexOfStart = response.indexOf("<html>");
      if(response.indexOf("<script")>-1){
        indexOfEnd = response.indexOf("<script");
      }else{
        indexOfEnd = response.indexOf("</html>");
      }
      if ((indexOfStart > -1) && (indexOfEnd > -1)){
            response = response.substring(indexOfStart + 6, indexOfEnd);
        }
      System.out.println("Server response in Connection = " + response);
      if (listener != null)
      {
        // The returned value is ignored; results travel through the listener itself.
        listener.continueConnectionFW(response);
      }
      return;
    }
    catch (Exception e)
    {
      System.out.println("Error @ CONNECT @ RESUME method ... pa je to res ta metoda");
      e.printStackTrace();
    }
  }

  // Closes the stream and the connection
  public final void closeConnection()
  {
    if (responseStream != null)
    {
      try
      {
        responseStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // The fields are not cleared, so a later call closes the same objects again; IOExceptions are
    // printed, not thrown.
    if (connection != null)
    {
      try
      {
        connection.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * The three checks are independent. Retry shows an alert that the new fetcher's loading screen
   * then replaces, and both exit commands end the MIDlet.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == retryCommand)
    {
      Alert loadingAlert = new Alert("Reconnecting...");
      loadingAlert.setString("Reconnecting. Please wait...");
      loadingAlert.setType(AlertType.INFO);
      PortalSession.showScreen(loadingAlert);
      new HttpFetcher(url, listener);
    }
    if (command == exitCommand)
    {
      PortalSession.exitApp();
    }
    if (command == InfoScreen.exitCommand)
    {
      PortalSession.exitApp();
    }
  }

  // Nearest-neighbour scaling to the given size
  private Image scaleImage(Image image, int newWidth, int newHeight)
  {
    int[] in = new int[image.getWidth() * image.getHeight()];

    image.getRGB(in, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

    int width = image.getWidth();
    int height = image.getHeight();

    int[] out = new int[newWidth * newHeight];

    for (int y = 0; y < newHeight; y++)
    {
      int srcY = y * height / newHeight;
      for (int x = 0; x < newWidth; x++)
      {
        // Source coordinates use integer division, so shrinking a width of 300 to 150 maps x = 1
        // to source column 1 * 300 / 150 = 2.
        out[newWidth * y + x] = in[width * srcY + x * width / newWidth];
      }
    }
    return Image.createRGBImage(out, newWidth, newHeight, true);
  }
}

/*
 * Keeps the application's shared state in static fields. The constructor measures the screen and
 * makes sure a record store holds the user name, hash and game id as records 1 to 3, taken from
 * application properties or test values, then opens the main menu. Each request builder encrypts a
 * query with StringCipher, Base64-encodes it and appends it to a fixed endpoint under a
 * per-request parameter letter. Score replies return through continueConnectionFW, because this
 * object is the fetcher's listener, and go on to the stored ScoreListener. Ad data set by the
 * fetcher becomes Advertise screens in loadAds, which showNextAd steps through.
 */
package si.galdatia.platform.portal;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.util.encoders.Base64;
import si.galdatia.platform.account.MainMenuScreen;
import si.galdatia.platform.framework.ActionsInterface;
import si.galdatia.platform.framework.Advertise;

public final class PortalSession
  implements ActionsInterface
{

  /**
   * Only the latest fetcher is kept, and release closes just that one.
   */
  private static HttpFetcher fetcher;

  /**
   * Set to the instance by the constructor; fetches started before any construction get null, and
   * their reply is dropped.
   */
  private static ActionsInterface listener;

  public static RecordStore store = null;

  public static String storeName = "userData";

  /**
   * Both sizes are the canvas size less 10 percent, set in the constructor.
   */
  public static int screenWidth = 0;

  public static int screenHeight = 0;

  public static ScoreListener scoreListener;

  /**
   * The screen showNextAd returns to; it is set only on the constructor paths that open the main
   * menu.
   */
  private static Displayable currentScreen;

  private static MIDlet midlet;

  private static Vector ads;

  /**
   * Flat list from HttpFetcher.parseAds, with four elements per ad.
   */
  private static Vector adData;

  private static int adIndex;

  /**
   * Once true, showNextAd keeps advancing instead of returning to the saved screen after half the
   * ads.
   */
  private static boolean finished;

  public PortalSession(MIDlet mlet, Displayable screen)
  {
    ads = new Vector();
    adIndex = 0;
    finished = false;
    midlet = mlet;
    listener = this;
    SizeCanvas temp = new SizeCanvas(this);
    screenWidth = temp.contentWidth;
    screenHeight = temp.contentHeight;
    try
    {
      // Opening with create set to false throws RecordStoreNotFoundException when the store is
      // absent, which selects the creation branch below.
      store = RecordStore.openRecordStore(storeName, false);
      store.closeRecordStore();

      currentScreen = screen;
      new MainMenuScreen();
    }
    catch (RecordStoreFullException e)
    {
      e.printStackTrace();
    }
    catch (RecordStoreNotFoundException e)
    {
      System.out.println("RS is not created yet. ");
      try
      {
        store = RecordStore.openRecordStore(storeName, true);
        System.out.println(" Creating new Record Store... ");
        // All three properties are read before any record is added. A missing one makes getBytes
        // throw NullPointerException while the store is still empty and open, and the test account
        // fills it instead.
        String user = midlet.getAppProperty("UserName");
        byte[] name = user.getBytes();

        String hash = midlet.getAppProperty("Hash");
        byte[] h = hash.getBytes();

        String game = midlet.getAppProperty("GameID");
        byte[] id = game.getBytes();
        try
        {
          // Insertion order gives the record ids 1, 2 and 3 that readRecord uses for name, hash
          // and game id.
          store.addRecord(name, 0, name.length);
          store.addRecord(h, 0, h.length);
          store.addRecord(id, 0, id.length);
        }
        finally
        {
          store.closeRecordStore();
        }

        currentScreen = screen;

        new MainMenuScreen();
      }
      catch (RecordStoreFullException e2)
      {
        e2.printStackTrace();
      }
      catch (RecordStoreNotFoundException e2)
      {
        e2.printStackTrace();
      }
      catch (RecordStoreNotOpenException e2)
      {
        e2.printStackTrace();
      }
      catch (RecordStoreException e2)
      {
        e2.printStackTrace();
      }
      catch (NullPointerException e2)
      {
        System.out.println("ERROR : Null pointer exception. ");
        System.out.println("Can not find 'UserName', 'Hash','GameID' in JAD file !! ");
        System.out.println("For testing and for non panic runing, we fill RS with test account");
        System.out.println("Username : test");
        System.out.println("Hash : 1111");
        System.out.println("GameID : 0");
        try
        {
          String user = "test";
          byte[] name = user.getBytes();

          String hash = "1111";
          byte[] h = hash.getBytes();

          String game = "0";
          byte[] id = game.getBytes();
          try
          {
            store.addRecord(name, 0, name.length);
            store.addRecord(h, 0, h.length);
            store.addRecord(id, 0, id.length);
          }
          finally
          {
            store.closeRecordStore();
          }

          currentScreen = screen;

          new MainMenuScreen();
        }
        catch (RecordStoreNotOpenException e3)
        {
          System.out.println("ERROR: Can't open Record Store !");
          e3.printStackTrace();
        }
        catch (RecordStoreFullException e3)
        {
          System.out.println("ERROR: Record store is full !");
          e3.printStackTrace();
        }
        catch (RecordStoreException e3)
        {
          e3.printStackTrace();
        }
      }
    }
    catch (RecordStoreException e)
    {
      System.out.println("NISEM NAŠEL RECORD STORE FAJLA : 6");
      e.printStackTrace();
    }
  }

  /**
   * The password goes into the query as given, and only the log line masks it. The query is
   * encrypted, Base64-encoded from its default-encoding bytes and sent as the y parameter.
   */
  public static String buildLoginUrl(String userName, String password)
  {
    String gameid = readRecord(3);
    String request = new String("mode=auth&username=" + userName + "&password=" + password+"&game="+ gameid +"&version=1.0");
    System.out.println("URL = http://www.portal.example/Portal/mobile.htm?y=" + "mode=auth&username=" + userName + "&password=****&game=" + gameid + "&version=1.0");

    request = StringCipher.encrypt(request);
    String encoded = new String(Base64.encode(request.getBytes()));
    System.out.println("Login : " + encoded);

    return "http://www.portal.example/Portal/mobile.htm?y=" + encoded;
  }

  /**
   * Uses the same y parameter as login; the mode value tells the two requests apart, and no game
   * id is sent.
   */
  public static String buildRegisterUrl(String userName, String password, String email)
  {
    String request = new String("mode=register&username=" + userName + "&password=" + password + "&email=" + email);
    System.out.println("REGISTER URL =  " + "mode=register&username=" + userName + "&password=****&email=" + email);

    request = StringCipher.encrypt(request);
    String encoded = new String(Base64.encode(request.getBytes()));

    return "http://www.portal.example/Portal/mobile.htm?y=" + encoded;
  }
  /**
   * Sent as the z parameter, with the user name taken from record 1.
   */
  public static String buildVisitAdUrl(String adid){
      String request = new String("adid=" +adid+ "&user=" + readRecord(1) );
      System.out.println("Get VisitAD url : " + request );
      request = StringCipher.encrypt(request);
      String encoded = new String(Base64.encode(request.getBytes()));

      return "http://www.portal.example/Portal/mobile.htm?z=" + encoded;
  }
  public static String buildInviteUrl(String email){
      String request = new String("mode=invite&email="+email+ "&user=" + readRecord(1));
      System.out.println("Email url : " + request);
      request = StringCipher.encrypt(request);
      String encoded = new String(Base64.encode(request.getBytes()));

      return "http://www.portal.example/Portal/mobile.htm?g=" + encoded;

  }

    public static Displayable getCurrentScreen(){
        return currentScreen;
    }

    /**
     * The listener is stored before the fetch starts, so it is already set when
     * continueConnectionFW hands on the reply.
     */
    public static void loadHighScores(ScoreListener sl){
        scoreListener = sl;
        String url = "mode=hiscore&game="+readRecord(3)+"&score=-256&username="+readRecord(1);
        System.out.println("Get HighScore URL : " + url);
        url = StringCipher.encrypt(url);
        String encoded = new String(Base64.encode(url.getBytes()));
        encoded = "http://www.portal.example/Portal/mobile.htm?x=" + encoded;
        fetcher = new HttpFetcher(encoded,listener);
    }
    public static String submitScore(String score, ScoreListener sl){
        System.out.println("@ FW @ SUBMIT SCORE : USER NAME = "+readRecord(1));
        String response = null;
        // A stored name of "unregistered" skips the request and returns an empty string;
        // readRecord must not return null here, since its result is dereferenced.
        if( !readRecord(1).equals(new String("unregistered"))){
        scoreListener = sl;
        String url = "mode=hiscore&game="+readRecord(3)+"&score="+score+"&username="+readRecord(1);
        System.out.println("Submit Score URL = "+url);
        url = StringCipher.encrypt(url);
        String encoded = new String(Base64.encode(url.getBytes()));
        encoded = "http://www.portal.example/Portal/mobile.htm?x=" + encoded;
        fetcher = new HttpFetcher(encoded,listener);
        // Read right after the thread starts, so it holds whatever the fetcher has at that moment;
        // the formatted reply reaches sl through continueConnectionFW.
        response = fetcher.getResponse();
        }
        else{
        response = "";
        }

        return response;

    }
    public static void showAds()
    {
        // With no ads loaded, only a message is printed.
        if (ads.size() > 0)
        {
            showNextAd();
        }
        else
        {
            System.out.println("You are not connected to server! Can not show advertises !");
        }
    }

    public static void loadAds()
    {
        if (adData != null && adData.size() > 0)
        {
            int n = 0;
            while (n < adData.size())
            {
                Advertise ad;
                if(adData.elementAt(n+1) instanceof ImageItem){
                    ImageItem im = (ImageItem)adData.elementAt(n+1);
                     ad = new Advertise(adData.elementAt(n).toString(), im ,adData.elementAt(n+2).toString(),adData.elementAt(n+3).toString());

                }

                else{

                    ad = new Advertise((String) adData.elementAt(n),(String) adData.elementAt(n + 1),adData.elementAt(n+2).toString(),adData.elementAt(n+3).toString() );

                }
                if(adData.elementAt(n+3).toString().indexOf("http://") > -1){
                    ad.setUrl(adData.elementAt(n+3).toString());
                }
                else{
                    ad.setUrl("http://" + adData.elementAt(n+3).toString());
                }

                ads.addElement(ad);
                n += 4;
            }
        }
    }

    /**
     * Shows the ad at adIndex. If adIndex has reached half the list and finished is false, it
     * switches straight back to currentScreen without advancing. With 4 ads, indexes 0 and 1
     * advance, while at 2 the saved screen returns and the index stays at 2. The index must be
     * below getAdCount, or elementAt throws.
     */
    public static void showNextAd()
    {
        int index = adIndex;
        Advertise ad = (Advertise) ads.elementAt(index);
        showScreen(ad);
        if (adIndex >= ads.size() / 2 && !finished)
        {
            PortalSession.showScreen(currentScreen);
        }
        else
        {
            adIndex++;
        }
    }

    public static int getAdIndex()
    {
        return adIndex;
    }

    public static int getAdCount()
    {
        return ads.size();
    }

    // Loads append, so a new login starts from an empty ad list
    public static void resetSession()
    {
        ads = new Vector();
        adIndex = 0;
    }

    public static void release()
    {
        if (fetcher != null)
        {
            fetcher.closeConnection();
        }
    }

    public static MIDlet getMidlet()
    {
        return midlet;
    }

    public static void setFinished(boolean f)
    {
        finished = f;
    }

    public static void setAdData(Vector data)
    {
        adData = data;
    }

    public static boolean isFinished()
    {
        return finished;
    }

    /**
     * notifyDestroyed ends the MIDlet without calling destroyApp.
     */
    public static void exitApp()
    {
        midlet.notifyDestroyed();
    }

    /**
     * Needs midlet, so the constructor must have run first.
     */
    public static void showScreen(Displayable screen)
    {
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public static Displayable getDisplayable(){
        return Display.getDisplay(midlet).getCurrent();
    }

    // Turns the separator-delimited score data into text, starting a new line every three fields
    public final String continueConnectionFW(String response)
    {
        String getterString = response;
        String formatedSting = "";

        try
        {
            String temp = "";
            int indexOfSeparator = 0;
            int index = 0;

            while (getterString.indexOf(HttpFetcher.separator) >= 0)
            {
                indexOfSeparator = getterString.indexOf(HttpFetcher.separator);
                temp = getterString.substring(0, indexOfSeparator);
                index++;
                if(index % 3 != 1){
                    formatedSting = formatedSting + temp + " ";
                }
                else{
                    formatedSting = formatedSting + "\n" + temp + " ";
                }
                getterString = getterString.substring(indexOfSeparator + 1, getterString.length());

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        scoreListener.showHighScores(formatedSting);
        return null;
    }

    /**
     * Opens and closes the store on each call, also overwriting the public store field. Returns
     * null on any record store error, such as a missing id.
     */
    private static String readRecord(int recordNum)
    {
        String buff = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, false);
            try
            {
                // Keeps the store private to this suite and not writable by others.
                store.setMode(RecordStore.AUTHMODE_PRIVATE, false);
                byte[] recData = store.getRecord(recordNum);
                buff = new String(recData);
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            System.out.println("ERROR: Can't open Record Store !");
            e.printStackTrace();
        }
        catch (InvalidRecordIDException e)
        {
            System.out.println("ERROR : Invalid Record ID ");
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }

        return buff;
    }

    public static String getUserName()
    {
        return readRecord(1);
    }

    public static String getHash()
    {
        return readRecord(2);
    }

    public static String getGameId()
    {
        return readRecord(3);
    }

    /**
     * Setting finished first lets showNextAd advance past the halfway point.
     */
    public static void skipAds()
    {
        finished = true;
        showAds();
    }

    /**
     * Hashes the default-encoding bytes with MD5; the 16-byte digest Base64-encodes to 24
     * characters.
     */
    public static String hashPassword(String plainTextPassword){
        MD5Digest md5 = new MD5Digest();
        byte[] plainText = plainTextPassword.getBytes();
        md5.update(plainText, 0, plainText.length);

        byte[] digest = new byte[16];
        md5.doFinal(digest, 0);
        return new String(Base64.encode(digest));
    }

}

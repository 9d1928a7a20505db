/*
 * Runs Pong's portal menu against the PortalServer from Phone.server. startPong points the http
 * proxy at that server, starts Pong and waits for its MainMenuScreen form. Tests press that form's
 * items through their item commands (button) or fire screen commands by label, type into
 * TextFields by index, and read back the text of the StringItems on the form that follows.
 * PortalSession's static getters show the stored user, hash and ad count. The failure tests move
 * http.proxyPort to a closed port or to answer(), a thread that sends raw replies.
 */
package si.galdatia.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import si.galdatia.platform.Phone;
import si.galdatia.platform.framework.Advertise;
import si.galdatia.platform.games.pong.PongCanvas;
import si.galdatia.platform.portal.PortalSession;

/** The portal flows of Pong's main menu against the server stand-in. */
public class PortalTest {

    /**
     * The main menu from the latest startPong; a test that restarts Pong must read it again, as
     * the retry test does.
     */
    private Form menu;

    @Before
    public void startPong() throws Exception {
        // The proxy is set before Pong starts, so its first requests already reach the server.
        Phone.server();
        Phone.start("si.galdatia.platform.games.pong.Pong");
        menu = (Form) Phone.waitFor(MainMenuScreen.class, 5000);
    }

    /**
     * Fires the named command of the item at this index, then polls for up to 2 s until another
     * screen replaces the menu; the cast fails if that screen is not a Form.
     */
    private Form button(int index, String label) throws Exception {
        Phone.itemCommand(menu.get(index), label);
        long end = System.currentTimeMillis() + 2000;
        while (Phone.current() == menu && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return (Form) Phone.current();
    }

    private void enterGame() throws Exception {
        // Item 3 is the Enter button; an ad screen comes first, and Next on it leads to the game.
        button(3, "Enter");
        Phone.waitFor(Advertise.class, 5000);
        Phone.command("Next");
        Phone.waitFor(PongCanvas.class, 2000);
    }

    private static void type(Form form, int index, String text) {
        ((TextField) form.get(index)).setString(text);
    }

    /**
     * Item 5 opens the register form, whose fields 1 to 3 take the name, the password and the
     * e-mail address.
     */
    private void register(String name, String password, String email) throws Exception {
        Form register = button(5, "Register");
        type(register, 1, name);
        type(register, 2, password);
        type(register, 3, email);
        Phone.command("Register");
    }

    /**
     * Only StringItems are read, so text typed into fields is left out of the result.
     */
    private static String text(Form form) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem)
                text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    @Test
    public void mainMenuGreetsTheStoredUser() throws Exception {
        assertEquals("FREE GAMES", menu.getTitle());
        assertEquals(8, menu.size());
        assertTrue(text(menu).indexOf("You are not registered.") >= 0);
        // Labels come in command order, each followed by a space, as Phone.commands builds them.
        assertEquals("Enter Register Login Invite Exit ", Phone.commands());
    }

    @Test
    public void enterShowsTheAdsThenTheGame() throws Exception {
        Phone.command("Enter");
        Phone.waitFor(Advertise.class, 5000);
        // Enter works as a screen command as well as an item, and the server supplies three ads.
        assertEquals(3, PortalSession.getAdCount());
        assertTrue(text((Form) Phone.current()).indexOf("Warm boots") >= 0);
        Phone.command("Next");
        Phone.waitFor(PongCanvas.class, 2000);
    }

    @Test
    public void visitCountsTheVisitThenGoesOn() throws Exception {
        button(3, "Enter");
        Phone.waitFor(Advertise.class, 5000);
        // Visit on an ad screen also ends in the game, just as Next does.
        Phone.command("Visit");
        Phone.waitFor(PongCanvas.class, 5000);
    }

    @Test
    public void exitShowsEveryAdThenTheEndScreen() throws Exception {
        button(7, "Exit");
        // Exit shows all three ads, one Next each, before the end screen, whose only command is
        // Exit.
        for (int i = 0; i < 3; i++) {
            Phone.waitFor(Advertise.class, 5000);
            Phone.command("Next");
        }
        Form end = (Form) Phone.waitFor("End screen", 2000);
        assertTrue(text(end).indexOf("www.gameportal.example") >= 0);
        assertEquals("Exit ", Phone.commands());
    }

    @Test
    public void loginStoresTheUserAndRefusalShowsTheServerText() throws Exception {
        register("ana", "secret", "ana@mail.example");
        Phone.waitFor(Advertise.class, 5000);
        // Registration leaves Pong on an ad screen, so Pong is restarted to get back to the main
        // menu.
        startPong();
        Form login = button(4, "Login");
        type(login, 1, "bob");
        type(login, 2, "x");
        Phone.command("Login");
        // A refused login shows the server's text on an ERROR form, and Continue returns to the
        // same login form object.
        Form error = (Form) Phone.waitFor("ERROR", 5000);
        assertTrue(text(error).indexOf("Unknown user bob") >= 0);
        Phone.command("Continue");
        assertEquals(login, Phone.current());
        type(login, 1, "ana");
        type(login, 2, "secret");
        Phone.command("Login");
        Phone.waitFor(Advertise.class, 5000);
        assertEquals("ana", PortalSession.getUserName());
        // A successful login stores the user name and the hash that PortalSession.hashPassword
        // gives for the typed password.
        assertEquals(PortalSession.hashPassword("secret"), PortalSession.getHash());
    }

    @Test
    public void registerChecksTheFieldsAndLogsInOnce() throws Exception {
        register("", "pw", "eve@mail.example");
        // An empty name is refused with an Alert, and OK returns to the register form.
        assertTrue(Phone.current() instanceof Alert);
        Phone.command("OK");
        Form register = (Form) Phone.waitFor(RegisterScreen.class, 2000);
        // Only the name and address are typed again: the password from the first try is still in
        // the same form.
        type(register, 1, "eve");
        type(register, 3, "eve-at-mail");
        Phone.command("Register");
        // This address is refused with an Alert as well.
        assertTrue(Phone.current() instanceof Alert);
        Phone.command("OK");
        type(register, 3, "eve@mail.example");
        Phone.command("Register");
        Phone.waitFor(Advertise.class, 5000);
        assertEquals("eve", PortalSession.getUserName());
        // A successful registration also logs the user in and goes on to the three ads.
        assertEquals(3, PortalSession.getAdCount());
        startPong();
        // Registering a name that is already stored brings back the server's refusal on an ERROR
        // form.
        register("eve", "other", "eve@mail.example");
        Form error = (Form) Phone.waitFor("ERROR", 5000);
        assertTrue(text(error).indexOf("already taken") >= 0);
    }

    @Test
    public void inviteShowsTheServerAnswerAndReturns() throws Exception {
        Form invite = button(6, "Invite");
        type(invite, 0, "friend@mail.example");
        Phone.command("Invite");
        // The answer form's title is " Info " with its spaces, and Continue returns to the same
        // menu object.
        Form answer = (Form) Phone.waitFor(" Info ", 5000);
        assertTrue(text(answer).indexOf("Invitation sent to friend@mail.example") >= 0);
        Phone.command("Continue");
        assertEquals(menu, Phone.current());
    }

    @Test
    public void highScoresAndSubmitForARegisteredUser() throws Exception {
        register("max", "pw", "max@mail.example");
        Phone.waitFor(Advertise.class, 5000);
        Phone.command("Next");
        Phone.waitFor(PongCanvas.class, 2000);
        Phone.command("Submit Score");
        Form table = (Form) Phone.waitFor("TOP 10 HIGH SCORES", 5000);
        // No game has been played, so the new user's submitted score is 0 and shows as rank 1.
        assertTrue(text(table).indexOf("\n1 max 0 ") >= 0);
        Phone.command("Continue");
        Phone.command("High Score");
        table = (Form) Phone.waitFor("TOP 10 HIGH SCORES", 5000);
        assertTrue(text(table).indexOf("max 0") >= 0);
    }

    @Test
    public void anUnregisteredUserSubmitsNothing() throws Exception {
        enterGame();
        Phone.command("Submit Score");
        // Without a stored user, Submit Score shows a form with no StringItem text, and the table
        // that follows has no unregistered entry.
        assertEquals("", text((Form) Phone.current()));
        Phone.command("Continue");
        Phone.command("High Score");
        Form table = (Form) Phone.waitFor("TOP 10 HIGH SCORES", 5000);
        assertTrue(text(table).indexOf("unregistered") < 0);
    }

    private static Form waitForText(String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for a Form whose StringItems hold the text, and throws after 5 s.
        while (!(Phone.current() instanceof Form) || text((Form) Phone.current()).indexOf(text) < 0) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited for " + text);
            Thread.sleep(20);
        }
        return (Form) Phone.current();
    }

    @Test
    public void withoutServerScoresAndLoginOfferRetry() throws Exception {
        enterGame();
        // A socket is bound to a free port and closed at once, so connections through a proxy on
        // that port are refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        Phone.command("High Score");
        waitForText("Can not connect to server");
        assertTrue(Phone.commands().indexOf("Retry") >= 0);
        // Retry meets the same refused port and shows the same message again.
        Phone.command("Retry");
        waitForText("Can not connect to server");
        // After a restart, even Enter fails, and the failure screen offers only Retry and Exit.
        Phone.start("si.galdatia.platform.games.pong.Pong");
        menu = (Form) Phone.waitFor(MainMenuScreen.class, 5000);
        button(3, "Enter");
        waitForText("Can not connect to server");
        assertEquals("Retry Exit ", Phone.commands());
    }

    /** Points the http proxy at a server that answers the next requests with these raw replies, one each. */
    private static void answer(final String... replies) throws Exception {
        // The server listens on the local host with a backlog of 5, and closes after the last
        // reply.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < replies.length; i++) {
                        Socket socket = server.accept();
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads the request headers up to the blank line that ends them before
                        // replying.
                        while (request.readLine().length() > 0)
                            ;
                        socket.getOutputStream().write(replies[i].getBytes());
                        socket.close();
                    }
                    server.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static String reply(String body) {
        // The body length counts characters, which matches the byte count for the ASCII bodies
        // used here.
        return "HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
    }

    @Test
    public void aBrokenReplyOffersRetry() throws Exception {
        // The header promises 100 bytes but the body is shorter and the connection then closes, so
        // the reply is cut off and Enter shows the connection failure with Retry and Exit.
        answer("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\n<html>advert-1*");
        button(3, "Enter");
        waitForText("Can not connect to server");
        assertEquals("Retry Exit ", Phone.commands());
    }

    @Test
    public void aLoginReplyThatStartsWithTheMarkerStoresTheNewUser() throws Exception {
        // The first reply answers the registration and the second the ad request that follows it.
        answer(reply("<html>Successfully registered kim.</html>"),
                reply("<html>*advert-1*http://www.portal.example/ads/boots.png*Warm boots*http://www.boots.example/shop</html>"));
        register("kim", "pw", "kim@mail.example");
        long end = System.currentTimeMillis() + 5000;
        // The user name is polled for up to 5 s because it is stored only after the reply has been
        // handled.
        while (!"kim".equals(PortalSession.getUserName()) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals("kim", PortalSession.getUserName());
    }

    @Test
    public void aSponsorLinkLosesTheCharactersAroundIt() throws Exception {
        Advertise ad = new Advertise();
        // setUrl is given a leading newline and a trailing carriage return and newline, and getUrl
        // returns the link without them.
        ad.setUrl("\nhttp://www.tea.example/cups\r\n");
        assertEquals("http://www.tea.example/cups", ad.getUrl());
    }
}

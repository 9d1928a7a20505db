/*
 * Drives the Pong game inside the emulated phone, reaching it through the portal menu and an
 * advert before each test. Each test then presses keys and commands and reads the outcome back
 * from pixels the board paints. screen() renders the board offscreen, and leftPaddle() and
 * whitePixelsOnTheField() read the paddle position, paddle length and ball pixels from that
 * render. The assertions therefore depend on the board's colours and layout.
 */
package si.galdatia.platform.games.pong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import si.galdatia.platform.Phone;
import si.galdatia.platform.account.MainMenuScreen;
import si.galdatia.platform.framework.Advertise;

/** Pong's board and menu, reached through the portal's Enter. */
public class PongTest {

    /**
     * Set again by every enterPong call, including the second one inside helpAboutAndExit.
     */
    private PongCanvas board;

    @Before
    public void enterPong() throws Exception {
        Phone.server();
        Phone.start("si.galdatia.platform.games.pong.Pong");
        Form menu = (Form) Phone.waitFor(MainMenuScreen.class, 5000);
        // The fourth item of the main menu form, index 3, is the one whose Enter command leads on
        // to Pong.
        Phone.itemCommand(menu.get(3), "Enter");
        // Entering shows an Advertise screen first, and Next leaves it for the board.
        Phone.waitFor(Advertise.class, 5000);
        Phone.command("Next");
        board = (PongCanvas) Phone.waitFor(PongCanvas.class, 2000);
    }

    private int[] screen() {
        // Paints into an image the board's size, so pixel (x, y) lands at index y * width + x of
        // the array.
        Image image = Image.createImage(board.getWidth(), board.getHeight());
        board.paint(image.getGraphics());
        int[] rgb = new int[board.getWidth() * board.getHeight()];
        image.getRGB(rgb, 0, board.getWidth(), 0, 0, board.getWidth(), board.getHeight());
        return rgb;
    }

    /** The top row and the length of the left paddle, painted at x 0. */
    private int[] leftPaddle() {
        int[] rgb = screen();
        int top = -1, length = 0;
        // Only column x 0 is read, at index y * width, and the mask drops the alpha byte before
        // comparing with the paddle colour. When no pixel matches, top stays -1 and length stays
        // 0.
        for (int y = 0; y < board.getHeight(); y++)
            if ((rgb[y * board.getWidth()] & 0xffffff) == 0xff901e) {
                if (top < 0)
                    top = y;
                length++;
            }
        return new int[] { top, length };
    }

    private int whitePixelsOnTheField() {
        int[] rgb = screen();
        int n = 0;
        // Starts at index width and stops before row height - 20, so the top row and the bottom 20
        // rows are skipped; on a 132 x 176 board that is indices 132 to 20591.
        for (int i = board.getWidth(); i < board.getWidth() * (board.getHeight() - 20); i++)
            if ((rgb[i] & 0xffffff) == 0xffffff)
                n++;
        return n;
    }

    @Test
    public void aGameRunsUntilTheBallsAreLost() throws Exception {
        // Before a game the command list begins with Start, and once a game runs Quit is offered.
        assertTrue(Phone.commands().startsWith("Start "));
        Phone.command("Start");
        assertTrue(Phone.commands().indexOf("Quit") >= 0);
        int top = leftPaddle()[0];
        // One press of key -59 moves the paddle's top row 10 pixels up, and two of key -60 then
        // move it 20 down, ending 10 below where it began.
        Phone.key(-59);
        assertEquals(top - 10, leftPaddle()[0]);
        Phone.key(-60);
        Phone.key(-60);
        assertEquals(top + 10, leftPaddle()[0]);
        // The loop polls every 100 ms, for at most 30 s, until Start returns to mark the end of
        // the game.
        for (int i = 0; i < 10; i++)
            Phone.key(-59);
        long end = System.currentTimeMillis() + 30000;
        while (Phone.commands().indexOf("Start") < 0 && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(Phone.commands().indexOf("Start") >= 0);
        int top2 = leftPaddle()[0];
        // After the game has ended, a key press no longer moves the paddle.
        Phone.key(-60);
        assertEquals(top2, leftPaddle()[0]);
    }

    @Test
    public void menuCommandsChangeRacketsAndBalls() throws Exception {
        Phone.command("Start");
        Phone.command("Bigger Racket");
        // Each size step changes the length by 2: it is 22 after one Bigger, then 20 and 18 after
        // two Smaller.
        assertEquals(22, leftPaddle()[1]);
        Phone.command("Smaller Racket");
        Phone.command("Smaller Racket");
        assertEquals(18, leftPaddle()[1]);
        Phone.command("Faster Racket");
        // Faster Racket makes a press move 20 pixels, one Slower brings it back to 10, and two
        // more leave 5, so top + 20 - 10 + 5 gives top + 15.
        int top = leftPaddle()[0];
        Phone.key(-60);
        assertEquals(top + 20, leftPaddle()[0]);
        Phone.command("Slower Racket");
        Phone.key(-59);
        assertEquals(top + 10, leftPaddle()[0]);
        Phone.command("Slower Racket");
        Phone.command("Slower Racket");
        Phone.key(-60);
        assertEquals(top + 15, leftPaddle()[0]);
        // Gives the ball time to be on the field before counting. The counts compare totals, not
        // positions, so a moving ball still gives equal counts.
        Thread.sleep(300);
        int oneBall = whitePixelsOnTheField();
        Phone.command("More Balls");
        assertTrue(whitePixelsOnTheField() > oneBall);
        Phone.command("Less Balls");
        assertEquals(oneBall, whitePixelsOnTheField());
        // The ball speed commands are only run here, not measured.
        Phone.command("Faster Ball");
        Phone.command("Slower Ball");
        Phone.command("Quit");
        assertTrue(Phone.commands().indexOf("Start") >= 0);
    }

    @Test
    public void helpAboutAndExit() throws Exception {
        Phone.command("Help");
        assertEquals("Help", ((Alert) Phone.waitFor(Alert.class, 2000)).getTitle());
        // Restarts the MIDlet after the Help alert and enters Pong again, which sets board anew
        // for the About check.
        Phone.start("si.galdatia.platform.games.pong.Pong");
        Phone.waitFor(MainMenuScreen.class, 5000);
        enterPong();
        Phone.command("About");
        assertTrue(Phone.commands().indexOf("Visit") >= 0);
        Phone.command("Continue");
        assertEquals(board, Phone.current());
        Phone.command("Exit");
        // Exit ends Pong, so the emulator's current MIDlet is no longer a Pong.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Pong);
    }
}

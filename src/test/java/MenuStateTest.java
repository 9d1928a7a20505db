/*
 * Drives the game's menu in the emulator: startMenu brings each test to the menu screen, Phone.key
 * presses a key and waits until it has been handled, and the tests then check the static fields of
 * MenuState and Assets that the key changed. To reach a row or screen without pressing through,
 * tests also set those statics directly. The score table is filled through MenuState.qualifies and
 * addScore and read back through table(). The send test points the http proxy at a closed local
 * port first, then at Phone.server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import si.galdatia.platform.Phone;

/** The snow fight's menu (MenuState) and its high score table, in the emulator. */
public class MenuStateTest {

    /**
     * Key codes as Phone.key passes them to the emulated display; the soft keys and directions are
     * negative numbers here.
     */
    static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59, DOWN = -60, FIRE = -26;

    /** Starts the snow fight and leaves its logo for the menu screen. */
    @Before
    public void startMenu() throws Exception {
        // Assets.game and MenuState.menuRow are static and outlive a test, so they are reset to
        // make every test start with no game and on the first row.
        Assets.game = null;
        MenuState.menuRow = 0;
        Phone.start("Assets");
        // Screen 0 comes up first, and key '1' leaves it for screen 1, the menu.
        assertEquals(0, MenuState.screen);
        Phone.key('1');
        assertEquals(1, MenuState.screen);
    }

    /**
     * Appends name, then score, then a space for each entry, so entries e/90 and b/80 give "e90
     * b80 " and one comparison checks both order and content.
     */
    static String table() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < MenuState.scores.size(); i++)
            text.append(((Assets.ScoreEntry) MenuState.scores.elementAt(i)).name)
                    .append(((Assets.ScoreEntry) MenuState.scores.elementAt(i)).score).append(' ');
        return text.toString();
    }

    @Test
    public void rowsWrapAndEachOpensItsScreen() throws Exception {
        // UP on row 0 wraps to row 4 and DOWN wraps back to 0, so the menu has five rows.
        Phone.key(UP);
        assertEquals(4, MenuState.menuRow);
        Phone.key(DOWN);
        assertEquals(0, MenuState.menuRow);

        // The left soft key on rows 0 to 3 opens screens 6, 4, 3 and 2; screen is set back to 1
        // after each so the next press acts on the menu again.
        int[] screens = { 6, 4, 3, 2 };
        for (int row = 0; row < screens.length; row++) {
            MenuState.menuRow = row;
            Phone.key(LEFT_SOFT);
            assertEquals(screens[row], MenuState.screen);
            MenuState.screen = 1;
        }
        // FIRE on row 4 leaves the game: afterwards the current MIDlet is no longer an Assets.
        MenuState.menuRow = 4;
        Phone.key(FIRE);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Assets);
    }

    @Test
    public void helpPagesWrapThenPlayAndContinueThePausedGame() throws Exception {
        Phone.key(FIRE);
        assertEquals(6, MenuState.screen);
        // page runs i % pageCount, so with three pages it goes 1, 2, 0 and ends back on the first
        // page.
        for (int i = 1; i <= MenuState.pageCount; i++) {
            Phone.key(LEFT_SOFT);
            assertEquals(i % MenuState.pageCount, MenuState.page);
        }
        Phone.key(RIGHT_SOFT);
        PauseableGame game = (PauseableGame) Phone.waitFor(PauseableGame.class, 2000);

        Phone.key(LEFT_SOFT);
        assertSame(Assets.menu, Phone.waitFor(MenuState.class, 2000));
        // Leaving the game returns the same Assets.menu object, and the test expects 20 in
        // items[0] at that point.
        assertEquals(20, MenuState.items[0]);
        Phone.key(FIRE);
        // FIRE resumes the very same game object in state 4, and a second FIRE moves it to state
        // 1.
        assertSame(game, Phone.waitFor(PauseableGame.class, 2000));
        assertEquals(4, PauseableGame.state);
        Phone.key(FIRE);
        assertEquals(1, PauseableGame.state);
        // State 4 is also what SnowFightTest's dropGame sets to stop the frame loop.
        PauseableGame.state = 4;
    }

    @Test
    public void optionsToggleAndSkillWrapsAndHiddenRowsAreSkipped() throws Exception {
        MenuState.menuRow = 1;
        Phone.key(FIRE);
        assertEquals(4, MenuState.screen);
        MenuState.optionRow = 0;
        // The flag is compared with its value before the key, so the test holds whichever setting
        // the options start with.
        boolean vibra = Assets.vibraOn;
        Phone.key(RIGHT_SOFT);
        assertEquals(!vibra, Assets.vibraOn);

        Phone.key(DOWN);
        Phone.key(DOWN);
        assertEquals(2, MenuState.optionRow);
        // Skill steps 1 to 2 and then wraps to 0.
        Assets.skill = 1;
        Phone.key(FIRE);
        assertEquals(2, Assets.skill);
        Phone.key(FIRE);
        assertEquals(0, Assets.skill);

        // With volume and vibraDuration both 0, neither DOWN nor UP moves the cursor off row 2;
        // the originals are put back afterwards because they are shared statics.
        int volume = Assets.volume, vibraDuration = Assets.vibraDuration;
        Assets.volume = 0;
        Assets.vibraDuration = 0;
        Phone.key(DOWN);
        assertEquals(2, MenuState.optionRow);
        Phone.key(UP);
        assertEquals(2, MenuState.optionRow);
        Assets.volume = volume;
        Assets.vibraDuration = vibraDuration;

        Phone.key(LEFT_SOFT);
        assertEquals(1, MenuState.screen);
    }

    @Test
    public void tableKeepsTheBestFiveHighestFirstAndIsLoadedWithTheMenu() throws Exception {
        String[] names = { "a", "b", "c", "d", "e" };
        int[] scores = { 50, 80, 50, 20, 90 };
        for (int i = 0; i < names.length; i++) {
            // All five scores qualify while the table is being filled; the two 50s stay in the
            // order they were added, a before c.
            assertTrue(MenuState.qualifies(scores[i]));
            MenuState.addScore(names[i], scores[i]);
        }
        assertEquals("e90 b80 a50 c50 d20 ", table());
        // Once the table is full, a score must beat the lowest entry: 20 is refused and 21
        // accepted.
        assertFalse(MenuState.qualifies(20));
        assertTrue(MenuState.qualifies(21));
        // Adding 60 pushes out d20 and places f between b80 and a50.
        MenuState.addScore("f", 60);
        assertEquals("e90 b80 f60 a50 c50 ", table());

        // After the in-memory list is dropped, a new MenuState brings back the same five entries.
        MenuState.scores = null;
        new MenuState();
        assertEquals("e90 b80 f60 a50 c50 ", table());
    }

    @Test
    public void sendShowsTheServersAnswerOrTheFailureThenTheTable() throws Exception {
        MenuState.addScore("ana", 120);
        MenuState.addScore("bob", 80);
        MenuState.menuRow = 2;
        Phone.key(FIRE);

        // Port 1 on the local host refuses the connection, so the send fails with messages[31],
        // and OK returns to screen 3.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        Phone.key(RIGHT_SOFT);
        Alert alert = (Alert) Phone.waitFor(Alert.class, 5000);
        assertEquals(Strings.messages[31], alert.getString());
        Phone.command("OK");
        Phone.waitFor(MenuState.class, 2000);
        assertEquals(3, MenuState.screen);

        Phone.server();
        Phone.key(RIGHT_SOFT);
        alert = (Alert) Phone.waitFor(Alert.class, 5000);
        // Against Phone.server the alert starts with messages[30], and past that start it holds
        // the entry that was sent, with its score.
        assertTrue(alert.getString(), alert.getString().startsWith(Strings.messages[30]));
        assertTrue(alert.getString(), alert.getString().indexOf("ana 120") > 0);
    }
}

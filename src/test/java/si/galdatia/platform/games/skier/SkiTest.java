/*
 * Tests the Ski game at two levels. Through the emulator, it shows the slope via PortalSession and
 * sends commands and keys; directly, it builds Gate, Pole, SkierSprite and Obstacle objects and
 * steps them. Private state such as startTime, bonus, obstacles and gateX is read or set through
 * field(). One Ski MIDlet and one spare SkierCanvas are made in startSki and shared by all tests.
 * SkierCanvas.gameOver and scoreComputed are static, so a test that sets them leaves them set for
 * the next one.
 */
package si.galdatia.platform.games.skier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import si.galdatia.platform.Phone;
import si.galdatia.platform.account.InfoScreen;
import si.galdatia.platform.portal.PortalSession;

public class SkiTest {

    /**
     * Shared by all tests: it is started once, and started again by helpAboutAndExit after that
     * test exits the MIDlet.
     */
    private static Ski ski;
    /**
     * Used only as the canvas argument for the sprite, gate, pole and tree constructors in the
     * object-level tests.
     */
    private static SkierCanvas canvas;

    @BeforeClass
    public static void startSki() throws Exception {
        ski = (Ski) Phone.start("si.galdatia.platform.games.skier.Ski");
        canvas = new SkierCanvas();
    }

    /**
     * Uses reflection on a declared field; setAccessible lets the tests read and overwrite private
     * members.
     */
    private static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static String text(Object form) {
        // Reads the first item of a Form, where the info and high-score screens put their text. A
        // non-Form, or a first item that is not a StringItem, throws ClassCastException.
        return ((StringItem) ((Form) form).get(0)).getText();
    }

    /** The Help alert, About with Visit, and Exit ending the MIDlet. */
    @Test
    public void helpAboutAndExit() throws Exception {
        PortalSession.showScreen(ski.getGame());
        Phone.waitFor(SkierCanvas.class, 2000);
        Phone.command("Help");
        assertEquals("Help", Phone.waitFor(Alert.class, 2000).getTitle());
        // The Help alert replaces the canvas, so the slope is shown again before About.
        PortalSession.showScreen(ski.getGame());
        Phone.waitFor(SkierCanvas.class, 2000);
        Phone.command("About");
        assertTrue(Phone.commands().indexOf("Visit") >= 0);
        Phone.command("Continue");
        assertEquals(ski.getGame(), Phone.current());
        Phone.command("Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Ski);
        // Exit ended the MIDlet, so it is started again for the tests that use ski afterwards.
        startSki();
    }

    /** Submit Score is refused before a run ends; a whole run gives a score that a registered user submits. */
    @Test
    public void wholeRunThenSubmitScore() throws Exception {
        Phone.server();
        PortalSession.showScreen(ski.getGame());
        Phone.waitFor(SkierCanvas.class, 2000);
        Phone.command("Start");
        // Submitting during a run is refused with an InfoScreen, and Continue returns to the
        // slope.
        Phone.command("Submit Score");
        assertEquals("You can not submit your score, until you don't end your game",
                text(Phone.waitFor(InfoScreen.class, 2000)));
        Phone.command("Continue");
        Phone.waitFor(SkierCanvas.class, 2000);
        // All key presses are sent at once, and the run then plays on without further input.
        for (int i = 0; i < 5; i++)
            Phone.key(-60);
        for (int i = 0; i < 30; i++)
            Phone.key(-61);
        // The private obstacles array is read once. Its entries are then checked every 50 ms until
        // the static gameOver flag is set or 60 s pass, recording whether any tree was ever shown.
        Obstacle[] trees = (Obstacle[]) field(SkierCanvas.class, "obstacles").get(ski.getGame());
        boolean treeSeen = false;
        long end = System.currentTimeMillis() + 60000;
        while (!SkierCanvas.gameOver && System.currentTimeMillis() < end) {
            for (int i = 0; i < trees.length; i++)
                treeSeen |= !trees[i].isHidden();
            Thread.sleep(50);
        }
        assertTrue(treeSeen);
        // The score is computed by a paint after gameOver, so a short pause lets that paint happen
        // before the score is read.
        Thread.sleep(200);
        // A skier kept at the left edge misses all nine gates, so the time holds at least 9 x 10 s.
        long score = ski.getGame().getScore();
        // With the score equal to 1000000 over tenths plus one, 90.0 s gives 1000000 / 901 = 1109,
        // so any longer time gives at most that.
        assertTrue("score " + score, score > 0 && score <= 1000000 / 901);

        // Record 1 of userData is overwritten with ana, the name looked for in the table below.
        // openRecordStore with false throws if the store does not exist yet.
        RecordStore store = RecordStore.openRecordStore("userData", false);
        store.setRecord(1, "ana".getBytes(), 0, 3);
        store.closeRecordStore();
        Phone.command("Submit Score");
        end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s for the table screen, whose first text item must list ana with this
        // run's score.
        while (!"TOP 10 HIGH SCORES".equals(Phone.current().getTitle()) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals("TOP 10 HIGH SCORES", Phone.current().getTitle());
        assertTrue(text(Phone.current()), text(Phone.current()).indexOf("ana " + score) >= 0);
    }

    private static int gameLoops() {
        // Counts the stack frames of SkierCanvas.run across all live threads, so a thread inside
        // run counts once unless run recurses.
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (int i = 0; i < stack.length; i++)
                if (stack[i].getClassName().equals(SkierCanvas.class.getName()) && stack[i].getMethodName().equals("run"))
                    loops++;
        return loops;
    }

    /** Time spent away from the slope during a run is not counted, and a resume leaves one game loop. */
    @Test
    public void hiddenTimeIsNotCountedAndOneLoopRuns() throws Exception {
        SkierCanvas slope = ski.getGame();
        PortalSession.showScreen(slope);
        Phone.waitFor(SkierCanvas.class, 2000);
        Phone.command("Start");
        // Read before leaving the slope for Help, so it can be compared after the return.
        long start = field(SkierCanvas.class, "startTime").getLong(slope);
        Phone.command("Help");
        Phone.waitFor(Alert.class, 2000);
        // The slope stays hidden for one second. On return, startTime must have moved forward by
        // at least that much, so the elapsed time leaves out the hidden second.
        Thread.sleep(1000);
        PortalSession.showScreen(slope);
        Phone.waitFor(SkierCanvas.class, 2000);
        assertTrue(field(SkierCanvas.class, "startTime").getLong(slope) - start >= 1000);

        // A resume calls startLoop once more, as Ski.startApp does, while the loop is still running.
        slope.startLoop();
        // After 300 ms exactly one run frame must remain, so the extra startLoop must not have
        // added a second loop.
        Thread.sleep(300);
        assertEquals(1, gameLoops());
        Phone.command("Quit");
    }

    /** The time is seconds plus penalty seconds; the score, 1000000 over its tenths plus one, is set once. */
    @Test
    public void scoreComesFromTimeWithPenalties() throws Exception {
        SkierCanvas slope = new SkierCanvas();
        // 12350 ms ago is 123 tenths, mid-way through that tenth, so a few milliseconds before
        // paint do not change it. With 15 penalty seconds (150 tenths) the total is 273, plus one
        // gives 274, and the score is 1000000 / 274 = 3649.
        field(SkierCanvas.class, "startTime").set(slope, Long.valueOf(System.currentTimeMillis() - 12350));
        field(SkierCanvas.class, "bonus").set(slope, Integer.valueOf(15));
        // scoreComputed and gameOver are static, so they are set directly here rather than through
        // a run.
        field(SkierCanvas.class, "scoreComputed").set(null, Boolean.FALSE);
        SkierCanvas.gameOver = true;
        slope.paint(Image.createImage(132, 176).getGraphics());
        assertEquals(1000000 / 274, slope.getScore());
        // A second paint 200 ms later sees a larger time, yet the score must stay 3649 because
        // scoreComputed is already set.
        Thread.sleep(200);
        slope.paint(Image.createImage(132, 176).getGraphics());
        assertEquals(1000000 / 274, slope.getScore());
    }

    private static int misses(Gate gate, SkierSprite skier) {
        int misses = 0;
        // Steps the gate until it stops being active, counting the frames where the skier's box
        // crosses it while the gate is not marked passed.
        while (gate.isActive()) {
            gate.update();
            if (!gate.isPassed() && gate.crossesGate(skier.getX(), skier.getY(), skier.getWidth(), skier.getHeight()))
                misses++;
        }
        return misses;
    }

    /** A skier between the flags passes the gate; one beside it misses it, once. */
    @Test
    public void gateIsCrossedBetweenItsFlags() throws Exception {
        Gate gate = new Gate(canvas, 0, 0, 132, 160);
        // gateX is read after each reset, since reset places the gate. The skier stands 8 to its
        // right for a pass and 30 to its right for a miss.
        gate.reset(false);
        int flagX = field(Gate.class, "gateX").getInt(gate);
        assertEquals(0, misses(gate, new SkierSprite(canvas, flagX + 8, 0, 0, 132)));
        gate.reset(true);
        flagX = field(Gate.class, "gateX").getInt(gate);
        assertEquals(1, misses(gate, new SkierSprite(canvas, flagX + 30, 0, 0, 132)));
    }

    /** A pole pushes the skier away from its side, and steering keeps the skier on the slope. */
    @Test
    public void polePushesSkierAwayWithinTheSlope() {
        SkierSprite skier = new SkierSprite(canvas, 60, 0, 0, 132);
        Pole pole = new Pole(canvas, 0, 0);
        // A pole at x 50, left of a skier at 60, gives a push of 1 that moves the skier right. A
        // pole 2 to the right of the skier's new x then pushes it back to 60.
        pole.place(50, 5);
        int push = pole.collide(skier.getX(), skier.getY(), skier.getWidth(), skier.getHeight());
        assertEquals(1, push);
        skier.moveBy(push);
        assertTrue(skier.getX() > 60);
        pole.place(skier.getX() + 2, 5);
        skier.moveBy(pole.collide(skier.getX(), skier.getY(), skier.getWidth(), skier.getHeight()));
        assertEquals(60, skier.getX());

        // Sixty steps either way exceed the travel, so x stops at 0 on the left and at 132 minus
        // the skier width on the right.
        for (int i = 0; i < 60; i++)
            skier.moveLeft();
        assertEquals(0, skier.getX());
        for (int i = 0; i < 60; i++)
            skier.moveRight();
        assertEquals(132 - skier.getWidth(), skier.getX());
    }

    /** A tree rises from below the slope, hits a skier in its way once, and hides above the top until respawned. */
    @Test
    public void treeRisesHitsOnceAndHides() {
        Obstacle tree = new Obstacle(canvas, 0, 0, 132, 160);
        // A new tree collides with nothing until respawn is called.
        assertFalse(tree.collide(0, 0, 132, 14));
        tree.respawn();
        int frames = 0;
        // The expected 147 frames, 160 - 13, match a tree starting at the slope height 160 and
        // rising one pixel per frame to row 13, the last row of the 14-high band.
        while (!tree.collide(0, 0, 132, 14)) {
            tree.update();
            frames++;
        }
        assertEquals(160 - 13, frames);
        assertTrue(tree.isTouched());
        // Once the tree is hidden, even a box reaching 40 rows above y 0 does not collide. Respawn
        // then clears both touched and hidden.
        while (!tree.isHidden())
            tree.update();
        assertFalse(tree.collide(0, -40, 132, 80));
        tree.respawn();
        assertFalse(tree.isTouched() || tree.isHidden());
    }
}

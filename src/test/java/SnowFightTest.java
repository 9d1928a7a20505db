/*
 * Plays the snow fight with its frame loop running. play() goes from the logo through the help
 * pages into a game at a chosen skill. Tests change the game's statics only inside between(),
 * which runs the change on the display's event thread so it falls between two frames; they then
 * sleep or use waitUntil to give the loop time to react. States are checked by number only. After
 * each test, dropGame sets state 4 and clears Assets.game so the next test's start is not
 * affected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import si.galdatia.platform.Phone;

/** The snow fight's rules (PauseableGame), played in the emulator from its menu. */
public class SnowFightTest {

    /**
     * Key codes as Phone.key passes them; both are negative numbers on this device.
     */
    static final int FIRE = -26, RIGHT_SOFT = -4;

    /** Starts the snow fight at a skill and goes from the logo through the help pages into a game. */
    static PauseableGame play(int skill) throws Exception {
        Phone.start("Assets");
        // Skill is set before the game exists, and the tests see it take effect: skill 0 starts
        // with 3 lives, skill 2 with 1.
        Assets.skill = skill;
        // The first FIRE leaves the logo, and FIRE on menu row 0 opens the help pages; the right
        // soft key then starts the game.
        Phone.key(FIRE);
        Phone.key(FIRE);
        Phone.key(RIGHT_SOFT);
        return (PauseableGame) Phone.waitFor(PauseableGame.class, 5000);
    }

    /** Runs the job between two frames of the game loop. */
    static void between(Runnable job) throws Exception {
        // callSerially queues the job behind the events already pending, and flush blocks until it
        // has run, so the test never edits the game while a frame is being worked.
        Display.getDisplay(Assets.midlet).callSerially(job);
        Phone.flush();
    }

    static void waitUntil(int state) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s; if the state never comes, the assertion reports the
        // state that was reached instead.
        while (PauseableGame.state != state && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(state, PauseableGame.state);
    }

    static int enemies() {
        int n = 0;
        for (int i = 0; i < PauseableGame.sprites.tiles.length; i++)
            if (PauseableGame.sprites.tiles[i].type >= 2 && PauseableGame.sprites.tiles[i].type <= 5)
                n++;
        return n;
    }

    /** Stops the frame loop and drops the game, which would otherwise run on into the next test. */
    @After
    public void dropGame() throws Exception {
        between(new Runnable() { public void run() { PauseableGame.state = 4; } });
        Assets.game = null;
    }

    @Test
    public void newGameStartsPlacingAndPlacesTheHeldBlock() throws Exception {
        final PauseableGame game = play(0);
        // At skill 0 a new game starts in state 1 with 3 lives and 2 enemies.
        assertEquals(1, PauseableGame.state);
        assertEquals(3, game.lives);
        assertEquals(2, enemies());

        Phone.key(FIRE);
        Phone.key(-62);
        TileLayer.Tile held = game.heldSprite;
        // After FIRE and key -62 the game holds a tile of type 17; once the next FIRE has been
        // given 1.5 s, nothing is held and that same tile object is among the sprites.
        assertEquals(17, held.type);
        Phone.key(FIRE);
        Thread.sleep(1500);
        assertNull(game.heldSprite);
        assertTrue(Arrays.asList(PauseableGame.sprites.tiles).contains(held));
    }

    /** Whatever the random draws, a level has one block and it leaves the player free to move. */
    @Test
    public void theLevelsBlockNeverLiesOnThePlayer() throws Exception {
        Phone.start("Assets");
        for (long seed = 0; seed < 30; seed++) {
            // Seeds 0 to 29 make each level's random draws repeatable, so any failing layout can
            // be rebuilt from its seed.
            Assets.generator = new Random(seed);
            PauseableGame game = new PauseableGame();
            int blocks = 0;
            for (int i = 0; i < PauseableGame.sprites.tiles.length; i++)
                if (PauseableGame.sprites.tiles[i].mask == 4) {
                    blocks++;
                    assertFalse(PauseableGame.sprites.tiles[i].clipBounds.intersects(game.player.clipBounds));
                }
            assertEquals(1, blocks);
        }
        // An unseeded generator is put back so later tests do not replay a fixed sequence.
        Assets.generator = new Random();
    }

    @Test
    public void clearedBoardWaitsForFireThenTheNextRoundOrTheEnd() throws Exception {
        final PauseableGame game = play(0);
        between(new Runnable() {
            public void run() {
                PauseableGame.state = 2;
                for (int i = 0; i < PauseableGame.sprites.tiles.length; i++)
                    if (PauseableGame.sprites.tiles[i].type == 3) {
                        // In state 2, every type 3 tile is given frame 8 and current frame 11; the
                        // loop then reaches state 3 with no enemies left.
                        PauseableGame.sprites.tiles[i].frame = 8;
                        PauseableGame.sprites.tiles[i].currentFrame = 11;
                    }
            }
        });
        waitUntil(3);
        assertEquals(0, enemies());

        Phone.key(FIRE);
        // FIRE in state 3 starts level 1 in state 1 with 4 enemies, two more than level 0.
        assertEquals(1, PauseableGame.state);
        assertEquals(1, PauseableGame.level);
        assertEquals(4, enemies());

        PauseableGame.state = 3;
        // On the last level the same FIRE ends the game in state 6 with "you winner" as the first
        // line.
        PauseableGame.level = game.levels.length - 1;
        Phone.key(FIRE);
        assertEquals(6, PauseableGame.state);
        assertEquals("you winner", Assets.lines.elementAt(0));
    }

    @Test
    public void hitsScoreByDifficultyAndKillAfterTheEnemysHits() throws Exception {
        final PauseableGame game = play(2);
        final TileLayer.Tile[] target = new TileLayer.Tile[1];
        between(new Runnable() {
            public void run() {
                // The deadline is moved far ahead so time cannot end the round while the test
                // waits.
                game.deadline = Long.MAX_VALUE / 2;
                for (int i = 0; i < PauseableGame.sprites.tiles.length; i++) {
                    TileLayer.Tile tile = PauseableGame.sprites.tiles[i];
                    if (tile.type == 2 && target[0] == null) {
                        target[0] = tile;
                        // The first type 2 tile is placed 5 pixels right of the player and 60
                        // above; all other enemies are moved off the screen to -100, -100.
                        tile.setPosition(game.player.bounds.x + 5, game.player.bounds.y - 60);
                    } else if (tile.type >= 2 && tile.type <= 5)
                        tile.setPosition(-100, -100);
                }
                game.player.currentFrame = 0;
            }
        });
        Thread.sleep(1500);
        // At skill 2 a hit scores 20; the first hit leaves the enemy with hits 1 and mask 2.
        assertEquals(20, PauseableGame.score);
        assertEquals(1, target[0].hits);
        assertEquals(2, target[0].mask);

        between(new Runnable() { public void run() { game.player.currentFrame = 0; } });
        Thread.sleep(1500);
        // A second hit raises the score to 40 and leaves the enemy on frame 7 with mask 0.
        assertEquals(40, PauseableGame.score);
        assertEquals(7, target[0].frame);
        assertEquals(0, target[0].mask);
    }

    @Test
    public void lastLifeLostEndsTheGameAndAsksForTheName() throws Exception {
        final PauseableGame game = play(2);
        // Skill 2 starts with a single life, so one hit ends the game.
        assertEquals(1, game.lives);
        between(new Runnable() {
            public void run() {
                game.deadline = Long.MAX_VALUE / 2;
                // Only the player is left among the sprites, and a type 13 tile is added 3 pixels
                // right of the player, at its height, moving with stepY 1.
                PauseableGame.sprites.tiles = new TileLayer.Tile[] { game.player };
                TileLayer.Tile ball = PauseableGame.sprites.new Tile(13, 0, game.player.bounds.x + 3, game.player.bounds.y);
                ball.stepY = 1;
                GameView.createSprite(ball);
                game.actions.addTile(ball);
            }
        });
        waitUntil(5);

        Phone.key(FIRE);
        // FIRE in state 5 drops the game and brings up the ResultScreen text box where the name is
        // typed.
        assertNull(Assets.game);
        ((TextBox) Phone.waitFor(ResultScreen.class, 2000)).setString("ana");
        Phone.command("OK");
        assertSame(Assets.menu, Phone.waitFor(MenuState.class, 2000));
        // OK on that box returns to menu screen 3, with the new name at the top of the table.
        assertEquals(3, MenuState.screen);
        assertEquals("ana", ((Assets.ScoreEntry) MenuState.scores.elementAt(0)).name);
    }

    @Test
    public void wrapTextBreaksAtTheWidthAndAtLineMarks() throws Exception {
        Phone.start("Assets");
        // With the width of "one two", words are joined while they fit and each line mark starts a
        // new line, so the mark between two others yields the empty fourth entry.
        assertEquals("[one two, three, four, , five]",
                PauseableGame.wrapText("one two three \n four \n \n five", Assets.measureText("one two")).toString());
    }
}

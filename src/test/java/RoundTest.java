/*
 * Drives the app through simulated key presses and plays whole rounds, checking hole scores, score
 * to par, the saved-game flag and the round counters. start sets the options and walks the menus
 * to Game Set-up, and waitForState polls until the game screen reaches a given state. holeOut
 * sinks each hole in one stroke by putting from beside the pin, so every expected total is simply
 * the number of holes played. The last test skips the swing and calls showHole directly, writing
 * chosen scores so that each mode's round adds up to a known total.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

// Whole rounds, the saved game and the stats
public class RoundTest {

    // A new start with the Holes option set by keys (0 = 18 holes, 1 = front 9, 2 = back 9), to Game Set-up
    static MyApplet start(int holes, int tutorial) throws Exception {
        MyApplet app = Phone.start();
        int page = Phone.waitForMainMenu();
        // Tutorial and sound are written straight into the data before the menus are opened.
        app.data.tutorialOff = tutorial;
        app.data.soundOff = 1;
        Phone.down(page);
        Phone.select();
        Phone.waitForMenu(8);
        // Each RIGHT press steps the Holes option on by one value, so holes = 2 lands on the back
        // nine.
        for (int i = 0; i < holes; i++)
            Phone.action(Canvas.RIGHT);
        Phone.soft(Command.BACK);
        Phone.toGameSetup();
        // Pinning both wind limits to 7 makes the wind known, and the resume test asserts that
        // value.
        app.game.minWind = app.game.maxWind = 7;
        return app;
    }

    static void waitForState(final int state) throws Exception {
        Phone.waitFor("game screen state " + state, new Phone.Check() {
            public boolean ok() {
                return Phone.app.gameScreen.state == state;
            }
        });
    }

    // A putt of a foot from beside the pin
    static void holeOut(Game game) throws Exception {
        game.ballX = game.pinX;
        // A third of a yard is one foot, just below the pin.
        game.ballY = game.pinY + Game.YARD / 3;
        game.club = Game.PUTTER;
        game.aim = 12288;
        PlayTest.swing(1, 0);
        // Every hole must end in this one putt, or the per-hole score of 1 asserted by callers
        // fails.
        assertEquals(4, game.stage);
    }

    @Test
    public void aFrontNineRoundShowsEachTipAndEndsWithGameOverTheCardAndTheMainMenu() throws Exception {
        MyApplet app = start(1, 0);
        SaveGame.Counters stats = app.data.stats;
        int rounds = stats.roundsPlayed, holes = stats.holesPlayed;
        SaveGame.Options state = app.data.gameState;
        Phone.select();
        int par = 0;
        for (int hole = 0; hole < 9; hole++) {
            waitForState(2);
            assertEquals(hole, state.currentHole);
            // With the tutorial on, each hole opens on state 2 showing that hole's tip.
            assertEquals(app.gameScreen.tips[hole], app.tempText);
            Phone.select();
            Phone.select();
            holeOut(app.game);
            par += app.game.pars[hole];
            assertEquals(1, state.holeScores[hole]);
            // If the first hole's par were 4, one stroke gives 1 - 4 = -3; the sums keep growing
            // over the nine holes.
            assertEquals(hole + 1 - par, state.scoreToPar);
            waitForState(1);
        }
        waitForState(2);
        // A cleared ready flag marks the round as finished, and the closing texts follow.
        assertFalse(app.gameScreen.ready);
        assertEquals("Game Over. Nice Round!", app.tempText);
        Phone.select();
        assertTrue(app.tempText.startsWith("Total: 9("));
        Phone.select();
        Phone.waitForMenu(1);
        assertFalse(state.hasSavedGame);
        assertEquals(rounds + 1, stats.roundsPlayed);
        assertEquals(holes + 9, stats.holesPlayed);
        assertEquals(9, stats.best9Holes);
        // This menu path is expected to reach the stats text, which lists the new best 9-hole
        // score.
        Phone.down(2);
        Phone.select();
        Phone.select();
        Phone.waitForMenu(20);
        assertTrue(app.messageText, app.messageText.indexOf("Best 9 holes: 9\\") >= 0);
    }

    @Test
    public void theBackNineStartsAtHoleTenWithTheScoreCardWhenTheTutorialIsOff() throws Exception {
        MyApplet app = start(2, 1);
        Phone.select();
        // With the tutorial off, the tip screen is skipped and play starts on state 3.
        waitForState(3);
        assertEquals(9, app.data.gameState.currentHole);
        assertTrue(app.tempText, app.tempText.startsWith("Total: "));
    }

    @Test
    public void aRoundLeftMidHoleIsContinuedAfterANewStart() throws Exception {
        MyApplet app = start(0, 1);
        Game game = Phone.play();
        PlayTest.swing(40, 0);
        // The ball position and wind are captured mid-hole, then compared after the restart.
        int ballX = game.ballX, ballY = game.ballY, wind = game.windSpeed, direction = game.windDirection;
        int strokes = app.data.gameState.holeScores[0];
        assertEquals(7, wind);
        Phone.soft(Command.SCREEN);
        Phone.waitForMenu(9);
        Phone.down(4);
        Phone.select();
        Phone.waitForMenu(2);
        Phone.soft(Command.BACK);
        // Going back from the top menu must end the app, so the next start reads the saved game.
        assertTrue(Phone.ended());

        app = Phone.start();
        Phone.waitForMenu(2);
        // New Game warns first
        Phone.down(1);
        Phone.select();
        Phone.waitForMenu(3);
        Phone.soft(Command.BACK);
        Phone.waitForMenu(2);
        // Moving back up to the first entry, which is expected to continue the saved round.
        Phone.action(Canvas.UP);
        game = Phone.play();
        assertEquals(0, app.data.gameState.currentHole);
        assertEquals(strokes, app.data.gameState.holeScores[0]);
        assertEquals(ballX, game.ballX);
        assertEquals(ballY, game.ballY);
        assertEquals(wind, game.windSpeed);
        assertEquals(direction, game.windDirection);
    }

    @Test
    public void eachHoleModePlaysItsHolesAndTheBestRoundIsKept() throws Exception {
        MyApplet app = Phone.start();
        Phone.waitForMainMenu();
        SaveGame.Options state = app.data.gameState;
        SaveGame.Counters stats = app.data.stats;
        // Zeroing the bests lets the first 18-hole and 9-hole rounds set them.
        stats.best18Holes = 0;
        stats.best9Holes = 0;
        // The first hole gets total - count + 1 and the rest get 1, so the card sums to the total.
        // For mode 0 that is 74 - 18 + 1 = 57, plus 17 ones, making 74.
        int firsts[] = {0, 0, 9}, counts[] = {18, 9, 9}, totals[] = {74, 70, 75};
        for (int mode = 0; mode < 3; mode++) {
            java.util.Arrays.fill(state.holeScores, 0);
            state.holeMode = mode;
            app.game.unloadObjects();
            app.game.shotContinued = false;
            app.game.holeChanged = true;
            app.game.showHole();
            assertEquals(firsts[mode], state.currentHole);
            int played = 0;
            // showHole clears ready once the last hole of the mode is done.
            while (app.gameScreen.ready) {
                state.holeScores[state.currentHole] = played++ == 0 ? totals[mode] - counts[mode] + 1 : 1;
                // Marking the hole finished makes the next showHole move to the next hole.
                app.game.holeInProgress = false;
                app.game.showHole();
            }
            assertEquals(counts[mode], played);
            assertEquals(firsts[mode] + counts[mode] - 1, state.currentHole);
            assertFalse(state.hasSavedGame);
            // Restoring ready lets the next mode start a new round.
            app.gameScreen.ready = true;
        }
        assertEquals(74, stats.best18Holes);
        // The back nine's 75 does not replace the front nine's lower 70.
        assertEquals(70, stats.best9Holes);
    }
}

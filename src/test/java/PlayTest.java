/*
 * Plays a hole by key presses on the emulator, with sound off and no wind so shots repeat, then
 * tests the shot rules away from the screen loop. flat builds a Game over a 58 × 124 grid of one
 * terrain, with the ball on row 110 and the pin straight up the same column, and the tests step it
 * through hit and moveBall. fly stops at the landing, roll runs until the ball rests, and results
 * are compared in Game.YARD units. Game.range, difficulty and scoreName are checked as static
 * tables.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

// Playing a hole by keys; then the rules of the shot on made-up holes of one terrain
public class PlayTest {

    /**
     * No wind and no sound, set before Play!, make each swing depend only on the meter values.
     */
    static Game start() throws Exception {
        MyApplet app = Phone.start();
        Phone.toGameSetup();
        app.data.soundOff = 1;
        app.game.minWind = app.game.maxWind = 0;
        return Phone.play();
    }

    /**
     * Only a press, with no release and none of Phone.press's 150 ms wait, so the meter stops
     * close to the value just reached.
     */
    static void fire() {
        Phone.app.keyPressed(Phone.app.canvas.getKeyCode(Canvas.FIRE));
    }

    /**
     * The power meter rises and the accuracy meter falls, so rising picks >= or <=; polling every
     * 5 ms lets it overshoot slightly.
     */
    static void waitForMeter(final boolean rising, final int value) throws Exception {
        Phone.waitFor("the meter at " + value, new Phone.Check() {
            public boolean ok() {
                Game game = Phone.app.game;
                return rising ? game.meter >= value : game.meter <= value;
            }
        });
    }

    // Select to open the meter, again at the power, again at the accuracy; then until the ball rests
    static void swing(int power, int accuracy) throws Exception {
        final Game game = Phone.app.game;
        fire();
        Phone.waitFor("the meter", new Phone.Check() {
            public boolean ok() {
                // Stage 1 is the power meter running.
                return game.stage == 1;
            }
        });
        waitForMeter(true, power);
        fire();
        // The putter has no accuracy meter, so only power is set.
        if (game.club != Game.PUTTER) {
            Phone.waitFor("the accuracy meter", new Phone.Check() {
                public boolean ok() {
                    return game.stage != 1;
                }
            });
            waitForMeter(false, accuracy);
            fire();
        }
        Phone.waitFor("the ball at rest", new Phone.Check() {
            public boolean ok() {
                // The ball rests at stage 0, ready for the next shot, or at stage 4, in the cup.
                return game.stage == 0 || game.stage == 4;
            }
        });
    }

    static Game flat(int lie) {
        Game game = new Game(Phone.app);
        // The pin lies straight up the ball's column, at the top edge.
        game.columns = 58;
        game.rows = 124;
        game.cells = new byte[58 * 124];
        java.util.Arrays.fill(game.cells, (byte) lie);
        game.ballX = game.pinX = 29 * Game.CELL;
        game.ballY = 110 * Game.CELL;
        game.pinY = 0;
        game.aim = 12288;
        game.power = 100;
        return game;
    }

    static void roll(Game game) {
        // Capped at 1000 steps so a ball that never rests cannot hang the test.
        for (int i = 0; i < 1000 && game.stage == 3; i++)
            game.moveBall();
    }

    @Test
    public void clubAimAndDrawFadeKeys() throws Exception {
        Game game = start();
        int club = game.club, aim = game.aim;
        Phone.action(Canvas.DOWN);
        assertEquals(club + 1, game.club);
        Phone.action(Canvas.UP);
        assertEquals(club, game.club);
        Phone.action(Canvas.LEFT);
        // Aim wraps in 14 bits, and each Left or Right turns it by 64; e.g. aim 0 turned left
        // becomes 16320.
        assertEquals((aim - 64) & 0x3fff, game.aim);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.RIGHT);
        assertEquals((aim + 64) & 0x3fff, game.aim);
        // Each 7 lowers spin by one and each 9 raises it: one 7 gives -1, then three 9s give 2.
        Phone.press('7');
        assertEquals(-1, game.spin);
        Phone.press('9');
        Phone.press('9');
        Phone.press('9');
        assertEquals(2, game.spin);
    }

    @Test
    public void aHoleIsPlayedToTheCupThenTheNextStarts() throws Exception {
        final Game game = start();
        final SaveGame.Options state = Phone.app.data.gameState;
        int teeX = game.ballX, teeY = game.ballY;
        // The first swing counts one stroke, and the ball must have left the tee.
        swing(Math.min(100, game.reachPower()), 0);
        assertEquals(1, state.holeScores[0]);
        assertTrue(game.ballX != teeX || game.ballY != teeY);
        for (int shot = 0; shot < 40 && game.stage != 4; shot++)
            swing(Math.max(1, Math.min(100, game.reachPower())), 0);
        assertEquals(4, game.stage);
        assertFalse(game.holeInProgress);
        Phone.waitFor("the summary, then the next hole", new Phone.Check() {
            public boolean ok() {
                return state.currentHole == 1 && Phone.app.gameScreen.state >= 1;
            }
        });
        // After the first hole, scoreToPar is its strokes minus its par.
        assertEquals(state.holeScores[0] - game.pars[0], state.scoreToPar);
        assertTrue(game.holeInProgress);
    }

    @Test
    public void inPlayKeysShowTheCardTheHoleInfoTheGreenAndMoveTheCamera() throws Exception {
        Game game = start();
        // 1 opens the score card (state 3) and 5 returns to the hole view.
        Phone.press('1');
        assertEquals(3, Phone.app.gameScreen.state);
        Phone.press('5');
        assertEquals(4, Phone.app.gameScreen.state);
        // the key that left the card is no shot
        assertEquals(0, game.stage);
        // 3 toggles the hole info, 2 moves the camera up the hole, and * toggles the green view.
        Phone.press('3');
        assertTrue(game.showInfo);
        Phone.press('3');
        assertFalse(game.showInfo);
        int camera = game.cameraY;
        Phone.press('2');
        assertTrue(game.cameraY < camera);
        Phone.press('*');
        assertTrue(game.greenView);
        Phone.press('*');
        assertFalse(game.greenView);
    }

    @Test
    public void pauseMenuContinuesTheHoleAsItWasAndExitsTheCourse() throws Exception {
        Game game = start();
        MyApplet app = Phone.app;
        swing(30, 0);
        int ballX = game.ballX, ballY = game.ballY, strokes = app.data.gameState.holeScores[0];
        // The SCREEN command opens the pause menu on page 9.
        Phone.soft(Command.SCREEN);
        Phone.waitForMenu(9);
        Phone.down(1);
        Phone.select();
        // Its second item toggles sound, which start had turned off.
        assertEquals(0, app.data.soundOff);
        Phone.down(1);
        Phone.select();
        Phone.waitForMenu(11);
        Phone.soft(Command.BACK);
        Phone.down(3);
        Phone.select();
        Phone.waitForMenu(13);
        Phone.soft(Command.BACK);
        Phone.waitForMenu(9);
        // Three Ups return to the top item, and Phone.play selects it and steps past the tip and
        // card.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        Phone.play();
        assertEquals(ballX, game.ballX);
        assertEquals(ballY, game.ballY);
        // Resuming must keep the ball's place and the strokes taken.
        assertEquals(strokes, app.data.gameState.holeScores[0]);
        Phone.soft(Command.SCREEN);
        Phone.waitForMenu(9);
        // The fifth item leaves the course for the Main Menu's saved-game page.
        Phone.down(4);
        Phone.select();
        Phone.waitForMenu(2);
        assertTrue(app.data.gameState.hasSavedGame);
    }

    @Test
    public void clubRangesShrinkWithAHarderLie() {
        // A lie lowers a club's range: club 0 goes 275 off the tee but 171 from the fairway, and
        // club 3 goes 150 from rough but 125 from sand.
        assertEquals(275, Game.range(0, Game.TEE));
        assertEquals(171, Game.range(0, Game.FAIRWAY));
        assertEquals(150, Game.range(3, Game.ROUGH));
        assertEquals(125, Game.range(3, Game.SAND));
        assertEquals(100, Game.range(11, Game.SAND));
        assertEquals(0, Game.difficulty(Game.PUTTER, Game.GREEN));
        assertEquals(3, Game.difficulty(0, Game.GREEN));
    }

    // The ball's flight from a hit to where it lands, in 1/4096 yard across and up the hole
    static int[] fly(Game game) {
        // Returns sideways drift (x) and forward travel (y decreases up the hole).
        int x = game.ballX, y = game.ballY;
        game.hit();
        // Stepping exactly flightTicks times stops at the landing, before any roll.
        for (int tick = game.flightTicks; tick > 0; tick--)
            game.moveBall();
        return new int[] {game.ballX - x, y - game.ballY};
    }

    @Test
    public void powerSetsTheCarryAndAccuracyTheLine() throws Exception {
        Phone.start().data.soundOff = 1;
        // Powers and accuracies pair by index: the cases are two straight shots, half power, and
        // three crooked shots.
        int powers[] = {100, 97, 50, 100, 100, 100};
        int accuracies[] = {0, 2, 0, -3, -10, 10};
        int flights[][] = new int[6][];
        for (int i = 0; i < 6; i++) {
            Game game = flat(Game.FAIRWAY);
            game.club = 5;
            game.power = powers[i];
            game.accuracy = accuracies[i];
            flights[i] = fly(game);
        }
        // the green sweet spots: full power and straight
        for (int i = 0; i < 2; i++) {
            assertEquals(0, flights[i][0]);
            // With club 5, both power 100 and 97 land within a yard of 180 yards, with no drift
            // even at accuracy 2.
            assertTrue(Math.abs(flights[i][1] - 180 * Game.YARD) < Game.YARD);
        }
        assertTrue(Math.abs(flights[2][1] - 90 * Game.YARD) < Game.YARD);
        // Negative accuracy drifts left, more when larger, and ±10 mirror each other within 1/8
        // yard.
        assertTrue(flights[3][0] < 0);
        assertTrue(flights[4][0] < flights[3][0]);
        assertEquals(-flights[4][0], flights[5][0], Game.YARD / 8);
    }

    @Test
    public void windCarriesTheBallAndDrawOrFadeCurveIt() throws Exception {
        Phone.start().data.soundOff = 1;
        Game game = flat(Game.TEE);
        game.club = 0;
        game.windSpeed = 20;
        game.windDirection = 0;
        int flight[] = fly(game);
        // 7/4096 yard a tick for each mph, added up over the ticks of the flight
        int ticks = game.flightTicks;
        // Drift grows by 20 × 7 = 140 units each tick, so the total is 140 times 1 + … + ticks;
        // e.g. 60 ticks would give 140 × 1830 = 256200, about 62.5 yards.
        assertEquals(20 * 7 * ticks * (ticks + 1) / 2, flight[0]);
        assertTrue(flight[0] > 15 * Game.YARD);

        game = flat(Game.TEE);
        game.club = 0;
        // Without wind, spin -2 alone bends the drive more than 10 yards left.
        game.spin = -2;
        assertTrue(fly(game)[0] < -10 * Game.YARD);
    }

    @Test
    public void waterAndOutOfBoundsCostAStrokeFromWhereTheBallWasHit() throws Exception {
        MyApplet app = Phone.start();
        app.data.soundOff = 1;
        int lies[] = {Game.WATER, Game.TREES};
        for (int i = 0; i < lies.length; i++) {
            Game game = flat(Game.FAIRWAY);
            // The top 80 rows become the hazard, between the ball on row 110 and the pin.
            for (int cell = 0; cell < 58 * 80; cell++)
                game.cells[cell] = (byte) lies[i];
            // Read fresh on each pass, as the first case adds strokes to the same saved state.
            int strokes = app.data.gameState.holeScores[0];
            game.club = 0;
            int x = game.ballX, y = game.ballY;
            game.hit();
            roll(game);
            // Plus two: the stroke and its penalty; the ball returns to where it was hit, ready
            // again.
            assertEquals(strokes + 2, app.data.gameState.holeScores[0]);
            assertEquals(x, game.ballX);
            assertEquals(y, game.ballY);
            assertEquals(0, game.stage);
        }
    }

    @Test
    public void puttsRollAFootAPointOfPowerAndBreakWithTheSlope() throws Exception {
        Phone.start().data.soundOff = 1;
        int ends[] = new int[2];
        for (int slope = 0; slope < 2; slope++) {
            Game game = flat(Game.GREEN);
            game.club = Game.PUTTER;
            // Putt power 30 rolls 10 yards, 30 feet, one foot per point.
            game.power = 30;
            // The second pass gives a sideways slope of 3, which must turn the putt right by over
            // half a yard.
            game.slopeX = 3 * slope;
            int x = game.ballX, y = game.ballY;
            game.hit();
            roll(game);
            ends[slope] = game.ballX - x;
            if (slope == 0)
                assertTrue(Math.abs(y - game.ballY - 10 * Game.YARD) < Game.YARD / 3);
        }
        assertEquals(0, ends[0]);
        assertTrue(ends[1] > Game.YARD / 2);
    }

    @Test
    public void theBallDropsWhenItReachesTheCupSlowEnough() throws Exception {
        MyApplet app = Phone.start();
        app.data.soundOff = 1;
        // Runs power 60, then 10, with the cup 10 feet ahead: 60 rolls past and 10 drops.
        for (int power = 60; power >= 10; power -= 50) {
            Game game = flat(Game.GREEN);
            game.pinY = game.ballY - 10 * Game.YARD / 3;
            game.club = Game.PUTTER;
            game.power = power;
            game.holeInProgress = true;
            game.hit();
            roll(game);
            assertEquals(power == 10, game.stage == 4);
            // Only a holed ball clears holeInProgress.
            assertEquals(power != 10, game.holeInProgress);
        }
    }

    @Test
    public void soundOnPlaysAToneAtTheStrikeAndTheDropAndOffNone() throws Exception {
        MyApplet app = Phone.start();
        for (int sound = 0; sound < 2; sound++) {
            app.data.soundOff = sound;
            Game game = flat(Game.GREEN);
            game.pinY = game.ballY - 10 * Game.YARD / 3;
            game.club = Game.PUTTER;
            game.power = 10;
            // this host has no sound line: MicroEmulator reports each tone it is asked to play
            java.io.PrintStream err = System.err;
            java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
            System.setErr(new java.io.PrintStream(printed, true));
            try {
                game.hit();
                roll(game);
            } finally {
                System.setErr(err);
            }
            assertEquals(4, game.stage);
            // Splitting on the tone name and subtracting one counts its reports: two with sound on
            // (the strike and the drop), none with it off.
            assertEquals(sound == 0 ? 2 : 0, printed.toString().split("PCTone.play").length - 1);
        }
    }

    @Test
    public void theSummaryNamesEachScore() {
        // Strokes then par: one stroke names a hole in one at any par, and beyond a triple bogey
        // the name is the excess, e.g. 9 on a par 4 gives +5.
        assertEquals("Hole in One!", Game.scoreName(1, 3));
        assertEquals("Albatross", Game.scoreName(2, 5));
        assertEquals("Eagle", Game.scoreName(3, 5));
        assertEquals("Birdie", Game.scoreName(3, 4));
        assertEquals("Par", Game.scoreName(4, 4));
        assertEquals("Bogey", Game.scoreName(5, 4));
        assertEquals("Double Bogey", Game.scoreName(6, 4));
        assertEquals("Triple Bogey", Game.scoreName(7, 4));
        assertEquals("+5", Game.scoreName(9, 4));
    }
}

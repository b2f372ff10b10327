/*
 * Runs a round of golf on a grid of terrain cells read from a course record store. loadFirstPart
 * reads a hole's cells, tee, slope, pin and description and paints them into a palette image.
 * loadSecondPart then places the 150-yard markers and picks the first club and aim. Each tick
 * drains the kept keys through onKey, advances the swing meter or the ball, renders, and asks for
 * another frame while something moves. A shot passes through stages 0 to 4 in order: hit launches
 * the ball, moveBall flies and rolls it, and stopped, penalty or holed end it by writing ball,
 * wind and scores into the shared saved state so a round can resume.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

// The golf game itself: the hole in play, the shot, and the round.
// Distances are in 1/4096 yard; a course cell is 5 yards and 3 pixels of the hole view.
class Game {

    /**
     * Positions and speeds are ints in these units, so a 300-yard hole spans 1,228,800 and fits
     * easily; products with sine and cosine are shifted right by 14 to come back to these units.
     */
    static final int YARD = 4096;
    /**
     * Converting to hole-view pixels is units * 3 / CELL: a ball 100 yards down is 409600 units,
     * which is 60 pixels.
     */
    static final int CELL = 5 * YARD;
    /**
     * Screen rows above the status panel; the panel fills rows 146 to 182.
     */
    static final int VIEW_HEIGHT = 146;
    /**
     * Index of "PT" in the club tables; it is also the last index, so the club choice loop in
     * setupShot stops before it.
     */
    static final int PUTTER = 12;
    // terrain codes of the course cells
    static final int TREES = 0, ROUGH = 1, FAIRWAY = 2, GREEN = 3, SAND = 4, WATER = 5, TEE = 6;
    static final String lieNames[] = {"Out", "Rough", "Fairway", "Green", "Sand", "Water", "Tee"};
    /**
     * RGB per terrain code; loadFirstPart writes these in order as the PNG palette, so a cell's
     * byte is its pixel's palette index.
     */
    static final int terrainColors[] = {0x1e5a1e, 0x3c8c32, 0x64be50, 0x8ce678, 0xe6d296, 0x3278dc, 0x78d264};
    // a landing ball keeps this many 16ths of its speed, and then loses this much each tick
    static final int rollFactors[] = {0, 2, 4, 1, 0, 0, 4};
    static final int rollDecels[] = {0, 1920, 640, 96, 0, 0, 640};
    /**
     * Radius around the pin, about a sixth of a yard, inside which a landing or slow rolling ball
     * drops.
     */
    static final int CUP = 700;
    /**
     * A rolling ball at this speed or faster passes over the cup instead of dropping.
     */
    static final int CUP_SPEED = 1100;
    /**
     * Velocity added each tick on the green for each unit of slopeX or slopeY.
     */
    static final int SLOPE_PULL = 8;

    static final String clubNames[] = {"1W", "3W", "5W", "3I", "4I", "5I", "6I", "7I", "8I", "9I", "PW", "SW", "PT"};
    /**
     * Yards reached at full power from a lie of difficulty 0; range() shortens them for harder
     * lies.
     */
    static final int clubRanges[] = {275, 240, 215, 200, 190, 180, 170, 160, 150, 140, 125, 100, 33};
    /**
     * Maps each club to its column of difficulties: 0 driver, 1 woods, 2 long irons, 3 short
     * irons, 4 PW, 5 SW, 6 putter.
     */
    static final int clubKinds[] = {0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 5, 6};
    // how hard each kind of club (driver, wood, long iron, short iron, PW, SW, putter) is from each lie: 0 easy .. 3 hard
    static final int difficulties[][] = {
        {3, 3, 3, 3, 3, 3, 3},
        {3, 2, 2, 1, 1, 0, 3},
        {3, 1, 0, 0, 0, 0, 2},
        {3, 3, 3, 3, 3, 3, 0},
        {3, 3, 3, 2, 2, 0, 3},
        {3, 3, 3, 3, 3, 3, 3},
        {0, 0, 0, 0, 0, 0, 2}};
    /**
     * Indexed by difficulty, so the club text in the panel turns from white through yellow and
     * orange to red as the club gets harder from the lie.
     */
    static final int difficultyColors[] = {0xffffff, 0xffff00, 0xff9900, 0xff3030};

    /**
     * startHole draws the wind from minWind to maxWind inclusive, so maxWind must not be below
     * minWind or nextInt throws.
     */
    int minWind;
    int maxWind;
    /**
     * When set, showHole restores the saved shot instead of starting or resuming a round, and
     * clears it.
     */
    boolean shotContinued;
    /**
     * loadFirstPart rebuilds the hole only while this is set.
     */
    boolean holeChanged;
    /**
     * Cleared by holed; showHole then moves to the next hole or ends the round.
     */
    boolean holeInProgress;
    boolean restored;
    /**
     * Par of each hole, read from the first 18 bytes of course record 1.
     */
    int pars[] = new int[18];
    // the shot's phase: 0 aim, 1 power, 2 accuracy, 3 ball moving, 4 in the cup
    int stage;
    /**
     * Page number that MyApplet.showScreen routes to showHole.
     */
    int defaultScreen = 46;
    /**
     * Page opened by the Menu softkey during aiming.
     */
    int laterScreen = 9;

    private MyApplet applet;
    private Random random = new Random();
    private Command menuCommand = new Command("Menu", Command.SCREEN, 0);
    /**
     * Opened once and kept until unloadObjects.
     */
    private CourseLoader course;
    /**
     * Row-major, one terrain code per cell: index is row * columns + column.
     */
    byte cells[];
    int columns;
    int rows;
    /**
     * The whole hole at 3 pixels per cell, scrolled vertically by cameraY.
     */
    private Image terrain;
    private String description;
    /**
     * Tee and pin are cell centres in units; slopeX and slopeY are signed bytes from the hole
     * record.
     */
    int teeX, teeY, pinX, pinY, slopeX, slopeY;
    /**
     * Cell indices of the fairway's left and right edges 150 yards from the green, or none.
     */
    private int markers[] = new int[0];
    private boolean setupPending;
    // false from the Main Menu until a new or saved round starts
    private boolean roundStarted;
    /**
     * A negative ballX means no position yet, and loadFirstPart puts the ball on the tee.
     */
    int ballX = -1, ballY;
    /**
     * Where the last shot was hit from: penalty returns the ball here and stopped compares it with
     * the tee.
     */
    private int shotX, shotY;
    /**
     * Wind in mph, direction in 16384ths of a turn.
     */
    int windSpeed, windDirection;
    /**
     * aim is 0 to 16383; spin runs from -2 to 2, negative shown as Draw and positive as Fade.
     */
    int club, aim, spin;
    /**
     * power is where the first meter press stopped; accuracy is where the second stopped, or -10
     * when the meter ran out.
     */
    int power, accuracy;
    int meter;
    /**
     * Signed meter step per tick; its sign sets the direction the meter moves.
     */
    private int meterSpeed;
    int velocityX, velocityY;
    private int accelerationX, accelerationY;
    /**
     * Ticks in the air, 0 for a putt so moveBall goes straight to rolling.
     */
    int flightTicks;
    /**
     * flightHeight is the peak of the drawn arc in pixels.
     */
    private int flightTick, flightHeight;
    boolean greenView, showInfo;
    private boolean followBall = true;
    /**
     * Top row of the terrain image shown in the hole view.
     */
    int cameraY;
    /**
     * Cycles 0 to 11 to slide the slope arrows across each green cell.
     */
    private int arrowPhase;
    /**
     * Kept for drawSummary because hole() moves on when the next hole starts.
     */
    private int finishedHole;
    /**
     * Shown over the view until the next key in the aim stage.
     */
    private String message;

    Game(MyApplet applet) {
        this.applet = applet;
    }

    /**
     * A quarter turn is 4096, so cosine is the sine a quarter turn later.
     */
    static int cos(int angle) {
        return MathTables.sin(angle + 4096);
    }

    /**
     * Halves both sides until they lie within 30000 so the sum of squares (at most 1.8e9) fits in
     * an int, then shifts the root back up, losing the halved-off bits; dx of 90000 halves twice
     * to 22500 and the result is shifted left by 2.
     */
    static int length(int dx, int dy) {
        int shift = 0;
        while (dx > 30000 || dx < -30000 || dy > 30000 || dy < -30000) {
            dx >>= 1;
            dy >>= 1;
            shift++;
        }
        return (MathTables.sqrt(dx * dx + dy * dy) >> 7) << shift;
    }

    // The angle (16384 a turn, 0 along x, 4096 along y) that points along dx, dy
    static int angleTo(int dx, int dy) {
        // Picks the angle whose cosine-sine direction has the largest dot product with dx, dy: a
        // first pass tries 256 angles 64 apart, a second tries steps of 8 within 64 of the best;
        // step then becomes 1 and the loop ends, so the result is a multiple of 8.
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int step = 64, from = 0, to = 16384; step > 1; step >>= 3) {
            for (int angle = from; angle < to; angle += step) {
                long dot = (long) dx * cos(angle) + (long) dy * MathTables.sin(angle);
                // Strict comparison keeps the earliest best, so a zero vector, where every dot is
                // 0, returns 0.
                if (dot > bestDot) {
                    bestDot = dot;
                    best = angle;
                }
            }
            from = best - step;
            to = best + step;
        }
        // The second pass can start below zero (best 0 gives -64), and the mask wraps the result
        // into 0 to 16383.
        return best & 0x3fff;
    }

    static int difficulty(int club, int lie) {
        // lie must be a terrain code 0 to 6 and club 0 to 12, or the lookups throw.
        return difficulties[lie][clubKinds[club]];
    }

    // The club's range in yards from the lie: a harder club reaches less far
    static int range(int club, int lie) {
        // Each step of difficulty takes away 2/16: a 5I (180) from rough has difficulty 2, so 180
        // * 12 / 16 = 135 yards.
        return clubRanges[club] * (16 - 2 * difficulty(club, lie)) / 16;
    }

    static String scoreName(int strokes, int par) {
        int diff = strokes - par;
        // Checked before the differences, so an ace on a par 4 reads "Hole in One!" rather than
        // Albatross.
        if (strokes == 1)
            return "Hole in One!";
        if (diff <= -3)
            return "Albatross";
        switch (diff) {
        case -2:
            return "Eagle";
        case -1:
            return "Birdie";
        case 0:
            return "Par";
        case 1:
            return "Bogey";
        case 2:
            return "Double Bogey";
        case 3:
            return "Triple Bogey";
        default:
            // Four or more over par reads as "+4", "+5" and so on.
            return "+" + diff;
        }
    }

    int lieAt(int x, int y) {
        // Anything off the grid counts as trees, so a ball leaving it draws the out-of-bounds
        // penalty.
        if (x < 0 || y < 0 || x >= columns * CELL || y >= rows * CELL)
            return TREES;
        return cells[y / CELL * columns + x / CELL];
    }

    int hole() {
        return applet.data.gameState.currentHole;
    }

    void showHole() {
        SaveGame.Options state = applet.data.gameState;
        // Three cases: a saved shot is restored, a round that was never started begins, or a
        // started round just resumes.
        if (shotContinued) {
            shotContinued = false;
            restored = true;
            holeChanged = true;
            ballX = state.ballX;
            ballY = state.ballY;
            windSpeed = state.windSpeed;
            windDirection = state.windDirection;
            holeInProgress = state.holeInProgress != 0;
            minWind = state.minWind;
            maxWind = state.maxWind;
            // A restored hole that was already holed comes back in stage 4 so the code below moves
            // on from it.
            stage = holeInProgress ? 0 : 4;
        } else if (!roundStarted) {
            // a new game
            restored = false;
            // holeMode 2 plays indices 9 to 17; holeMode 1 ends after index 8 and holeMode 0 after
            // 17.
            state.currentHole = state.holeMode == 2 ? 9 : 0;
            state.scoreToPar = 0;
            state.hasSavedGame = true;
            startHole();
        }
        // A finished hole advances only once gameScreen reports ready; endRound clears that flag.
        if (!holeInProgress && applet.gameScreen.ready) {
            if (state.currentHole == (state.holeMode == 1 ? 8 : 17)) {
                endRound();
            } else {
                state.currentHole++;
                startHole();
            }
        }
        roundStarted = true;
        openCourse();
        applet.setScreen(applet.gameScreen);
    }

    private void startHole() {
        // ballX of -1 makes loadFirstPart place the ball on the tee once the new hole's record is
        // read.
        holeInProgress = true;
        holeChanged = true;
        stage = 0;
        ballX = -1;
        // nextInt(n) gives 0 to n-1, so the wind is minWind to maxWind inclusive.
        windSpeed = minWind + random.nextInt(maxWind - minWind + 1);
        windDirection = random.nextInt(16384);
        // The new hole's stroke count starts at 0 and hit adds each stroke.
        applet.data.gameState.holeScores[hole()] = 0;
        saveShot();
    }

    private void endRound() {
        SaveGame.Options state = applet.data.gameState;
        SaveGame.Counters stats = applet.data.stats;
        applet.gameScreen.ready = false;
        state.hasSavedGame = false;
        // Sums all 18 entries of holeScores; a best of 0 means none recorded yet, so the first
        // round always sets it.
        int total = 0;
        for (int hole = 0; hole < 18; hole++)
            total += state.holeScores[hole];
        stats.roundsPlayed++;
        // holeMode 0 counts as an 18-hole round and every other mode as a 9-hole round.
        if (state.holeMode == 0) {
            if (stats.best18Holes == 0 || total < stats.best18Holes)
                stats.best18Holes = total;
        } else if (stats.best9Holes == 0 || total < stats.best9Holes) {
            stats.best9Holes = total;
        }
    }

    // The saved shot: where the ball lies, the hole's wind, whether the hole is under way
    private void saveShot() {
        // Called whenever a hole starts or a shot ends, so the saved game always resumes at the
        // ball's resting place.
        SaveGame.Options state = applet.data.gameState;
        state.ballX = ballX;
        state.ballY = ballY;
        state.windSpeed = windSpeed;
        state.windDirection = windDirection;
        state.holeInProgress = holeInProgress ? 1 : 0;
        state.minWind = minWind;
        state.maxWind = maxWind;
    }

    private void openCourse() {
        // The course stays open until unloadObjects; if opening fails, course stays null and
        // loadFirstPart does nothing.
        if (course != null)
            return;
        try {
            course = CourseLoader.openCourse(applet.data.courseFile, false);
            byte header[] = course.getRecord(1);
            for (int hole = 0; hole < 18; hole++)
                pars[hole] = header[hole];
            holeChanged = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void buildScoreText() {
        SaveGame.Counters stats = applet.data.stats;
        // Each '\' is a line break for drawWrappedText; bests of 0 are shown as "-".
        applet.messageText = new StringBuffer().append("Rounds played: ").append(stats.roundsPlayed)
                .append("\\Holes played: ").append(stats.holesPlayed)
                .append("\\Best 18 holes: ").append(stats.best18Holes == 0 ? "-" : String.valueOf(stats.best18Holes))
                .append("\\Best 9 holes: ").append(stats.best9Holes == 0 ? "-" : String.valueOf(stats.best9Holes))
                .append("\\Holes in one: ").append(stats.holesInOne)
                .append("\\Eagles: ").append(stats.eagles)
                .append("\\Birdies: ").append(stats.birdies)
                .append("\\Pars: ").append(stats.pars)
                .append("\\Bogeys: ").append(stats.bogeys)
                .append("\\Double bogeys or worse: ").append(stats.doubleBogeys)
                .append("\\Longest drive: ").append(stats.longestDrive).append(" yds").toString();
    }

    void unloadObjects() {
        // With roundStarted cleared, the next showHole starts a new round unless shotContinued is
        // set.
        roundStarted = false;
        course = null;
        cells = null;
        terrain = null;
        applet.removeSoftkey(menuCommand);
    }

    // Opens the course if needed and readies the hole for render(false)
    void loadFirstPart() {
        openCourse();
        // Runs only when the hole changed, so repeated calls while a hole is shown cost only the
        // check.
        if (!holeChanged || course == null)
            return;
        try {
            int hole = hole();
            // Hole record 25 + hole: byte 0 columns and byte 1 rows (unsigned), bytes 2 and 3 the
            // tee cell, bytes 4 and 5 the signed slope, then columns * rows cell codes.
            byte record[] = course.getRecord(25 + hole);
            columns = record[0] & 0xff;
            rows = record[1] & 0xff;
            teeX = record[2] * CELL + CELL / 2;
            teeY = record[3] * CELL + CELL / 2;
            slopeX = record[4];
            slopeY = record[5];
            cells = new byte[columns * rows];
            System.arraycopy(record, 6, cells, 0, cells.length);
            // pin locations change every day
            byte pins[] = course.getRecord(10 + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
            pinX = pins[2 * hole] * CELL + CELL / 2;
            pinY = pins[2 * hole + 1] * CELL + CELL / 2;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(course.getRecord(17)));
            // Record 17 holds one UTF string per hole in order, so reading hole + 1 of them leaves
            // this hole's in description.
            for (int i = 0; i <= hole; i++)
                description = in.readUTF();
            // An image of 3 pixels per cell with one palette entry per terrain code; the palette's
            // RGB triples follow the header.
            PngEncoder png = new PngEncoder(columns * 3, rows * 3, terrainColors.length, 7);
            for (int i = 0; i < terrainColors.length; i++) {
                int offset = png.headerSize() + 3 * i;
                png.data[offset] = (byte) (terrainColors[i] >> 16);
                png.data[offset + 1] = (byte) (terrainColors[i] >> 8);
                png.data[offset + 2] = (byte) terrainColors[i];
            }
            png.writePaletteChunk();
            // Each cell becomes a 3 by 3 block whose pixels hold the cell's terrain code as
            // palette index.
            for (int y = 0; y < rows * 3; y++) {
                int offset = png.rowOffset(y);
                for (int x = 0; x < columns * 3; x++)
                    png.data[offset + x] = cells[y / 3 * columns + x / 3];
            }
            png.finishChunks();
            terrain = png.toImage();
            // A restored ball keeps its saved place; only a new hole puts it on the tee.
            if (ballX < 0) {
                ballX = teeX;
                ballY = teeY;
            }
            holeChanged = false;
            restored = false;
            // Tells loadSecondPart to finish the setup once.
            setupPending = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Readies the rest that play needs: the 150-yard markers, the club, the aim
    void loadSecondPart() {
        if (!setupPending)
            return;
        // Cleared first so the setup runs once per loaded hole.
        setupPending = false;
        // Sums the centres of all green cells to find the green's middle; with no green cell count
        // stays 0 and no markers are placed.
        int greenX = 0, greenY = 0, count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == GREEN) {
                greenX += i % columns * CELL + CELL / 2;
                greenY += i / columns * CELL + CELL / 2;
                count++;
            }
        }
        // the two edges of the fairway where it lies 150 yards from the middle of the green
        int left = -1, right = -1;
        for (int i = 0; count > 0 && i < cells.length; i++) {
            int x = i % columns * CELL + CELL / 2, y = i / columns * CELL + CELL / 2;
            // A fairway cell qualifies when its centre is within half a cell (2.5 yards) of 150
            // yards from the green's middle.
            if (cells[i] == FAIRWAY && Math.abs(length(x - greenX / count, y - greenY / count) - 150 * YARD) <= CELL / 2) {
                // Compares columns only, so left and right are the outermost columns; cells with
                // equal columns keep the first found in row order.
                if (left < 0 || i % columns < left % columns)
                    left = i;
                if (right < 0 || i % columns > right % columns)
                    right = i;
            }
        }
        markers = left < 0 ? new int[0] : new int[] {left, right};
        setupShot();
    }

    // After the ball comes to rest: the club for the lie and distance, aimed at the pin
    private void setupShot() {
        // Picks the putter on the green; elsewhere the shortest-ranged playable club that still
        // reaches the pin, or the longest playable one if none reaches.
        int lie = lieAt(ballX, ballY);
        int distance = length(pinX - ballX, pinY - ballY) / YARD;
        club = PUTTER;
        if (lie != GREEN) {
            club = 0;
            for (int i = 0; i < PUTTER; i++) {
                // From the fairway 150 yards out, the driver (difficulty 3) is skipped, 3W takes
                // club at 210 yards, and each iron down to 8I (150) replaces it; 9I (140) falls
                // short, so 8I stays. With no playable club, club stays 0.
                if (difficulty(i, lie) < 3 && (range(i, lie) >= distance || difficulty(club, lie) == 3))
                    club = i;
            }
        }
        aim = angleTo(pinX - ballX, pinY - ballY);
        spin = 0;
        stage = 0;
        followBall = true;
    }

    void resetHole() {
        // A ball in motion keeps its stage so the shot goes on; aiming or a half-swung meter
        // starts again from aiming.
        if (stage < 3)
            stage = 0;
        greenView = false;
        showInfo = false;
        followBall = true;
        applet.removeSoftkey(menuCommand);
    }

    void tick() {
        int key;
        while ((key = applet.nextKey()) >= 0) {
            // While the info box is up, a key only closes it and does nothing else.
            if (showInfo) {
                showInfo = false;
            } else if (!onKey(key)) {
                // onKey has left the hole view, so nothing is drawn or scheduled here.
                return;
            }
        }
        if (stage == 1 || stage == 2)
            moveMeter();
        else if (stage == 3)
            moveBall();
        render(greenView);
        applet.repaintScreen();
        // Only a running meter, a moving ball or the green view's moving arrows ask for another
        // frame 40 ms on; a still view gets no further update from here.
        if (stage == 1 || stage == 2 || stage == 3 || greenView)
            applet.waitFrame(40);
    }

    // One kept key of play; false when it left the hole view
    private boolean onKey(int key) {
        // Aiming keys count only in stage 0; the swing keys below work in stages 0 to 2.
        if (stage == 0) {
            message = null;
            switch (key) {
            // 21 is what MyApplet posts for a command other than OK, such as the Menu softkey.
            case 21:
                applet.removeSoftkey(menuCommand);
                applet.showScreen(laterScreen);
                return false;
            case Canvas.KEY_NUM1:
                // Hands the screen state 2 and asks for an update 10 ms later.
                applet.gameScreen.state = 2;
                applet.waitFrame(10);
                return false;
            case Canvas.KEY_NUM3:
                showInfo = true;
                break;
            case Canvas.KEY_STAR:
                greenView = !greenView;
                break;
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
                followBall = false;
                // Scrolls 40 pixels; drawHole clamps the camera to the image.
                cameraY += key == Canvas.KEY_NUM2 ? -40 : 40;
                break;
            // Game actions UP (1) and DOWN (6) step through the clubs; on the green the putter
            // stays.
            case 1:
            case 6:
                if (lieAt(ballX, ballY) != GREEN)
                    club = Math.max(0, Math.min(PUTTER, club + (key == 1 ? -1 : 1)));
                break;
            case 2:
            case 5:
                // LEFT (2) and RIGHT (5) turn the aim by 64 units (1/256 turn), or 16 with the
                // putter for finer putts; the mask wraps past zero or a full turn.
                aim = (aim + ((key == 2 ? -1 : 1) * (club == PUTTER ? 16 : 64))) & 0x3fff;
                break;
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                if (club != PUTTER)
                    spin = Math.max(-2, Math.min(2, spin + (key == Canvas.KEY_NUM7 ? -1 : 1)));
                break;
            }
        }
        // FIRE arrives as 20; in stages 3 and 4 these keys are ignored.
        if (key == 20 || key == Canvas.KEY_NUM5) {
            int difficulty = difficulty(club, lieAt(ballX, ballY));
            if (stage == 0) {
                stage = 1;
                meter = 0;
                // A harder lie swings the meter faster: a 5I from rough (difficulty 2) moves 5 a
                // tick.
                meterSpeed = club == PUTTER ? 2 : 3 + difficulty;
                followBall = true;
            } else if (stage == 1) {
                power = meter;
                if (club == PUTTER) {
                    hit();
                } else {
                    // overpowering speeds the meter
                    stage = 2;
                    // Negative, so the meter runs back toward zero; a 5I from rough overpowered
                    // past 100 returns at 8 a tick.
                    meterSpeed = -(3 + difficulty + (power > 100 ? 3 : 0));
                }
            } else if (stage == 2) {
                accuracy = meter;
                hit();
            }
        }
        return true;
    }

    private void moveMeter() {
        meter += meterSpeed;
        int top = club == PUTTER ? 100 : 110;
        // The power meter bounces: at speed 3 it overshoots to 111, is set to 110 and turns back,
        // and likewise at 0.
        if (stage == 1 && (meter >= top || meter <= 0)) {
            meter = meter <= 0 ? 0 : top;
            meterSpeed = -meterSpeed;
        }
        // If the player never presses, the shot goes off with the worst accuracy.
        if (stage == 2 && meter <= -10) {
            accuracy = -10;
            hit();
        }
    }

    // Where the meter's white line (or the putt meter's flag) stands: the power that reaches the cup
    int reachPower() {
        // For the putter this is the distance in feet, at most 100; otherwise the percentage of
        // the club's range, at most 110: 150 yards with a 200-yard club gives 75.
        int distance = length(pinX - ballX, pinY - ballY);
        if (club == PUTTER)
            return Math.min(100, distance * 3 / YARD);
        return Math.min(110, distance / YARD * 100 / range(club, lieAt(ballX, ballY)));
    }

    void hit() {
        SaveGame.Options state = applet.data.gameState;
        int lie = lieAt(ballX, ballY);
        // The stroke is counted before the ball moves, so penalty and holed already see it.
        state.holeScores[hole()]++;
        shotX = ballX;
        shotY = ballY;
        stage = 3;
        playTone(72);
        if (club == PUTTER) {
            // each point of putt power rolls a foot on a flat green
            int speed = MathTables.sqrt(2 * rollDecels[GREEN] * (power * YARD / 3)) >> 7;
            velocityX = speed * cos(aim) >> 14;
            velocityY = speed * MathTables.sin(aim) >> 14;
            flightTicks = flightTick = 0;
            return;
        }
        // the green sweet spots: full power, no error
        if (power >= 96 && power <= 100)
            power = 100;
        if (accuracy >= -2 && accuracy <= 2)
            accuracy = 0;
        // Each accuracy point turns the shot 40 units, 60 when overpowered: accuracy -10 sends it
        // 400 units, about 8.8 degrees, off the aim.
        int direction = aim + accuracy * (power > 100 ? 60 : 40);
        // A 7I from the fairway (range 160) at power 100 carries 160 yards: 21 ticks in the air, a
        // peak of 8 pixels, and 655360 / 21 = 31207 units a tick.
        int carry = range(club, lie) * power / 100;
        flightTicks = 8 + carry / 12;
        flightTick = 0;
        flightHeight = 2 + carry / 25;
        int speed = carry * YARD / flightTicks;
        velocityX = speed * cos(direction) >> 14;
        velocityY = speed * MathTables.sin(direction) >> 14;
        // wind pushes 7/4096 yard a tick for each mph; draw and fade curve the ball sideways
        accelerationX = (windSpeed * 7 * cos(windDirection) + spin * 48 * cos(direction + 4096)) >> 14;
        accelerationY = (windSpeed * 7 * MathTables.sin(windDirection) + spin * 48 * MathTables.sin(direction + 4096)) >> 14;
    }

    void moveBall() {
        if (flightTick < flightTicks) {
            velocityX += accelerationX;
            velocityY += accelerationY;
            ballX += velocityX;
            ballY += velocityY;
            // Landing is judged only after the last flight tick, so a ball passing over the pin in
            // the air does not drop.
            if (++flightTick < flightTicks)
                return;
            int lie = lieAt(ballX, ballY);
            if (length(pinX - ballX, pinY - ballY) < CUP) {
                holed();
            } else if (lie == WATER || lie == TREES) {
                penalty(lie);
            } else {
                // The landing lie keeps its share of the speed, and the ball rolls from the next
                // tick.
                velocityX = velocityX * rollFactors[lie] / 16;
                velocityY = velocityY * rollFactors[lie] / 16;
            }
            return;
        }
        int lie = lieAt(ballX, ballY);
        int speed = length(velocityX, velocityY);
        int decel = rollDecels[lie];
        // Lies with no deceleration (sand, and the lies that draw a penalty) stop the ball at
        // once, as does a speed the next deceleration would use up.
        if (speed <= decel || decel == 0) {
            stopped();
            return;
        }
        int moveX = velocityX, moveY = velocityY;
        // Takes decel off the speed while keeping the direction: at speed 2000 on fairway (640)
        // each part keeps 1360/2000 of its size.
        velocityX -= velocityX * decel / speed;
        velocityY -= velocityY * decel / speed;
        if (lie == GREEN) {
            velocityX += slopeX * SLOPE_PULL;
            velocityY += slopeY * SLOPE_PULL;
        }
        // the tick's mean speed, in short steps so that the ball cannot skip over the cup
        moveX = (moveX + velocityX) / 2;
        moveY = (moveY + velocityY) / 2;
        // One step per 512 units of speed keeps each step shorter than the cup's 700 radius: speed
        // 2000 gives 4 steps of about 500.
        int steps = speed / 512 + 1;
        int startX = ballX, startY = ballY;
        for (int i = 1; i <= steps; i++) {
            ballX = startX + moveX * i / steps;
            ballY = startY + moveY * i / steps;
            // Uses the speed from the start of the tick, so a fast ball rolls over the cup.
            if (speed < CUP_SPEED && length(pinX - ballX, pinY - ballY) < CUP) {
                holed();
                return;
            }
            lie = lieAt(ballX, ballY);
            if (lie == WATER || lie == TREES) {
                penalty(lie);
                return;
            }
        }
    }

    private void stopped() {
        SaveGame.Options state = applet.data.gameState;
        // Counts as a drive only on the hole's first stroke, hit from the tee, on a hole longer
        // than par 3; a penalty back to the tee makes the count 2 and rules it out.
        if (state.holeScores[hole()] == 1 && shotX == teeX && shotY == teeY && pars[hole()] > 3) {
            int drive = length(ballX - teeX, ballY - teeY) / YARD;
            if (drive > applet.data.stats.longestDrive)
                applet.data.stats.longestDrive = drive;
        }
        setupShot();
        saveShot();
    }

    // Water or out of bounds: a stroke, and the ball back where it was hit
    private void penalty(int lie) {
        // This adds to the stroke hit already counted, so a shot into water costs two.
        applet.data.gameState.holeScores[hole()]++;
        message = lie == WATER ? "Water hazard! +1 stroke" : "Out of bounds! +1 stroke";
        ballX = shotX;
        ballY = shotY;
        setupShot();
        saveShot();
    }

    private void holed() {
        SaveGame.Options state = applet.data.gameState;
        SaveGame.Counters stats = applet.data.stats;
        int hole = hole();
        int strokes = state.holeScores[hole];
        // Eagles include albatrosses and anything better; double bogeys include all worse; a hole
        // in one is counted there as well as by diff.
        int diff = strokes - pars[hole];
        ballX = pinX;
        ballY = pinY;
        stage = 4;
        holeInProgress = false;
        finishedHole = hole;
        state.scoreToPar += diff;
        stats.holesPlayed++;
        if (strokes == 1)
            stats.holesInOne++;
        if (diff <= -2)
            stats.eagles++;
        else if (diff >= 2)
            stats.doubleBogeys++;
        else if (diff == -1)
            stats.birdies++;
        else if (diff == 0)
            stats.pars++;
        else
            stats.bogeys++;
        // Saves the finished hole so a resumed game moves on to the next one.
        saveShot();
        playTone(84);
        applet.gameScreen.setVisible(true);
        applet.waitFrame(800);
    }

    private void playTone(int note) {
        if (applet.data.soundOff == 0) {
            try {
                // MIDI note for 120 ms at volume 80; the holed note 84 is an octave above the
                // hit's 72. Any failure is ignored so play goes on without sound.
                Manager.playTone(note, 120, 80);
            } catch (Exception e) {}
        }
    }

    void drawSummary() {
        int strokes = applet.data.gameState.holeScores[finishedHole];
        int par = pars[finishedHole];
        // Fills the whole 176 by 183 buffer with the summary of finishedHole.
        applet.graphics.setClip(0, 0, 176, 183);
        applet.setFillColor(0x2a6e2a);
        applet.fillRect(0, 0, 176, 183);
        applet.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        applet.setTextColor(0xffffff);
        applet.drawString("Hole " + (finishedHole + 1), 88, 30, Graphics.HCENTER);
        applet.drawString("Par " + par, 88, 52, Graphics.HCENTER);
        applet.drawString("Strokes " + strokes, 88, 74, Graphics.HCENTER);
        applet.setTextColor(0xffff00);
        applet.drawString(scoreName(strokes, par), 88, 104, Graphics.HCENTER);
    }

    void render(boolean green) {
        Graphics g = applet.graphics;
        applet.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Keeps the view's drawing off the panel below it.
        g.setClip(0, 0, 176, VIEW_HEIGHT);
        if (green)
            drawGreen(g);
        else
            drawHole(g);
        if (stage == 1 || stage == 2)
            drawMeter(g);
        if (message != null)
            drawBox(message, 20);
        if (showInfo)
            drawBox("Hole " + (hole() + 1) + "  Par " + pars[hole()] + "\\" + description, 20);
        g.setClip(0, 0, 176, 183);
        drawPanel(g);
        if (applet.gameScreen.state == 3) {
            // play starts: the keys that brought the hole up are not shots
            applet.reset();
            applet.addSoftkey(menuCommand);
        }
    }

    private void drawHole(Graphics g) {
        // When following, the camera keeps the ball 100 pixels below the top of the view.
        int ballPixelY = ballY * 3 / CELL;
        if (followBall)
            cameraY = ballPixelY - 100;
        // Clamps so the image fills the view; a hole shorter than the view gives a negative upper
        // bound, and the outer max makes it 0.
        cameraY = Math.max(0, Math.min(rows * 3 - VIEW_HEIGHT, cameraY));
        applet.setFillColor(terrainColors[TREES]);
        applet.fillRect(0, 0, 176, VIEW_HEIGHT);
        g.drawImage(terrain, 1, -cameraY, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < markers.length; i++) {
            // The image starts at x 1, and the extra 1 puts the flag on the middle of the cell's 3
            // pixels.
            int x = 1 + markers[i] % columns * 3 + 1, y = markers[i] / columns * 3 - cameraY;
            g.setColor(0xffffff);
            g.fillRect(x, y - 5, 1, 6);
            g.setColor(0xff0000);
            g.fillRect(x, y - 6, 1, 2);
        }
        g.setColor(0xffffff);
        // Two white tee markers 4 pixels left and 3 right of the tee.
        g.fillRect(1 + teeX * 3 / CELL - 4, teeY * 3 / CELL - cameraY, 2, 2);
        g.fillRect(1 + teeX * 3 / CELL + 3, teeY * 3 / CELL - cameraY, 2, 2);
        drawPin(g, 1 + pinX * 3 / CELL, pinY * 3 / CELL - cameraY);
        int x = 1 + ballX * 3 / CELL, y = ballPixelY - cameraY;
        if (stage < 3)
            drawAimLine(g, x, y, 4, (club == PUTTER ? 100 * YARD / 3 : range(club, lieAt(ballX, ballY)) * YARD) * 3 / CELL);
        int height = 0;
        if (flightTick < flightTicks && stage == 3)
            height = 4 * flightHeight * flightTick * (flightTicks - flightTick) / (flightTicks * flightTicks);
        if (height > 0) {
            // The shadow stays on the ground while the ball is drawn higher.
            g.setColor(0x000000);
            g.fillRect(x - 1, y, 2, 2);
        }
        g.setColor(0xffffff);
        g.fillArc(x - 1, y - 1 - height, 3, 3, 0, 360);
    }

    // White dots every step pixels from the ball along the aim, as far as length
    private void drawAimLine(Graphics g, int x, int y, int step, int length) {
        g.setColor(0xffffff);
        for (int d = step; d < length; d += step)
            g.fillRect(x + (d * cos(aim) >> 14), y + (d * MathTables.sin(aim) >> 14), 1, 1);
    }

    private void drawPin(Graphics g, int x, int y) {
        g.setColor(0x000000);
        g.fillRect(x - 1, y - 1, 3, 2);
        g.setColor(0xffffff);
        g.drawLine(x, y, x, y - 10);
        g.setColor(0xff0000);
        g.fillTriangle(x + 1, y - 10, x + 6, y - 8, x + 1, y - 6);
    }

    // The green close up, 12 pixels a cell, with arrows that move down the slope, faster where steeper
    private void drawGreen(Graphics g) {
        // World position of the view's corner so the pin lands at pixel (88, 73), the middle of
        // the 176 by 146 view.
        int centerX = pinX - 88 * CELL / 12, centerY = pinY - 73 * CELL / 12;
        applet.setFillColor(terrainColors[TREES]);
        applet.fillRect(0, 0, 176, VIEW_HEIGHT);
        int steepness = length(slopeX * 64, slopeY * 64);
        // Steeper slopes move the arrows more per frame; any slope moves them at least 1.
        arrowPhase = (arrowPhase + steepness / 64 + (steepness > 0 ? 1 : 0)) % 12;
        // Covers every cell that overlaps the view, including partly visible ones at the right and
        // bottom.
        for (int row = centerY / CELL; row <= (centerY + VIEW_HEIGHT * CELL / 12) / CELL; row++) {
            for (int column = centerX / CELL; column <= (centerX + 176 * CELL / 12) / CELL; column++) {
                int lie = lieAt(column * CELL, row * CELL);
                int x = (column * CELL - centerX) * 12 / CELL, y = (row * CELL - centerY) * 12 / CELL;
                applet.setFillColor(terrainColors[lie]);
                applet.fillRect(x, y, 12, 12);
                if (lie == GREEN && steepness > 0) {
                    // A 4-pixel vector pointing down the slope, whatever its steepness.
                    int dx = slopeX * 64 * 4 / steepness, dy = slopeY * 64 * 4 / steepness;
                    // Offset runs from -6 to 5, sliding the arrow across the 12-pixel cell as the
                    // phase cycles.
                    int offset = arrowPhase - 6;
                    int ax = x + 6 + dx * offset / 4, ay = y + 6 + dy * offset / 4;
                    g.setColor(0x2e7d32);
                    g.drawLine(ax - dx, ay - dy, ax + dx, ay + dy);
                    g.fillRect(ax + dx - 1, ay + dy - 1, 2, 2);
                }
            }
        }
        drawPin(g, (pinX - centerX) * 12 / CELL, (pinY - centerY) * 12 / CELL);
        int x = (ballX - centerX) * 12 / CELL, y = (ballY - centerY) * 12 / CELL;
        if (stage < 3)
            drawAimLine(g, x, y, 6, 60);
        g.setColor(0xffffff);
        g.fillArc(x - 2, y - 2, 5, 5, 0, 360);
    }

    // The swing meter: power from the left, then accuracy back to the green sweet spot at zero
    private void drawMeter(Graphics g) {
        int top = club == PUTTER ? 100 : 110;
        applet.setFillColor(0x000000);
        applet.fillRect(2, 126, 172, 16);
        applet.setFillColor(0x606060);
        // The grey bar runs from 0 to the meter's top: 100 for the putter, 110 for other clubs.
        applet.fillRect(meterX(0), 130, meterX(top) - meterX(0), 8);
        if (club == PUTTER) {
            g.setColor(0xffffff);
            for (int feet = 0; feet <= 100; feet += 10)
                g.fillRect(meterX(feet), 136, 1, 2);
            int flag = meterX(reachPower());
            g.drawLine(flag, 128, flag, 138);
            g.setColor(0xff0000);
            g.fillTriangle(flag + 1, 128, flag + 5, 130, flag + 1, 132);
        } else {
            applet.setFillColor(0xc03030);
            // Red marks overpower from 100 to 110; green marks the sweet bands that hit snaps to
            // full power and no error.
            applet.fillRect(meterX(100), 130, meterX(110) - meterX(100), 8);
            applet.setFillColor(0x30c030);
            applet.fillRect(meterX(96), 130, meterX(100) - meterX(96), 8);
            applet.fillRect(meterX(-2), 130, meterX(2) - meterX(-2) + 1, 8);
            g.setColor(0xffffff);
            g.fillRect(meterX(reachPower()), 128, 1, 12);
        }
        if (stage == 2) {
            g.setColor(0x00ffff);
            // In the accuracy phase a cyan line keeps the power that was chosen.
            g.fillRect(meterX(power), 127, 1, 14);
        }
        g.setColor(0xffff00);
        g.fillRect(meterX(meter) - 1, 127, 3, 14);
    }

    private int meterX(int value) {
        // Putter 0 to 100 maps to x 20 to 170; other clubs map -10 to 110 onto x 6 to 174.
        return club == PUTTER ? 20 + value * 3 / 2 : 20 + value * 7 / 5;
    }

    private void drawBox(String text, int y) {
        // A first pass measures the text's height without drawing so the black box can be filled
        // behind it before the text is drawn.
        int height = applet.drawWrappedText(false, text, 10, y + 3, 156, 1000, 0, 0, 0, 0, Graphics.LEFT, -1);
        applet.setFillColor(0x000000);
        applet.fillRect(6, y, 164, height + 6);
        applet.setTextColor(0xffffff);
        applet.drawWrappedText(true, text, 10, y + 3, 156, 1000, 0, 0, 0, 0, Graphics.LEFT, -1);
    }

    // The panel: wind flag and mph, DIST to the hole, the lie, the hole, and the club with its range
    private void drawPanel(Graphics g) {
        int lie = lieAt(ballX, ballY);
        applet.setFillColor(0x203020);
        applet.fillRect(0, VIEW_HEIGHT, 176, 183 - VIEW_HEIGHT);
        // A 7-pixel half shaft along the wind direction, centred at (10, 155).
        int dx = 7 * cos(windDirection) >> 14, dy = 7 * MathTables.sin(windDirection) >> 14;
        g.setColor(0xffffff);
        g.drawLine(10 - dx, 155 - dy, 10 + dx, 155 + dy);
        // The head is a triangle whose tip sits half a shaft beyond the downwind end and whose
        // base corners lie at right angles to it.
        g.fillTriangle(10 + dx + (dx >> 1), 155 + dy + (dy >> 1), 10 + dx - (dy >> 1), 155 + dy + (dx >> 1), 10 + dx + (dy >> 1), 155 + dy - (dx >> 1));
        applet.setTextColor(0xffffff);
        applet.drawString(windSpeed + "mph", 20, 148, Graphics.LEFT);
        int distance = length(pinX - ballX, pinY - ballY);
        // On the green the distance shows in feet (3 per yard); elsewhere in yards.
        applet.drawString(lie == GREEN ? "DIST " + distance * 3 / YARD + "ft" : "DIST " + distance / YARD, 64, 148, Graphics.LEFT);
        applet.setFillColor(terrainColors[lie]);
        applet.fillRect(150, 148, 22, 12);
        g.setColor(0xffffff);
        // On the tee the ball sits higher with a peg under it.
        g.fillArc(158, lie == TEE ? 149 : 152, 5, 5, 0, 360);
        if (lie == TEE)
            g.fillRect(160, 154, 1, 4);
        applet.drawString(lieNames[lie] + (spin < 0 ? " Draw" : spin > 0 ? " Fade" : ""), 2, 162, Graphics.LEFT);
        applet.setTextColor(difficultyColors[difficulty(club, lie)]);
        applet.drawString(clubNames[club] + "/" + (club == PUTTER ? "100ft" : range(club, lie) + "yds"), 174, 162, Graphics.RIGHT);
    }
}

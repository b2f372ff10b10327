/*
 * Holds player settings, lifetime statistics and an in-progress round, and serializes them into
 * the single record of the "savedata.dat" store through SaveStore. save writes a fixed field order
 * with DataOutputStream and load reads back the same order, so the two lists must stay aligned
 * field for field. load accepts the data only when its leading version reads 14; otherwise it
 * parses a zero-filled buffer instead. Afterwards, if no course file is set, it picks the first
 * course from the application properties.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

class SaveGame {
    /**
     * The strings start empty because writeUTF throws on null, which would cut save short.
     */
    SaveGame() {
        stats = new Counters(this);
        gameState = new Options(this);
        playerName = "";
        courseFile = "";
        courseName = "";
    }
    void save() {
        // Stamped on every save; load compares against this same value to accept stored data.
        version = 14;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        // Format: 6 ints, 3 UTF strings, 15 stat ints, one boolean, 16 state ints, 18 hole scores
        // and one final int. With empty strings that is 24+6+60+1+64+72+4 = 231 bytes.
        try {
            dataoutputstream.writeInt(version);
            dataoutputstream.writeInt(soundOff);
            dataoutputstream.writeInt(coins);
            dataoutputstream.writeInt(tutorialOff);
            dataoutputstream.writeInt(level);
            dataoutputstream.writeInt(score);
            dataoutputstream.writeUTF(playerName);
            dataoutputstream.writeUTF(courseFile);
            dataoutputstream.writeUTF(courseName);
            dataoutputstream.writeInt(stats.roundsPlayed);
            dataoutputstream.writeInt(stats.holesPlayed);
            dataoutputstream.writeInt(stats.best18Holes);
            dataoutputstream.writeInt(stats.best9Holes);
            dataoutputstream.writeInt(stats.holesInOne);
            dataoutputstream.writeInt(stats.eagles);
            dataoutputstream.writeInt(stats.birdies);
            dataoutputstream.writeInt(stats.pars);
            dataoutputstream.writeInt(stats.bogeys);
            dataoutputstream.writeInt(stats.doubleBogeys);
            dataoutputstream.writeInt(stats.longestDrive);
            dataoutputstream.writeInt(stats.counter12);
            dataoutputstream.writeInt(stats.counter13);
            dataoutputstream.writeInt(stats.counter14);
            dataoutputstream.writeInt(stats.counter15);
            dataoutputstream.writeBoolean(gameState.hasSavedGame);
            dataoutputstream.writeInt(gameState.currentHole);
            dataoutputstream.writeInt(gameState.holeMode);
            dataoutputstream.writeInt(gameState.scoreToPar);
            dataoutputstream.writeInt(gameState.ballX);
            dataoutputstream.writeInt(gameState.ballY);
            dataoutputstream.writeInt(gameState.windSpeed);
            dataoutputstream.writeInt(gameState.windDirection);
            dataoutputstream.writeInt(gameState.holeInProgress);
            dataoutputstream.writeInt(gameState.minWind);
            dataoutputstream.writeInt(gameState.maxWind);
            dataoutputstream.writeInt(gameState.opt11);
            dataoutputstream.writeInt(gameState.opt12);
            dataoutputstream.writeInt(gameState.opt13);
            dataoutputstream.writeInt(gameState.opt14);
            dataoutputstream.writeInt(gameState.opt15);
            dataoutputstream.writeInt(gameState.opt16);
            for(int i = 0; i < 18; i++)
                dataoutputstream.writeInt(gameState.holeScores[i]);

            dataoutputstream.writeInt(gameState.opt17);
        }catch(Exception e) {}
        byte abyte0[] = bytearrayoutputstream.toByteArray();
        // saveRecord overwrites record 1, which load creates on first run through
        // loadRecord(true), so load must run before the first save for the write to land.
        SaveStore savestore = new SaveStore("savedata.dat", abyte0.length);
        savestore.saveRecord(abyte0);
        savestore.close();
    }

    void load() {
        // Preset to something other than 14 so that a failure before the version is read, such as
        // a null buffer, still triggers the zero-filled second pass.
        version = 15;
        // The 1024 size is used only when no record exists yet; a blank record of that size is
        // then added.
        SaveStore savestore = new SaveStore("savedata.dat", 1024);
        byte abyte0[] = savestore.loadRecord(true);
        savestore.close();
        int i;
        // If the stored data is not version 14, read once more from a zeroed buffer
        for(i = 0; i < 2; i++) {

            // If reading stops partway, fields read so far keep their new values and the rest keep
            // their previous ones.
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
            try {
                version = datainputstream.readInt();
                soundOff = datainputstream.readInt();
                coins = datainputstream.readInt();
                tutorialOff = datainputstream.readInt();
                level = datainputstream.readInt();
                score = datainputstream.readInt();
                playerName = datainputstream.readUTF();
                if(playerName == null)
                    playerName = "";
                courseFile = datainputstream.readUTF();
                if(courseFile == null)
                    courseFile = "";
                courseName = datainputstream.readUTF();
                if(courseName == null)
                    courseName = "";
                stats.roundsPlayed = datainputstream.readInt();
                stats.holesPlayed = datainputstream.readInt();
                stats.best18Holes = datainputstream.readInt();
                stats.best9Holes = datainputstream.readInt();
                stats.holesInOne = datainputstream.readInt();
                stats.eagles = datainputstream.readInt();
                stats.birdies = datainputstream.readInt();
                stats.pars = datainputstream.readInt();
                stats.bogeys = datainputstream.readInt();
                stats.doubleBogeys = datainputstream.readInt();
                stats.longestDrive = datainputstream.readInt();
                stats.counter12 = datainputstream.readInt();
                stats.counter13 = datainputstream.readInt();
                stats.counter14 = datainputstream.readInt();
                stats.counter15 = datainputstream.readInt();
                gameState.hasSavedGame = datainputstream.readBoolean();
                gameState.currentHole = datainputstream.readInt();
                gameState.holeMode = datainputstream.readInt();
                gameState.scoreToPar = datainputstream.readInt();
                gameState.ballX = datainputstream.readInt();
                gameState.ballY = datainputstream.readInt();
                gameState.windSpeed = datainputstream.readInt();
                gameState.windDirection = datainputstream.readInt();
                gameState.holeInProgress = datainputstream.readInt();
                gameState.minWind = datainputstream.readInt();
                gameState.maxWind = datainputstream.readInt();
                gameState.opt11 = datainputstream.readInt();
                gameState.opt12 = datainputstream.readInt();
                gameState.opt13 = datainputstream.readInt();
                gameState.opt14 = datainputstream.readInt();
                gameState.opt15 = datainputstream.readInt();
                gameState.opt16 = datainputstream.readInt();
                // Fills all 18 entries of holeScores, the same count save writes.
                for(int j = 0; j < 18; j++)
                    gameState.holeScores[j] = datainputstream.readInt();

                gameState.opt17 = datainputstream.readInt();
            }catch(Exception exception) {}
            if(version == 14)
                break;
            // Zero bytes decode to 0 for every int, false for the boolean and an empty string for
            // each UTF length of 0; 1024 bytes is far more than the roughly 231 needed. The loop
            // ends after this second pass whatever version it reads.
            abyte0 = new byte[1024];
            for(int k = 0; k < 1024; k++)
                abyte0[k] = 0;

        }

        // Applied only when both properties exist; e.g. Course-Paths "a,b" sets courseFile to
        // "course_a.cmb" and courseName to the first listed name.
        if("".equals(courseFile)) {
            String as[] = CourseLoader.getCourseNames();
            String as1[] = CourseLoader.getCoursePaths();
            if(as != null && as1 != null) {
                courseName = as[0];
                courseFile = CourseLoader.baseName(as1[0]);
            }
        }
    }

    /**
     * Lifetime statistics saved and loaded as a block of 15 ints; reset zeroes all of them.
     */
    public class Counters {

        void reset() {
            roundsPlayed = 0;
            holesPlayed = 0;
            best18Holes = 0;
            best9Holes = 0;
            holesInOne = 0;
            eagles = 0;
            birdies = 0;
            pars = 0;
            bogeys = 0;
            doubleBogeys = 0;
            longestDrive = 0;
            counter12 = 0;
            counter13 = 0;
            counter14 = 0;
            counter15 = 0;
        }

        int roundsPlayed;
        int holesPlayed;
        int best18Holes;
        int best9Holes;
        int holesInOne;
        int eagles;
        int birdies;
        int pars;
        int bogeys;
        int doubleBogeys;
        int longestDrive;
        int counter12;
        int counter13;
        int counter14;
        int counter15;
        private final SaveGame owner ;

        Counters(SaveGame saveGame) {
            this.owner = saveGame;
        }
    }

    /**
     * State of a round in progress; holeScores is allocated with 18 entries to match the 18 scores
     * written and read.
     */
    public class Options {

        int holeScores[];
        boolean hasSavedGame;
        int currentHole;
        int holeMode;
        int scoreToPar;
        int ballX;
        int ballY;
        int windSpeed;
        int windDirection;
        int holeInProgress;
        int minWind;
        int maxWind;
        int opt11;
        int opt12;
        int opt13;
        int opt14;
        int opt15;
        int opt16;
        int opt17;
        private final SaveGame owner;

        Options(SaveGame saveGame) {
            this.owner = saveGame;
            holeScores = new int[18];
        }
    }

    /**
     * Format tag: 14 after any save or an accepted load.
     */
    int version;
    Options gameState;
    Counters stats;
    int soundOff;
    int coins;
    int tutorialOff;
    int level;
    int score;
    String playerName;
    String courseFile;
    String courseName;
}

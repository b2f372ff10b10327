import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

class SaveGame {
    SaveGame() {
        stats = new Counters(this);
        gameState = new Options(this);
        playerName = "";
        courseFile = "";
        courseName = "";
    }
    void save() {
        version = 14;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try {
            dataoutputstream.writeInt(version);
            dataoutputstream.writeInt(progress);
            dataoutputstream.writeInt(coins);
            dataoutputstream.writeInt(lives);
            dataoutputstream.writeInt(level);
            dataoutputstream.writeInt(score);
            dataoutputstream.writeUTF(playerName);
            dataoutputstream.writeUTF(courseFile);
            dataoutputstream.writeUTF(courseName);
            dataoutputstream.writeInt(stats.counter1);
            dataoutputstream.writeInt(stats.counter2);
            dataoutputstream.writeInt(stats.counter3);
            dataoutputstream.writeInt(stats.counter4);
            dataoutputstream.writeInt(stats.counter5);
            dataoutputstream.writeInt(stats.counter6);
            dataoutputstream.writeInt(stats.counter7);
            dataoutputstream.writeInt(stats.counter8);
            dataoutputstream.writeInt(stats.counter9);
            dataoutputstream.writeInt(stats.counter10);
            dataoutputstream.writeInt(stats.counter11);
            dataoutputstream.writeInt(stats.counter12);
            dataoutputstream.writeInt(stats.counter13);
            dataoutputstream.writeInt(stats.counter14);
            dataoutputstream.writeInt(stats.counter15);
            dataoutputstream.writeBoolean(gameState.enabled);
            dataoutputstream.writeInt(gameState.opt1);
            dataoutputstream.writeInt(gameState.opt2);
            dataoutputstream.writeInt(gameState.opt3);
            dataoutputstream.writeInt(gameState.opt4);
            dataoutputstream.writeInt(gameState.opt5);
            dataoutputstream.writeInt(gameState.opt6);
            dataoutputstream.writeInt(gameState.opt7);
            dataoutputstream.writeInt(gameState.opt8);
            dataoutputstream.writeInt(gameState.opt9);
            dataoutputstream.writeInt(gameState.opt10);
            dataoutputstream.writeInt(gameState.opt11);
            dataoutputstream.writeInt(gameState.opt12);
            dataoutputstream.writeInt(gameState.opt13);
            dataoutputstream.writeInt(gameState.opt14);
            dataoutputstream.writeInt(gameState.opt15);
            dataoutputstream.writeInt(gameState.opt16);
            for(int i = 0; i < 18; i++)
                dataoutputstream.writeInt(gameState.values[i]);

            dataoutputstream.writeInt(gameState.opt17);
        }catch(Exception e) {}
        byte abyte0[] = bytearrayoutputstream.toByteArray();
        SaveStore savestore = new SaveStore("savedata.dat", abyte0.length);
        savestore.saveRecord(abyte0);
        savestore.close();
    }

    void load() {
        version = 15;
        SaveStore savestore = new SaveStore("savedata.dat", 1024);
        byte abyte0[] = savestore.loadRecord(true);
        savestore.close();
        int i;
        // If the stored data is not version 14, read once more from a zeroed buffer
        for(i = 0; i < 2; i++) {

            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
            try {
                version = datainputstream.readInt();
                progress = datainputstream.readInt();
                coins = datainputstream.readInt();
                lives = datainputstream.readInt();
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
                stats.counter1 = datainputstream.readInt();
                stats.counter2 = datainputstream.readInt();
                stats.counter3 = datainputstream.readInt();
                stats.counter4 = datainputstream.readInt();
                stats.counter5 = datainputstream.readInt();
                stats.counter6 = datainputstream.readInt();
                stats.counter7 = datainputstream.readInt();
                stats.counter8 = datainputstream.readInt();
                stats.counter9 = datainputstream.readInt();
                stats.counter10 = datainputstream.readInt();
                stats.counter11 = datainputstream.readInt();
                stats.counter12 = datainputstream.readInt();
                stats.counter13 = datainputstream.readInt();
                stats.counter14 = datainputstream.readInt();
                stats.counter15 = datainputstream.readInt();
                gameState.enabled = datainputstream.readBoolean();
                gameState.opt1 = datainputstream.readInt();
                gameState.opt2 = datainputstream.readInt();
                gameState.opt3 = datainputstream.readInt();
                gameState.opt4 = datainputstream.readInt();
                gameState.opt5 = datainputstream.readInt();
                gameState.opt6 = datainputstream.readInt();
                gameState.opt7 = datainputstream.readInt();
                gameState.opt8 = datainputstream.readInt();
                gameState.opt9 = datainputstream.readInt();
                gameState.opt10 = datainputstream.readInt();
                gameState.opt11 = datainputstream.readInt();
                gameState.opt12 = datainputstream.readInt();
                gameState.opt13 = datainputstream.readInt();
                gameState.opt14 = datainputstream.readInt();
                gameState.opt15 = datainputstream.readInt();
                gameState.opt16 = datainputstream.readInt();
                for(int j = 0; j < 18; j++)
                    gameState.values[j] = datainputstream.readInt();

                gameState.opt17 = datainputstream.readInt();
            }catch(Exception exception) {}
            if(version == 14)
                break;
            abyte0 = new byte[1024];
            for(int k = 0; k < 1024; k++)
                abyte0[k] = 0;

        }

        if("".equals(courseFile)) {
            String as[] = CourseLoader.getCourseNames();
            String as1[] = CourseLoader.getCoursePaths();
            if(as != null && as1 != null) {
                courseName = as[0];
                courseFile = CourseLoader.baseName(as1[0]);
            }
        }
    }

    public class Counters {

        void reset() {
            counter1 = 0;
            counter2 = 0;
            counter3 = 0;
            counter4 = 0;
            counter5 = 0;
            counter6 = 0;
            counter7 = 0;
            counter8 = 0;
            counter9 = 0;
            counter10 = 0;
            counter11 = 0;
            counter12 = 0;
            counter13 = 0;
            counter14 = 0;
            counter15 = 0;
        }

        int counter1;
        int counter2;
        int counter3;
        int counter4;
        int counter5;
        int counter6;
        int counter7;
        int counter8;
        int counter9;
        int counter10;
        int counter11;
        int counter12;
        int counter13;
        int counter14;
        int counter15;
        private final SaveGame owner ;

        Counters(SaveGame saveGame) {
            this.owner = saveGame;
        }
    }

    public class Options {

        int values[];
        boolean enabled;
        int opt1;
        int opt2;
        int opt3;
        int opt4;
        int opt5;
        int opt6;
        int opt7;
        int opt8;
        int opt9;
        int opt10;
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
            values = new int[18];
        }
    }

    int version;
    Options gameState;
    Counters stats;
    int progress;
    int coins;
    int lives;
    int level;
    int score;
    String playerName;
    String courseFile;
    String courseName;
}

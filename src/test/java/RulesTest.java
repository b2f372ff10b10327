/*
 * Checks the helpers that the menus rely on: the height and paging of wrapped text, a SaveGame
 * round trip through the record store with reset on unreadable data, and the course names and
 * paths read from the manifest. A single app started once serves all the tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules that the menu jobs rest on: text layout, the saved data, the course list
public class RulesTest {

    static MyApplet app;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
        Phone.waitForMainMenu();
    }

    @Test
    public void wrappedTextBreaksAtBackslashesWrapsWordsAndPages() {
        app.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int line = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() + 5;
        // The Java string is a\\b, so the two backslashes give three lines: a, an empty line and
        // b. Each line is the font height plus the spacing of 5.
        assertEquals(3 * line, app.drawWrappedText(false, "a\\\\b", 0, 0, 160, 0, 0, 0, 5, 0, Graphics.LEFT, -1));
        String words = "ab ab ab ab cd ab ab ab ab ab ab ab";
        int wide = app.drawWrappedText(false, words, 0, 0, 1000, 0, 0, 0, 5, 0, Graphics.LEFT, -1);
        int narrow = app.drawWrappedText(false, words, 0, 0, app.stringWidth("ab ab"), 0, 0, 0, 5, 0, Graphics.LEFT, -1);
        assertEquals(line, wide);
        // At the width of "ab ab", each line holds two words, and 12 words give 6 lines.
        assertEquals(6 * line, narrow);

        // two lines a page: the first page ends where "cd" starts, the last returns 0
        int next = app.drawWrappedText(true, words, 0, 0, app.stringWidth("ab ab"), 2 * line, 0, 0, 5, 0, Graphics.LEFT, 0);
        // With two lines per page, page one holds four "ab" words, so page two begins at "cd".
        assertEquals(words.indexOf("cd"), next);
        int pages = 1;
        // Each call returns where the next page starts, or 0 after the last page, and 6 lines make
        // 3 pages.
        while (next > 0) {
            next = app.drawWrappedText(true, words, 0, 0, app.stringWidth("ab ab"), 2 * line, 0, 0, 5, 0, Graphics.LEFT, next);
            pages++;
        }
        assertEquals(3, pages);
    }

    @Test
    public void savedDataComesBackThroughTheRecordStore() {
        SaveGame saved = new SaveGame();
        saved.load();
        saved.tutorialOff = 1;
        saved.courseName = "Sea Cliffs";
        saved.stats.longestDrive = 281;
        saved.gameState.hasSavedGame = true;
        saved.gameState.holeScores[17] = 6;
        saved.gameState.opt17 = 9;
        saved.save();

        SaveGame loaded = new SaveGame();
        loaded.load();
        assertEquals(1, loaded.tutorialOff);
        assertEquals("Sea Cliffs", loaded.courseName);
        assertEquals(281, loaded.stats.longestDrive);
        assertTrue(loaded.gameState.hasSavedGame);
        assertEquals(6, loaded.gameState.holeScores[17]);
        assertEquals(9, loaded.gameState.opt17);

        // data of another version is not read: all back to nothing, and the first course
        SaveStore store = new SaveStore("savedata.dat", 8);
        store.saveRecord(new byte[] {0, 0, 0, 13, 0, 0, 0, 1});
        store.close();
        // Reloading into the same object shows that load resets every field when the record is not
        // accepted.
        loaded.load();
        assertEquals(0, loaded.tutorialOff);
        assertFalse(loaded.gameState.hasSavedGame);
        assertEquals("Pine Valley", loaded.courseName);
        // The stored file has no leading slash, unlike the paths from getCoursePaths.
        assertEquals("course_1.cmb", loaded.courseFile);
    }

    @Test
    public void courseListComesFromTheManifest() {
        assertArrayEquals(new String[] {"Pine Valley", "Sea Cliffs"}, CourseLoader.getCourseNames());
        assertArrayEquals(new String[] {"/course_1.cmb", "/course_2.cmb"}, CourseLoader.getCoursePaths());
        assertArrayEquals(new String[] {"course_1.cmb", "course_2.cmb"}, CourseLoader.getCourseFiles());
    }
}

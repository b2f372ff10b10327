/*
 * Drives the game through Phone's key presses to check course switching and that the choice
 * survives a restart, the error page for a listed course whose file is missing, each wind choice,
 * and the steps of Play! down to the terrain colours drawn. It also opens each shipped course
 * directly with CourseLoader to check its per-hole records, and builds a small paletted PNG with
 * PngEncoder that ImageIO must decode. Menu contents are read by reflection from the menu's
 * private arrays, indexed first by screen number and then by item.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// Change Course, the wind, Play! and the hole drawn; the course files and the PNG they are drawn with
public class CourseTest {

    /**
     * Reads from Phone.app, so it is only valid after Phone.start has set it.
     */
    static String[][] labels() throws Exception {
        return (String[][]) Phone.get(Phone.app.menu, "itemLabels");
    }

    static String[][] values() throws Exception {
        return (String[][]) Phone.get(Phone.app.menu, "itemValues");
    }

    @Test
    public void changeCourseLoadsTheOtherAndKeepsItForTheNextStart() throws Exception {
        MyApplet app = Phone.start();
        Phone.toGameSetup();
        String first = app.data.courseName;
        Phone.down(1);
        Phone.select();
        // Page 36 lists the courses; with two of them, 1 - other is the entry not under the
        // cursor, e.g. selection 0 gives index 1.
        Phone.waitForMenu(36);
        // the loaded course is plain text; the selection is on the other one
        int other = ((Integer) Phone.get(app.menu, "selection")).intValue();
        assertEquals(first, values()[36][1 - other]);
        // The loaded entry carries this exact flag word, compared whole rather than bit by bit.
        assertEquals(0x4000000, ((int[][]) Phone.get(app.menu, "itemFlags"))[36][1 - other]);
        // Selecting the unloaded course loads it, and page 39 reports the result.
        Phone.select();
        Phone.waitForMenu(39);
        assertEquals("Course successfully downloaded.", labels()[39][0]);
        Phone.soft(Command.OK);
        Phone.waitForMenu(4);
        // Item 1 of Game Set-up (page 4) shows the course name.
        String second = values()[4][1];
        assertFalse(first.equals(second));
        assertEquals(second, app.data.courseName);
        // Quitting first means the next start must get the course from saved data rather than from
        // the running instance.
        app.quit();

        MyApplet next = Phone.start();
        Phone.toGameSetup();
        assertEquals(second, next.data.courseName);
        assertEquals(second, values()[4][1]);
    }

    @Test
    public void aListedCourseWithoutItsFileEndsOnTheErrorPage() throws Exception {
        MyApplet app = Phone.start();
        Phone.toGameSetup();
        String course = app.data.courseFile;
        // A single entry naming a file the loader cannot find.
        app.menu.setCourseList(1, new String[] {"Nowhere"}, new String[] {"course_9.cmb"});
        // Opened directly, so the cursor sits on that only entry.
        app.showScreen(36);
        Phone.select();
        Phone.waitForMenu(40);
        // The failed load leaves the course that was loaded before in place.
        assertEquals(course, app.data.courseFile);
        Phone.soft(Command.BACK);
        Phone.waitForMenu(4);
    }

    @Test
    public void eachWindChoiceSetsTheRangeAndTheLabel() throws Exception {
        MyApplet app = Phone.start();
        Phone.toGameSetup();
        // Expected {minWind, maxWind} for the six choices in list order; choice 0 is calm and the
        // last spans the whole range.
        int ranges[][] = {{0, 0}, {0, 3}, {4, 9}, {10, 15}, {16, 20}, {0, 20}};
        for (int choice = 0; choice < 6; choice++) {
            // Assumes Game Set-up reopens with the cursor on the first item, so two Down presses
            // reach the wind item on each pass.
            Phone.down(2);
            Phone.select();
            Phone.waitForMenu(5);
            String label = labels()[5][choice];
            Phone.down(choice);
            Phone.select();
            Phone.waitForMenu(4);
            assertEquals(ranges[choice][0], app.game.minWind);
            assertEquals(ranges[choice][1], app.game.maxWind);
            // Item 3 of Game Set-up must show the label of the choice just made.
            assertEquals(label, labels()[4][3]);
        }
    }

    @Test
    public void playShowsTheTipThenTheScoreCardThenTheHoleDrawn() throws Exception {
        MyApplet app = Phone.start();
        Phone.toGameSetup();
        // With the tutorial on, state 2 is the tip shown before play.
        app.data.tutorialOff = 0;
        Phone.select();
        Phone.waitFor("the tip", new Phone.Check() {
            public boolean ok() {
                return Phone.app.gameScreen.state == 2;
            }
        });
        assertEquals(app.gameScreen.tips[0], app.tempText);
        Phone.select();
        // Each Select advances one state: 3 is the score card and 4 the hole view.
        assertEquals(3, app.gameScreen.state);
        Phone.select();
        assertEquals(4, app.gameScreen.state);
        // the hole view holds the terrain's colours, the panel its text
        Image screen = (Image) Phone.get(app, "buffer");
        // Only the top VIEW_HEIGHT rows of the 176-pixel-wide buffer are read, so the panel's text
        // colours below cannot produce a match.
        int pixels[] = new int[176 * Game.VIEW_HEIGHT];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, Game.VIEW_HEIGHT);
        int terrain[] = {Game.ROUGH, Game.FAIRWAY, Game.TEE};
        for (int i = 0; i < terrain.length; i++) {
            boolean seen = false;
            for (int p = 0; p < pixels.length; p++)
                seen |= (pixels[p] & 0xffffff) == Game.terrainColors[terrain[i]];
            // A failure message names the lie whose colour was not found.
            assertTrue(Game.lieNames[terrain[i]], seen);
        }
        assertEquals(Game.TEE, app.game.lieAt(app.game.ballX, app.game.ballY));
    }

    @Test
    public void everyShippedCourseHasEighteenSaneHoles() throws Exception {
        Phone.start();
        // Two course files are expected, each checked in full below.
        String files[] = CourseLoader.getCourseFiles();
        assertEquals(2, files.length);
        for (int c = 0; c < files.length; c++) {
            CourseLoader course = CourseLoader.openCourse(files[c], false);
            // Record 17 holds the 18 hole descriptions as consecutive UTF strings, read in hole
            // order.
            DataInputStream descriptions = new DataInputStream(new ByteArrayInputStream(course.getRecord(17)));
            for (int hole = 0; hole < 18; hole++) {
                // Record 1 holds one par byte per hole.
                int par = course.getRecord(1)[hole];
                assertTrue(par >= 3 && par <= 5);
                String description = descriptions.readUTF();
                assertTrue(description.length() > 20);
                assertEquals(description, -1, description.indexOf("plays bends"));
                byte layout[] = course.getRecord(25 + hole);
                // Bytes 0 and 1 give columns and rows as unsigned values, bytes 2 and 3 the tee
                // column and row, and cells start at byte 6 in row order; e.g. 58 columns by 124
                // rows must give 6 + 7192 bytes.
                int columns = layout[0] & 0xff, rows = layout[1] & 0xff;
                assertEquals(6 + columns * rows, layout.length);
                // one stored PNG block holds the terrain image
                assertTrue((columns * 3 + 1) * rows * 3 <= 65535);
                // The tee cell sits at 6 + row × columns + column.
                assertEquals(Game.TEE, layout[6 + layout[3] * columns + layout[2]]);
                for (int i = 6; i < layout.length; i++)
                    assertTrue(layout[i] >= 0 && layout[i] <= 6);
                // Records 10 to 16 hold seven pin sets, each with an x,y byte pair per hole, and
                // every pin must stand on green.
                for (int day = 0; day < 7; day++) {
                    byte pins[] = course.getRecord(10 + day);
                    assertEquals(Game.GREEN, layout[6 + pins[2 * hole + 1] * columns + pins[2 * hole]]);
                }
                // Record 24 + hole is the previous hole's layout, so no hole may repeat the one
                // before it.
                if (hole > 0)
                    assertFalse(java.util.Arrays.equals(layout, course.getRecord(24 + hole)));
            }
            course.close();
        }
    }

    @Test
    public void pngEncoderMakesAPngThatDecodes() throws Exception {
        // Every PNG chunk ends in a CRC, so the table is built before any chunk is written.
        PngEncoder.buildCrcTable();
        int colors[] = {0xff0000, 0x00ff00, 0x0000ff};
        PngEncoder png = new PngEncoder(5, 4, colors.length, 7);
        for (int i = 0; i < colors.length; i++) {
            // The palette's RGB triples start right after the header bytes.
            png.data[png.headerSize() + 3 * i] = (byte) (colors[i] >> 16);
            png.data[png.headerSize() + 3 * i + 1] = (byte) (colors[i] >> 8);
            png.data[png.headerSize() + 3 * i + 2] = (byte) colors[i];
        }
        png.writePaletteChunk();
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 5; x++)
                png.data[png.rowOffset(y) + x] = (byte) ((x + y) % 3);
        png.finishChunks();
        // A successful decode by ImageIO shows the stream is well formed.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.data));
        assertEquals(5, image.getWidth());
        assertEquals(4, image.getHeight());
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 5; x++)
                assertEquals(colors[(x + y) % 3], image.getRGB(x, y) & 0xffffff);
    }
}

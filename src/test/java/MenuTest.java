/*
 * Each test starts the game afresh with Phone.start, steers the menus by key presses and soft
 * keys, and checks page numbers and fields read by reflection. Main Menu positions are counted
 * from the page that waitForMainMenu returns, because page 2 carries an extra saved-game item;
 * adding that page number to the Down presses reaches the same entry either way. Options and stats
 * are set directly on app.data before they are checked, so earlier runs cannot decide the result,
 * and options are expected back after the next start.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

// The menu jobs, each from a new start of the game in MicroEmulator
public class MenuTest {

    @Test
    public void startShowsTheSplashThenTheMainMenu() throws Exception {
        MyApplet app = Phone.start();
        // The splash is current as soon as the new MIDlet is found, before the menu.
        assertSame(app.splash, Phone.get(app, "current"));
        Phone.waitForMainMenu();
        assertEquals("", app.loadMessage);
    }

    @Test
    public void helpPagesWithTheArrowsAndBackReturns() throws Exception {
        Phone.start();
        int first = Phone.waitForMainMenu();
        // Help is three entries below the first item.
        Phone.down(first + 3);
        Phone.select();
        Phone.waitForMenu(10);
        Phone.down(1);
        assertEquals(1, Phone.get(Phone.app.menu, "page"));
        // Thirty presses run past the last page, and paging stops there, so the page reached is
        // the last one.
        Phone.down(30);
        int last = ((Integer) Phone.get(Phone.app.menu, "page")).intValue();
        assertTrue(last > 3);
        Phone.action(Canvas.UP);
        // Up steps back exactly one page.
        assertEquals(last - 1, Phone.get(Phone.app.menu, "page"));
        Phone.soft(Command.BACK);
        // Back returns to the same Main Menu page Help was opened from.
        assertEquals(first, Phone.page());
    }

    @Test
    public void aboutShowsTheMidletVersion() throws Exception {
        Phone.start();
        Phone.down(Phone.waitForMainMenu() + 2);
        Phone.select();
        Phone.waitForMenu(12);
        String text = ((String[][]) Phone.get(Phone.app.menu, "itemLabels"))[12][0];
        // A backslash separates the label from the version, and the version must not open the
        // text.
        assertTrue(text, text.indexOf("Version:\\1.0.0") > 0);
    }

    @Test
    public void optionsChangeAndExitSavesThemForTheNextStart() throws Exception {
        MyApplet app = Phone.start();
        int first = Phone.waitForMainMenu();
        // Both flags start at 0 so that the toggles below have a known result whatever an earlier
        // start saved.
        app.data.tutorialOff = 0;
        app.data.soundOff = 0;
        Phone.down(first);
        Phone.select();
        Phone.waitForMenu(8);
        // Right steps holeMode up and Left steps it down: two Rights reach 2, then one Left gives
        // 1.
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.RIGHT);
        assertEquals(2, app.menu.holeMode);
        Phone.action(Canvas.LEFT);
        assertEquals(1, app.menu.holeMode);
        Phone.down(1);
        // Select on the tutorial item sets tutorialOff.
        Phone.select();
        assertEquals(1, app.data.tutorialOff);
        Phone.down(1);
        Phone.action(Canvas.LEFT);
        assertEquals(1, app.data.soundOff);
        Phone.soft(Command.BACK);
        assertEquals(first, Phone.page());
        // Back on the Main Menu ends the MIDlet, which saves the options.
        Phone.soft(Command.BACK);
        assertTrue(Phone.ended());

        // The new start must read back the options saved on exit.
        MyApplet next = Phone.start();
        Phone.waitForMainMenu();
        assertEquals(1, next.data.tutorialOff);
        assertEquals(1, next.data.soundOff);
    }

    @Test
    public void statsViewAndReset() throws Exception {
        MyApplet app = Phone.start();
        int first = Phone.waitForMainMenu();
        // Counters are set directly so the stats text has known numbers.
        app.data.stats.roundsPlayed = 3;
        app.data.stats.birdies = 5;
        Phone.down(first + 1);
        Phone.select();
        Phone.waitForMenu(15);
        Phone.select();
        // The first item of stats page 15 shows the text on page 20; its second item, page 21,
        // zeroes the counters.
        Phone.waitForMenu(20);
        // Each stats line ends in a backslash, and a failure prints the whole text.
        assertTrue(app.messageText, app.messageText.indexOf("Rounds played: 3\\") >= 0);
        assertTrue(app.messageText, app.messageText.indexOf("Birdies: 5\\") >= 0);
        Phone.soft(Command.BACK);
        Phone.down(1);
        Phone.select();
        Phone.waitForMenu(21);
        assertEquals(0, app.data.stats.roundsPlayed);
        assertEquals(0, app.data.stats.birdies);
    }

    @Test
    public void moreGamesHandsTheUriToThePhoneAndEnds() throws Exception {
        Phone.start();
        int first = Phone.waitForMainMenu();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // MicroEmulator prints a platform request to standard output, so it is captured here and
        // restored in the finally block even if a step fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Phone.down(first + 4);
            Phone.select();
            // Gives the request time to be printed before output is restored.
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().indexOf("handle the following URL: http://localhost:8080/more-games") >= 0);
        assertTrue(Phone.ended());
    }
}

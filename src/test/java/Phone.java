import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

// Starts the game in MicroEmulator's headless launcher and drives it by key codes, as a player would
class Phone {

    interface Check {
        boolean ok() throws Exception;
    }

    static MyApplet app;

    // A new start of the game: the splash, then the Main Menu
    static MyApplet start() throws Exception {
        // Kept so that a second start in the same JVM waits for the new MIDlet rather than
        // returning the one already running.
        final MyApplet old = MyApplet.instance;
        // The system class loader shares MyApplet.instance with the test; file record stores let
        // saved options and courses reach the next start.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", "src/main/jad/golf.jad", "MyApplet"});
        waitFor("a new MIDlet", new Check() {
            public boolean ok() {
                // A non-null menu marks the new MIDlet as far enough along to be driven.
                return MyApplet.instance != old && MyApplet.instance.menu != null;
            }
        });
        app = MyApplet.instance;
        waitFor("the splash", new Check() {
            public boolean ok() throws Exception {
                return get(app, "current") != null;
            }
        });
        return app;
    }

    static void waitForMenu(final int page) throws Exception {
        waitFor("menu page " + page, new Check() {
            public boolean ok() throws Exception {
                return get(app, "current") == app.menu && page() == page;
            }
        });
        // Gives the new page time to settle before keys arrive.
        Thread.sleep(250);
    }

    // The Main Menu: page 2 when it offers the saved game, else 1
    static int waitForMainMenu() throws Exception {
        waitFor("the Main Menu", new Check() {
            public boolean ok() throws Exception {
                return get(app, "current") == app.menu && (page() == 1 || page() == 2);
            }
        });
        Thread.sleep(250);
        return page();
    }

    // From the Main Menu: New Game, past the warning about the saved game, to Game Set-up
    static void toGameSetup() throws Exception {
        // Page 2 lists the saved game first, so New Game is one further down.
        if (waitForMainMenu() == 2)
            down(1);
        select();
        // Page 3, the warning, appears only when a game is saved; Select goes on past it.
        if (page() == 3)
            select();
        waitForMenu(4);
    }

    // Play! from Game Set-up, past the tip and the score card, to the hole drawn
    static Game play() throws Exception {
        select();
        waitFor("the hole", new Check() {
            public boolean ok() throws Exception {
                // FIRE is pressed on every poll while the tip or the card shows, until state 4 is
                // reached.
                if (app.gameScreen.state == 2 || app.gameScreen.state == 3)
                    press(app.canvas.getKeyCode(Canvas.FIRE));
                return app.gameScreen.state == 4;
            }
        });
        return app.game;
    }

    static void waitFor(String what, Check check) throws Exception {
        // 2000 tries 5 ms apart: at least 10 seconds before giving up.
        for (int i = 0; i < 2000; i++) {
            if (check.ok())
                return;
            Thread.sleep(5);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void press(int code) throws Exception {
        // A full press and release, then time for the game to act on it.
        app.keyPressed(code);
        app.keyReleased(code);
        Thread.sleep(150);
    }

    static void action(int gameAction) throws Exception {
        press(app.canvas.getKeyCode(gameAction));
    }

    static void down(int times) throws Exception {
        for (int i = 0; i < times; i++)
            action(Canvas.DOWN);
    }

    static void select() throws Exception {
        action(Canvas.FIRE);
    }

    // The left (Back, Exit) or right (Select, Next) soft key
    static void soft(int commandType) throws Exception {
        // Only the command type matters here; the label stays empty.
        app.commandAction(new Command("", commandType, 0), app.canvas);
        Thread.sleep(150);
    }

    static int page() throws Exception {
        return ((Integer) get(app.menu, "currentScreen")).intValue();
    }

    /**
     * getDeclaredField sees only one class's own fields, so this walks up the superclasses and
     * rethrows when none declares the name.
     */
    static Object get(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null)
                    throw e;
            }
        }
    }

    static boolean ended() throws Exception {
        return ((Boolean) get(app, "destroyed")).booleanValue();
    }
}

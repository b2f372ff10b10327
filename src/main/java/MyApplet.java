/*
 * Sets up the game as a MIDlet: every screen draws into one 176 by 183 offscreen image that a
 * Canvas copies to the display. Two threads meet here. The host's event thread only queues pressed
 * and released keys and commands under this object's lock, while the update thread in run takes
 * them one at a time, or calls the current screen's update when the time set by waitFrame has
 * come, always holding screenLock. Pressed keys are also kept in a second queue that Game.tick
 * drains through nextKey. The drawing helpers keep a fill and a text colour and wrap text into
 * lines and pages.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

// The MIDlet: owns the 176x183 buffer, the canvas that shows it, the screens and the update thread
public class MyApplet extends MIDlet implements Runnable, CommandListener {

    /**
     * Set by the constructor; the last MIDlet created.
     */
    static MyApplet instance;
    SaveGame data;
    Game game;
    MenuScreen menu;
    SplashScreen splash;
    ScoreScreen gameScreen;
    Graphics graphics;
    String tempText = "";
    String messageText = "";
    String loadMessage;
    ScreenCanvas canvas;

    /**
     * Every drawing call goes into this image; ScreenCanvas.paint only copies it.
     */
    private Image buffer;
    /**
     * The screen getting keys and updates; changed and used only under screenLock.
     */
    private BaseScreen current;
    private Thread updateThread;
    /**
     * Time of the next update in milliseconds, or -1 when none is pending.
     */
    private long nextUpdate = -1L;
    private int fillColor;
    private int textColor;
    // keys kept for the game's tick
    private int keys[] = new int[16];
    /**
     * When 16 keys are kept, further keys are dropped until nextKey or reset frees room.
     */
    private int keyCount;
    // keys pressed (the key) and released (-1 - the key), for the screen on the update thread
    private int events[] = new int[16];
    private int eventCount;
    /**
     * Keeps screen switches apart from the update thread's calls into the screens.
     */
    private final Object screenLock = new Object();

    public MyApplet() {
        instance = this;
    }

    protected void startApp() {
        // Runs once; a later startApp only shows the canvas again.
        if (updateThread == null) {
            buffer = Image.createImage(176, 183);
            graphics = buffer.getGraphics();
            canvas = new ScreenCanvas();
            canvas.setCommandListener(this);
            data = new SaveGame();
            game = new Game(this);
            menu = new MenuScreen();
            splash = new SplashScreen();
            gameScreen = new ScoreScreen();
            BaseScreen screens[] = {menu, splash, gameScreen};
            for (int i = 0; i < screens.length; i++) {
                // Each screen gets the applet before its init runs.
                screens[i].applet = this;
                screens[i].init();
            }
            updateThread = new Thread(this);
            updateThread.start();
            // Switching to the splash also asks for its first update at once.
            setScreen(splash);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        data.save();
        // Clearing the thread field makes run leave its loop, and notifyAll wakes it if it is
        // waiting.
        updateThread = null;
        synchronized (this) {
            notifyAll();
        }
    }

    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    // The update thread: hands the keys to the current screen, and calls its update() whenever one is due
    public void run() {
        Thread me = Thread.currentThread();
        // Stops when destroyApp clears updateThread; a waiting thread sees this within a second.
        while (updateThread == me) {
            int event = 0;
            boolean update = false;
            synchronized (this) {
                // Queued keys go first, one per pass, before any due update.
                if (eventCount > 0) {
                    event = events[0];
                    System.arraycopy(events, 1, events, 0, --eventCount);
                } else {
                    // With no update pending it waits a second and checks again; after a wait it
                    // loops to recheck, since a key may have arrived.
                    long wait = nextUpdate < 0 ? 1000 : nextUpdate - currentTime();
                    if (wait > 0) {
                        try {
                            wait(wait);
                        } catch (InterruptedException e) {}
                        continue;
                    }
                    // Clears the request, so each update runs once and a screen wanting more
                    // frames must call waitFrame again.
                    nextUpdate = -1L;
                    update = true;
                }
            }
            // Screens run outside this object's lock so the event thread can still queue keys
            // meanwhile; a RuntimeException is printed and the loop goes on.
            synchronized (screenLock) {
                try {
                    if (update)
                        current.update();
                    else if (event < 0)
                        current.onKeyReleased(-1 - event);
                    else
                        onKey(event);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    synchronized void waitFrame(int ms) {
        // Replaces any pending time, earlier or later, with this one.
        nextUpdate = currentTime() + ms;
        notifyAll();
    }

    void setScreen(BaseScreen screen) {
        synchronized (screenLock) {
            // Switching to the screen already shown does nothing.
            if (screen == current)
                return;
            if (current != null)
                current.setState(false, false);
            current = screen;
            screen.setVisible(true);
        }
        synchronized (this) {
            // Asks for an immediate update unless one is already pending, which is left as it is.
            if (nextUpdate < 0) {
                nextUpdate = currentTime();
                notifyAll();
            }
        }
    }

    void showScreen(int page) {
        // Page 46 is the hole in play; every other page is a menu page.
        if (page == 46) {
            game.showHole();
        } else {
            menu.showScreen(page);
            setScreen(menu);
        }
    }

    // Digits, '*' and '#' pass as they are; else the game action, with FIRE as 20
    private int mapKey(int code) {
        // Raw digits, '*' and '#' keep their key codes (35 and up), so they never meet the small
        // game action values (1 for UP up to 12) or the 20 given to FIRE.
        if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9 || code == Canvas.KEY_STAR || code == Canvas.KEY_POUND)
            return code;
        int key = canvas.getGameAction(code);
        return key == Canvas.FIRE ? 20 : key;
    }

    void keyPressed(int code) {
        post(mapKey(code));
    }

    void keyReleased(int code) {
        // A release is stored as -1 - key so it is always negative, even for key 0; run decodes it
        // the same way.
        post(-1 - mapKey(code));
    }

    public void commandAction(Command command, Displayable displayable) {
        // OK posts 22 and any other command 21, which Game takes as its Menu softkey.
        post(command.getCommandType() == Command.OK ? 22 : 21);
    }

    // The host's event thread only queues keys: serviceRepaints() waits for that thread
    private synchronized void post(int event) {
        // Events past 16 are dropped.
        if (eventCount < events.length)
            events[eventCount++] = event;
        notifyAll();
    }

    private void onKey(int key) {
        // Every key the screen sees is also kept for Game.tick, even when the game is not shown.
        synchronized (keys) {
            if (keyCount < keys.length)
                keys[keyCount++] = key;
        }
        current.onKey(key);
    }

    // The oldest key kept for the game's tick, -1 when none
    int nextKey() {
        synchronized (keys) {
            if (keyCount == 0)
                return -1;
            int key = keys[0];
            // First in, first out: the rest of the queue moves down one.
            System.arraycopy(keys, 1, keys, 0, --keyCount);
            return key;
        }
    }

    void reset() {
        synchronized (keys) {
            // Clears kept keys and restores the full clip.
            keyCount = 0;
        }
        graphics.setClip(0, 0, 176, 183);
    }

    void addSoftkey(Command command) {
        canvas.addCommand(command);
    }

    void removeSoftkey(Command command) {
        canvas.removeCommand(command);
    }

    void repaintScreen() {
        canvas.repaint();
        // Blocks until paint has run, which needs the host's event thread free.
        canvas.serviceRepaints();
    }

    long currentTime() {
        return System.currentTimeMillis();
    }

    void setFont(Font font) {
        graphics.setFont(font);
    }

    int getFontHeight(Font font) {
        return font.getHeight();
    }

    int stringWidth(String s) {
        return graphics.getFont().stringWidth(s);
    }

    void setFillColor(int color) {
        fillColor = color;
    }

    void setTextColor(int color) {
        textColor = color;
    }

    void fillRect(int x, int y, int width, int height) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
    }

    void drawString(String s, int x, int y, int anchor) {
        // MIDP's drawString needs a vertical anchor, so one with only a horizontal part gets TOP
        // added; 0 is left as it is.
        if (anchor != 0 && (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
            anchor |= Graphics.TOP;
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, anchor);
    }

    // Lays out text in lines of at most width pixels; a '\' breaks the line.
    // From start >= 0: draws the lines that fit in height, returns where the next page starts (0 at the end).
    // With start < 0: lays out the whole text and returns its height.
    int drawWrappedText(boolean draw, String text, int x, int y, int width, int height, int a, int b, int lineGap, int c, int anchor, int start) {
        Font font = graphics.getFont();
        int lineHeight = font.getHeight() + lineGap;
        int length = text.length();
        int pos = start < 0 ? 0 : start;
        int top = y;
        // Each pass lays out one line; in paged mode it stops before a line that would pass the
        // bottom.
        while (pos < length) {
            if (start >= 0 && y + lineHeight > top + height)
                return pos;
            int end = pos;
            // Adds one word with the spaces before it at a time until the line would exceed width
            // or reach a '\'.
            while (end < length && text.charAt(end) != '\\') {
                int word = end;
                while (word < length && text.charAt(word) == ' ')
                    word++;
                while (word < length && text.charAt(word) != ' ' && text.charAt(word) != '\\')
                    word++;
                // The first word of a line is always taken, even when wider than width, so layout
                // always moves forward.
                if (end > pos && font.substringWidth(text, pos, word - pos) > width)
                    break;
                end = word;
            }
            if (draw)
                drawString(text.substring(pos, end), x, y, anchor);
            y += lineHeight;
            pos = end;
            // Skips the '\' that ended the line, or the spaces where the line wrapped.
            if (pos < length && text.charAt(pos) == '\\')
                pos++;
            else
                while (pos < length && text.charAt(pos) == ' ')
                    pos++;
        }
        return start < 0 ? y - top : 0;
    }

    // Run by the splash's loader thread
    void loadResources() {
        try {
            // The CRC table must exist before any PNG is built, such as a hole's terrain image.
            PngEncoder.buildCrcTable();
            data.load();
            menu.load();
            gameScreen.load();
            // An empty loadMessage marks success; on failure it and messageText carry the
            // exception.
            loadMessage = "";
        } catch (Exception e) {
            loadMessage = messageText = "Loading failed: " + e;
        }
    }

    void requestCourseList() {
        String names[] = CourseLoader.getCourseNames();
        if (names == null || CourseLoader.getCoursePaths() == null) {
            showScreen(37);
            return;
        }
        String files[] = CourseLoader.getCourseFiles();
        // Lists at most 6 courses and never more than both arrays hold.
        menu.setCourseList(Math.min(6, Math.min(names.length, files.length)), names, files);
        showScreen(36);
    }

    void loadCourse(String file, String name) {
        try {
            // Opening and closing at once checks the course store before it is saved as the
            // choice; a RecordStoreException shows page 40 instead.
            CourseLoader.openCourse(file, true).close();
            data.courseFile = file;
            data.courseName = name;
            data.save();
            showScreen(39);
        } catch (RecordStoreException e) {
            showScreen(40);
        }
    }

    class ScreenCanvas extends Canvas {
        protected void paint(Graphics g) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        protected void keyPressed(int code) {
            MyApplet.this.keyPressed(code);
        }

        protected void keyReleased(int code) {
            MyApplet.this.keyReleased(code);
        }
    }
}

/**
 * Empty hooks for setup, loading, visibility, per-frame update, key press and release, reset and
 * drawing, plus a MyApplet reference.
 */
class BaseScreen {

    void init() {
    }

    void load() {
    }

    void setVisible(boolean visible) {
    }

    void setState(boolean visible, boolean focused) {
    }

    void update() {
    }

    void onKey(int key) {
    }

    void onKeyReleased(int key) {
    }

    void reset() {
    }

    void draw() {
    }

    BaseScreen() {
    }

    MyApplet applet;
}

class BaseScreen {

    void pause() {
    }

    void resume() {
    }

    void setVisible(boolean flag) {
    }

    void setState(boolean flag, boolean flag1) {
    }

    void update() {
    }

    void onKey(int i) {
    }

    void onPointer(int i) {
    }

    void reset() {
    }

    void draw() {
    }

    BaseScreen() {
    }

    MyApplet applet;
}

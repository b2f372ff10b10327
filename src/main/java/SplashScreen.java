/*
 * Shows a timed sequence of full-screen images, and from the second drawn frame loads application
 * resources on a low-priority thread. After the last frame it polls every 150 ms until that thread
 * finishes, then opens the menu. onKey only sets skipRequested, which matters for frames with
 * duration 999999.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends BaseScreen {
	

	private int frame;
	private long frameStart;
	private boolean skipRequested;
	private String[] frameFiles = {"/f_s1.png","/f_s1.png"};

 
	// A duration of 999999 waits for a key press instead
	private long[] frameDurations = {1400L, 1400L};

 
	private boolean loaderStarted = false;
	private boolean finished = false;
	private boolean firstFrame = true;

	private void startLoader() {
		loaderStarted = true;
		Thread thread = new Thread (new Runnable() {
			public void run() {
				applet.loadResources();
				finished = true;
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	void onKey(int keyCode) {
		skipRequested = true;
	}

	void update() {
		try {
			Image image = null;

			long elapsed = applet.currentTime() - frameStart;
			boolean due;
			if (frameDurations[frame] == 999999L) {
				due = skipRequested;
			} else {
				due = elapsed >= frameDurations[frame];
			}
			// A frameStart of 0 means just shown: the first call draws frame 0 without advancing,
			// and each later due call moves on one frame.
			if ((frameStart == 0L) || (due)) {
				int advanced = 0;
				if (frame < frameFiles.length - 1) {
					advanced = 1;
					if (frameStart != 0L) {
						frame += 1;
					}
					frameStart = applet.currentTime();
				}
				// On the last frame with the loader running nothing is drawn; due stays true, so
				// finished is re-checked on every call.
				if ((loaderStarted) && (frame == frameFiles.length - 1)
						&& (advanced == 0)) {
					if ((finished) && (applet.loadMessage != null)) {
						// An empty loadMessage opens the menu directly; any other text opens menu
						// screen 14.
						if (applet.loadMessage.equals("")) {
							applet.setScreen(applet.menu);
						} else {
							applet.menu.showScreen(14);
							applet.setScreen(applet.menu);
						}
						return;
					}
				} else {
					if (frame <= frameFiles.length - 1) {
						try {
							image = Image.createImage(frameFiles[frame]);
						} catch (Exception ignored) {
						}
						applet.graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
						image = null;
						frameStart = applet.currentTime();
					}
					// The first draw only sets loadMessage, so the loader starts with the second
					// frame drawn.
					if (firstFrame) {
						firstFrame = false;
						applet.loadMessage = "";
					} else if ((frame >= frameFiles.length - 1 - 1)
							&& (!loaderStarted)) {
						startLoader();
					}
				}
			}
			applet.waitFrame(150);
		} catch (Exception ignored) {
		}
	}

	void setVisible(boolean visible) {
		if (visible) {
			frame = 0;
		}
		frameStart = 0L;
		skipRequested = false;
	}

	void setState(boolean visible, boolean focused) {
	}
}

/*
 * Runs the between-holes screen as a numbered state machine driven by update(): an optional round
 * summary, an optional tip over a dimmed scorecard, the scorecard, the first game frame, then game
 * ticks. While it runs, a low-priority thread loads game data in two parts and sets
 * firstPartLoaded and loadDone, and update steps state back until those flags let it advance. A
 * key press skips ahead, or sets pendingRedraw so a loading banner shows. setState clears
 * loaderStarted so a running loader returns at its next check, and setVisible joins the loader
 * before resetting.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ScoreScreen extends BaseScreen {
	

	/**
	 * The states are 0 summary, 1 tip, 2 scorecard, 3 first render, and 4 or more for game ticks.
	 */
	int state;
	boolean dimmed;
	boolean ready;
	boolean loaderStarted;
	boolean firstPartLoaded;
	boolean loadDone;
	/**
	 * Set by a key press while a load part is outstanding; the loader clears it after calling
	 * waitFrame once that part finishes.
	 */
	boolean pendingRedraw = false;

	String[] tips = {"Controls:\\Up/Down=Pick Club\\Left/Right=Aim\\Select or 5 to:\\-Open Meter\\-Set Power\\-Set Aim","The white line on the Swing meter shows the power needed to reach the cup without wind or slope.","Save - your game is saved through the last stroke when you quit or power off your phone.","Putting - line up your shot, press Select or 5 to open the Meter then Select or 5 to set your power.","Select Change Course from Game Set-up when you start a New Game to play a different course.","Move the camera to see the entire hole using:\\2/8 = Up/Down","Overpowering a shot increases Meter speed and makes aiming more difficult.","Press 1 key to see the Score card\\Press 3 key to see the Hole Description","Press the 7 and 9 keys to apply Draw (pull shot inside) and Fade (cut shot outside).","Using a bad club for a given lie increases Meter speed. Check the club color in the lower right.","Use the 150-yard markers (white poles with red tips) to gauge your drives and approach shots.","Press the menu key to open the Pause menu.","Turn sound on or off from the Options or Pause menu.","See a picture of your lie in the lower right of the game screen.","Press star key to read the green. Arrows show slope direction.  Faster arrows show steeper slope.","Wind - at start of New Game select Change Wind to set: No Wind, Easy, Normal, Hard, Max. or Random.","Pin locations change every day, so be sure to check before making your approach.","Check your stats (Stats>View Stats)."};

	

	void load() {
		ready = true;
		applet.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
	}

	void setColor(int color) {
		// Each channel becomes (56 * c + k) >> 8; white gives 170, 72, 182, so no channel exceeds
		// 255 or carries into the next.
		if (dimmed) {
			// Blend each channel towards a fixed tint
			color = ((color >> 16 & 0xFF) * 56 + 29400 >> 8 << 16)
					+ ((color >> 8 & 0xFF) * 56 + 4400 >> 8 << 8)
					+ ((color & 0xFF) * 56 + 32400 >> 8);
		}
		applet.setFillColor(color);
		applet.setTextColor(color);
	}

	void drawScorecard() {
		 
		// Hole, par and score columns are 24, 32 and 32 px wide, repeated at x 88. The header is
		// 19 px, the nine rows take 16 px each (144), and the footer is 20 px, 176 x 183 in all.
		setColor(10263089);
		applet.fillRect(0, 0, 24, 19);

		applet.fillRect(88, 0, 24, 19);
		setColor(6527537);
		applet.fillRect(24, 0, 32, 19);

		applet.fillRect(112, 0, 32, 19);
		setColor(13553457);
		applet.fillRect(56, 0, 32, 19);

		applet.fillRect(144, 0, 32, 19);

		setColor(3237169);
		applet.fillRect(0, 19, 24, 144);

		applet.fillRect(88, 19, 24, 144);
		setColor(10288995);
		applet.fillRect(24, 19, 32, 144);

		applet.fillRect(112, 19, 32, 144);
		setColor(10276707);
		applet.fillRect(56, 19, 32, 144);

		applet.fillRect(144, 19, 32, 144);

		setColor(6527537);
		applet.fillRect(0, 163, 176, 20);

		applet.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int fontHeight = applet.getFontHeight(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

		int rowY = 0;
		int holeX = 11;
		int parX = 39;
		int scoreX = 71;
		int parTotal = 0;
		int strokeTotal = 0;
		for (int hole = 0; hole < 18; hole++) {
			if (hole % 9 == 0) {
				// Back nine goes in the right-hand columns
				if (hole > 0) {
					holeX += 88;
					parX += 88;
					scoreX += 88;
				}
				// (19 - fontHeight) >> 1 centres text in the header; a 12-px font gives y 4.
				int headerY = (19 - fontHeight >> 1) + 1;
				setColor(0);
				applet.drawString("#", holeX, headerY, Graphics.HCENTER);
				applet.drawString("Par", parX, headerY, Graphics.HCENTER);
				applet.drawString("Scr", scoreX, headerY, Graphics.HCENTER);

				rowY = 19 + (16 - fontHeight >> 1) + 1;
			}
			int par = applet.game.pars[hole];
			int strokes = applet.data.gameState.holeScores[hole];
			parTotal += par;
			strokeTotal += strokes;
			setColor(16777215);
			applet.drawString(String.valueOf(hole + 1), holeX, rowY, Graphics.HCENTER);
			setColor(0);
			applet.drawString(String.valueOf(par), parX, rowY, Graphics.HCENTER);
			if (strokes > par) {
				setColor(14432055);
			} else if (strokes < par) {
				setColor(3618810);
			} else {
				setColor(0);
			}
			// A zero count leaves the cell blank and adds nothing to strokeTotal.
			if (strokes != 0) {
				applet.drawString(String.valueOf(strokes), scoreX, rowY, Graphics.HCENTER);
			}
			rowY += 16;
		}
		String relative;
		// The relative figure comes from scoreToPar, not parTotal; a negative value carries its
		// own minus sign.
		if (applet.data.gameState.scoreToPar == 0) {
			relative = "Even";
		} else if (applet.data.gameState.scoreToPar > 0) {
			relative = new StringBuffer().append("+").append(applet.data.gameState.scoreToPar).toString();
		} else {
			relative = new StringBuffer().append("").append(applet.data.gameState.scoreToPar).toString();
		}
		setColor(0);
		applet.tempText = new StringBuffer().append("Total: ").append(strokeTotal).append("(")
				.append(relative).append(")").toString();
		applet.drawString(applet.tempText, 3, 163 + (20 - fontHeight >> 1) + 1, Graphics.LEFT);
	}

	void drawLoading() {
		applet.tempText = "Loading, please wait...";
		applet.setFillColor(203);
		applet.fillRect(0, 159, 176, 24);
		applet.setTextColor(16777215);
		applet.drawString(applet.tempText, 88, 161, Graphics.HCENTER);
		
 	}

	// First pass measures the tip text, second pass draws it over the dimmed scorecard
	void drawTips() {
		int height = 100;
		int pass = 0;
		while (true) {
			if (pass > 1) {
				break;
			}
			// Pass 0 sizes the box from 100, pass 1 from the returned text height, centred in 183
			// rows; text 60 high gives height 66 and top 58.
			height += 6;
			int top = (183 - height >> 1);
			if (pass != 0) {
				// Draws the full card, then the same card dimmed inside the box clip, so only the
				// tip box is dimmed.
				dimmed = false;
				applet.graphics.setClip(0, 0, 176, 183);
				drawScorecard();
				dimmed = true;
				applet.graphics.setClip(5, top, 166, height);
				drawScorecard();
			}
			applet.setTextColor(16777215);

			int tipIndex = applet.data.gameState.currentHole;
			if (applet.data.gameState.holeMode == 2) {
				// With holeMode 2, hole numbers 9..17 map onto tips 0..8.
				tipIndex -= 9;
			}
			applet.tempText = (ready ? tips[tipIndex] : "Game Over. Nice Round!");
			applet.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			height = applet.drawWrappedText(pass != 0, applet.tempText, 9, top + 3, 158, 1000, 0, 0,
					0, 0, Graphics.LEFT, -1);
			pass++;
		}
	}

	void onKey(int keyCode) {
		if ((ready) || (state <= 2)) {
			switch (state) {
			case 0:
				if (applet.game.stage > 3) {
					applet.showScreen(applet.game.laterScreen);
				} else {
					applet.showScreen(applet.game.defaultScreen);
				}
				break;
			case 1:
				break;
			case 2:
				applet.waitFrame(10);
				break;
			case 3:
				if (!firstPartLoaded) {
					pendingRedraw = true;
				}
				applet.waitFrame(10);
				break;
			default:
				if (!loadDone) {
					pendingRedraw = true;
				}
				applet.waitFrame(10);
				break;
			}
		} else {
			// Reached when not ready and state is past 2; it returns to menu screen 1.
			applet.menu.showScreen(1);
			applet.setScreen(applet.menu);
			ready = true;
		}
	}

	private void startLoader() {
		// When not ready, both parts count as loaded at once and no thread runs.
		if (ready) {
			loaderThread = new Thread(new Runnable() {
				public void run() {
					applet.game.loadFirstPart();
					// A cleared loaderStarted means the screen was reset meanwhile, so the thread
					// quits without setting its flag.
					if (!loaderStarted) {
						loaderThread = null;
						return;
					}
					firstPartLoaded = true;
					if (pendingRedraw) {
						applet.waitFrame(10);
						pendingRedraw = false;
					}
					applet.game.loadSecondPart();
					if (!loaderStarted) {
						loaderThread = null;
						return;
					}
					loadDone = true;
					if (pendingRedraw) {
						applet.waitFrame(10);
						pendingRedraw = false;
					}
					loaderThread = null;
				}
			});
			loaderThread.setPriority(1);
			loaderThread.start();
		} else {
			firstPartLoaded = true;
			loadDone = true;
		} 
    }

	private Thread loaderThread;

	void update() {
		try {
			if (state == 1) {
				if (!loaderStarted) {
					startLoader();
					loaderStarted = true;
				}
				// Moving from 1 to 2 before the switch skips drawing the tip.
				if ((applet.data.tutorialOff != 0) && (ready)) {
					state += 1;
				}
			}
			// Hold back until the background loader has caught up
			if ((state == 3) && (!firstPartLoaded)) {
				// Falling back to 2 redraws the scorecard on each call until the first part
				// arrives; state 4 likewise falls to 3 and re-renders until loading is done.
				state -= 1;
			}
			if ((state > 3) && (!loadDone)) {
				state -= 1;
			}
			if ((!ready) && (state > 2)) {
				state = 2;
			}
			switch (state) {
			case 0:
				applet.game.drawSummary();
				applet.repaintScreen();
				// The summary stays up 3000 ms before the default screen is shown.
				applet.waitFrame(3000);
				applet.showScreen(applet.game.defaultScreen);
				state += 1;
				break;
			case 1:
				drawTips();
				applet.repaintScreen();
				state += 1;
				break;
			case 2:
				dimmed = false;
				applet.graphics.setClip(0, 0, 176, 183);
				drawScorecard();
				if ((ready) && (pendingRedraw)) {
					drawLoading();
				}
				applet.repaintScreen();
				state += 1;
				break;
			case 3:
				applet.game.render(false);
				if (pendingRedraw) {
					drawLoading();
				}
				applet.repaintScreen();
				state += 1;
				break;
			default:
				applet.game.tick();
			}
		} catch (Exception ignored) {
		}
	}

	void setVisible(boolean visible) {
		// Hiding after loading finished keeps everything; otherwise the loader is joined before
		// the flags, applet and hole are reset.
		if ((visible) || (!loadDone)) {
			if (loaderThread != null) {
				try {
					loaderThread.join();
				} catch (InterruptedException interrupted) {
					loaderThread = null;
				}
			}
			state = 1;
			loaderStarted = false;
			firstPartLoaded = false;
			loadDone = false;
			applet.reset();
			applet.game.resetHole();
			if (visible) {
				// A hole in progress or a restored game skips the summary and starts at the tip.
				if ((applet.game.holeInProgress) || (applet.game.restored)) {
					state = 1;
				} else {
					state = 0;
				}
			}
		}
	}

	void setState(boolean visible, boolean focused) {
		// A later update with state 1 then starts a fresh loader, because loaderStarted is false.
		if ((!visible) && (!focused) && (ready) && (!loadDone)) {
			pendingRedraw = false;
			loaderStarted = false;
			firstPartLoaded = false;
			loadDone = false;
			applet.reset();
		}
	}
}

/*
 * Drives a table-driven menu system for a golf game drawn on a 176-pixel-wide canvas. initScreens
 * fills parallel arrays indexed by screen number with item counts, per-item bit flags, labels,
 * values, edit-field limits, titles and back targets, and the rest of the class reads those flags.
 * showScreen switches currentScreen, runs any action tied to the target number (which may redirect
 * to another screen) and lays out the item column. update then draws one frame from the tables and
 * picks the softkeys, while onKey and onKeyReleased move the selection, page text, edit fields and
 * follow item targets. init must run before load, since load calls showScreen, which reads the
 * tables initScreens builds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all menu state in instance fields shared by showScreen, update and onKey; selection, page
 * and pageOffsets only apply to currentScreen and are reset each time showScreen runs.
 */
class MenuScreen extends BaseScreen {

  /**
   * Softkey commands are shared constants, so setLeftSoftkey and setRightSoftkey can compare them
   * by identity and skip registering again a command that has not changed since the last frame.
   */
  private static final Command backCommand = new Command("Back", Command.CANCEL, 0);
  private static final Command exitCommand = new Command("Exit", Command.CANCEL, 0);
  private static final Command selectCommand = new Command("Select", Command.OK, 0);
  private static final Command nextCommand = new Command("Next", Command.OK, 0);
  private static final Command changeCommand = new Command("Change", Command.OK, 0);
  private static final Command eraseCommand = new Command("Erase", Command.OK, 0);
  /**
   * Command now registered on each side, or null when that side is empty; update replaces them
   * every frame through the two setters.
   */
  private Command leftSoftkey;
  private Command rightSoftkey;  
  
  /**
   * Round length chosen on the options screen, 0, 1 or 2, shown as 18 Holes, Front 9 and Back 9
   * and copied into the game state when a round starts.
   */
  public int holeMode;
  /**
   * Course files for the up to six rows of course screen 36, stored at the same index as their row
   * so showScreen can load the file of the selected row.
   */
  public String courseFiles[] = new String[6];
  
  
  // Title/logo images
  private String titleImages[] = {
       "", "/ttl_main.png", "/ttl_opt.png", "/ttl_pause.png", "/ttl_hlp.png", "/ttl_abt.png", "/ttl_msg.png", "/ttl_stats.png", "/ttl_error.png", "/ttl_register.png", "/ttl_logon.png", "/ttl_signup.png", "/ttl_courses.png","/ttl_gameset.png", "/ttl_diff.png"
  };
  
  // Screens
  private int itemCount[] = new int[45];
  /**
   * Each row holds one int per item, and every per-item array of a screen needs at least itemCount
   * entries because drawing and navigation index them up to that count.
   */
  private int itemFlags[][] = new int[45][];
  // 0x40000000 = option
  // 0x20000000 = text region
  // 0x08000000 = edit field
  // 0x04000000 = info-text
  // 0x00080000 = centered text region
  // 0x00040000 = animated dots
  // 0x00020000 = show message text
  // 0x00010000 = centered info-text / digits-only edit field
  // 0x0000ff00 = option type
  //    0x100 = hole mode
  //    0x300 = tutorial
  //    0x700 = sound
  // 0x7f = target screen
  //    46 = resume game
  private String itemLabels[][] = new String[45][];
  // 47 = exit, 46 = resume game, 0 = none
  private int backScreen[] = new int[45];
  private String screenTitles[] = new String[45];
  /**
   * Edit-field limits; a field accepts another character only while its length is below the limit
   * minus one, so a limit of 9 allows 8 characters.
   */
  private int maxLengths[][] = new int[45][];
  /**
   * When non-null this text is drawn instead of the label; edit fields keep their typed content
   * here, starting from an empty string that onKey grows and shrinks.
   */
  public String itemValues[][] = new String[45][];
  /**
   * Start offsets of the pages of a wrapped text region: entry page is where drawing starts, and
   * entry page + 1 receives the value drawWrappedText returns, which when positive shows the down
   * arrow and lets the down key move to the next page.
   */
  private int pageOffsets[] = new int[50];
  
  // Screen variables
  private int page;
  // Current state
  private int currentScreen;
  /**
   * Index of the highlighted item; it must keep the chosen row until showScreen reaches its last
   * loop, because pseudo-screen 6 and course loading 38 read it to learn which row was picked.
   */
  private int selection;
  /**
   * Left edge of the item column, set by showScreen so that the widest item is centred.
   */
  private int itemX;
  private int scrollOffset;
  private int scrollHeight;
  private int dotCounter;
  private int frameCount;
  /**
   * Scroll requests use two bits: a key press sets 3, update clears bit 2 after one frame and
   * onKeyReleased clears bit 1, so a quick tap still scrolls once and a held key keeps scrolling.
   */
  private int scrollUp;
  private int scrollDown;
  /**
   * Time of the last multi-tap letter entry; onKey sets it to 0 on every key and sets it again
   * only when a letter is added or cycled, so the edit caret stays hidden while that letter may
   * still change.
   */
  private long lastKeyTime;
  /**
   * Digit key of the last multi-tap entry, compared with the next key to decide between cycling
   * and appending.
   */
  private int lastKey;
  /**
   * Letter sets for multi-tap entry, indexed by key code minus Canvas.KEY_NUM0.
   */
  private String keyChars[] = new String[10];
  /**
   * These images stay null when load cannot read them.
   */
  private Image cursorImage;
  private Image arrowUpImage;
  private Image arrowDownImage;

  /**
   * Swaps the registered left command only when it differs, removing the old one first so that at
   * most one left command is ever registered; null clears the side.
   */
  private void setLeftSoftkey(Command command) {
      if(leftSoftkey != command) {
          if(null != leftSoftkey) {
              applet.removeSoftkey(leftSoftkey);
          }
          
          leftSoftkey = command;
          if(null != leftSoftkey) {
              applet.addSoftkey(leftSoftkey);
          }
      }
  }
  
  /**
   * Same swap for the right side, so update can call it every frame without registering the same
   * command again.
   */
  private void setRightSoftkey(Command command) {
      if(rightSoftkey != command) {
          if(null != rightSoftkey) {
              applet.removeSoftkey(rightSoftkey);
          }
          
          rightSoftkey = command;
          if(null != rightSoftkey) {
              applet.addSoftkey(rightSoftkey);
          }
      }
  }  
  
  /**
   * Registers the current pair again without changing the fields; used when the menu becomes
   * visible.
   */
  private void addSoftkeys() {
      if(null != leftSoftkey) {
          applet.addSoftkey(leftSoftkey);
      }
      
      if(null != rightSoftkey) {
          applet.addSoftkey(rightSoftkey);
      }  
  }
  
  /**
   * Unregisters the current pair but keeps the fields, so addSoftkeys can restore the same
   * commands later.
   */
  private void removeSoftkeys() {
      if(null != leftSoftkey) {
          applet.removeSoftkey(leftSoftkey);
      }
      
      if(null != rightSoftkey) {
          applet.removeSoftkey(rightSoftkey);
      }  
  }
  
  /**
   * Builds the screen tables and multi-tap sets; it must run before load or showScreen, which
   * index the tables.
   */
  void init()
  {
     // Starts at 18 holes and on screen 0, which has no items.
     holeMode = 0;
     currentScreen = 0;
     initScreens();
     
     // Each digit key cycles through its string in order, lower case letters, the digit, then
     // upper case, and wraps around; keys 0 and 1 only give their digit.
     keyChars = new String[10];
     keyChars[0] = "0";
     keyChars[1] = "1";
     keyChars[2] = "abc2ABC";
     keyChars[3] = "def3DEF";
     keyChars[4] = "ghi4GHI";
     keyChars[5] = "jkl5JKL";
     keyChars[6] = "mno6MNO";
     keyChars[7] = "pqrs7PQRS";
     keyChars[8] = "tuv8TUV";
     keyChars[9] = "wxyz9WXYZ";
  }
  
  /**
   * Fills the tables for every screen; each block sets count, flags, labels, back target, title,
   * limits and values at the same screen index, and the per-item arrays are sized to the count.
   */
  void initScreens()
  {
    // Clears the course rows so rebuilding the tables forgets any earlier course list.
    for(int file = 0; file < 6; file++)
      courseFiles[file] = null;

    // Screen 0 has no items; screens 6 and 7 are empty in the same way because showScreen treats
    // those numbers as actions that redirect or start play.
    itemCount[0] = 0;
    itemFlags[0] = new int[0];
    itemLabels[0] = new String[0];
    backScreen[0] = 0;
    screenTitles[0] = null;
    maxLengths[0] = new int[0];
    itemValues[0] = new String[0];
    // Main menu without a saved game; back value 47 makes the left softkey Exit and the back key
    // quit. Each flag here is only a target screen in the low seven bits, for example 3 for New
    // Game.
    itemCount[1] = 6;
    itemFlags[1] = new int[6];
    itemLabels[1] = new String[6];
    backScreen[1] = 47;
    screenTitles[1] = "Main Menu";
    maxLengths[1] = new int[6];
    itemValues[1] = new String[6];
    int mainItem = 0;
    itemFlags[1][mainItem] = 3;
    itemLabels[1][mainItem] = "New Game";
    itemValues[1][mainItem++] = null;
    itemFlags[1][mainItem] = 8;
    itemLabels[1][mainItem] = "Options";
    itemValues[1][mainItem++] = null;
    itemFlags[1][mainItem] = 15;
    itemLabels[1][mainItem] = "Stats";
    itemValues[1][mainItem++] = null;
    itemFlags[1][mainItem] = 12;
    itemLabels[1][mainItem] = "About";
    itemValues[1][mainItem++] = null;
    itemFlags[1][mainItem] = 10;
    itemLabels[1][mainItem] = "Help";
    itemValues[1][mainItem++] = null;
    itemFlags[1][mainItem] = 43;
    itemLabels[1][mainItem] = "More Games";
    itemValues[1][mainItem++] = null;
    // Main menu used when a saved game exists; its first item targets 46, which onKey turns into
    // resuming the hole instead of showing a screen.
    itemCount[2] = 7;
    itemFlags[2] = new int[7];
    itemLabels[2] = new String[7];
    backScreen[2] = 47;
    screenTitles[2] = "Main Menu";
    maxLengths[2] = new int[7];
    itemValues[2] = new String[7];
    int savedItem = 0;
    itemFlags[2][savedItem] = 46;
    itemLabels[2][savedItem] = "Cont. Save Game";
    itemValues[2][savedItem++] = null;
    itemFlags[2][savedItem] = 3;
    itemLabels[2][savedItem] = "New Game";
    itemValues[2][savedItem++] = null;
    itemFlags[2][savedItem] = 8;
    itemLabels[2][savedItem] = "Options";
    itemValues[2][savedItem++] = null;
    itemFlags[2][savedItem] = 15;
    itemLabels[2][savedItem] = "Stats";
    itemValues[2][savedItem++] = null;
    itemFlags[2][savedItem] = 12;
    itemLabels[2][savedItem] = "About";
    itemValues[2][savedItem++] = null;
    itemFlags[2][savedItem] = 10;
    itemLabels[2][savedItem] = "Help";
    itemValues[2][savedItem++] = null;
    itemFlags[2][savedItem] = 43;
    itemLabels[2][savedItem] = "More Games";
    itemValues[2][savedItem++] = null;
    // Warning reached by New Game only when a saved game exists; 0x20000004 is a text region with
    // target 4, which gives it a Next softkey that leads on to set-up.
    itemCount[3] = 1;
    itemFlags[3] = new int[1];
    itemLabels[3] = new String[1];
    backScreen[3] = 1;
    screenTitles[3] = "Game Set-up";
    maxLengths[3] = new int[1];
    itemValues[3] = new String[1];
    int warningItem = 0;
    itemFlags[3][warningItem] = 0x20000004;
    itemLabels[3][warningItem] = "Warning: Starting a new game overwrites your saved game.";
    itemValues[3][warningItem++] = null;
    // Game set-up: items 0 to 3 are centred info text that navigation skips, and showScreen(4)
    // fills item 1 with the course name and item 3 with the wind label.
    itemCount[4] = 7;
    itemFlags[4] = new int[7];
    itemLabels[4] = new String[7];
    backScreen[4] = 1;
    screenTitles[4] = "Game Set-up";
    maxLengths[4] = new int[7];
    itemValues[4] = new String[7];
    int setupItem = 0;
    itemFlags[4][setupItem] = 0x4010000;
    itemLabels[4][setupItem] = "Course:";
    itemValues[4][setupItem++] = null;
    itemFlags[4][setupItem] = 0x4010000;
    maxLengths[4][setupItem] = 24;
    itemValues[4][setupItem++] = "";
    itemFlags[4][setupItem] = 0x4010000;
    itemLabels[4][setupItem] = "Difficulty/Wind:";
    itemValues[4][setupItem++] = null;
    itemFlags[4][setupItem] = 0x4010000;
    itemLabels[4][setupItem] = null;
    itemValues[4][setupItem++] = null;
    // These targets start the round (7), fetch the course list (35) and open the wind list (5).
    itemFlags[4][setupItem] = 7;
    itemLabels[4][setupItem] = "Play!";
    itemValues[4][setupItem++] = null;
    itemFlags[4][setupItem] = 35;
    itemLabels[4][setupItem] = "Change Course";
    itemValues[4][setupItem++] = null;
    itemFlags[4][setupItem] = 5;
    itemLabels[4][setupItem] = "Wind";
    itemValues[4][setupItem++] = null;
    // Wind choices; every row targets pseudo-screen 6, which reads the selected row index to set
    // minWind and maxWind, so the row order must match the cases there.
    itemCount[5] = 6;
    itemFlags[5] = new int[6];
    itemLabels[5] = new String[6];
    backScreen[5] = 4;
    screenTitles[5] = "Difficulty/Wind";
    maxLengths[5] = new int[6];
    itemValues[5] = new String[6];
    int windItem = 0;
    itemFlags[5][windItem] = 6;
    itemLabels[5][windItem] = "No Wind / 0mph";
    itemValues[5][windItem++] = null;
    itemFlags[5][windItem] = 6;
    itemLabels[5][windItem] = "Easy / 0-3mph";
    itemValues[5][windItem++] = null;
    itemFlags[5][windItem] = 6;
    itemLabels[5][windItem] = "Normal / 4-9mph";
    itemValues[5][windItem++] = null;
    itemFlags[5][windItem] = 6;
    itemLabels[5][windItem] = "Hard / 10-15mph";
    itemValues[5][windItem++] = null;
    itemFlags[5][windItem] = 6;
    itemLabels[5][windItem] = "Max. / 16-20mph";
    itemValues[5][windItem++] = null;
    itemFlags[5][windItem] = 6;
    itemLabels[5][windItem] = "Random / ???";
    itemValues[5][windItem++] = null;
    itemCount[6] = 0;
    itemFlags[6] = new int[0];
    itemLabels[6] = new String[0];
    backScreen[6] = 0;
    screenTitles[6] = null;
    maxLengths[6] = new int[0];
    itemValues[6] = new String[0];
    itemCount[7] = 0;
    itemFlags[7] = new int[0];
    itemLabels[7] = new String[0];
    backScreen[7] = 0;
    screenTitles[7] = null;
    maxLengths[7] = new int[0];
    itemValues[7] = new String[0];
    // Option items combine the option bit with a type in bits 8 to 15; adjustOption switches on
    // that type and writes the current value text to applet.tempText.
    itemCount[8] = 3;
    itemFlags[8] = new int[3];
    itemLabels[8] = new String[3];
    backScreen[8] = 1;
    screenTitles[8] = "Options";
    maxLengths[8] = new int[3];
    itemValues[8] = new String[3];
    int optionItem = 0;
    itemFlags[8][optionItem] = 0x40000100;
    itemLabels[8][optionItem] = "Holes";
    itemValues[8][optionItem++] = null;
    itemFlags[8][optionItem] = 0x40000300;
    itemLabels[8][optionItem] = "Tutorial";
    itemValues[8][optionItem++] = null;
    itemFlags[8][optionItem] = 0x40000700;
    itemLabels[8][optionItem] = "Sound";
    itemValues[8][optionItem++] = null;
    // Pause menu; back 46 resumes the hole, and its Help and About items open copies 11 and 13
    // whose back value returns here rather than to the main menu.
    itemCount[9] = 5;
    itemFlags[9] = new int[5];
    itemLabels[9] = new String[5];
    backScreen[9] = 46;
    screenTitles[9] = "Pause";
    maxLengths[9] = new int[5];
    itemValues[9] = new String[5];
    int pauseItem = 0;
    itemFlags[9][pauseItem] = 46;
    itemLabels[9][pauseItem] = "Continue";
    itemValues[9][pauseItem++] = null;
    itemFlags[9][pauseItem] = 0x40000700;
    itemLabels[9][pauseItem] = "Sound";
    itemValues[9][pauseItem++] = null;
    itemFlags[9][pauseItem] = 11;
    itemLabels[9][pauseItem] = "Help";
    itemValues[9][pauseItem++] = null;
    itemFlags[9][pauseItem] = 13;
    itemLabels[9][pauseItem] = "About";
    itemValues[9][pauseItem++] = null;
    itemFlags[9][pauseItem] = 1;
    itemLabels[9][pauseItem] = "Exit Course";
    itemValues[9][pauseItem++] = null;
    // Single-item text screens hold their whole text in the label; 0x20000001 targets the main
    // menu, which equals the back target, so update hides the right softkey and Back does the same
    // job.
    itemCount[10] = 1;
    itemFlags[10] = new int[1];
    itemLabels[10] = new String[1];
    backScreen[10] = 1;
    screenTitles[10] = "Help";
    maxLengths[10] = new int[1];
    itemValues[10] = new String[1];
    int helpItem = 0;
    itemFlags[10][helpItem] = 0x20000001;
    itemLabels[10][helpItem] = "Use the Menu key to access the Pause Menu and other game options.\\\\Select=D-pad middle\\\\Set Shot:\\Up/Down = Pick Club\\Left/Right = Aim Shot\\7/9 = Draw/Fade\\\\Shot Meter:\\Select or 5 to:\\-Open Meter\\-Set Power\\-Set Accuracy\\Tip: Select green sweet spots on Meter for best Power and Accuracy\\\\Set Putt:\\In Green view arrows show direction of slope. Faster arrows mean steeper slope. Use Left/Right to aim putt.\\\\Putt Meter:\\Select or 5 to:\\-Open Meter\\-Set Power\\Tip: Meter flag marks power needed to reach hole on flat green. Each tick on meter is 10 feet on green.\\\\In-Game Help:\\1 = Score card\\3 = Hole info\\* = Show Green view\\\\Camera:\\2/8 = Up/Down\\\\User Interface:\\Wind flag shows direction and speed (mph). DIST shows distance of ball to hole. If selected club/range (e.g. 1W/275yds) is yellow, orange or red then the club may be harder to handle. Lie graphic shows ball on tee, rough, sand, fairway or green.\\\\Saving Games:\\Game saves automatically when you quit. To resume a saved game select Continue Saved Game from the Main Menu.\\\\Stats:\\Select Stats from Main Menu and View Stats to check personal bests\\\\Change Courses:\\When you start a New Game you open the Game Set-up screen which displays the current course. Select Change Course to view a list of additional courses to select from.\\\\Change Wind:\\When you start a New Game, select your wind difficulty from the Game Set-up screen by selecting Change Wind.\\\\Options:\\Select number of holes per round and toggle on/off settings for: Sound and Tutorial.\\\\Object:\\Complete round (9-18 holes) in fewest strokes possible. Par is the number of strokes needed to complete a hole. 1 under par is a Birdie, 2 under is an Eagle. A shot over par is a Bogey.";
    itemValues[10][helpItem++] = null;
    itemCount[11] = 1;
    itemFlags[11] = new int[1];
    itemLabels[11] = new String[1];
    backScreen[11] = 9;
    screenTitles[11] = "Help";
    maxLengths[11] = new int[1];
    itemValues[11] = new String[1];
    int pauseHelpItem = 0;
    // Same text as screen 10, but with target and back 9 so it returns to the pause menu.
    itemFlags[11][pauseHelpItem] = 0x20000009;
    itemLabels[11][pauseHelpItem] = "Use the Menu key to access the Pause Menu and other game options.\\\\Select=D-pad middle\\\\Set Shot:\\Up/Down = Pick Club\\Left/Right = Aim Shot\\7/9 = Draw/Fade\\\\Shot Meter:\\Select or 5 to:\\-Open Meter\\-Set Power\\-Set Accuracy\\Tip: Select green sweet spots on Meter for best Power and Accuracy\\\\Set Putt:\\In Green view arrows show direction of slope. Faster arrows mean steeper slope. Use Left/Right to aim putt.\\\\Putt Meter:\\Select or 5 to:\\-Open Meter\\-Set Power\\Tip: Meter flag marks power needed to reach hole on flat green. Each tick on meter is 10 feet on green.\\\\In-Game Help:\\1 = Score card\\3 = Hole info\\* = Show Green view\\\\Camera:\\2/8 = Up/Down\\\\User Interface:\\Wind flag shows direction and speed (mph). DIST shows distance of ball to hole. If selected club/range (e.g. 1W/275yds) is yellow, orange or red then the club may be harder to handle. Lie graphic shows ball on tee, rough, sand, fairway or green.\\\\Saving Games:\\Game saves automatically when you quit. To resume a saved game select Continue Saved Game from the Main Menu.\\\\Stats:\\Select Stats from Main Menu and View Stats to check personal bests\\\\Change Courses:\\When you start a New Game you open the Game Set-up screen which displays the current course. Select Change Course to view a list of additional courses to select from.\\\\Change Wind:\\When you start a New Game, select your wind difficulty from the Game Set-up screen by selecting Change Wind.\\\\Options:\\Select number of holes per round and toggle on/off settings for: Sound and Tutorial.\\\\Object:\\Complete round (9-18 holes) in fewest strokes possible. Par is the number of strokes needed to complete a hole. 1 under par is a Birdie, 2 under is an Eagle. A shot over par is a Bogey.";
    itemValues[11][pauseHelpItem++] = null;
    itemCount[12] = 1;
    itemFlags[12] = new int[1];
    itemLabels[12] = new String[1];
    backScreen[12] = 1;
    screenTitles[12] = "About";
    maxLengths[12] = new int[1];
    itemValues[12] = new String[1];
    int aboutItem = 0;
    itemFlags[12][aboutItem] = 0x20000001;
    // Built when the tables are created, with the MIDlet-Version application property appended
    // under Version.
    itemLabels[12][aboutItem] = (new StringBuffer()).append("LEGAL:\\").append("\251 Brightfield Games Ltd. 2004.  All Rights Reserved.  Brightfield, Brightfield Games and the bubbles logo are registered trademarks of Brightfield Games Ltd.\\\\CREDITS:\\Published by Brightfield Games Ltd.\\\\Developed by Bluepine Studio Ltd.\\\\Ported by Redstone Labs Ltd.\\\\Version:\\").append(MyApplet.instance.getAppProperty("MIDlet-Version")).append("\\\\Support:\\help@brightfield.example").toString();
    itemValues[12][aboutItem++] = null;
    itemCount[13] = 1;
    itemFlags[13] = new int[1];
    itemLabels[13] = new String[1];
    backScreen[13] = 9;
    screenTitles[13] = "About";
    maxLengths[13] = new int[1];
    itemValues[13] = new String[1];
    int pauseAboutItem = 0;
    itemFlags[13][pauseAboutItem] = 0x20000009;
    itemLabels[13][pauseAboutItem] = (new StringBuffer()).append("LEGAL:\\").append("\251 Brightfield Games Ltd. 2004.  All Rights Reserved.  Brightfield, Brightfield Games and the bubbles logo are registered trademarks of Brightfield Games Ltd.\\\\CREDITS:\\Published by Brightfield Games Ltd.\\\\Developed by Bluepine Studio Ltd.\\\\Ported by Redstone Labs Ltd.\\\\Version:\\").append(MyApplet.instance.getAppProperty("MIDlet-Version")).append("\\\\Support:\\help@brightfield.example").toString();
    itemValues[13][pauseAboutItem++] = null;
    itemCount[14] = 1;
    itemFlags[14] = new int[1];
    itemLabels[14] = new String[1];
    backScreen[14] = 1;
    screenTitles[14] = "Message";
    maxLengths[14] = new int[1];
    itemValues[14] = new String[1];
    int messageItem = 0;
    // 0x20020001 sets the message bit, so update draws applet.messageText in place of this null
    // label.
    itemFlags[14][messageItem] = 0x20020001;
    itemLabels[14][messageItem] = null;
    itemValues[14][messageItem++] = null;
    // Stats menu; its items open the score view 20 and the reset confirmation 21.
    itemCount[15] = 2;
    itemFlags[15] = new int[2];
    itemLabels[15] = new String[2];
    backScreen[15] = 1;
    screenTitles[15] = "Stats";
    maxLengths[15] = new int[2];
    itemValues[15] = new String[2];
    int statsItem = 0;
    itemFlags[15][statsItem] = 20;
    itemLabels[15][statsItem] = "View Stats";
    itemValues[15][statsItem++] = null;
    itemFlags[15][statsItem] = 21;
    itemLabels[15][statsItem] = "Reset Stats";
    itemValues[15][statsItem++] = null;
    // Placed out of numeric order; 0x2002000f draws applet.messageText with target 15, and
    // showScreen(20) calls game.buildScoreText before the first draw.
    itemCount[20] = 1;
    itemFlags[20] = new int[1];
    itemLabels[20] = new String[1];
    backScreen[20] = 15;
    screenTitles[20] = "Stats";
    maxLengths[20] = new int[1];
    itemValues[20] = new String[1];
    int statsViewItem = 0;
    itemFlags[20][statsViewItem] = 0x2002000f;
    itemLabels[20][statsViewItem] = null;
    itemValues[20][statsViewItem++] = null;
    // Screen 16 has no items.
    itemCount[16] = 0;
    itemFlags[16] = new int[0];
    itemLabels[16] = new String[0];
    backScreen[16] = 15;
    screenTitles[16] = "Stats";
    maxLengths[16] = new int[0];
    itemValues[16] = new String[0];
    // Wait screens with 0x20040000 add animated dots and have back 0, so no left softkey appears
    // and the back key does nothing until other code changes the screen.
    itemCount[17] = 1;
    itemFlags[17] = new int[1];
    itemLabels[17] = new String[1];
    backScreen[17] = 0;
    screenTitles[17] = "Stats";
    maxLengths[17] = new int[1];
    itemValues[17] = new String[1];
    int serverWaitItem = 0;
    itemFlags[17][serverWaitItem] = 0x20040000;
    itemLabels[17][serverWaitItem] = "Accessing server\\\\Please wait";
    itemValues[17][serverWaitItem++] = null;
    itemCount[18] = 1;
    itemFlags[18] = new int[1];
    itemLabels[18] = new String[1];
    backScreen[18] = 15;
    screenTitles[18] = "Stats";
    maxLengths[18] = new int[1];
    itemValues[18] = new String[1];
    int rankingItem = 0;
    itemFlags[18][rankingItem] = 0x2002000f;
    itemLabels[18][rankingItem] = null;
    itemValues[18][rankingItem++] = null;
    // Error text that leads back to the main menu through target 1.
    itemCount[19] = 1;
    itemFlags[19] = new int[1];
    itemLabels[19] = new String[1];
    backScreen[19] = 1;
    screenTitles[19] = "Error";
    maxLengths[19] = new int[1];
    itemValues[19] = new String[1];
    int rankingErrorItem = 0;
    itemFlags[19][rankingErrorItem] = 0x20000001;
    itemLabels[19][rankingErrorItem] = "Global rankings unavailable, please try later.";
    itemValues[19][rankingErrorItem++] = null;
    // Confirmation only; showScreen(21) has already called stats.reset by the time this text is
    // drawn.
    itemCount[21] = 1;
    itemFlags[21] = new int[1];
    itemLabels[21] = new String[1];
    backScreen[21] = 15;
    screenTitles[21] = "Stats";
    maxLengths[21] = new int[1];
    itemValues[21] = new String[1];
    int resetItem = 0;
    itemFlags[21][resetItem] = 0x2000000f;
    itemLabels[21][resetItem] = "Your scores and stats have been cleared";
    itemValues[21][resetItem++] = null;
    // Register menu with targets 29 for sign-up and 23 for login.
    itemCount[22] = 2;
    itemFlags[22] = new int[2];
    itemLabels[22] = new String[2];
    backScreen[22] = 15;
    screenTitles[22] = "Register";
    maxLengths[22] = new int[2];
    itemValues[22] = new String[2];
    int registerItem = 0;
    itemFlags[22][registerItem] = 29;
    itemLabels[22][registerItem] = "Sign-up";
    itemValues[22][registerItem++] = null;
    itemFlags[22][registerItem] = 23;
    itemLabels[22][registerItem] = "Login";
    itemValues[22][registerItem++] = null;
    // Edit fields carry bit 0x8000000 and start as empty strings because onKey reads their length;
    // limit 9 allows 8 characters.
    itemCount[23] = 5;
    itemFlags[23] = new int[5];
    itemLabels[23] = new String[5];
    backScreen[23] = 22;
    screenTitles[23] = "Login";
    maxLengths[23] = new int[5];
    itemValues[23] = new String[5];
    int loginItem = 0;
    itemFlags[23][loginItem] = 0x4000000;
    itemLabels[23][loginItem] = "Username:";
    itemValues[23][loginItem++] = null;
    itemFlags[23][loginItem] = 0x8000400;
    maxLengths[23][loginItem] = 9;
    itemValues[23][loginItem++] = "";
    itemFlags[23][loginItem] = 0x4000000;
    itemLabels[23][loginItem] = "Password:";
    itemValues[23][loginItem++] = null;
    itemFlags[23][loginItem] = 0x8000500;
    maxLengths[23][loginItem] = 9;
    itemValues[23][loginItem++] = "";
    itemFlags[23][loginItem] = 24;
    itemLabels[23][loginItem] = "Submit";
    itemValues[23][loginItem++] = null;
    // Login wait screen with animated dots and no way back by key.
    itemCount[24] = 1;
    itemFlags[24] = new int[1];
    itemLabels[24] = new String[1];
    backScreen[24] = 0;
    screenTitles[24] = "Login";
    maxLengths[24] = new int[1];
    itemValues[24] = new String[1];
    int loginWaitItem = 0;
    itemFlags[24][loginWaitItem] = 0x20040000;
    itemLabels[24][loginWaitItem] = "Logging in\\Please wait";
    itemValues[24][loginWaitItem++] = null;
    // Login error screens target the form with 0x20000017 and also go back to it, so the user can
    // retry.
    itemCount[25] = 1;
    itemFlags[25] = new int[1];
    itemLabels[25] = new String[1];
    backScreen[25] = 23;
    screenTitles[25] = "Error";
    maxLengths[25] = new int[1];
    itemValues[25] = new String[1];
    int usernameErrorItem = 0;
    itemFlags[25][usernameErrorItem] = 0x20000017;
    itemLabels[25][usernameErrorItem] = "Invalid username, please select another one.";
    itemValues[25][usernameErrorItem++] = null;
    itemCount[26] = 1;
    itemFlags[26] = new int[1];
    itemLabels[26] = new String[1];
    backScreen[26] = 23;
    screenTitles[26] = "Error";
    maxLengths[26] = new int[1];
    itemValues[26] = new String[1];
    int passwordErrorItem = 0;
    itemFlags[26][passwordErrorItem] = 0x20000017;
    itemLabels[26][passwordErrorItem] = "Invalid password, please select another one.";
    itemValues[26][passwordErrorItem++] = null;
    itemCount[27] = 1;
    itemFlags[27] = new int[1];
    itemLabels[27] = new String[1];
    backScreen[27] = 23;
    screenTitles[27] = "Error";
    maxLengths[27] = new int[1];
    itemValues[27] = new String[1];
    int loginFailedItem = 0;
    itemFlags[27][loginFailedItem] = 0x20000017;
    itemLabels[27][loginFailedItem] = "Login failed. Username not found, or password doesn't match.";
    itemValues[27][loginFailedItem++] = null;
    // General login failure returns to the main menu rather than the form.
    itemCount[28] = 1;
    itemFlags[28] = new int[1];
    itemLabels[28] = new String[1];
    backScreen[28] = 1;
    screenTitles[28] = "Error";
    maxLengths[28] = new int[1];
    itemValues[28] = new String[1];
    int loginErrorItem = 0;
    itemFlags[28][loginErrorItem] = 0x20000001;
    itemLabels[28][loginErrorItem] = "Login failed. Please try again later.";
    itemValues[28][loginErrorItem++] = null;
    // In the sign-up form the phone field adds 0x10000, which onKey treats as digits-only, and its
    // limit 11 allows 10 digits.
    itemCount[29] = 7;
    itemFlags[29] = new int[7];
    itemLabels[29] = new String[7];
    backScreen[29] = 22;
    screenTitles[29] = "Sign-up";
    maxLengths[29] = new int[7];
    itemValues[29] = new String[7];
    int signupItem = 0;
    itemFlags[29][signupItem] = 0x4000000;
    itemLabels[29][signupItem] = "Username:";
    itemValues[29][signupItem++] = null;
    itemFlags[29][signupItem] = 0x8000400;
    maxLengths[29][signupItem] = 9;
    itemValues[29][signupItem++] = "";
    itemFlags[29][signupItem] = 0x4000000;
    itemLabels[29][signupItem] = "Password:";
    itemValues[29][signupItem++] = null;
    itemFlags[29][signupItem] = 0x8000500;
    maxLengths[29][signupItem] = 9;
    itemValues[29][signupItem++] = "";
    itemFlags[29][signupItem] = 0x4000000;
    itemLabels[29][signupItem] = "Mobile Ph#:";
    itemValues[29][signupItem++] = null;
    itemFlags[29][signupItem] = 0x8010600;
    maxLengths[29][signupItem] = 11;
    itemValues[29][signupItem++] = "";
    itemFlags[29][signupItem] = 30;
    itemLabels[29][signupItem] = "Submit";
    itemValues[29][signupItem++] = null;
    // Sign-up wait screen with animated dots and no way back by key.
    itemCount[30] = 1;
    itemFlags[30] = new int[1];
    itemLabels[30] = new String[1];
    backScreen[30] = 0;
    screenTitles[30] = "Sign-up";
    maxLengths[30] = new int[1];
    itemValues[30] = new String[1];
    int signupWaitItem = 0;
    itemFlags[30][signupWaitItem] = 0x20040000;
    itemLabels[30][signupWaitItem] = "Registering\\\\Please wait";
    itemValues[30][signupWaitItem++] = null;
    // Sign-up error screens use target 0x1d, which is 29, so Next and Back both return to the
    // form.
    itemCount[31] = 1;
    itemFlags[31] = new int[1];
    itemLabels[31] = new String[1];
    backScreen[31] = 29;
    screenTitles[31] = "Error";
    maxLengths[31] = new int[1];
    itemValues[31] = new String[1];
    int takenItem = 0;
    itemFlags[31][takenItem] = 0x2000001d;
    itemLabels[31][takenItem] = "Registration error, your username is already taken, please try another.";
    itemValues[31][takenItem++] = null;
    itemCount[32] = 1;
    itemFlags[32] = new int[1];
    itemLabels[32] = new String[1];
    backScreen[32] = 29;
    screenTitles[32] = "Error";
    maxLengths[32] = new int[1];
    itemValues[32] = new String[1];
    int signupUsernameItem = 0;
    itemFlags[32][signupUsernameItem] = 0x2000001d;
    itemLabels[32][signupUsernameItem] = "Invalid username, please select another one.";
    itemValues[32][signupUsernameItem++] = null;
    itemCount[33] = 1;
    itemFlags[33] = new int[1];
    itemLabels[33] = new String[1];
    backScreen[33] = 29;
    screenTitles[33] = "Error";
    maxLengths[33] = new int[1];
    itemValues[33] = new String[1];
    int signupPasswordItem = 0;
    itemFlags[33][signupPasswordItem] = 0x2000001d;
    itemLabels[33][signupPasswordItem] = "Invalid password, please select another one.";
    itemValues[33][signupPasswordItem++] = null;
    // Rankings error that returns to the main menu.
    itemCount[34] = 1;
    itemFlags[34] = new int[1];
    itemLabels[34] = new String[1];
    backScreen[34] = 1;
    screenTitles[34] = "Error";
    maxLengths[34] = new int[1];
    itemValues[34] = new String[1];
    int signupRankingItem = 0;
    itemFlags[34][signupRankingItem] = 0x20000001;
    itemLabels[34][signupRankingItem] = "Global rankings unavailable, please try later.";
    itemValues[34][signupRankingItem++] = null;
    // showScreen(35) calls applet.requestCourseList, and this wait screen stays until other code
    // changes the screen.
    itemCount[35] = 1;
    itemFlags[35] = new int[1];
    itemLabels[35] = new String[1];
    backScreen[35] = 0;
    screenTitles[35] = "Courses";
    maxLengths[35] = new int[1];
    itemValues[35] = new String[1];
    int directoryWaitItem = 0;
    itemFlags[35][directoryWaitItem] = 0x20040000;
    itemLabels[35][directoryWaitItem] = "Please wait while we download the course directory from the server.";
    itemValues[35][directoryWaitItem++] = null;
    // Course rows start as placeholders; setCourseList fills names into itemValues, sets the count
    // and marks the loaded course, and flag 38 makes selecting a row call loadCourse.
    itemCount[36] = 6;
    itemFlags[36] = new int[6];
    itemLabels[36] = new String[6];
    backScreen[36] = 4;
    screenTitles[36] = "Courses";
    maxLengths[36] = new int[6];
    itemValues[36] = new String[6];
    int courseItem = 0;
    itemFlags[36][courseItem] = 38;
    itemLabels[36][courseItem] = null;
    itemValues[36][courseItem++] = null;
    itemFlags[36][courseItem] = 38;
    itemLabels[36][courseItem] = null;
    itemValues[36][courseItem++] = null;
    itemFlags[36][courseItem] = 38;
    itemLabels[36][courseItem] = null;
    itemValues[36][courseItem++] = null;
    itemFlags[36][courseItem] = 38;
    itemLabels[36][courseItem] = null;
    itemValues[36][courseItem++] = null;
    itemFlags[36][courseItem] = 38;
    itemLabels[36][courseItem] = null;
    itemValues[36][courseItem++] = null;
    itemFlags[36][courseItem] = 38;
    itemLabels[36][courseItem] = null;
    itemValues[36][courseItem++] = null;
    // 0x20000000 has no target, so update shows no right softkey and only Back leaves, to set-up.
    itemCount[37] = 1;
    itemFlags[37] = new int[1];
    itemLabels[37] = new String[1];
    backScreen[37] = 4;
    screenTitles[37] = "Error";
    maxLengths[37] = new int[1];
    itemValues[37] = new String[1];
    int directoryErrorItem = 0;
    itemFlags[37][directoryErrorItem] = 0x20000000;
    itemLabels[37][directoryErrorItem] = "Failed to get the course listing. Please use mMode and try again later.";
    itemValues[37][directoryErrorItem++] = null;
    // Reaching 38 starts loadCourse from showScreen; this screen then shows animated dots.
    itemCount[38] = 1;
    itemFlags[38] = new int[1];
    itemLabels[38] = new String[1];
    backScreen[38] = 0;
    screenTitles[38] = "Courses";
    maxLengths[38] = new int[1];
    itemValues[38] = new String[1];
    int courseWaitItem = 0;
    itemFlags[38][courseWaitItem] = 0x20040000;
    itemLabels[38][courseWaitItem] = "Please wait while we download the course from the server. Loading may take a few minutes. If the course does not load, please re-start phone.";
    itemValues[38][courseWaitItem++] = null;
    // Target 4 returns to set-up, which then shows the loaded course name.
    itemCount[39] = 1;
    itemFlags[39] = new int[1];
    itemLabels[39] = new String[1];
    backScreen[39] = 0;
    screenTitles[39] = "Courses";
    maxLengths[39] = new int[1];
    itemValues[39] = new String[1];
    int downloadedItem = 0;
    itemFlags[39][downloadedItem] = 0x20000004;
    itemLabels[39][downloadedItem] = "Course successfully downloaded.";
    itemValues[39][downloadedItem++] = null;
    // Course download error with target and back both set to set-up.
    itemCount[40] = 1;
    itemFlags[40] = new int[1];
    itemLabels[40] = new String[1];
    backScreen[40] = 4;
    screenTitles[40] = "Error";
    maxLengths[40] = new int[1];
    itemValues[40] = new String[1];
    int courseErrorItem = 0;
    itemFlags[40][courseErrorItem] = 0x20000004;
    itemLabels[40][courseErrorItem] = "Failed to get the course. Please use mMode and try again later. If the problem persists, your phone could be out of file space or might have exceeded the maximum number of files.";
    itemValues[40][courseErrorItem++] = null;
    // Shown by showScreen(4) when no course is loaded; its target 35 requests the course list.
    itemCount[41] = 1;
    itemFlags[41] = new int[1];
    itemLabels[41] = new String[1];
    backScreen[41] = 1;
    screenTitles[41] = "Courses";
    maxLengths[41] = new int[1];
    itemValues[41] = new String[1];
    int offlineItem = 0;
    itemFlags[41][offlineItem] = 0x20000023;
    itemLabels[41][offlineItem] = "You must connect to the net to load course to play";
    itemValues[41][offlineItem++] = null;
  }
  
  /**
   * Replaces the course screen rows with count entries from the parallel names and files arrays;
   * count must not exceed 6, the size of the row arrays, and both arrays need at least count
   * entries.
   */
  void setCourseList(int count, String names[], String files[])
  {
    // Clears all six rows first so rows beyond the new count keep no old names or files.
    for(int item = 0; item < 6; item++)
    {
      courseFiles[item] = null;
      itemValues[36][item] = null;
    }

    // The course already loaded, matched by file-name suffix, becomes info text that navigation
    // skips; the empty courseFile test comes first because every string ends with an empty string,
    // which would mark every row.
    itemCount[36] = count;
    for(int item = 0; item < count; item++)
    {
      // the course already loaded is shown as plain text
      if(!applet.data.courseFile.equals("") && files[item].endsWith(applet.data.courseFile))
        itemFlags[36][item] = 0x4000000;
      else
        itemFlags[36][item] = 38;
      courseFiles[item] = files[item];
      itemValues[36][item] = names[item];
    }

  }
  
  /**
   * Steps the option at item of the current screen by delta and leaves its display text in
   * applet.tempText; delta 0 only refreshes that text, which is how showScreen and update get the
   * value to measure and draw.
   */
  void adjustOption(int item, int delta)
  {
    switch(itemFlags[currentScreen][item] & 0xff00)
    {
    case 256:
      // Adding 3 before % keeps the result non-negative, since Java's % keeps the sign of the left
      // operand: from 0 with delta -1, (0 - 1 + 3) % 3 = 2, which shows Back 9.
      holeMode = (holeMode + delta + 3) % 3;
      switch(holeMode)
      {
      case 0:
        applet.tempText = "18 Holes";
        break;
      case 1:
        applet.tempText = "Front 9";
        break;
      case 2:
        applet.tempText = "Back 9";
        break;
      default:
        break;
      }
      break;
    case 512:
      // Two-state options add 2 for the same reason; 1 with delta 1 gives (1 + 1 + 2) % 2 = 0.
      applet.data.coins = (applet.data.coins + delta + 2) % 2;
      if(applet.data.coins == 1)
        applet.tempText = "On";
      else
        applet.tempText = "Off";
      break;
    case 768:
      // tutorialOff 0 means the tutorial is active, so 0 shows On.
      applet.data.tutorialOff = (applet.data.tutorialOff + delta + 2) % 2;
      if(applet.data.tutorialOff == 0)
        applet.tempText = "On";
      else
        applet.tempText = "Off";
      break;
    case 1792:
      // soundOff is inverted in the same way: 1 shows Off.
      applet.data.soundOff = (applet.data.soundOff + delta + 2) % 2;
      if(applet.data.soundOff == 1)
        applet.tempText = "Off";
      else
        applet.tempText = "On";
      break;
    default:
      break;
    }
  }
  
  /**
   * Makes screen & 0x7f current, so callers may pass a whole item flag word; it resets paging and
   * scrolling, runs the action tied to that number, then measures items to centre the column and
   * selects the first selectable item.
   */
  void showScreen(int screen)
  {
    int target = screen & 0x7f;
    currentScreen = target;
    scrollOffset = 0;
    scrollHeight = -1;
    scrollDown = 0;
    scrollUp = 0;
    page = 0;
    dotCounter = 0;
    // Clearing every offset makes page 0 start at the beginning of any text region and hides the
    // down arrow until the first draw reports more text.
    for(int offset = 0; offset < pageOffsets.length; offset++)
      pageOffsets[offset] = 0;

    switch(target)
    {
    // A redirect calls showScreen recursively; the nested call completes layout for the new
    // screen, and the outer call then lays out currentScreen again, which by then is the
    // redirected screen.
    case 3:
      if(!applet.data.gameState.hasSavedGame)
        showScreen(4);
      break;
    case 4:
      // Set-up needs a loaded course; without one the offline notice 41 is shown instead.
      if(applet.data.courseFile.equals(""))
      {
        showScreen(41);
        break;
      }
      // Label for info item 3 comes from the current range: maxWind 9 gives Normal. The Max preset
      // is recognised by minWind 16 because its maxWind 20 equals the Random preset's, and any
      // other pair falls through to Random.
      int windItem = 3;
      if(applet.game.maxWind == 0)
        itemLabels[4][windItem] = "No Wind / 0mph";
      else
      if(applet.game.maxWind == 3)
        itemLabels[4][windItem] = "Easy / 0-3mph";
      else
      if(applet.game.maxWind == 9)
        itemLabels[4][windItem] = "Normal / 4-9mph";
      else
      if(applet.game.maxWind == 15)
        itemLabels[4][windItem] = "Hard / 10-15mph";
      else
      if(applet.game.minWind == 16)
        itemLabels[4][windItem] = "Max. / 16-20mph";
      else
        itemLabels[4][windItem] = "Random / ???";
      itemValues[4][1] = applet.data.courseName;
      break;
    case 6:
      // 6 is an action, not a screen: selection still holds the row picked on screen 5 because it
      // is reset only at the end of this method, and row 5 or any other index gets the full range
      // 0 to 20.
      switch(selection)
      {
      case 0:
        applet.game.minWind = 0;
        applet.game.maxWind = 0;
        break;
      case 1:
        applet.game.minWind = 0;
        applet.game.maxWind = 3;
        break;
      case 2:
        applet.game.minWind = 4;
        applet.game.maxWind = 9;
        break;
      case 3:
        applet.game.minWind = 10;
        applet.game.maxWind = 15;
        break;
      case 4:
        applet.game.minWind = 16;
        applet.game.maxWind = 20;
        break;
      default:
        applet.game.minWind = 0;
        applet.game.maxWind = 20;
        break;
      }
      showScreen(4);
      break;
    // 7 starts a round: clears the 18 hole scores, restarts at hole 0, stores holeMode and hands
    // over to game.showHole; no menu is drawn for 7.
    case 7:
      applet.game.shotContinued = false;
      applet.game.holeChanged = true;
      for(int hole = 0; hole < 18; hole++)
        applet.data.gameState.holeScores[hole] = 0;

      applet.data.gameState.currentHole = 0;
      applet.data.gameState.holeMode = holeMode;
      applet.game.showHole();
      break;
    case 20:
      applet.game.buildScoreText();
      break;
    case 21:
      applet.data.stats.reset();
      break;
    case 35:
      applet.requestCourseList();
      break;
    // Entering the main menu unloads game objects and sets shotContinued, then switches to menu 2,
    // which offers Continue, when a saved game exists.
    case 1:
      applet.game.unloadObjects();
      applet.game.shotContinued = true;
      if(applet.data.gameState.hasSavedGame)
        showScreen(2);
      break;
    case 38:
      // Requests a garbage collection before loadCourse; selection indexes both courseFiles and
      // the row names of screen 36.
      System.gc();
      applet.loadCourse(courseFiles[selection], itemValues[36][selection]);
      break;
    case 43:
      // Opens the more-games link and then quits the application.
      System.out.println(" u clicked more games options");
      com.lanredex.distribution.midp.MoreGames.openMoreGames(applet);
      applet.quit();
      break;
    default:
      break;
    }
    // Same font as update, so measured widths match drawn widths.
    applet.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    int maxWidth = 0;
    for(int item = 0; item < itemCount[currentScreen]; item++)
    {
      // Centred info text is drawn at the middle, not at itemX, so it is left out of the width.
      if((itemFlags[currentScreen][item] & 0x4000000) != 0 && (itemFlags[currentScreen][item] & 0x10000) != 0)
        continue;
      int width = 0;
      if(itemValues[currentScreen][item] != null)
        width = applet.stringWidth(itemValues[currentScreen][item]);
      else
      if(itemLabels[currentScreen][item] != null)
        width = applet.stringWidth(itemLabels[currentScreen][item]);
      // Options draw their value 10 pixels after the label, so the width adds the value text and
      // that gap, matching update.
      if((itemFlags[currentScreen][item] & 0x40000000) != 0)
      {
        adjustOption(item, 0);
        width += applet.stringWidth(applet.tempText);
        width += 10;
      }
      if(width > maxWidth)
        maxWidth = width;
    }

    // Centres the widest item in the 176-pixel width: a widest item of 100 gives itemX = (176 -
    // 100) >> 1 = 38.
    itemX = (176 - maxWidth) >> 1;
    // select the first item that is not info-text
    for(selection = 0; selection < itemCount[currentScreen]; selection++)
      if((itemFlags[currentScreen][selection] & 0x4000000) == 0)
        break;

  }
  
  /**
   * Loads the cursor and arrow images, ignoring load failures so a missing image leaves its field
   * null, then opens the main menu.
   */
  void load()
  {
    try
    {
      cursorImage = Image.createImage("/f_c.png");
    }
    catch(Exception e) { }
    try
    {
      arrowUpImage = Image.createImage("/5x5trianglesup.png");
    }
    catch(Exception e) { }
    try
    {
      arrowDownImage = Image.createImage("/5x5trianglesdown.png");
    }
    catch(Exception e) { }
    showScreen(1);
  }
  
  /**
   * Registers the current softkeys again on each call; the visible argument is not read.
   */
  void setVisible(boolean visible) {
      addSoftkeys();
  }
  
  /**
   * Unregisters the current softkeys on each call, whatever the arguments.
   */
  void setState(boolean visible, boolean focused) {
      removeSoftkeys();
  }
  
  /**
   * Draws one frame of currentScreen, chooses softkeys from the selected item, applies scroll
   * requests, then asks for a repaint and calls applet.waitFrame(100).
   */
  void update()
  {
    // frameCount drives the blinking of the edit caret.
    frameCount++;
    applet.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    applet.setFillColor(0xffffff);
    // Clears the 176 by 183 area to white before drawing the title centred at x 88.
    applet.fillRect(0, 0, 176, 183);
    applet.setTextColor(0);
    applet.drawString(screenTitles[currentScreen], 88, 3, Graphics.TOP | Graphics.HCENTER);
    // Rows start at y 35 and step by 21; screens with more than 6 items start at 25, so seven rows
    // end at 25 + 6 * 21 = 151.
    int y = 35;
    if(itemCount[currentScreen] > 6)
      y = 25;
    for(int item = 0; item < itemCount[currentScreen]; item++)
    {
      applet.setTextColor(0);
      // Text regions draw wrapped text in a 160 by 141 box starting at pageOffsets[page], then
      // skip row stepping because they fill the area.
      if((itemFlags[currentScreen][item] & 0x20000000) != 0)
      {
        int anchor;
        int x;
        if((itemFlags[currentScreen][item] & 0x80000) != 0)
        {
          anchor = Graphics.HCENTER;
          x = 88;
        } else
        {
          anchor = Graphics.LEFT;
          x = 8;
        }
        // The message bit is read from the selected item; on these one-item screens selection is
        // 0, the text item itself.
        if((itemFlags[currentScreen][selection] & 0x20000) != 0)
          pageOffsets[page + 1] = applet.drawWrappedText(true, applet.messageText, x, 30, 160, 141, 0, 0, 5, 0, anchor, pageOffsets[page]);
        else
        {
          applet.tempText = itemLabels[currentScreen][item];
          if((itemFlags[currentScreen][item] & 0x40000) != 0)
          {
            // dotCounter rises once per frame and wraps after 40; one " ." is added for each
            // multiple of 4 below it, so 13 gives three dots and 40 gives nine.
            dotCounter++;
            if(dotCounter > 40)
              dotCounter = 0;
            for(int dot = 4; dot < dotCounter; dot += 4)
            {
              StringBuffer buffer = new StringBuffer();
              applet.tempText = buffer.append(applet.tempText).append(" .").toString();
            }

          }
          pageOffsets[page + 1] = applet.drawWrappedText(true, applet.tempText, x, 30, 160, 141, 0, 0, 5, 0, anchor, pageOffsets[page]);
        }
        // Up arrow when an earlier page exists, down arrow when this draw reported text after the
        // current page.
        if(page > 0)
          applet.graphics.drawImage(arrowUpImage, 169, 25, Graphics.TOP | Graphics.LEFT);
        if(pageOffsets[page + 1] > 0)
          applet.graphics.drawImage(arrowDownImage, 169, 178, Graphics.TOP | Graphics.LEFT);
        continue;
      }
      // Info text uses its own colour, cannot be selected and still takes a 21-pixel row.
      if((itemFlags[currentScreen][item] & 0x4000000) != 0)
      {
        applet.setTextColor(0x494);
        int x;
        int anchor;
        if((itemFlags[currentScreen][item] & 0x10000) != 0)
        {
          x = 88;
          anchor = Graphics.HCENTER;
        } else
        {
          x = itemX;
          anchor = Graphics.LEFT;
        }
        if(itemValues[currentScreen][item] != null)
          applet.drawString(itemValues[currentScreen][item], x, y, anchor);
        else
          applet.drawString(itemLabels[currentScreen][item], x, y, anchor);
        y += 21;
        continue;
      }
      // The selected row gets the highlight colour, every other row black.
      applet.setTextColor(selection != item ? 0 : 0xac4848);
      if((itemFlags[currentScreen][item] & 0x8000000) != 0)
      {
        // A selected edit field shows a trailing underscore on alternate pairs of frames, but only
        // 1500 ms or more after the last multi-tap entry, so no caret sits after a letter that may
        // still change.
        long now = applet.currentTime();
        String text = itemValues[currentScreen][item];
        // blinking caret once no key is being cycled
        if(selection == item && now - lastKeyTime >= 1500L && (frameCount & 2) != 0)
        {
          StringBuffer buffer = new StringBuffer();
          text = buffer.append(text).append("_").toString();
        }
        applet.drawString(text, itemX, y, Graphics.LEFT);
      } else
      if(itemValues[currentScreen][item] != null)
        applet.drawString(itemValues[currentScreen][item], itemX, y, Graphics.LEFT);
      else
        applet.drawString(itemLabels[currentScreen][item], itemX, y, Graphics.LEFT);
      // Option values are drawn 10 pixels after the label, the same gap showScreen measured.
      if((itemFlags[currentScreen][item] & 0x40000000) != 0)
      {
        adjustOption(item, 0);
        applet.drawString(applet.tempText, itemX + 10 + applet.stringWidth(itemLabels[currentScreen][item]), y, Graphics.LEFT);
      }
      // The cursor image sits 9 pixels left of the item column, one pixel below the row top.
      if(item == selection)
        applet.graphics.drawImage(cursorImage, itemX - 9, y + 1, Graphics.TOP | Graphics.LEFT);
      y += 21;
    }

    // Left softkey follows backScreen: 47 gives Exit, 0 gives none and any other value Back; the
    // setters ignore unchanged commands, so calling them every frame registers nothing new.
    if(backScreen[currentScreen] == 47)
      setLeftSoftkey(exitCommand);
    else if(backScreen[currentScreen] != 0)
      setLeftSoftkey(backCommand);
    else
      setLeftSoftkey(null);

    // Right softkey: for an item with a target, a text screen shows Next unless the target equals
    // the back screen, which Back already covers, and menus show Select. Without a target, a text
    // screen shows none, an option Change, an edit field Erase, and other items Select.
    if((itemFlags[currentScreen][selection] & 0x7f) != 0)
    {
      if((itemFlags[currentScreen][0] & 0x20000000) != 0)
      {
        if((itemFlags[currentScreen][selection] & 0x7f) == backScreen[currentScreen])
          setRightSoftkey(null);
        else
          setRightSoftkey(nextCommand);
      } else
      {
        setRightSoftkey(selectCommand);
      }
    } else
    if((itemFlags[currentScreen][0] & 0x20000000) != 0)
      setRightSoftkey(null);
    else
    if((itemFlags[currentScreen][selection] & 0x40000000) != 0)
      setRightSoftkey(changeCommand);
    else if((itemFlags[currentScreen][selection] & 0x8000000) != 0)
      setRightSoftkey(eraseCommand);
    else
      setRightSoftkey(selectCommand);

    // Moves 4 pixels per frame while a scroll bit is set, clamped at 0 at the top and at
    // scrollHeight - 141 at the bottom; scrolling down needs content taller than the 141-pixel
    // box.
    if(scrollUp != 0)
    {
      scrollOffset -= 4;
      if(scrollOffset < 0)
        scrollOffset = 0;
    }
    if(scrollDown != 0 && scrollHeight > 141)
    {
      scrollOffset += 4;
      if(scrollOffset > scrollHeight - 141)
        scrollOffset = scrollHeight - 141;
    }
    // Clearing bit 2 ends the one-frame guarantee of a tap; bit 1 is cleared only by
    // onKeyReleased.
    scrollUp &= ~2;
    scrollDown &= ~2;
    applet.repaintScreen();
    applet.waitFrame(100);
  }
  
  /**
   * Handles one key code: back keys 21 and 0, movement keys 1 and 6, option steps 2 and 5,
   * activation 22 or 20, and digit keys for edit fields; activation on a non-empty edit field
   * deletes its last character instead.
   */
  void onKey(int key)
  {
    // lastTime keeps the previous entry time for the multi-tap test, and clearing lastKeyTime lets
    // any key that does not enter a letter show the caret at once.
    long lastTime = lastKeyTime;
    lastKeyTime = 0L;
    // select on a non-empty edit field erases its last character
    if((key != 22 && key != 20) || (itemFlags[currentScreen][selection] & 0x8000000) == 0 || itemValues[currentScreen][selection].length() <= 0)
    {
      // Back: 47 quits, 46 resumes the hole, and any other nonzero target that differs from this
      // screen is shown; backScreen 0 blocks it. The switch still runs afterwards, where these
      // keys match no case.
      if((key == 21 || key == 0) && backScreen[currentScreen] != 0)
        if(backScreen[currentScreen] == 47)
        {
          applet.quit();
        } else
        if(backScreen[currentScreen] == 46)
          applet.game.showHole();
        else
        if(backScreen[currentScreen] != currentScreen)
          showScreen(backScreen[currentScreen]);
      int index = selection;
      // Key 20 is handled the same as 22.
      if(key == 20)
        key = 22;
      switch(key)
      {
      case 1:
        // Moves to the nearest earlier item that is not info text, keeps the selection if none
        // exists, and turns back one text page.
        index--;
        while(index >= 0 && (itemFlags[currentScreen][index] & 0x4000000) != 0)
          index--;
        if(index >= 0)
          selection = index;
        if(page > 0)
          page--;
        scrollUp = 3;
        break;

      case 2:
        // Steps an option backward; key 5 below steps it forward.
        if((itemFlags[currentScreen][selection] & 0x40000000) != 0)
          adjustOption(selection, -1);
        break;

      case 5:
        if((itemFlags[currentScreen][selection] & 0x40000000) != 0)
          adjustOption(selection, 1);
        break;

      case 6:
        // Moves to the next item that is not info text; the text page advances only when the last
        // draw reported more text.
        index++;
        while(index < itemCount[currentScreen] && (itemFlags[currentScreen][index] & 0x4000000) != 0)
          index++;
        if(index < itemCount[currentScreen])
          selection = index;
        if(pageOffsets[page + 1] > 0)
          page++;
        scrollDown = 3;
        break;

      case 22:
        // Items with a target either resume the hole for 46 or open the target, with showScreen
        // masking off the other flag bits; an option without a target steps forward.
        if((itemFlags[currentScreen][selection] & 0x7f) != 0)
        {
          if((itemFlags[currentScreen][selection] & 0x7f) == 46)
          {
            applet.game.showHole();
            break;
          }
          showScreen(itemFlags[currentScreen][selection]);
          break;
        }
        if((itemFlags[currentScreen][selection] & 0x40000000) != 0)
          adjustOption(selection, 1);
        break;

      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
        // Digit keys only change a selected edit field, which holds at most its limit minus one
        // characters.
        if((itemFlags[currentScreen][selection] & 0x8000000) != 0)
        {
          int length = itemValues[currentScreen][selection].length();
          // Digits-only fields append the key code as a character, which for Canvas.KEY_NUM0 to
          // KEY_NUM9 is '0' to '9', with no cycling; a limit of 11 allows 10 digits.
          if((itemFlags[currentScreen][selection] & 0x8010000) == 0x8010000)
          {
            // digits-only field
            if(length < maxLengths[currentScreen][selection] - 1)
            {
              StringBuffer buffer = new StringBuffer();
              itemValues[currentScreen][selection] = buffer.append(itemValues[currentScreen][selection]).append((char)key).toString();
            }
          } else
          if((itemFlags[currentScreen][selection] & 0x8000000) != 0)
          {
            // Other fields use multi-tap on the letter set of this digit.
            String chars = keyChars[key - Canvas.KEY_NUM0];
            long now = applet.currentTime();
            // repeated key within 1.5s cycles the last character
            if(key == lastKey && now - lastTime < 1500L)
            {
              // Finds the last character in the key's set and replaces it with the next one,
              // wrapping at the end: pressing 2 again after 'a' gives 'b', and after 'C' gives
              // 'a'. If the character is not in the set, nothing changes and lastKeyTime stays 0.
              for(int charIndex = 0; charIndex < chars.length(); charIndex++)
              {
                if(itemValues[currentScreen][selection].charAt(length - 1) != chars.charAt(charIndex))
                  continue;
                char next;
                if(charIndex == chars.length() - 1)
                  next = chars.charAt(0);
                else
                  next = chars.charAt(charIndex + 1);
                StringBuffer buffer = new StringBuffer();
                String value = buffer.append(itemValues[currentScreen][selection].substring(0, length - 1)).append(next).toString();
                itemValues[currentScreen][selection] = value;
                lastKeyTime = now;
                break;
              }

            } else
            if(length < maxLengths[currentScreen][selection] - 1)
            {
              // A different key, or the same key after 1500 ms, appends the set's first letter
              // while under the limit and starts a new 1500 ms window.
              StringBuffer buffer = new StringBuffer();
              itemValues[currentScreen][selection] = buffer.append(itemValues[currentScreen][selection]).append(chars.charAt(0)).toString();
              lastKeyTime = now;
            }
            // Recorded even when the limit blocks the append, so a quick repeat then cycles the
            // existing last character.
            lastKey = key;
          }
        }
        break;

      default:
        break;
      }
    } else
      itemValues[currentScreen][selection] = itemValues[currentScreen][selection].substring(0, itemValues[currentScreen][selection].length() - 1);
  }
  
  /**
   * Clears bit 1 of the scroll request for keys 1 and 6; update clears bit 2 after one frame, so
   * scrolling stops once both bits are gone.
   */
  void onKeyReleased(int key) {
    switch(key)
    {
    case 1:
        scrollUp &= ~1;
        break;
    case 6:
        scrollDown &= ~1;
        break;
    default:
        break;
    }
  }
    
}

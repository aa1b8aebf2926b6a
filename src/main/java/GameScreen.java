/*
 * Runs a small game's whole user interface on one background thread. A loop started by the
 * constructor advances an integer state machine about every 30 ms, and each state pairs a handle
 * method that reads the shared key bit mask with a draw method that paints into an off-screen
 * image; paint then only copies that image to the screen. Key events arrive on the system thread
 * and only set bits in keyMask and the inputPending flag, and most handlers act once and clear
 * inputPending, so one press gives one action. Menus, a flag picker, settings with animated boxes,
 * saving and loading through GameStorage, a scripted ride and the riding itself (Track and Bike,
 * drawn by drawGameFrame) are all states of the same loop. Mode 0 picks levels freely, mode 1
 * keeps scores for the player and four opponents across levels, and mode 2 is the scripted ride.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all screen state in instance fields shared by the loop thread and the key callbacks; the
 * static level is the one value that outlives a single ride or run.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    private Trial trial;
    /**
     * Indexed by level, fourteen entries for levels 0 to 13: which of the four map sprites shows
     * that level, and so also an index into iconPositions.
     */
    public static final int[] menuIcons = new int[]{2, 2, 2, 2, 3, 1, 0, 2, 2, 1, 2, 2, 2, 3};
    /**
     * Top-left corner of each map sprite; topOffset is added to y when it is drawn.
     */
    public static final int[][] iconPositions = new int[][]{{45, 42}, {43, 42}, {51, 42}, {54, 41}};
    /**
     * Per-level offset of the blinking marker from its map corner; for level 0 the map is 2 at
     * (51, 42), so the marker sits at (71, 80) and is drawn at y 100 after topOffset.
     */
    public static final int[][] iconOffsets = new int[][]{{20, 38}, {17, 32}, {13, 50}, {36, 47}, {51, 28}, {68, 24}, {42, 40}, {33, 32}, {58, 24}, {24, 45}, {30, 26}, {35, 21}, {28, 19}, {12, 8}};
    /**
     * Current screen of the loop: 3 waits for the canvas to be shown, 100 is riding, -1 means
     * hidden, 0 ends the program.
     */
    private int state = 3;
    /**
     * Where to return to: the state before hiding, the screen a saving or loading box goes back
     * to, or the screen closeTransition redraws under its shrinking box.
     */
    private int previousState = 3;
    /**
     * Index of the loaded string set; also picks the soft-key font and larger hint boxes when it
     * is 3.
     */
    private int language = 0;
    private boolean running = true;
    /**
     * Target frame period in milliseconds for the scheduler at the end of each pass of run.
     */
    private long frameDelay = 30L;
    /**
     * Set by keyPressed and cleared by keyReleased or by a handler once it has acted, which is how
     * a held key acts only once in most screens.
     */
    public boolean inputPending;
    // Bits: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 right soft key, 64 left soft key.
    public int keyMask;
    /**
     * Which soft-key labels drawSoftKeys paints; changed only through setSoftKeys.
     */
    public boolean leftLabelShown = false;
    public boolean rightLabelShown = false;
    /**
     * Toggled between 1 and 0 every fourth frame by drawMapCursor to blink the level marker.
     */
    public int cursorVisible = 1;
    public int blinkTicks = 0;
    /**
     * Player name shown on several screens, edited by handleNameEntry to at most six letters and
     * copied to and from GameStorage.
     */
    public StringBuffer nameBuffer = new StringBuffer();
    /**
     * True while a hint of the scripted ride is on screen; it also holds that ride still, because
     * drawGameFrame updates the bike in mode 2 only while this is false.
     */
    private boolean messageShown = false;
    /**
     * False asks drawGameFrame to play the growing pop-up animation once for a newly started hint.
     */
    private boolean introPlayed = true;
    /**
     * Keeps the hint pop-up drawn each frame until messageShown is cleared.
     */
    private boolean panelShown = false;
    /**
     * Set once the last level of a mode 1 run is done; handleNextLevel then goes to the main menu.
     */
    private boolean finished = false;
    /**
     * Answer from the overwrite question, read by drawConfirmBox after the box has closed.
     */
    private boolean overwriteConfirmed = false;
    /**
     * Start time of the current hint; -1 means no hint timer is running.
     */
    private long messageStart = -1L;
    /**
     * Index into GameData.tutorialTexts for the hint box, with its position and size in the next
     * four fields.
     */
    private int popupType = -1;
    private int popupX = 0;
    private int popupY = 0;
    private int popupWidth = 0;
    private int popupHeight = 0;
    /**
     * 1 plays the opening box animation, 0 draws the box content each frame, -1 plays the closing
     * animation and leaves the state.
     */
    private int transitionPhase = 0;
    /**
     * Final size of the animated box; 160 by 80 or 120 by 60, both of which give steps of 2 and 1
     * pixels in the open and close animations.
     */
    private int transitionWidth = 0;
    private int transitionHeight = 0;
    /**
     * Settings row that opened the overlay (0 language, 2 and 4 the two volume sliders), reused to
     * put the cursor back on that row when the box closes.
     */
    private int subMenu = 0;
    /**
     * Flag ids of the player in slot 0 and four opponents in a mode 1 run, kept parallel to
     * scores; these stay in slot order while rankIds holds the sorted order.
     */
    private int[] playerIds = {0, 0, 0, 0, 0};
    private int[] scores = new int[]{0, 0, 0, 0, 0};
    private int screenWidth;
    private int screenHeight;
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Replaced by startLevel at each ride start, as is bike.
     */
    private Track track;
    public Bike bike;
    public MusicPlayer music;
    /**
     * Level whose map and marker drawMapCursor shows, kept in step with the static level when a
     * level is chosen or loaded.
     */
    private int savedSelection = 0;
    /**
     * 0 free level choice, 1 scored run with opponents, 2 scripted ride; keyPressed ignores game
     * actions while it is 2.
     */
    public int mode = 0;
    /**
     * Cursor shared by every screen; its meaning changes with the state, which is why most
     * transitions reset it to 0.
     */
    private int selection = 0;
    /**
     * Settings shown by drawSettingsMenu: language, channel 0 off flag, channel 0 volume, channel
     * 1 off flag, channel 1 volume; in the flag slots 0 means on.
     */
    private int[] values = {0, 0, 0, 0, 0};
    /**
     * Current level 0 to 13, static so it is shared by every screen and by save data.
     */
    public static int level = 0;
    /**
     * Flag id the player picked in handleCountrySelect, copied into playerIds[0].
     */
    public int chosenIndex;
    /**
     * Ride clock in frames: startLevel sets 3000, drawGameFrame takes one per frame and a crash
     * takes 50.
     */
    public int timeLeft = 0;
    /**
     * While true, drawGameFrame pans across the track instead of riding, and a soft key ends the
     * pan early.
     */
    public boolean introActive;
    /**
     * Camera centre during the intro pan; introX starts at 30 and grows by 5 per frame.
     */
    public int introX = 30;
    public int introY = 0;
    /**
     * Time mark for the level band, set by calculateScores; keeping half of it earns the time
     * bonus.
     */
    public int targetTime = 0;
    /**
     * Sorted copies of scores and playerIds built by sortRanking for the ranking and final table.
     */
    public int[] rankScores = new int[5];
    public int[] rankIds = new int[5];
    /**
     * Lets run react to the canvas being hidden only once; it is set again when the canvas is
     * shown.
     */
    private boolean stateChangeArmed = true;
    /**
     * Bonuses of the last level, computed by calculateScores and shown by drawResultPanel.
     */
    public int completionBonus = 0;
    public int lifeBonus = 0;
    public int timeBonus = 0;
    /**
     * True when no saved run exists, set from GameStorage before saving or loading; it selects
     * which path drawMessageBox takes.
     */
    public boolean noSave = true;
    /**
     * Vertical shift added to map, level text, ranking and result layouts.
     */
    private int topOffset = 20;
    /**
     * Key codes that must be pressed in this order on the help screen to reveal the hidden text.
     */
    private int[] secretKeys = {54, 54, 50, 52, 53, 52, 56, 57};
    /**
     * Kept with every byte XOR-ed with 0xa; drawSecretMessage undoes this in place once the key
     * sequence is complete.
     */
    private byte[] secretTextA = {94, 98, 99, 121, 42, 124, 111, 120, 121, 99, 101, 100, 42, 101, 108, 42, 126, 98, 111, 42, 107, 122, 122, 102, 99, 105, 107, 126, 99, 101, 100, 42, 99, 121, 42, 110, 99, 121, 126, 120, 99, 104, 127, 99, 126, 111, 110, 42, 104, 115, 42};
    private byte[] secretTextB = {93, 75, 67, 94, 62, 83, 69, 95};
    /**
     * Number of keys of secretKeys matched so far.
     */
    private int secretIndex = 0;
    /**
     * Mismatched keys so far; from two on, the sequence is no longer checked.
     */
    private int wrongTries = 0;
    private boolean secretUnlocked = false;
    /**
     * Last raw key code pressed on the help screen, read once through keyPending; -50 before any
     * key.
     */
    private int lastKey = -50;
    private boolean keyPending = false;
    /**
     * Alternates 0 and 1 each HUD draw so the clock blinks when little time is left.
     */
    public int flashPhase = 0;
    /**
     * Passed to bike.reset after a crash; drawGameFrame zeroes it on every frame the bike is not
     * crashed.
     */
    public int spawnX = 0;

    /**
     * Builds a screen-sized back buffer that every draw method paints into and starts the loop
     * thread; both states begin at 3, so the loop does nothing until this canvas is the current
     * displayable.
     */
    public GameScreen(Trial trial) {
        this.trial = trial;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        this.backGraphics = this.backBuffer.getGraphics();
        this.previousState = 3;
        this.state = 3;
        (new Thread(this)).start();
    }

    /**
     * Game loop: each pass resets the clip, checks whether the canvas was hidden, runs the current
     * state's handler and drawer, repaints and sleeps to a fixed schedule. It ends when running
     * turns false or the sleep is interrupted.
     */
    public final void run() {
        long nextFrameTime = System.currentTimeMillis();

        while(this.running) {
            // Several draw methods narrow the clip, so it is widened again before any state draws.
            this.backGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Hiding is found by polling isShown each frame; state 3 is excluded so the startup
            // wait is not taken for a hide, and stateChangeArmed makes it fire once per hide.
            if (this.state != 3 && this.stateChangeArmed && !Display.getDisplay(this.trial).getCurrent().isShown()) {
                this.previousState = this.state;
                this.state = -1;
                // music is null until the loading state creates it; both channels are switched off
                // and stopped while hidden.
                if (this.music != null) {
                    for(int i = 0; i < 2; ++i) {
                        this.music.enabled[i] = false;
                        this.music.stop(i);
                    }
                }

                this.stateChangeArmed = false;
                // Drops a press that was not yet handled so it does not act after the canvas comes
                // back.
                this.inputPending = false;
            }

            switch (this.state) {
                case -1:
                    // Polls every 100 ms until shown again; a ride (100) comes back into the pause
                    // menu of its mode, and the scripted ride goes back to the main menu in mode
                    // 0.
                    if (Display.getDisplay(this.trial).getCurrent().isShown()) {
                        if (this.previousState == 100) {
                            switch (this.mode) {
                                case 0:
                                    this.state = 14;
                                    break;
                                case 1:
                                    this.state = 15;
                                    break;
                                case 2:
                                    this.mode = 0;
                                    this.state = 5;
                            }

                            this.previousState = -1;
                        } else {
                            // Any other screen is restored as it was.
                            this.state = this.previousState;
                            this.previousState = -1;
                        }

                        // Key bits held at the moment of hiding would otherwise stay set, since
                        // their release may never reach this canvas.
                        this.clearInput();
                        this.inputPending = false;
                        this.selection = 0;
                        this.stateChangeArmed = true;
                    } else {
                        sleep(100);
                    }
                    break;
                case 0:
                    // running is cleared first so the loop ends after this pass.
                    this.running = false;
                    this.trial.exit();
                    break;
                case 2:
                    // Blocks the loop for the whole splash: the fade is animated at 50 ms a frame,
                    // then a centred picture on white stays for 2 seconds.
                    SplashAnimation.initialize(this.screenWidth, this.screenHeight);

                    while(!SplashAnimation.updateFade()) {
                        SplashAnimation.render(this.backGraphics);
                        this.repaintFrame();
                        sleep(50);
                    }

                    SplashAnimation.release();

                    try {
                        Image image = Image.createImage("/wait4u.png");
                        this.backGraphics.setColor(255, 255, 255);
                        this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        this.backGraphics.drawImage(image, (this.screenWidth - image.getWidth()) / 2, (this.screenHeight - image.getHeight()) / 2, 0);
                        this.repaintFrame();
                        sleep(2000);
                        System.gc();
                        Thread.yield();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }

                    // The states 2, 3 and 4 draw and flush themselves, so the shared repaint below
                    // skips them.
                    this.state = 4;
                    break;
                case 3:
                    if (Display.getDisplay(this.trial).getCurrent() == this) {
                        this.state = 2;
                    }
                    break;
                case 4:
                    // Loads in this order: the RLE picture is decoded and painted first so it
                    // stays visible while strings (language 0 by default), sprites, music and menu
                    // sprites load, and state 22 then asks for the language.
                    GameData.loadRleData("/splash.din");

                    try {
                        this.drawPixelSplash(this.backGraphics);
                    } catch (Exception exception) {
                        System.out.println("ups");
                        exception.printStackTrace();
                    }

                    this.repaintFrame();
                    GameData.loadStrings(0);
                    System.gc();
                    Thread.yield();
                    GameData.loadSprites();
                    // From here music is non-null, which later states and the hide check rely on.
                    this.music = new MusicPlayer();
                    this.music.load();
                    GameData.loadMenuSprites();
                    sleep(2000);
                    this.state = 22;
                    this.selection = 0;
                    break;
                case 5:
                    this.handleMainMenu();
                    this.drawMainMenu(this.backGraphics);
                    break;
                // Level list in mode 0; state 9 below runs the same handler and view.
                case 6:
                    this.handleLevelSelect();
                    this.drawMapScreen(this.backGraphics);
                    this.setSoftKeys(1);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                // Level card for mode 0; state 10 is the card for mode 1, which has no way back.
                case 7:
                    this.handlePracticeCard();
                    this.drawMapCursor(this.backGraphics);
                    this.setSoftKeys(1);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 8:
                    this.handleNameEntry();
                    this.drawNameEntry(this.backGraphics);
                    this.setSoftKeys(1);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 9:
                    this.handleLevelSelect();
                    this.drawMapScreen(this.backGraphics);
                    this.setSoftKeys(1);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 10:
                    this.handleChampionshipCard();
                    this.drawMapCursor(this.backGraphics);
                    this.setSoftKeys(2);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                // Scripted ride: driveDemo sets the key bits, drawGameFrame rides with them.
                case 11:
                    this.driveDemo();
                    this.drawGameFrame(this.backGraphics);
                    break;
                case 12:
                    this.handleSettings();
                    this.drawSettingsMenu(this.backGraphics);
                    this.setSoftKeys(0);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 13:
                    this.handleHelpScroll();
                    this.drawHelpScreen(this.backGraphics);
                    this.setSoftKeys(0);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                // Pause menus: 14 for mode 0 and 15 for mode 1, with items from
                // GameData.subMenuItems.
                case 14:
                    this.handleChoiceMenu(0);
                    this.drawSubMenu(this.backGraphics, 0);
                    break;
                case 15:
                    this.handleChoiceMenu(1);
                    this.drawSubMenu(this.backGraphics, 1);
                    break;
                case 16:
                    this.handleNextLevel();
                    this.drawEndingText(this.backGraphics);
                    this.setSoftKeys(1);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 17:
                    this.handleLevelIntro();
                    this.drawTwoColumnList(this.backGraphics);
                    this.setSoftKeys(1);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 18:
                    this.handleCountrySelect();
                    this.drawNameScreen(this.backGraphics);
                    this.setSoftKeys(1);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 19:
                    this.handleCreditsScroll();
                    this.drawCredits(this.backGraphics);
                    this.setSoftKeys(0);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                // Animated box over the settings screen for the language list or a volume slider.
                case 20:
                    this.handleSliderInput();
                    this.drawOverlay(this.backGraphics);
                    break;
                case 21:
                    this.handleLevelUp();
                    this.drawRanking(this.backGraphics);
                    this.setSoftKeys(2);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 22:
                    this.handleLanguageSelect();
                    this.drawLanguageScreen(this.backGraphics);
                    break;
                case 23:
                    this.handleSoundToggle();
                    this.drawSoundPrompt(this.backGraphics);
                    break;
                // Saving and loading have no handler; drawMessageBox runs the whole animation and
                // picks the next state.
                case 24:
                    this.drawMessageBox(this.backGraphics, GameData.savingText);
                    break;
                case 25:
                    this.drawMessageBox(this.backGraphics, GameData.loadingText);
                    break;
                case 26:
                    this.handleStartMenu();
                    this.drawTextMenu(this.backGraphics);
                    this.setSoftKeys(0);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 27:
                    this.handleScoreInput();
                    this.drawScoreTable(this.backGraphics);
                    this.setSoftKeys(2);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 28:
                    this.handleResultPanel();
                    this.drawResultPanel(this.backGraphics);
                    this.setSoftKeys(2);
                    this.drawSoftKeys(this.backGraphics);
                    break;
                case 29:
                    this.handleConfirmInput();
                    this.drawConfirmBox(this.backGraphics);
                    break;
                // Riding: an exception from a game step is printed and the loop carries on with
                // the next frame.
                case 100:
                    try {
                        this.updateGame();
                        this.drawGameFrame(this.backGraphics);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
            }

            // Splash and loading states have already flushed their frames, and state 0 has ended
            // the program.
            switch (this.state) {
                case 0:
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    this.repaintFrame();
            }

            // The deadline moves on from the last deadline, not from now, so short delays are made
            // up. Example: deadline 1000 and the frame ends at 1012, so it sleeps 18 ms to 1030;
            // if a frame ends at 1045 past that deadline, the schedule restarts from 1045 instead
            // of running late frames back to back.
            nextFrameTime += this.frameDelay;

            try {
                long remaining;
                if ((remaining = nextFrameTime - System.currentTimeMillis()) > 0L) {
                    Thread.sleep(remaining);
                } else {
                    nextFrameTime = System.currentTimeMillis();
                }
            } catch (InterruptedException exception) {
                return;
            }
        }
    }

    /**
     * Up and down wrap over GameData.menuLabels; fire enters entry 0 level list in mode 0, 1 start
     * menu in mode 1 with a new name, 2 the scripted ride, 3 settings, 4 help, 5 credits, 6 exit.
     */
    private final void handleMainMenu() {
        if (this.inputPending) {
            if ((this.keyMask & 4) != 0 && --this.selection < 0) {
                this.selection = GameData.menuLabels.length - 1;
            }

            if ((this.keyMask & 8) != 0 && ++this.selection > GameData.menuLabels.length - 1) {
                this.selection = 0;
            }

            if ((this.keyMask & 16) != 0) {
                switch (this.selection) {
                    case 0:
                        this.state = 6;
                        this.mode = 0;
                        break;
                    case 1:
                        this.state = 26;
                        this.selection = 0;
                        this.mode = 1;
                        this.resetName();
                        break;
                    case 2:
                        // mode must be 2 before startLevel, which then loads track 1.
                        this.mode = 2;
                        this.startLevel();
                        this.state = 11;
                        break;
                    case 3:
                        this.state = 12;
                        this.selection = 0;
                        break;
                    case 4:
                        this.state = 13;
                        this.selection = 0;
                        break;
                    case 5:
                        this.state = 19;
                        this.selection = 0;
                        break;
                    case 6:
                        this.state = 0;
                }
            }

            this.inputPending = false;
        }
    }

    /**
     * In mode 0 left and right wrap over levels 0 to 13, while in mode 1 the cursor is held at the
     * current level. Fire or the right soft key stores the level in savedSelection and the static
     * level and shows the card of the mode; the left soft key goes back to the main menu.
     */
    private final void handleLevelSelect() {
        if (this.inputPending) {
            if (this.mode == 0) {
                if ((this.keyMask & 1) != 0) {
                    --this.selection;
                    if (this.selection < 0) {
                        this.selection = 13;
                    }
                }

                if ((this.keyMask & 2) != 0) {
                    ++this.selection;
                    if (this.selection > 13) {
                        this.selection = 0;
                    }
                }
            }

            if (this.mode == 1) {
                this.selection = level;
            }

            // Fire keeps selection as it was, while the right soft key below resets it to 0.
            if ((this.keyMask & 16) != 0) {
                this.savedSelection = this.selection;
                level = this.selection;
                if (this.mode == 0) {
                    this.state = 7;
                }

                if (this.mode == 1) {
                    this.state = 10;
                }
            }

            if ((this.keyMask & 64) != 0) {
                this.state = 5;
                this.setSoftKeys(-1);
                this.selection = 0;
            }

            if ((this.keyMask & 32) != 0) {
                this.savedSelection = this.selection;
                level = this.selection;
                if (this.mode == 0) {
                    this.state = 7;
                }

                if (this.mode == 1) {
                    this.state = 10;
                }

                this.selection = 0;
            }

            this.inputPending = false;
        }
    }

    /**
     * Final table of a run: fire or the right soft key returns to the main menu.
     */
    private final void handleScoreInput() {
        if (this.inputPending) {
            if ((this.keyMask & 16) != 0 || (this.keyMask & 32) != 0) {
                this.state = 5;
                this.selection = 0;
            }

            this.inputPending = false;
        }
    }

    /**
     * Edits nameBuffer; coming from resetName the cursor sits on its last letter. Right adds an
     * 'A' and moves onto it, up to index 5, six letters; left deletes the letter at the cursor and
     * steps back, never below the first. Example: 'AB' with the cursor on 1, left gives 'A' with
     * the cursor on 0.
     */
    private final void handleNameEntry() {
        if (this.inputPending) {
            // Letters cycle through 'A'..'Z'.
            if ((this.keyMask & 4) != 0) {
                // Example: up on 'Z' (90) wraps to 'A' (65), and down on 'A' wraps to 'Z'.
                int ch = this.nameBuffer.charAt(this.selection);
                if (++ch > 90) {
                    ch = 65;
                }
                this.nameBuffer.setCharAt(this.selection, (char) ch);
            }

            if ((this.keyMask & 8) != 0) {
                int ch = this.nameBuffer.charAt(this.selection);
                if (--ch < 65) {
                    ch = 90;
                }
                this.nameBuffer.setCharAt(this.selection, (char) ch);
            }

            if ((this.keyMask & 1) != 0 && this.selection > 0) {
                this.nameBuffer.deleteCharAt(this.selection);
                --this.selection;
            }

            if ((this.keyMask & 2) != 0 && this.selection < 5) {
                this.nameBuffer.append('A');
                ++this.selection;
            }

            // Confirming moves on to the flag picker; the left soft key goes back to the start
            // menu.
            if ((this.keyMask & 32) != 0 || (this.keyMask & 16) != 0) {
                this.state = 18;
                this.selection = 0;
            }

            if ((this.keyMask & 64) != 0) {
                this.state = 26;
                this.selection = 0;
            }

            this.inputPending = false;
        }
    }

    /**
     * Scrolls GameData.helpLines one line at a time while up or down is held: inputPending is not
     * cleared here, so the move repeats every frame and the 100 ms sleep sets the pace. For lists
     * of nine or more lines the top line stays between 0 and length minus 9, so all nine rows stay
     * filled; only the left soft key consumes the press and leaves.
     */
    private final void handleHelpScroll() {
        if (this.inputPending) {
            if ((this.keyMask & 4) != 0) {
                --this.selection;
                if (this.selection < 0) {
                    this.selection = 0;
                }
                sleep(100);
            }

            if ((this.keyMask & 8) != 0) {
                ++this.selection;
                if (this.selection > GameData.helpLines.length - 9) {
                    this.selection = GameData.helpLines.length - 9;
                }
                sleep(100);
            }

            if ((this.keyMask & 64) != 0) {
                this.state = 5;
                this.selection = 0;
                this.setSoftKeys(-1);
                this.inputPending = false;
            }
        }
    }

    /**
     * values is refreshed every frame from the live language and MusicPlayer state, so the menu
     * always shows the current settings. Up and down wrap over settingsLabels; fire on rows 0, 2
     * and 4 opens the overlay (state 20) with subMenu set to that row, and rows 1 and 3 flip a
     * sound channel in place.
     */
    private final void handleSettings() {
        this.values[0] = this.language;
        this.values[1] = this.music.enabled[0] ? 0 : 1;
        this.values[2] = this.music.volumeLevels[0];
        this.values[3] = this.music.enabled[1] ? 0 : 1;
        this.values[4] = this.music.volumeLevels[1];
        if (this.inputPending) {
            if ((this.keyMask & 64) != 0) {
                this.state = 5;
                this.setSoftKeys(-1);
                this.selection = 0;
            }

            if ((this.keyMask & 8) != 0 && ++this.selection > GameData.settingsLabels.length - 1) {
                this.selection = 0;
            }

            if ((this.keyMask & 4) != 0 && --this.selection < 0) {
                this.selection = GameData.settingsLabels.length - 1;
            }

            if ((this.keyMask & 16) != 0) {
                switch (this.selection) {
                    case 0:
                        this.subMenu = 0;
                        // The language box is 160 by 80 and the volume boxes 120 by 60;
                        // transitionPhase 1 makes drawOverlay open the box first.
                        this.transitionWidth = 160;
                        this.transitionHeight = 80;
                        this.transitionPhase = 1;
                        this.state = 20;
                        this.selection = 0;
                        break;
                    case 1:
                        // Only channel 0 is started or stopped here; for channel 1 only the flag
                        // is flipped.
                        this.music.enabled[0] = !this.music.enabled[0];
                        this.values[1] = this.music.enabled[0] ? 0 : 1;
                        if (this.music.enabled[0]) {
                            this.music.play(0);
                            break;
                        }
                        this.music.stop(0);
                        break;
                    case 2:
                        this.subMenu = 2;
                        this.transitionWidth = 120;
                        this.transitionHeight = 60;
                        this.transitionPhase = 1;
                        this.state = 20;
                        break;
                    case 3:
                        this.music.enabled[1] = !this.music.enabled[1];
                        this.values[3] = this.music.enabled[1] ? 0 : 1;
                        break;
                    case 4:
                        this.subMenu = 4;
                        this.transitionWidth = 120;
                        this.transitionHeight = 60;
                        this.transitionPhase = 1;
                        this.state = 20;
                        break;
                }
            }

            this.inputPending = false;
        }
    }

    /**
     * Pause menu of a ride; menu 0 belongs to mode 0 and menu 1 to mode 1. Item 0 resumes, item 1
     * restarts the level (menu 0) or saves the run (menu 1), item 2 flips sound channel 1, item 3
     * leaves to the main menu.
     */
    private final void handleChoiceMenu(int menu) {
        if (this.inputPending) {
            int last = GameData.subMenuItems[menu].length - 1;
            if ((this.keyMask & 8) != 0 && ++this.selection > last) {
                this.selection = 0;
            }

            if ((this.keyMask & 4) != 0 && --this.selection < 0) {
                this.selection = last;
            }

            if ((this.keyMask & 16) != 0) {
                switch (this.selection) {
                    // clearInput keeps the fire press that chose this item from steering the bike
                    // in the resumed ride.
                    case 0:
                        this.state = 100;
                        this.clearInput();
                        this.music.play(1);
                        break;
                    case 1:
                        if (menu == 0) {
                            this.timeLeft = 0;
                            this.introActive = true;
                            this.clearInput();
                            this.startLevel();
                            this.state = 100;
                        }

                        if (menu == 1) {
                            // With no save yet the data is written at once and the saving box
                            // opens with previousState 15, so it comes back to this menu
                            // afterwards.
                            this.noSave = !GameStorage.hasSavedGame();
                            if (this.noSave) {
                                this.storeSaveData();
                                GameStorage.saveScores();
                                GameStorage.saveProfile();
                                this.previousState = this.state;
                                this.state = 24;
                                this.subMenu = 0;
                                this.transitionWidth = 160;
                                this.transitionHeight = 80;
                                this.transitionPhase = 1;
                                break;
                            }

                            // An existing save is only overwritten after confirmation.
                            this.subMenu = 0;
                            this.transitionWidth = 160;
                            this.transitionHeight = 80;
                            this.transitionPhase = 1;
                            this.state = 29;
                        }
                        break;
                    case 2:
                        // values[3] and the channel flag are flipped together so drawSubMenu shows
                        // the new state next frame.
                        this.values[3] = 1 - this.values[3];
                        this.music.enabled[1] = !this.music.enabled[1];
                        break;
                    case 3:
                        this.state = 5;
                        this.selection = 0;
                        break;
                }
            }

            this.inputPending = false;
        }
    }

    /**
     * Card in mode 0: the left soft key goes back to the level list, fire or the right soft key
     * goes on to the intro screen (17).
     */
    private final void handlePracticeCard() {
        if (this.inputPending) {
            if ((this.keyMask & 64) != 0) {
                this.state = 6;
            }

            if ((this.keyMask & 32) != 0 || (this.keyMask & 16) != 0) {
                this.state = 17;
            }

            this.inputPending = false;
        }
    }

    /**
     * Card in mode 1 only goes forward to the intro screen; there is no way back to the list.
     */
    private final void handleChampionshipCard() {
        if (this.inputPending) {
            if ((this.keyMask & 32) != 0 || (this.keyMask & 16) != 0) {
                this.state = 17;
            }

            this.inputPending = false;
        }
    }

    /**
     * Runs before drawGameFrame in state 100. When the bike has finished, mode 0 goes to the
     * ending text and mode 1 scores and sorts before the result panel, both switching to channel
     * 0. A soft key during the intro pan only ends the pan; later it opens the pause menu of the
     * mode.
     */
    private final void updateGame() {
        if (this.bike.finished) {
            if (this.mode == 0) {
                this.state = 16;
                this.music.play(0);
            }

            if (this.mode == 1) {
                this.calculateScores();
                this.sortRanking();
                this.state = 28;
                this.music.play(0);
            }
        }

        if (this.inputPending) {
            if ((this.keyMask & 64) != 0 || (this.keyMask & 32) != 0) {
                if (!this.introActive) {
                    if (this.mode == 0) {
                        this.state = 14;
                    }

                    if (this.mode == 1) {
                        this.state = 15;
                    }

                    this.music.play(0);
                    this.selection = 0;
                    this.clearInput();
                } else {
                    this.introActive = false;
                }
            }

            this.inputPending = false;
        }
    }

    /**
     * Adds this level's points to scores. Levels 0 to 4, 5 to 9 and 10 to 13 set targetTime to
     * 1200, 3000 and 9000 and the opponents' range to 5, 3 and 2. With lives left the player gets
     * 20 for keeping at least half of targetTime, 10 for any time left and 10 per life; example:
     * level 3, timeLeft 700, 2 lives gives 20 + 10 + 20 = 50. With no lives the player adds
     * nothing this level.
     */
    private final void calculateScores() {
        int opponentRange;
        if (level <= 4) {
            this.targetTime = 1200;
            opponentRange = 5;
        } else if (level <= 9) {
            this.targetTime = 3000;
            opponentRange = 3;
        } else {
            this.targetTime = 9000;
            opponentRange = 2;
        }

        this.timeBonus = 0;
        this.completionBonus = 0;
        this.lifeBonus = 0;
        if (this.bike.lives > 0) {
            if (this.timeLeft >= this.targetTime / 2) {
                this.timeBonus = 20;
            }

            if (this.timeLeft > 0) {
                this.completionBonus = 10;
            }

            this.lifeBonus = this.bike.lives * 10;
            this.scores[0] += this.timeBonus + this.completionBonus + this.lifeBonus;
        }

        // Opponents get random points.
        for (int i = 1; i < 5; i++) {
            // Each opponent adds ten times randomInt(opponentRange) plus 10, whatever the player
            // did.
            this.scores[i] += GameStorage.randomInt(opponentRange) * 10 + 10;
        }
    }

    /**
     * Copies ids and scores into rankIds and rankScores and sorts only the copies, moving each id
     * with its score, so playerIds and scores keep their slot order for the next level and for
     * saving.
     */
    private final void sortRanking() {
        for (int i = 0; i < 5; i++) {
            this.rankIds[i] = this.playerIds[i];
            this.rankScores[i] = this.scores[i];
        }

        // Bubble sort, highest score first.
        for (int i = 1; i < 5; i++) {
            // A swap needs a strictly higher score below, so ties keep slot order and the player
            // in slot 0 stays ahead of any tied opponent.
            for (int j = 4; j >= i; j--) {
                if (this.rankScores[j - 1] < this.rankScores[j]) {
                    int score = this.rankScores[j - 1];
                    this.rankScores[j - 1] = this.rankScores[j];
                    this.rankScores[j] = score;
                    int id = this.rankIds[j - 1];
                    this.rankIds[j - 1] = this.rankIds[j];
                    this.rankIds[j] = id;
                }
            }
        }
    }

    /**
     * Plays the scripted ride in mode 2. A soft key first skips the intro pan, then returns to the
     * main menu. Without a press it sets and clears keyMask bits by wheel 1's whole-unit position
     * on the track: up from x 46 on, left or right in short windows, down near x 520, with hint
     * pop-ups at exact x values. keyPressed ignores game actions in mode 2, so only this script
     * steers.
     */
    private final void driveDemo() {
        if (this.inputPending) {
            if (this.introActive) {
                if ((this.keyMask & 64) != 0 || (this.keyMask & 32) != 0) {
                    this.introActive = false;
                }
            } else if ((this.keyMask & 64) != 0 || (this.keyMask & 32) != 0) {
                this.state = 5;
                this.music.play(0);
                this.clearInput();
                this.selection = 0;
                this.mode = 0;
            }

            this.inputPending = false;
            // A frame with a press runs no script at all.
            return;
        }

        // The demo ride presses keys and shows hints by the bike's position on the track.
        int x = Fixed.toInt(this.bike.wheels[1].position.x);
        int y = Fixed.toInt(this.bike.wheels[1].position.y);
        if (x >= 46) {
            // The first hint needs the exact point (46, 72); for language 3 every hint box is
            // larger than for the other languages.
            if (x == 46 && y == 72) {
                this.messageShown = true;
                if (this.language == 3) {
                    this.showPopup(0, 10, 50, 162, 54);
                } else {
                    this.showPopup(0, 10, 50, 120, 40);
                }
            }
            // Up stays held from x 46 for the rest of the ride, apart from the down window further
            // on.
            this.keyMask |= 4;
        }

        // Each window sets its bit while x is inside it and clears that bit once x reaches the
        // window's end; for right the window is x 172 to 175.
        if (x >= 172 && x < 176) {
            this.keyMask |= 2;
        }

        if (x >= 176 && (this.keyMask & 2) != 0) {
            this.keyMask &= ~2;
        }

        if (x >= 186 && x < 224) {
            if (x == 212) {
                this.messageShown = true;
                if (this.language == 3) {
                    this.showPopup(2, 2, 50, 176, 56);
                } else {
                    this.showPopup(2, 10, 50, 156, 52);
                }
            }
            this.keyMask |= 1;
        }

        if (x >= 224 && (this.keyMask & 1) != 0) {
            this.keyMask &= ~1;
        }

        if (x >= 250 && x < 253) {
            this.keyMask |= 1;
        }

        if (x >= 253 && (this.keyMask & 1) != 0) {
            this.keyMask &= ~1;
        }

        if (x >= 310 && x < 312) {
            this.keyMask |= 1;
        }

        if (x >= 312 && (this.keyMask & 1) != 0) {
            this.keyMask &= ~1;
        }

        if (x >= 334 && x < 358) {
            if (x == 356) {
                this.messageShown = true;
                if (this.language == 3) {
                    this.showPopup(1, 10, 50, 160, 50);
                } else {
                    this.showPopup(1, 10, 50, 120, 40);
                }
            }
            this.keyMask |= 1;
        }

        if (x >= 358 && (this.keyMask & 1) != 0) {
            this.keyMask &= ~1;
        }

        // For x 519 to 527 up is released and down held, and from 528 up is pressed again instead.
        if (x > 518 && x < 528) {
            if (x == 526) {
                this.messageShown = true;
                this.showPopup(3, 15, 70, 156, 52);
            }
            this.keyMask &= ~4;
            this.keyMask |= 8;
        }

        if (x >= 528 && (this.keyMask & 8) != 0) {
            this.keyMask &= ~8;
            this.keyMask |= 4;
        }

        if (x > 592 && x < 669) {
            this.keyMask |= 1;
        }

        if (x >= 669 && (this.keyMask & 1) != 0) {
            this.keyMask &= ~1;
        }

        if (x > 720 && x < 732) {
            if (x == 729) {
                this.messageShown = true;
                if (this.language == 3) {
                    this.showPopup(4, 20, 40, 176, 80);
                } else {
                    this.showPopup(4, 20, 70, 150, 50);
                }
            }
            this.keyMask |= 1;
        }

        if (x >= 732 && (this.keyMask & 1) != 0) {
            this.keyMask &= ~1;
        }

        // The first frame of a hint starts a 6-second timer and asks drawGameFrame to grow the
        // pop-up; later frames only check whether the 6 seconds are over.
        if (this.messageShown) {
            if (this.messageStart == -1L) {
                this.updateMessageTimer(true, 6000L);
                this.introPlayed = false;
            } else {
                this.updateMessageTimer(false, 6000L);
            }
        }

        // At the end of the ride it returns to the main menu in mode 0 with introActive set for
        // the next ride.
        if (this.bike.finished) {
            this.state = 5;
            this.introActive = true;
            this.timeLeft = 0;
            this.music.play(0);
            this.selection = 0;
            this.clearInput();
            this.mode = 0;
        }
    }

    /**
     * After the ending text: the left soft key goes to the main menu; fire or the right soft key
     * goes to the main menu once a run is finished, otherwise back to the level list in mode 0 or
     * to the next level's card in mode 1.
     */
    private final void handleNextLevel() {
        if (this.inputPending) {
            if ((this.keyMask & 64) != 0) {
                this.state = 5;
                this.selection = 0;
            }

            if ((this.keyMask & 32) != 0 || (this.keyMask & 16) != 0) {
                this.state = 6;
                this.selection = 0;
                if (this.finished) {
                    this.state = 5;
                    this.selection = 0;
                } else {
                    switch (this.mode) {
                        case 0:
                            this.state = 6;
                            break;
                        case 1:
                            level++;
                            this.savedSelection = level;
                            this.state = 10;
                            break;
                    }
                }
            }

            this.inputPending = false;
        }
    }

    /**
     * Intro screen before a ride: the left soft key goes back to the card of the mode, and fire or
     * the right soft key builds the level and starts riding.
     */
    private final void handleLevelIntro() {
        if (this.inputPending) {
            if ((this.keyMask & 64) != 0) {
                switch (this.mode) {
                    case 0:
                        this.state = 7;
                        break;
                    case 1:
                        this.state = 10;
                        break;
                }
            }

            if ((this.keyMask & 32) != 0 || (this.keyMask & 16) != 0) {
                this.state = 100;
                this.setSoftKeys(-1);
                this.startLevel();
            }

            this.inputPending = false;
        }
    }

    /**
     * Flag picker before a mode 1 run; left and right wrap over ids 0 to 13. Confirming puts the
     * player's id and a zero score in slot 0, gives the four opponents the lowest ids other than
     * the player's with zero scores, and starts the run at level 0 on its card.
     */
    private final void handleCountrySelect() {
        if (this.inputPending) {
            if ((this.keyMask & 1) != 0) {
                --this.selection;
                if (this.selection < 0) {
                    this.selection = 13;
                }
            }

            if ((this.keyMask & 2) != 0) {
                ++this.selection;
                if (this.selection > 13) {
                    this.selection = 0;
                }
            }

            if ((this.keyMask & 16) != 0 || (this.keyMask & 32) != 0) {
                this.chosenIndex = this.selection;
                this.playerIds[0] = this.chosenIndex;
                this.scores[0] = 0;
                this.selection = 0;
                // Opponents take the next ids, skipping the player's choice.
                for (int i = 1; i < 5; i++) {
                    if (this.selection == this.chosenIndex) {
                        if (this.selection < 13) {
                            ++this.selection;
                        } else {
                            this.selection = 0;
                        }
                    }
                    this.playerIds[i] = this.selection;
                    this.scores[i] = 0;
                    ++this.selection;
                }

                this.selection = 0;
                level = this.selection;
                this.savedSelection = level;
                this.state = 10;
            }

            // The left soft key goes back to name entry with the cursor on the first letter.
            if ((this.keyMask & 64) != 0) {
                this.state = 8;
                this.selection = 0;
            }

            this.inputPending = false;
        }
    }

    /**
     * Scrolls GameData.creditsLines with the same held-key repeat, 100 ms pacing and clamping as
     * handleHelpScroll.
     */
    private final void handleCreditsScroll() {
        if (this.inputPending) {
            if ((this.keyMask & 4) != 0) {
                --this.selection;
                if (this.selection < 0) {
                    this.selection = 0;
                }
                sleep(100);
            }

            if ((this.keyMask & 8) != 0) {
                ++this.selection;
                if (this.selection > GameData.creditsLines.length - 9) {
                    this.selection = GameData.creditsLines.length - 9;
                }
                sleep(100);
            }

            if ((this.keyMask & 64) != 0) {
                this.state = 5;
                this.selection = 0;
                this.setSoftKeys(-1);
                this.inputPending = false;
            }
        }
    }

    /**
     * Input for the settings overlay, chosen by subMenu. The language list wraps and fire loads
     * that string set at once; the volume sliders stay within 0 to 100 and apply each change
     * immediately. Fire sets transitionPhase to -1 so drawOverlay closes the box.
     */
    private final void handleSliderInput() {
        switch (this.subMenu) {
            case 0:
                if (this.inputPending) {
                    if ((this.keyMask & 4) != 0 && --this.selection < 0) {
                        this.selection = GameData.optionValues[this.subMenu].length - 1;
                    }

                    if ((this.keyMask & 8) != 0 && ++this.selection > GameData.optionValues[this.subMenu].length - 1) {
                        this.selection = 0;
                    }

                    if ((this.keyMask & 16) != 0) {
                        this.language = this.selection;
                        GameData.loadStrings(this.language);
                        this.transitionPhase = -1;
                    }

                    this.inputPending = false;
                }
                break;
            case 2:
                // The volume branches never clear inputPending, so holding left or right changes
                // the volume by one step per frame until the key is released.
                if (this.inputPending) {
                    if ((this.keyMask & 1) != 0) {
                        if (--this.music.volumeLevels[0] < 0) {
                            this.music.volumeLevels[0] = 0;
                        }
                        this.music.applyVolume(0);
                    }

                    if ((this.keyMask & 2) != 0) {
                        if (++this.music.volumeLevels[0] > 100) {
                            this.music.volumeLevels[0] = 100;
                        }
                        this.music.applyVolume(0);
                    }

                    if ((this.keyMask & 16) != 0) {
                        this.transitionPhase = -1;
                        // The shown value is copied back into values so the settings screen
                        // matches when the box closes.
                        this.values[2] = this.music.volumeLevels[0];
                        this.music.applyVolume(0);
                    }
                }
                break;
            case 4:
                if (this.inputPending) {
                    if ((this.keyMask & 1) != 0) {
                        if (--this.music.volumeLevels[1] < 0) {
                            this.music.volumeLevels[1] = 0;
                        }
                        this.music.applyVolume(1);
                    }

                    if ((this.keyMask & 2) != 0) {
                        if (++this.music.volumeLevels[1] > 100) {
                            this.music.volumeLevels[1] = 100;
                        }
                        this.music.applyVolume(1);
                    }

                    if ((this.keyMask & 16) != 0) {
                        this.transitionPhase = -1;
                        this.values[4] = this.music.volumeLevels[1];
                        this.music.applyVolume(1);
                    }
                }
                break;
        }
    }

    /**
     * After the ranking in mode 1: below level 13 the next level's card follows; after level 13
     * the run is marked finished and the final table (27) follows.
     */
    private final void handleLevelUp() {
        if (this.inputPending) {
            if ((this.keyMask & 16) != 0 || (this.keyMask & 32) != 0) {
                this.selection = 0;
                if (level < 13) {
                    level++;
                    this.savedSelection = level;
                    this.state = 10;
                } else {
                    this.finished = true;
                    this.state = 27;
                }
            }

            this.inputPending = false;
        }
    }

    /**
     * Result panel of a mode 1 level leads to the ranking (21).
     */
    private final void handleResultPanel() {
        if (this.inputPending) {
            if ((this.keyMask & 16) != 0 || (this.keyMask & 32) != 0) {
                this.state = 21;
                this.selection = 0;
            }

            this.inputPending = false;
        }
    }

    /**
     * First-run language list; fire loads the chosen strings before the sound prompt (23), so that
     * prompt is already in the new language.
     */
    private final void handleLanguageSelect() {
        if (this.inputPending) {
            if ((this.keyMask & 4) != 0 && --this.selection < 0) {
                this.selection = GameData.optionValues[0].length - 1;
            }

            if ((this.keyMask & 8) != 0 && ++this.selection > GameData.optionValues[0].length - 1) {
                this.selection = 0;
            }

            if ((this.keyMask & 16) != 0) {
                this.language = this.selection;
                GameData.loadStrings(this.language);
                this.state = 23;
            }

            this.inputPending = false;
        }
    }

    /**
     * The left soft key turns both channels on and starts channel 0; the right soft key turns both
     * off. Both keep values in step with the settings screen and go to the main menu.
     */
    private final void handleSoundToggle() {
        if (this.inputPending) {
            if ((this.keyMask & 64) != 0) {
                this.music.enabled[0] = true;
                this.music.enabled[1] = true;
                this.music.play(0);
                this.values[3] = 0;
                this.values[1] = 0;
                this.values[2] = this.music.volumeLevels[0];
                this.values[4] = this.music.volumeLevels[1];
                this.state = 5;
                this.selection = 0;
            }

            if ((this.keyMask & 32) != 0) {
                this.music.enabled[0] = false;
                this.music.enabled[1] = false;
                this.values[3] = 1;
                this.values[1] = 1;
                this.values[2] = this.music.volumeLevels[0];
                this.values[4] = this.music.volumeLevels[1];
                this.state = 5;
                this.selection = 0;
            }

            this.inputPending = false;
        }
    }

    /**
     * Entry 0 starts a new run at name entry; entry 1 tries to load a saved run and opens the
     * loading box with previousState 26, which then goes to the saved level's card or shows the
     * no-save message.
     */
    private final void handleStartMenu() {
        if (this.inputPending) {
            if ((this.keyMask & 64) != 0) {
                this.state = 5;
                this.selection = 0;
            }

            if ((this.keyMask & 4) != 0 && --this.selection < 0) {
                this.selection = GameData.startMenuItems.length - 1;
            }

            if ((this.keyMask & 8) != 0 && ++this.selection > GameData.startMenuItems.length - 1) {
                this.selection = 0;
            }

            if ((this.keyMask & 16) != 0) {
                switch (this.selection) {
                    case 0:
                        this.state = 8;
                        this.mode = 1;
                        this.resetName();
                        this.selection = 0;
                        break;
                    case 1:
                        if (GameStorage.hasSavedGame()) {
                            GameStorage.loadScores();
                            GameStorage.loadProfile();
                            this.loadSaveData();
                            this.noSave = false;
                        } else {
                            this.noSave = true;
                        }

                        this.previousState = this.state;
                        this.state = 25;
                        this.subMenu = 0;
                        this.transitionWidth = 160;
                        this.transitionHeight = 80;
                        this.transitionPhase = 1;
                        break;
                }
            }

            this.inputPending = false;
        }
    }

    /**
     * The left soft key confirms overwriting the save and the right soft key declines; both start
     * the closing animation, after which drawConfirmBox acts on overwriteConfirmed.
     */
    private final void handleConfirmInput() {
        if (this.inputPending) {
            if ((this.keyMask & 64) != 0) {
                this.overwriteConfirmed = true;
                this.transitionPhase = -1;
            }

            if ((this.keyMask & 32) != 0) {
                this.overwriteConfirmed = false;
                this.transitionPhase = -1;
            }
        }
    }

    /**
     * Records which tutorial text to show and the box it goes in; growPopup and drawPopup read
     * these fields.
     */
    private final void showPopup(int type, int x, int y, int width, int height) {
        this.popupType = type;
        this.popupX = x;
        this.popupY = y;
        this.popupWidth = width;
        this.popupHeight = height;
    }

    /**
     * Blocks the loop thread; an interrupt is printed and otherwise ignored.
     */
    private final void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * serviceRepaints waits until paint has run, so each step of the blocking animations is on
     * screen before the next is drawn.
     */
    private final void repaintFrame() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Only copies the back buffer; all drawing happens on the loop thread.
     */
    protected final void paint(Graphics graphics) {
        graphics.drawImage(this.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Runs on the event thread. The soft keys -6 and -7 always set bits 64 and 32, and game
     * actions set the direction and fire bits except in mode 2. On the help screen the raw code is
     * kept for the key sequence only when the previous one has been read.
     */
    protected final void keyPressed(int keyCode) {
        if (this.state == 13 && !this.keyPending) {
            this.lastKey = keyCode;
            this.keyPending = true;
        }

        if (keyCode == -6) {
            this.keyMask |= 64;
        }

        if (keyCode == -7) {
            this.keyMask |= 32;
        }

        int gameAction = this.getGameAction(keyCode);
        if (this.mode != 2) {
            if (gameAction == Canvas.RIGHT) {
                this.keyMask |= 2;
            } else if (gameAction == Canvas.LEFT) {
                this.keyMask |= 1;
            } else if (gameAction == Canvas.UP) {
                this.keyMask |= 4;
            } else if (gameAction == Canvas.DOWN) {
                this.keyMask |= 8;
            } else if (gameAction == Canvas.FIRE) {
                this.keyMask |= 16;
            }
        }

        this.inputPending = true;
    }

    /**
     * Clears the bits the matching press set and also inputPending, so a press that is released
     * before the next frame's handler runs is not acted on.
     */
    protected final void keyReleased(int keyCode) {
        if (keyCode == -6) {
            this.keyMask &= ~64;
        }

        if (keyCode == -7) {
            this.keyMask &= ~32;
        }

        int gameAction = this.getGameAction(keyCode);
        if (this.mode != 2) {
            if (gameAction == Canvas.RIGHT) {
                this.keyMask &= ~2;
            } else if (gameAction == Canvas.LEFT) {
                this.keyMask &= ~1;
            } else if (gameAction == Canvas.UP) {
                this.keyMask &= ~4;
            } else if (gameAction == Canvas.DOWN) {
                this.keyMask &= ~8;
            } else if (gameAction == Canvas.FIRE) {
                this.keyMask &= ~16;
            }
        }

        this.inputPending = false;
    }

    /**
     * Puts back the state saved by pause.
     */
    public final void resume() {
        this.state = this.previousState;
    }

    /**
     * State 1 has no case in run's switch, so while paused the loop only repaints the last frame
     * until resume restores the saved state.
     */
    public final void pause() {
        this.previousState = this.state;
        this.state = 1;
    }

    /**
     * The next loop pass stops the loop and calls trial.exit.
     */
    public final void quit() {
        this.state = 0;
    }

    private final void drawMainMenu(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawMenuItems(graphics);
    }

    /**
     * Level list view: the flag row for the current selection and the map sprite of that level.
     */
    private final void drawMapScreen(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawFlagSelector(graphics);
        this.drawMap(graphics);
    }

    /**
     * Shows the map of savedSelection with a blinking 2 by 2 marker, a white square around it and
     * a leader line to the level's name and description at the lower left.
     */
    private final void drawMapCursor(Graphics graphics) {
        this.drawBackground(graphics);
        int map = menuIcons[this.savedSelection];
        GameData.mapsSpriteSet.draw(graphics, map, iconPositions[map][0], iconPositions[map][1] + this.topOffset);
        graphics.setColor(16711680);
        if (++this.blinkTicks > 3) {
            this.blinkTicks = 0;
            this.cursorVisible = 1 - this.cursorVisible;
        }

        // The marker point is the map corner plus the level's offset, before topOffset is added.
        int pointX = iconPositions[map][0] + iconOffsets[this.savedSelection][0];
        int pointY = iconPositions[map][1] + iconOffsets[this.savedSelection][1];
        if (this.cursorVisible != 0) {
            graphics.fillRect(pointX, pointY + this.topOffset, 2, 2);
        }

        graphics.setColor(16777215);
        graphics.drawRect(pointX - 2, pointY - 2 + this.topOffset, 5, 5);
        // The leader runs left to x 5, down to y 130 plus topOffset, then right to the text at x
        // 11.
        graphics.drawLine(pointX - 2, pointY + 1 + this.topOffset, 5, pointY + 1 + this.topOffset);
        graphics.drawLine(5, pointY + 1 + this.topOffset, 5, 110 + this.topOffset + 10);
        graphics.drawLine(5, 110 + this.topOffset + 10, 10, 110 + this.topOffset + 10);
        BitmapFont.drawString(graphics, GameData.levelNames[this.savedSelection], 11, 110 + this.topOffset, (byte) 0);
        BitmapFont.drawString(graphics, GameData.levelDescriptions[this.savedSelection], 11, 110 + BitmapFont.getHeight(0) + this.topOffset, (byte) 0);
    }

    /**
     * The name starts where six wide letters ('WMWMWM') would be centred, so it does not shift
     * sideways as letters are added.
     */
    private final void drawNameEntry(Graphics graphics) {
        this.drawBackground(graphics);
        BitmapFont.drawString(graphics, GameData.namePrompt, 15, 75, (byte) 2);
        BitmapFont.drawString(graphics, this.nameBuffer.toString(), (this.screenWidth - BitmapFont.stringWidth("WMWMWM", (byte) 2)) / 2, 105, (byte) 1);
    }

    /**
     * Rows are font height plus 3 apart, centred and moved 7 px down; row 2 adds the channel 1 on
     * or off word from optionValues[3].
     */
    private final void drawSubMenu(Graphics graphics, int menu) {
        int lineHeight = BitmapFont.getHeight(0) + 3;
        int totalHeight = lineHeight * GameData.subMenuItems[menu].length;
        int top = (this.screenHeight - totalHeight) / 2 + 7;
        this.drawBackground(graphics);
        int count = GameData.subMenuItems[menu].length;
        for (int i = 0; i < count; i++) {
            int style;
            if (this.selection == i) {
                style = 1;
            } else {
                style = 0;
            }

            if (i == 2) {
                BitmapFont.drawString(graphics, new StringBuffer().append(GameData.subMenuItems[menu][i]).append("").append(GameData.optionValues[3][this.values[3]]).toString(), 7, i * lineHeight + top, (byte) style);
            } else {
                BitmapFont.drawString(graphics, GameData.subMenuItems[menu][i], 7, i * lineHeight + top, (byte) style);
            }
        }
    }

    /**
     * Each label is followed at mid-screen by its value; rows 2 and 4 show optionValues[i][0]
     * followed by the volume number, and the others the word optionValues[i][values[i]]. The
     * selected row gets a white bar behind it.
     */
    private final void drawSettingsMenu(Graphics graphics) {
        this.drawBackground(graphics);
        int count = GameData.settingsLabels.length;
        int fontHeight = BitmapFont.getHeight(2);
        int top = (this.screenHeight - (fontHeight + 5) * count) / 2 + 7;
        for (int i = 0; i < count; i++) {
            if (i == this.selection) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(16777215);
                graphics.fillRect(8, 3 + top + i * (fontHeight + 5), this.screenWidth - 5 - 10, fontHeight + 4);
            }

            BitmapFont.drawString(graphics, GameData.settingsLabels[i], 10, 5 + top + i * (fontHeight + 5), (byte) 2);
            if (i != 2 && i != 4) {
                BitmapFont.drawString(graphics, GameData.optionValues[i][this.values[i]], this.screenWidth / 2 + 10 + 5, 5 + top + i * (fontHeight + 5), (byte) 2);
            } else {
                BitmapFont.drawString(graphics, new StringBuffer().append(GameData.optionValues[i][0]).append(this.values[i]).toString(), this.screenWidth / 2 + 10 + 5, 5 + top + i * (fontHeight + 5), (byte) 2);
            }
        }
    }

    /**
     * The key sequence is checked after the list is drawn, so when unlocked its black screen
     * covers the help text.
     */
    private final void drawHelpScreen(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawScrollList(graphics, GameData.helpLines);
        this.drawSecretMessage(graphics);
    }

    // A key sequence typed on the help screen reveals a hidden message.
    private final void drawSecretMessage(Graphics graphics) {
        // Reads one key per frame: a match advances secretIndex, a mismatch counts a wrong try and
        // restarts the sequence from its first key; after two wrong tries nothing is checked.
        if (this.keyPending) {
            if (this.wrongTries < 2 && !this.secretUnlocked && this.secretIndex < this.secretKeys.length) {
                if (this.lastKey == this.secretKeys[this.secretIndex]) {
                    ++this.secretIndex;
                    // On the last matching key both arrays are XOR-ed with 0xa in place, once,
                    // turning them into readable characters.
                    if (this.secretIndex == this.secretKeys.length) {
                        this.secretUnlocked = true;
                        for (int i = 0; i < this.secretTextB.length + this.secretTextA.length; i++) {
                            if (i < this.secretTextA.length) {
                                this.secretTextA[i] = (byte) (this.secretTextA[i] ^ 0xa);
                            } else {
                                // For i past secretTextA the index works out to i minus
                                // secretTextA.length, so secretTextB is walked from 0; with A 51
                                // long, i 51 maps to 0 and i 58 to 7.
                                this.secretTextB[Math.abs(this.secretTextB.length + this.secretTextA.length - i - this.secretTextB.length)] = (byte) (this.secretTextB[Math.abs(this.secretTextB.length + this.secretTextA.length - i - this.secretTextB.length)] ^ 0xa);
                            }
                        }
                    }
                } else {
                    ++this.wrongTries;
                    this.secretIndex = 0;
                }
            }

            // While the text shows, key code 48 hides it and sets wrongTries to 3, so the sequence
            // is not checked again.
            if (this.secretUnlocked && this.lastKey == 48) {
                this.secretUnlocked = false;
                this.wrongTries = 3;
            }

            this.keyPending = false;
        }

        // The revealed text covers the screen in red on black, drawn with the default font in
        // cells 8 px wide, 20 per row on screens at least 160 wide and 10 per row otherwise.
        if (this.secretUnlocked) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(255, 0, 0);
            Font defaultFont = Font.getDefaultFont();
            int perRow;
            if (this.screenWidth >= 160) {
                perRow = 20;
            } else {
                perRow = 10;
            }

            int lineHeight = defaultFont.getHeight() + 2;
            int total = this.secretTextA.length + this.secretTextB.length;
            for (int i = 0; i < total; i++) {
                char ch;
                if (i < this.secretTextA.length) {
                    ch = (char) this.secretTextA[i];
                } else {
                    ch = (char) this.secretTextB[Math.abs(total - i - this.secretTextB.length)];
                }
                graphics.drawChar(ch, 4 + i % perRow * 8, 10 + i / perRow * lineHeight, 0);
            }
        }
    }

    /**
     * Picks endingTexts[0] when lives is not negative and endingTexts[1] otherwise, and centres
     * each line with the first one in style 1.
     */
    private final void drawEndingText(Graphics graphics) {
        this.drawBackground(graphics);
        String[] lines;
        if (this.bike.lives >= 0) {
            lines = GameData.endingTexts[0];
        } else {
            lines = GameData.endingTexts[1];
        }

        int count = lines.length;
        int centerX = this.screenWidth / 2;
        int top = (this.screenHeight - BitmapFont.getHeight(0) * lines.length) / 2;
        for (int i = 0; i < count; i++) {
            int style;
            if (i == 0) {
                style = 1;
            } else {
                style = 0;
            }
            BitmapFont.drawString(graphics, lines[i], centerX - BitmapFont.stringWidth(lines[i], (byte) style) / 2, top + i * BitmapFont.getHeight(style), (byte) style);
        }
    }

    /**
     * Four rows of the two introColumns arrays, 13 px apart, the second column starting 2 px left
     * of mid-screen.
     */
    private final void drawTwoColumnList(Graphics graphics) {
        this.drawBackground(graphics);
        for (int i = 0; i < 4; i++) {
            BitmapFont.drawString(graphics, GameData.introColumns[0][i], 2, 65 + i * 13 + this.topOffset, (byte) 2);
            BitmapFont.drawString(graphics, GameData.introColumns[1][i], this.screenWidth / 2 - 2, 65 + i * 13 + this.topOffset, (byte) 2);
        }
    }

    /**
     * Name, hint line and the flag row over the menu background.
     */
    private final void drawNameScreen(Graphics graphics) {
        this.drawBackground(graphics);
        BitmapFont.drawString(graphics, this.nameBuffer.toString(), 20, 80, (byte) 1);
        BitmapFont.drawString(graphics, GameData.nameHint, 15, 100, (byte) 2);
        this.drawFlagSelector(graphics);
    }

    private final void drawCredits(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawScrollList(graphics, GameData.creditsLines);
    }

    /**
     * Settings overlay by transitionPhase: 1 opens the box, 0 draws its content, -1 shrinks it
     * over the settings screen and returns to state 12 with the cursor on the row that opened it.
     */
    private final void drawOverlay(Graphics graphics) {
        int centerX = this.screenWidth / 2;
        switch (this.transitionPhase) {
            case -1:
                // closeTransition redraws the screen named by previousState, so it must be set
                // before the call.
                this.previousState = 12;
                this.closeTransition(graphics);
                this.state = 12;
                this.selection = this.subMenu;
                break;
            case 0:
                this.drawTransitionBox(graphics);
                switch (this.subMenu) {
                    case 0: {
                        int count = GameData.optionValues[this.subMenu].length;
                        int lineHeight = BitmapFont.getHeight(2) - 2;
                        int totalHeight = (lineHeight + 5) * count;
                        int top = (this.screenHeight - totalHeight) / 2 - 7;
                        // Example for a four-entry list: entries 0 to 2 show normally, and
                        // selecting entry 3 shows entries 1 to 3.
                        int first = this.selection == count - 1 ? 1 : 0;
                        BitmapFont.drawString(graphics, GameData.languageTitle, centerX - BitmapFont.stringWidth(GameData.languageTitle, (byte) 2) / 2, top + 5, (byte) 2);
                        top += 23;
                        // Three entries are visible at a time.
                        for (int i = first; i < first + 3; i++) {
                            if (this.selection == i) {
                                String label = new StringBuffer().append("[  ").append(GameData.optionValues[this.subMenu][i]).append("  ]").toString();
                                BitmapFont.drawString(graphics, label, centerX - BitmapFont.stringWidth(label, (byte) 2) / 2, top + (i - first) * (lineHeight + 5), (byte) 2);
                            } else {
                                BitmapFont.drawString(graphics, GameData.optionValues[this.subMenu][i], centerX - BitmapFont.stringWidth(GameData.optionValues[this.subMenu][i], (byte) 2) / 2, top + (i - first) * (lineHeight + 5), (byte) 2);
                            }
                        }
                        break;
                    }
                    case 2:
                        this.drawVolumeBar(graphics, this.music.volumeLevels[0]);
                        break;
                    case 4:
                        this.drawVolumeBar(graphics, this.music.volumeLevels[1]);
                        break;
                }
                return;
            case 1:
                this.openTransition(graphics);
                return;
        }
    }

    /**
     * Start menu entries are stacked from the vertical centre of the free space, the selected one
     * in style 1.
     */
    private final void drawTextMenu(Graphics graphics) {
        this.drawBackground(graphics);
        int count = GameData.startMenuItems.length;
        int freeHeight = this.screenHeight - count * BitmapFont.getHeight(0);
        int lineHeight = BitmapFont.getHeight(0);
        int top = freeHeight / 2;
        for (int i = 0; i < count; i++) {
            int style;
            if (this.selection == i) {
                style = 1;
            } else {
                style = 0;
            }
            BitmapFont.drawString(graphics, GameData.startMenuItems[i], 10, top + i * lineHeight, (byte) style);
        }
    }

    /**
     * Rows are 18 px apart; the player's row is found by comparing each rankIds entry with
     * playerIds[0] and gets a light box, and each row shows place, flag and score.
     */
    private final void drawRanking(Graphics graphics) {
        this.drawBackground(graphics);
        BitmapFont.drawString(graphics, GameData.rankingTitle, 28, 17 + this.topOffset, (byte) 1);
        int top = (this.screenHeight - this.playerIds.length * 16) / 2 + 10;
        for (int i = 0; i < this.rankIds.length; i++) {
            if (this.rankIds[i] == this.playerIds[0]) {
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(182, 252, 246);
                graphics.fillRect(this.screenWidth / 2 - 55 - 20, top + i * 18 - 5, 140, 16);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(this.screenWidth / 2 - 55 - 20, top + i * 18 - 5, 140, 16);
            }

            BitmapFont.drawString(graphics, new StringBuffer().append("").append(i + 1).toString(), this.screenWidth / 2 - 55 - 18, top + i * 18 + 3 - 8, (byte) 0);
            graphics.setClip(0, 0, 176, 208);
            this.drawFlag(graphics, this.rankIds[i], this.screenWidth / 2 - 55 + 10, top + i * 18 + 3);
            BitmapFont.drawString(graphics, new StringBuffer().append("").append(this.rankScores[i]).toString(), this.screenWidth / 2 + 30, top + i * 18 + 3 - 8, (byte) 0);
        }
    }

    /**
     * Shows the three bonuses from calculateScores and their sum on the total line.
     */
    private final void drawResultPanel(Graphics graphics) {
        this.drawBackground(graphics);
        graphics.setClip(0, 0, 176, 220);
        BitmapFont.drawString(graphics, new StringBuffer().append("").append(this.nameBuffer.toString()).toString(), 20, 25 + this.topOffset, (byte) 1);
        BitmapFont.drawString(graphics, GameData.resultLabels[0], 5, 70 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, new StringBuffer().append("").append(this.timeBonus).toString(), 140, 70 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, GameData.resultLabels[1], 5, 85 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, new StringBuffer().append("").append(this.completionBonus).toString(), 140, 85 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, GameData.resultLabels[2], 5, 100 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, new StringBuffer().append("").append(this.lifeBonus).toString(), 140, 100 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, GameData.resultLabels[3], 5, 130 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, new StringBuffer().append("").append(this.timeBonus + this.completionBonus + this.lifeBonus).toString(), 125, 130 + this.topOffset, (byte) 2);
        BitmapFont.drawString(graphics, GameData.resultLabels[4], 145, 130 + this.topOffset, (byte) 2);
    }

    /**
     * Any exception while drawing ends this frame's drawing without a message.
     */
    private final void drawLanguageScreen(Graphics graphics) {
        try {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            int lineHeight = BitmapFont.getHeight(2) + 3;
            int top = this.screenHeight / 3 + 20;
            BitmapFont.drawString(graphics, GameData.languageTitle, (this.screenWidth - BitmapFont.stringWidth(GameData.languageTitle, (byte) 2)) / 2, top - 20, (byte) 2);
            int count = GameData.optionValues[0].length;
            for (int i = 0; i < count; i++) {
                if (this.selection == i) {
                    String label = new StringBuffer().append("[  ").append(GameData.optionValues[0][i]).append("  ]").toString();
                    BitmapFont.drawString(graphics, label, (this.screenWidth - BitmapFont.stringWidth(label, (byte) 2)) / 2, top + i * lineHeight, (byte) 2);
                } else {
                    BitmapFont.drawString(graphics, GameData.optionValues[0][i], (this.screenWidth - BitmapFont.stringWidth(GameData.optionValues[0][i], (byte) 2)) / 2, top + i * lineHeight, (byte) 2);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Question centred, the two answers 30 px left and right of the centre line.
     */
    private final void drawSoundPrompt(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int width = BitmapFont.stringWidth(GameData.soundPrompt[0], (byte) 2);
        BitmapFont.drawString(graphics, GameData.soundPrompt[0], (this.screenWidth - width) / 2, this.screenHeight / 2 - 10, (byte) 2);
        BitmapFont.drawString(graphics, GameData.soundPrompt[1], this.screenWidth / 2 - 30, this.screenHeight / 2 + 20, (byte) 2);
        BitmapFont.drawString(graphics, GameData.soundPrompt[2], this.screenWidth / 2 + 30 - BitmapFont.stringWidth(GameData.soundPrompt[2], (byte) 2), this.screenHeight / 2 + 20, (byte) 2);
    }

    /**
     * Phase -1 closes the box over the mode 1 pause menu, then either saves and opens the saving
     * box or returns to that menu; phase 0 draws the question lines and the two answers; phase 1
     * opens the box.
     */
    private final void drawConfirmBox(Graphics graphics) {
        switch (this.transitionPhase) {
            case -1:
                this.previousState = 15;
                this.closeTransition(graphics);
                if (this.overwriteConfirmed) {
                    this.storeSaveData();
                    GameStorage.saveScores();
                    GameStorage.saveProfile();
                    // previousState stays 15, so the saving box returns to the pause menu when
                    // done.
                    this.state = 24;
                    this.subMenu = 0;
                    this.transitionWidth = 160;
                    this.transitionHeight = 80;
                    this.transitionPhase = 1;
                    return;
                }
                this.state = 15;
                this.selection = 0;
                break;
            case 0: {
                this.drawTransitionBox(graphics);
                int count = GameData.confirmTexts.length;
                int top = (this.screenHeight - this.transitionHeight) / 2 + 5;
                int lineHeight = BitmapFont.getHeight(2) + 3;
                for (int i = 0; i < count - 2; i++) {
                    BitmapFont.drawString(graphics, GameData.confirmTexts[i], (this.screenWidth - BitmapFont.stringWidth(GameData.confirmTexts[i], (byte) 2)) / 2, top + i * lineHeight, (byte) 2);
                }
                // The last two entries are the answers, placed left and right.
                BitmapFont.drawString(graphics, GameData.confirmTexts[count - 2], (this.screenWidth - this.transitionWidth + 10) / 2, top + (count - 2) * lineHeight + 10, (byte) 2);
                BitmapFont.drawString(graphics, GameData.confirmTexts[count - 1], (this.screenWidth + this.transitionWidth - 10) / 2 - BitmapFont.stringWidth(GameData.confirmTexts[count - 1], (byte) 2), top + (count - 2) * lineHeight + 10, (byte) 2);
                return;
            }
            case 1:
                this.openTransition(graphics);
                return;
        }
    }

    /**
     * Paints the decoded picture one pixel at a time with the colour splashPalette gives for the
     * byte at y times width plus x, so decodedBytes must hold at least width times height entries;
     * the buffer is dropped afterwards to free memory.
     */
    private final void drawPixelSplash(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        for (int y = 0; y < this.screenHeight; y++) {
            for (int x = 0; x < this.screenWidth; x++) {
                graphics.setColor(GameData.splashPalette[GameData.decodedBytes[y * this.screenWidth + x]]);
                graphics.drawLine(x, y, x, y);
            }
        }

        GameData.decodedBytes = null;
        System.gc();
    }

    /**
     * The black fill shows wherever bkgMenu does not cover the screen.
     */
    private final void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(GameData.bkgMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * A null label leaves its row empty but keeps the later rows in place.
     */
    private final void drawMenuItems(Graphics graphics) {
        int fontHeight = BitmapFont.getHeight(0);
        int totalHeight = (fontHeight + 3) * GameData.menuLabels.length;
        int top = (this.screenHeight - totalHeight) / 2 + 15;
        for (int i = 0; i < GameData.menuLabels.length; i++) {
            int style;
            if (this.selection == i) {
                style = 1;
            } else {
                style = 0;
            }

            if (GameData.menuLabels[i] != null) {
                BitmapFont.drawString(graphics, GameData.menuLabels[i], 10, top + i * (fontHeight + 3), (byte) style);
            }
        }
    }

    /**
     * Draws up to nine lines from index selection, each centred; the scroll handlers keep
     * selection plus nine inside lists of nine or more lines.
     */
    public final void drawScrollList(Graphics graphics, String[] lines) {
        int count = lines.length;
        int lineHeight = BitmapFont.getHeight(2) + 3;
        int visible;
        if (count < 9) {
            visible = count;
        } else {
            visible = 9;
        }

        int top = (this.screenHeight - lineHeight * visible) / 2;
        int index = this.selection;
        int row = 0;
        while (index < this.selection + visible) {
            int x = (this.screenWidth - BitmapFont.stringWidth(lines[index], (byte) 2)) / 2;
            BitmapFont.drawString(graphics, lines[index], x, top + row * lineHeight, (byte) 2);
            index++;
            row++;
        }
    }

    /**
     * Shows the flag of selection between its two neighbours, wrapping over 0 to 13, with white
     * corner marks around the middle one and arrow sprites 65 px to each side. The neighbours sit
     * 29 px, one flag width of 24 plus 5, from the centre.
     */
    public final void drawFlagSelector(Graphics graphics) {
        int centerX = this.screenWidth / 2;
        int centerY = this.screenHeight / 2 + 30 + this.topOffset;
        int previous = this.selection - 1;
        int next = this.selection + 1;
        if (previous < 0) {
            previous = 13;
        }

        if (next > 13) {
            next = 0;
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int color = graphics.getColor();
        graphics.setColor(16777215);
        // Corner brackets around the selected flag.
        graphics.drawLine(centerX - 12 - 2, centerY - 8 - 2, centerX - 12 + 2, centerY - 8 - 2);
        graphics.drawLine(centerX - 12 - 2, centerY - 8 - 2, centerX - 12 - 2, centerY - 8 + 2);
        graphics.drawLine(centerX + 12 + 2, centerY - 8 - 2, centerX + 12 - 2, centerY - 8 - 2);
        graphics.drawLine(centerX + 12 + 2, centerY - 8 - 2, centerX + 12 + 2, centerY - 8 + 2);
        graphics.drawLine(centerX + 12 + 2, centerY + 8 + 2, centerX + 12 - 2, centerY + 8 + 2);
        graphics.drawLine(centerX + 12 + 2, centerY + 8 + 2, centerX + 12 + 2, centerY + 8 - 2);
        graphics.drawLine(centerX - 12 - 2, centerY + 8 + 2, centerX - 12 + 2, centerY + 8 + 2);
        graphics.drawLine(centerX - 12 - 2, centerY + 8 + 2, centerX - 12 - 2, centerY + 8 - 2);
        graphics.setColor(color);
        this.drawFlag(graphics, this.selection, centerX, centerY);
        this.drawFlag(graphics, previous, centerX - 24 - 5, centerY);
        this.drawFlag(graphics, next, centerX + 24 + 5, centerY);
        GameData.arrowSpriteSet.draw(graphics, 1, centerX - 65, centerY);
        GameData.arrowSpriteSet.draw(graphics, 0, centerX + 65, centerY);
    }

    /**
     * Paints one of fourteen designs, ids 0 to 13, in a 24 by 16 box centred on the given point,
     * then a white inner and a black outer frame; any other id draws only the frame.
     */
    private final void drawFlag(Graphics graphics, int flag, int centerX, int centerY) {
        int left = centerX - 12;
        int top = centerY - 8;
        switch (flag) {
            case 0:
                graphics.setColor(255);
                graphics.fillRect(left, top, 8, 16);
                graphics.setColor(16777215);
                graphics.fillRect(left + 8, top, 8, 16);
                graphics.setColor(16711680);
                graphics.fillRect(left + 16, top, 8, 16);
                break;
            case 1:
                graphics.setColor(803226);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16711680);
                graphics.drawLine(left, top, left + 24, top + 16);
                graphics.drawLine(left + 1, top, left + 24, top + 16 - 1);
                graphics.drawLine(left, top + 1, left + 24 - 1, top + 16);
                graphics.drawLine(left + 24, top, left, top + 16);
                graphics.drawLine(left + 24 - 1, top, left, top + 16 - 1);
                graphics.drawLine(left + 24, top + 1, left + 1, top + 16);
                graphics.setColor(16777215);
                graphics.drawLine(left + 2, top, left + 24, top + 16 - 2);
                graphics.drawLine(left, top + 2, left + 24 - 2, top + 16);
                graphics.drawLine(left + 24 - 2, top, left, top + 16 - 2);
                graphics.drawLine(left + 24, top + 2, left + 2, top + 16);
                graphics.fillRect(left + 12 - 2, top, 4, 16);
                graphics.fillRect(left, top + 8 - 2, 24, 4);
                graphics.setColor(16711680);
                graphics.fillRect(left + 12 - 1, top, 2, 16);
                graphics.fillRect(left, top + 8 - 1, 24, 2);
                break;
            case 2:
                graphics.setColor(16384000);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16448000);
                graphics.fillRect(left, top + 5 + 1, 24, 5);
                graphics.setColor(14438916);
                graphics.fillArc(left + 8, top + 5 + 1, 4, 4, 0, 360);
                break;
            case 3:
                graphics.setColor(3643146);
                graphics.fillRect(left, top, 9, 16);
                graphics.setColor(16777215);
                graphics.fillRect(left + 8 + 1, top, 8, 16);
                graphics.setColor(16711680);
                graphics.fillRect(left + 16 + 1, top, 8, 16);
                break;
            case 4:
                graphics.setColor(3839241);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16768512);
                // Rows 4 to 8 below the top widen by 2 px per side each row and the same widths
                // are mirrored up from row 12, forming a diamond 16 px wide at row 8.
                for (int y = top + 4; y <= top + 8; y++) {
                    graphics.drawLine(left + 12 - (y - top - 4) * 2, y, left + 12 + (y - top - 4) * 2, y);
                    graphics.drawLine(left + 12 - (y - top - 4) * 2, top + 16 - (y - top), left + 12 + (y - top - 4) * 2, top + 16 - (y - top));
                }
                graphics.setColor(13209);
                graphics.fillArc(left + 12 - 3, top + 8 - 3, 6, 6, 0, 720);
                break;
            case 5:
                graphics.setColor(15542785);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16777215);
                graphics.fillRect(left + 12 - 4, top, 9, 16);
                graphics.setColor(15542785);
                graphics.fillArc(left + 12 - 1, top + 8 - 4, 4, 4, 0, 360);
                graphics.fillArc(left + 12 - 3, top + 8 - 1, 5, 5, 0, 360);
                graphics.fillArc(left + 12 - 1, top + 8 - 1, 5, 5, 0, 360);
                graphics.drawLine(left + 12, top + 8, left + 12, top + 8 + 4);
                break;
            case 6:
                graphics.setColor(16777215);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16711680);
                graphics.fillArc(left + 12 - 4, top + 8 - 3, 8, 8, 0, 1080);
                break;
            case 7:
                graphics.setColor(0);
                graphics.fillRect(left, top, 24, 6);
                graphics.setColor(16711680);
                graphics.fillRect(left, top + 5 + 1, 24, 5);
                graphics.setColor(14323734);
                graphics.fillRect(left, top + 10 + 1, 24, 5);
                break;
            case 8:
                graphics.setColor(16777215);
                graphics.fillRect(left, top, 24, 5);
                graphics.setColor(255);
                graphics.fillRect(left, top + 5, 24, 5);
                graphics.setColor(16711680);
                graphics.fillRect(left, top + 10, 24, 5);
                break;
            case 9:
                graphics.setColor(16777215);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16711680);
                // Coloured lines on every second row over a white field, then a top-left block
                // with small white dashes every 3 px.
                for (int y = top; y < top + 16; y += 2) {
                    graphics.drawLine(left, y, left + 24, y);
                }
                graphics.setColor(255);
                graphics.fillRect(left, top, 11, 9);
                graphics.setColor(16777215);
                for (int x = left + 3; x < left + 12 - 1; x += 3) {
                    for (int y = top + 2; y < top + 8 + 1; y += 3) {
                        graphics.drawLine(x, y, x + 1, y);
                    }
                }
                break;
            case 10:
                graphics.setColor(16711680);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16777215);
                graphics.fillRect(left, top + 8 - 1, 24, 2);
                graphics.fillRect(left + 6 + 1, top, 2, 16);
                break;
            case 11:
                graphics.setColor(66029);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16448000);
                graphics.fillRect(left, top + 8 - 1, 24, 2);
                graphics.fillRect(left + 6 + 1, top, 2, 16);
                break;
            case 12:
                graphics.setColor(16711680);
                graphics.fillRect(left, top, 24, 16);
                graphics.setColor(16777215);
                graphics.fillRect(left, top + 8 - 2, 24, 4);
                graphics.fillRect(left + 6, top, 4, 16);
                graphics.setColor(586);
                graphics.fillRect(left, top + 8 - 1, 24, 2);
                graphics.fillRect(left + 6 + 1, top, 2, 16);
                break;
            case 13:
                graphics.setColor(3643146);
                graphics.fillRect(left, top, 9, 16);
                graphics.setColor(16777215);
                graphics.fillRect(left + 8 + 1, top, 8, 16);
                graphics.setColor(16711680);
                graphics.fillRect(left + 16 + 1, top, 8, 16);
                graphics.setColor(3643146);
                graphics.fillArc(left + 12 - 2, top + 8 - 3, 4, 6, 0, 360);
                graphics.setColor(8073472);
                graphics.fillArc(left + 12 - 2, top + 8 - 3, 4, 4, 0, 360);
                break;
        }

        graphics.setColor(16777215);
        graphics.drawRect(left + 1, top + 1, 22, 14);
        graphics.setColor(0);
        graphics.drawRect(left, top, 24, 16);
    }

    /**
     * Map sprite of the level under the cursor, at its iconPositions corner.
     */
    public final void drawMap(Graphics graphics) {
        GameData.mapsSpriteSet.draw(graphics, menuIcons[this.selection], iconPositions[menuIcons[this.selection]][0], iconPositions[menuIcons[this.selection]][1] + this.topOffset);
    }

    /**
     * Winning text when the player heads the ranking, otherwise the losing text followed by the
     * player's place, found by searching rankIds for playerIds[0].
     */
    public final void drawScoreTable(Graphics graphics) {
        this.drawBackground(graphics);
        String[] lines;
        if (this.rankIds[0] == this.playerIds[0]) {
            lines = GameData.winTexts;
        } else {
            lines = GameData.loseTexts;
        }

        int rankY = 10;
        int style = 0;
        int count = lines.length;
        int centerX = this.screenWidth / 2;
        int top = (this.screenHeight - BitmapFont.getHeight(0) * lines.length) / 2;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                style = 1;
            } else {
                style = 0;
            }
            BitmapFont.drawString(graphics, lines[i], centerX - BitmapFont.stringWidth(lines[i], (byte) style) / 2, top + i * BitmapFont.getHeight(style), (byte) style);
            // rankY ends just below the last line, where the place is printed.
            rankY = top + (i + 1) * BitmapFont.getHeight(style);
        }

        // Arrays compare by identity here, so this holds exactly when loseTexts was chosen; for
        // language 3 the place goes on the second-to-last line instead.
        if (this.language == 3 && lines.equals(GameData.loseTexts)) {
            rankY = top + (count - 2) * BitmapFont.getHeight(0);
        }

        int place = 2;
        if (this.rankIds[0] != this.playerIds[0]) {
            for (int i = 0; i < 5; i++) {
                if (this.rankIds[i] == this.playerIds[0]) {
                    place = i + 1;
                }
            }
            BitmapFont.drawString(graphics, new StringBuffer().append("").append(place).toString(), centerX - BitmapFont.stringWidth(new StringBuffer().append("").append(place).toString(), (byte) style) / 2, rankY, (byte) 1);
        }
    }

    /**
     * Font 1 for language 0 and font 2 otherwise; both labels sit on the bottom edge, the right
     * one kept 45 px plus its width from the right side.
     */
    public final void drawSoftKeys(Graphics graphics) {
        int font;
        if (this.language == 0) {
            font = 1;
        } else {
            font = 2;
        }

        int fontHeight = BitmapFont.getHeight(font);
        if (this.leftLabelShown) {
            BitmapFont.drawString(graphics, GameData.leftSoftKey, 5, this.screenHeight - fontHeight, (byte) font);
        }

        if (this.rightLabelShown) {
            BitmapFont.drawString(graphics, GameData.rightSoftKey, this.screenWidth - 40 - BitmapFont.stringWidth(GameData.rightSoftKey, (byte) font) - 5, this.screenHeight - fontHeight, (byte) font);
        }
    }

    /**
     * -1 hides both labels, 0 shows the left only, 1 both, 2 the right only.
     */
    public final void setSoftKeys(int layout) {
        switch (layout) {
            case -1:
                this.leftLabelShown = false;
                this.rightLabelShown = false;
                return;
            case 0:
                this.leftLabelShown = true;
                this.rightLabelShown = false;
                return;
            case 1:
                this.leftLabelShown = true;
                this.rightLabelShown = true;
                return;
            case 2:
                this.leftLabelShown = false;
                this.rightLabelShown = true;
                break;
        }
    }

    /**
     * Leaves nameBuffer as the single letter 'A': setLength(6) pads or trims to six characters,
     * delete drops the first five, and the one left is set to 'A'.
     */
    public final void resetName() {
        this.nameBuffer.setLength(6);
        this.nameBuffer.delete(0, 5);
        this.nameBuffer.setCharAt(0, 'A');
        this.selection = 0;
    }

    /**
     * start records the time; the hint ends once more than duration milliseconds have passed, and
     * messageStart goes back to -1 so the next hint starts a new timer.
     */
    private final void updateMessageTimer(boolean start, long duration) {
        if (start) {
            this.messageStart = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - this.messageStart > duration) {
            this.messageShown = false;
            this.messageStart = -1L;
        }
    }

    /**
     * Rounded white box with the lines of tutorialTexts[popupType], centred vertically and 3 px
     * from the left edge.
     */
    private final void drawPopup(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
        graphics.fillRoundRect(this.popupX, this.popupY, this.popupWidth, this.popupHeight, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(this.popupX, this.popupY, this.popupWidth, this.popupHeight, 10, 10);
        int count = GameData.tutorialTexts[this.popupType].length;
        int top = this.popupY + (this.popupHeight - count * BitmapFont.getHeight(2)) / 2;
        for (int i = 0; i < count; i++) {
            BitmapFont.drawString(graphics, GameData.tutorialTexts[this.popupType][i], this.popupX + 3, top + i * BitmapFont.getHeight(2), (byte) 2);
        }
    }

    /**
     * Blocking animation: the box grows 3 px wide and 1 px tall per 15 ms step over a freshly
     * drawn HUD and stops as soon as either size is reached; for 176 by 56 it stops after 56 steps
     * at 168 px wide, and drawPopup then draws the full size.
     */
    private final void growPopup(Graphics graphics) {
        int width = 0;
        int height = 0;
        while (width < this.popupWidth && height < this.popupHeight) {
            this.drawHud(graphics);
            width += 3;
            height++;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRoundRect(this.popupX, this.popupY, width, height, 10, 10);
            graphics.setColor(0);
            graphics.drawRoundRect(this.popupX, this.popupY, width, height, 10, 10);
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(15L);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * One 1 px column per volume unit inside a 100 by 15 frame at the screen centre, so 100 fills
     * it; the label and the number with ']' sit above it.
     */
    private final void drawVolumeBar(Graphics graphics, int volume) {
        int stripeLength = 0;
        int color = 13060425;
        BitmapFont.drawString(graphics, GameData.volumeLabel, this.screenWidth / 2 - 50, (this.screenHeight - this.transitionHeight) / 2 + 20, (byte) 2);
        BitmapFont.drawString(graphics, new StringBuffer().append("").append(volume).append("]").toString(), this.screenWidth / 2 + 50 - BitmapFont.stringWidth(new StringBuffer().append("").append(volume).append("]").toString(), (byte) 2), (this.screenHeight - this.transitionHeight) / 2 + 20, (byte) 2);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Alternating stripes: two columns coloured, one white.
        for (int i = 0; i < volume; i++) {
            // Tracing from the start gives colour, colour, white, colour, colour, white and so on,
            // as each colour run is counted in stripeLength.
            if (stripeLength == 2 && color == 13060425) {
                color = 16777215;
                stripeLength = 0;
            }

            if (stripeLength == 1 && color == 16777215) {
                color = 13060425;
                stripeLength = 0;
            }

            graphics.setColor(color);
            stripeLength++;
            graphics.fillRect(this.screenWidth / 2 - 50 + i, this.screenHeight / 2, 1, 15);
        }

        graphics.setColor(0);
        graphics.drawRect(this.screenWidth / 2 - 50, this.screenHeight / 2, 100, 15);
    }

    /**
     * Clears all seven key bits but leaves inputPending, so a key still held acts again only after
     * a new press sets its bit.
     */
    private final void clearInput() {
        this.keyMask &= ~4;
        this.keyMask &= ~8;
        this.keyMask &= ~1;
        this.keyMask &= ~2;
        this.keyMask &= ~16;
        this.keyMask &= ~64;
        this.keyMask &= ~32;
    }

    /**
     * Blocking animation on the loop thread: a centred white box grows by stepX and stepY per 10
     * ms step until both sizes are reached, then phase 0 lets the state draw into the open box.
     * For 160 by 80, stepX is 160 / 80 = 2 and stepY 80 / 160 + 1 = 1, so it takes 80 steps.
     */
    private final void openTransition(Graphics graphics) {
        int centerX = this.screenWidth / 2;
        int centerY = this.screenHeight / 2;
        int stepX = this.transitionWidth / this.transitionHeight;
        int stepY = this.transitionHeight / this.transitionWidth + 1;
        int boxWidth = 0;
        int boxHeight = 0;
        while (boxWidth < this.transitionWidth || boxHeight < this.transitionHeight) {
            boxWidth += stepX;
            boxHeight += stepY;
            graphics.setColor(16777215);
            graphics.fillRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight);
            graphics.setColor(0);
            graphics.drawRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight);
            this.repaintFrame();
            try {
                Thread.sleep(10L);
            } catch (Exception exception) {
            }
        }

        this.transitionPhase = 0;
    }

    /**
     * Shrinks the box back to nothing in the same steps, redrawing the screen named by
     * previousState (12 settings, 15 mode 1 pause menu, 26 start menu) under it each step. It
     * leaves transitionPhase as it is; callers change the state afterwards.
     */
    private final void closeTransition(Graphics graphics) {
        int centerX = this.screenWidth / 2;
        int centerY = this.screenHeight / 2;
        int stepX = this.transitionWidth / this.transitionHeight;
        int stepY = this.transitionHeight / this.transitionWidth + 1;
        int boxWidth = this.transitionWidth;
        int boxHeight = this.transitionHeight;
        while (boxWidth > 0 || boxHeight > 0) {
            // Redraw the screen underneath the shrinking box.
            switch (this.previousState) {
                case 12:
                    this.drawSettingsMenu(graphics);
                    break;
                case 15:
                    this.drawSubMenu(graphics, 1);
                    break;
                case 26:
                    this.drawTextMenu(graphics);
                    break;
            }

            boxWidth -= stepX;
            boxHeight -= stepY;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight);
            graphics.setColor(0);
            graphics.drawRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight);
            this.repaintFrame();
            try {
                Thread.sleep(10L);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Final open box at full transitionWidth and transitionHeight, centred, drawn each frame in
     * phase 0.
     */
    private final void drawTransitionBox(Graphics graphics) {
        int centerX = this.screenWidth / 2;
        int centerY = this.screenHeight / 2;
        graphics.setColor(16777215);
        graphics.fillRect(centerX - this.transitionWidth / 2, centerY - this.transitionHeight / 2, this.transitionWidth, this.transitionHeight);
        graphics.setColor(0);
        graphics.drawRect(centerX - this.transitionWidth / 2, centerY - this.transitionHeight / 2, this.transitionWidth, this.transitionHeight);
    }

    /**
     * Saving and loading box for states 24 and 25, driven by transitionPhase. Phase 0 shows the
     * no-save message for 2 seconds when loading from the start menu finds nothing, or fills a
     * five-block progress bar when coming from the pause menu or after a successful load; phase -1
     * closes the box and picks the next state.
     */
    private final void drawMessageBox(Graphics graphics, String text) {
        int filled = 0;
        int centerX = this.screenWidth / 2;
        switch (this.transitionPhase) {
            case -1:
                this.closeTransition(graphics);
                // After a successful load the card of the saved level follows, with level already
                // set by loadSaveData.
                if (this.previousState == 26 && !this.noSave) {
                    this.state = 10;
                    this.selection = 0;
                    return;
                }
                this.state = this.previousState;
                this.selection = this.subMenu;
                break;
            case 0: {
                this.drawTransitionBox(graphics);
                if (this.noSave && this.previousState == 26) {
                    BitmapFont.drawString(graphics, GameData.noSaveText, centerX - BitmapFont.stringWidth(GameData.noSaveText, (byte) 2) / 2, this.screenHeight / 2, (byte) 2);
                    this.repaintFrame();
                    sleep(2000);
                    this.transitionPhase = -1;
                }

                if (this.previousState != 15 && (this.noSave || this.previousState != 26)) {
                    break;
                }

                BitmapFont.drawString(graphics, text, centerX - 50, this.screenWidth / 2 - BitmapFont.getHeight(2), (byte) 2);
                // Progress bar filling block by block.
                for (int step = 0; step <= 5; step++) {
                    try {
                        Thread.sleep(200 + 200 * (step / 3));
                    } catch (Exception exception) {
                    }

                    graphics.setClip(centerX - 50, this.screenWidth / 2 + 5, filled * 20, 15);
                    for (int i = 0; i < 5; i++) {
                        graphics.setColor(16711680);
                        graphics.fillRect(centerX - 50 + i * 20, this.screenWidth / 2 + 5, 17, 15);
                        graphics.setColor(13421772);
                        graphics.fillRect(centerX - 50 + i * 20 + 17, this.screenWidth / 2 + 5, 3, 15);
                    }

                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(0);
                    graphics.drawRect(centerX - 50, this.screenWidth / 2 + 5, 100, 15);
                    filled++;
                    this.repaintFrame();
                }

                this.transitionPhase = -1;
                try {
                    Thread.sleep(200L);
                } catch (Exception exception) {
                }
                return;
            }
            case 1:
                this.openTransition(graphics);
                return;
        }
    }

    /**
     * Copies GameStorage's fields into the run, so GameStorage.loadScores and loadProfile must
     * have run first; the static level and savedSelection both take the saved level.
     */
    public final void loadSaveData() {
        for (int i = 0; i < 5; i++) {
            this.playerIds[i] = GameStorage.playerIds[i];
            this.scores[i] = GameStorage.scores[i];
        }

        level = GameStorage.savedLevel;
        this.savedSelection = level;
        this.nameBuffer.delete(0, this.nameBuffer.length());
        this.nameBuffer.append(GameStorage.playerName);
    }

    /**
     * Reverse copy, narrowing to short; GameStorage.saveScores and saveProfile are called after it
     * to write the data.
     */
    public final void storeSaveData() {
        for (int i = 0; i < 5; i++) {
            GameStorage.playerIds[i] = (short) this.playerIds[i];
            GameStorage.scores[i] = (short) this.scores[i];
        }

        GameStorage.savedLevel = (short) level;
        GameStorage.playerName = this.nameBuffer.toString();
    }

    /**
     * Top bar: the clock, which blinks when 100 frames or fewer remain, a throttle bar clipped to
     * columns 7 to 73, and the lives digit, always 3 in mode 0.
     */
    private final void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(GameData.barTexture, 0, 0, Graphics.LEFT | Graphics.TOP);
        GameStorage.formatTime(this.timeLeft, GameData.timeChars);
        // The timer blinks when little time is left.
        if (this.timeLeft <= 100 && this.timeLeft != 0) {
            if (this.flashPhase == 0) {
                BitmapFont.drawChars(graphics, GameData.timeChars, 0, GameData.timeChars.length, 0 + this.screenWidth - 88 + 2, 3, (byte) 2);
            }
            this.flashPhase = 1 - this.flashPhase;
        } else {
            BitmapFont.drawChars(graphics, GameData.timeChars, 0, GameData.timeChars.length, 0 + this.screenWidth - 88 + 2, 3, (byte) 2);
        }

        graphics.setClip(7, 0, 67, this.screenHeight);
        // One 2 px bar per step from i = 6 to 4 plus throttle; the colour starts at (15, 240, 0)
        // and moves 5 toward red per step.
        for (int i = 6; i <= 4 + this.bike.throttle.throttle; i++) {
            graphics.setColor((i - 3) * 5, 255 - (i - 3) * 5, 0);
            graphics.fillRect((i - 0 - 6) * 2, 4, 2, 7);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        BitmapFont.drawChar(graphics, GameData.digitChars[this.mode == 0 ? 3 : this.bike.lives], 139, 3, (byte) 2);
        BitmapFont.drawChar(graphics, 'x', 147, 3, (byte) 2);
    }

    /**
     * Creates a new Track and Bike for every ride; mode 2 always loads track 1 and other modes the
     * static level. Starts channel 1, sets the clock to 3000 frames and begins with the intro pan
     * from x 30.
     */
    private final void startLevel() {
        this.track = new Track(this.getWidth(), this.getHeight());
        if (this.mode != 2) {
            this.track.load(level);
        } else {
            this.track.load(1);
        }

        this.bike = new Bike(this.track, this);
        this.music.play(1);
        this.introActive = true;
        this.introX = 30;
        this.timeLeft = 3000;
        this.spawnX = 0;
    }

    /**
     * One ride frame. After the intro it steps the bike (twice in modes 0 and 1, once in mode 2
     * unless a hint is shown), counts the clock down, centres the camera on the bike, draws track
     * and bike and handles crash recovery and hint pop-ups. During the intro it pans along the
     * track and shows the skip label.
     */
    private final void drawGameFrame(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (!this.introActive) {
            if (this.mode == 2 && !this.messageShown) {
                this.bike.update();
            }

            if (this.mode != 2) {
                this.bike.update();
                this.bike.update();
            }

            if (this.timeLeft > 0) {
                this.timeLeft--;
            } else {
                this.timeLeft = 0;
            }

            this.bike.updateStats();
            // The camera centres on the bike's focus point, with cameraY capped at 110 minus the
            // screen height; for a 208 px screen that cap is -98.
            this.track.scrollX = this.bike.focusX - this.getWidth() / 2;
            this.track.cameraY = this.bike.focusY - this.getHeight() / 2;
            if (this.track.cameraY > 100 - this.getHeight() + 10) {
                this.track.cameraY = 100 - this.getHeight() + 10;
            }

            // Track and bike draw in world coordinates; the translation is undone so the HUD and
            // pop-ups draw in screen coordinates.
            graphics.translate(-this.track.scrollX, -this.track.cameraY);
            this.track.render(graphics);
            this.bike.render(graphics);
            graphics.translate(this.track.scrollX, this.track.cameraY);
            // A crash counts crashTimer down; at 0 the bike is reset at spawnX, 50 frames come off
            // the clock when more than 50 remain, and outside mode 0 a life is lost or, with none
            // left, the ride ends.
            if (this.bike.crashed) {
                if (this.bike.crashTimer == 0) {
                    this.bike.reset(this.spawnX);
                    if (this.timeLeft > 50) {
                        this.timeLeft -= 50;
                    }

                    if (this.mode != 0) {
                        if (this.bike.lives >= 1) {
                            this.bike.lives--;
                        } else {
                            this.bike.finished = true;
                        }
                    }
                } else {
                    this.bike.crashTimer--;
                }
            } else {
                this.spawnX = 0;
            }

            // A new hint first plays the growing animation once, then is drawn every frame until
            // its timer clears messageShown.
            if (this.mode == 2) {
                if (!this.introPlayed) {
                    this.growPopup(graphics);
                    this.introPlayed = true;
                    this.panelShown = true;
                }

                if (this.panelShown) {
                    this.drawPopup(graphics);
                    if (!this.messageShown) {
                        this.panelShown = false;
                    }
                }
            }
        } else {
            // Intro pan along the track before the ride starts.
            this.track.scrollX = this.introX - this.getWidth() / 2;
            this.track.cameraY = this.introY - this.getHeight() / 2;
            graphics.translate(-this.track.scrollX, -this.track.cameraY);
            this.track.render(graphics);
            graphics.translate(this.track.scrollX, this.track.cameraY);
            // The pan moves 5 per frame until introX passes groundHeights.length, which from 30
            // takes about (length - 30) / 5 frames.
            if (this.introX <= GameData.groundHeights.length) {
                this.introX += 5;
            } else {
                this.introActive = false;
            }

            graphics.setClip(0, 0, this.screenWidth + 20, this.screenHeight + 20);
            BitmapFont.drawString(graphics, GameData.skipLabel, this.screenWidth - BitmapFont.stringWidth(GameData.skipLabel, (byte) 1) - 5, this.screenHeight - BitmapFont.getHeight(1), (byte) 1);
        }

        // The HUD is drawn last so it stays on top of the track, the bike and any pop-up.
        this.drawHud(graphics);
    }
}

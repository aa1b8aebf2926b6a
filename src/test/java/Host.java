import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the Trial MIDlet in MicroEmulator's headless host and drives its canvas as a player does. */
public final class Host {

    /**
     * Arrows, fire and soft keys as negative key codes; digit keys are passed as their characters.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static Trial midlet;
    public static GameScreen screen;

    /** Starts the MIDlet and waits for its language screen. */
    public static void start() throws Exception {
        // The system class loader loads Trial alongside the tests, so the cast below works and
        // statics such as GameScreen.level are the game's own.
        Headless.main(new String[] {"--usesystemclassloader", "Trial"});
        midlet = (Trial) MIDletBridge.getCurrentMIDlet();
        // Waits up to 100 × 50 ms = 5 s for a current screen before midlet.screen is read.
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        screen = midlet.screen;
        waitFor(22);
    }

    /** Starts the MIDlet and goes on in English with the sound on to the main menu. */
    public static void startToMenu() throws Exception {
        start();
        press(FIRE);
        waitFor(23);
        press(SOFT_LEFT);
        waitFor(5);
    }

    /**
     * Returns the live field value, so an array read here changes as the game writes it; callers
     * clone it to keep a copy.
     */
    public static Object get(String field) throws Exception {
        Field f = GameScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(screen);
    }

    public static Player player(int track) throws Exception {
        Field f = MusicPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((Player[]) f.get(screen.music))[track];
    }

    public static int state() throws Exception {
        return ((Integer) get("state")).intValue();
    }

    public static void waitFor(int state) throws Exception {
        waitFor(state, 30000);
    }

    /**
     * Polls every 10 ms and fails with the current state, so a timeout shows where the game
     * stopped.
     */
    public static void waitFor(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", not " + state);
            }
            Thread.sleep(10);
        }
    }

    /** Holds a key for a few frames, then lets it go. */
    public static void press(int keyCode) throws Exception {
        // The pause after release keeps two presses in a row from running together.
        hold(keyCode, 100);
        Thread.sleep(100);
    }

    public static void hold(int keyCode, long millis) throws Exception {
        screen.keyPressed(keyCode);
        Thread.sleep(millis);
        screen.keyReleased(keyCode);
    }

    /** Moves the selection down by {@code steps} (up where negative), then presses fire. */
    public static void choose(int steps) throws Exception {
        // Zero steps only presses fire; negative steps move up.
        for (int i = 0; i < Math.abs(steps); i++) {
            press(steps > 0 ? DOWN : UP);
        }
        press(FIRE);
    }

    /** From the main menu through the level map and both cards into a ride on track 0, its intro skipped. */
    public static void ride() throws Exception {
        choose(0);
        waitFor(6);
        press(FIRE);
        waitFor(7);
        rideFromCard();
    }

    /** From a level card through the controls card into the ride, its intro skipped. */
    public static void rideFromCard() throws Exception {
        press(FIRE);
        waitFor(17);
        press(FIRE);
        // State 100 is the ride; soft left there must end the intro.
        waitFor(100);
        press(SOFT_LEFT);
        if (screen.introActive) {
            throw new AssertionError("the intro goes on");
        }
    }

    /** Leans back at full throttle until the bike crashes, then waits for its respawn. */
    public static void crash() throws Exception {
        // Throttle and lean back are held together until the bike crashes, with a 10-second limit.
        screen.keyPressed(UP);
        screen.keyPressed(LEFT);
        long end = System.currentTimeMillis() + 10000;
        while (!screen.bike.crashed && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        screen.keyReleased(LEFT);
        screen.keyReleased(UP);
        if (!screen.bike.crashed) {
            throw new AssertionError("no crash");
        }
        // The respawn has no time limit here.
        while (screen.bike.crashed) {
            Thread.sleep(10);
        }
    }

    /** Holds the throttle until the game reaches {@code state}. */
    public static void throttleTo(int state) throws Exception {
        screen.keyPressed(UP);
        // The 20-second limit is longer than the default for state waits.
        waitFor(state, 20000);
        screen.keyReleased(UP);
    }
}

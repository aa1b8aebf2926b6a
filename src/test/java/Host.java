import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the Trial MIDlet in MicroEmulator's headless host and drives its canvas as a player does. */
public final class Host {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static Trial midlet;
    public static GameScreen screen;

    /** Starts the MIDlet and waits for its language screen. */
    public static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "Trial"});
        midlet = (Trial) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        screen = midlet.menu;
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

    public static Object get(String field) throws Exception {
        Field f = GameScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(screen);
    }

    public static int state() throws Exception {
        return ((Integer) get("state")).intValue();
    }

    public static void waitFor(int state) throws Exception {
        waitFor(state, 30000);
    }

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
        hold(keyCode, 100);
        Thread.sleep(100);
    }

    public static void hold(int keyCode, long millis) throws Exception {
        screen.keyPressed(keyCode);
        Thread.sleep(millis);
        screen.keyReleased(keyCode);
    }

    /** Presses fire on entry {@code index} of a menu whose selection starts at 0. */
    public static void choose(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }
}

/*
 * Checks the main menu and its settings, help and credits screens. All tests share one MIDlet
 * brought to the main menu once before the class. Each test that leaves the menu ends by waiting
 * for state 5, so the next one, in whatever order it runs, starts from the main menu. GameData's
 * label arrays are static, so a language change shows in them at once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.startToMenu();
    }

    @Test
    public void soundPromptYesTurnsBothTunesOn() throws Exception {
        // Answering the sound prompt with the left soft key in startToMenu turns both tunes on.
        assertArrayEquals(new boolean[] {true, true}, Host.screen.music.enabled);
    }

    @Test
    public void mainMenuSelectionWrapsBothWays() throws Exception {
        Host.press(Host.UP);
        // From the first entry, UP wraps to 6, so the menu has seven entries, and DOWN wraps back
        // to 0.
        assertEquals(6, Host.get("selection"));
        Host.press(Host.DOWN);
        assertEquals(0, Host.get("selection"));
    }

    @Test
    public void settingsChangeMusicVolumeTuneAndLanguage() throws Exception {
        MusicPlayer music = Host.screen.music;
        Host.choose(3);
        Host.waitFor(12);
        // The second settings entry toggles tune 0, and its player drops to PREFETCHED. Fire on
        // the same entry toggles it back and starts it.
        Host.choose(1);
        assertFalse(music.enabled[0]);
        assertEquals(Player.PREFETCHED, Host.player(0).getState());
        Host.press(Host.FIRE);
        assertTrue(music.enabled[0]);
        assertEquals(Player.STARTED, Host.player(0).getState());
        Host.choose(1);
        Host.waitFor(20);
        Thread.sleep(1000);
        Host.press(Host.LEFT);
        // One LEFT press lowers volume level 0 somewhere below 100 without going negative. RIGHT
        // and fire then confirm it, and values[2] mirrors the stored level.
        assertTrue(music.volumeLevels[0] < 100 && music.volumeLevels[0] >= 0);
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        Host.waitFor(12, 5000);
        int[] values = (int[]) Host.get("values");
        assertEquals(music.volumeLevels[0], values[2]);
        Host.choose(1);
        assertFalse(music.enabled[1]);
        Host.press(Host.FIRE);
        // Three steps up from the third entry reaches the language screen (state 20).
        Host.choose(-3);
        Host.waitFor(20);
        Thread.sleep(1000);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor(12, 5000);
        // Three DOWN presses picked German, which the submenu labels show.
        assertEquals("Hauptmenü", GameData.subMenuItems[0][3]);
        Host.press(Host.FIRE);
        Host.waitFor(20);
        Thread.sleep(1000);
        Host.press(Host.FIRE);
        Host.waitFor(12, 5000);
        // Entering the language screen again and confirming at once brings the English labels
        // back.
        assertEquals("Practice", GameData.menuLabels[0]);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(5);
    }

    @Test
    public void helpScrollsStopsAndShowsTheHiddenMessage() throws Exception {
        Host.choose(4);
        Host.waitFor(13);
        // This digit-key sequence sets secretUnlocked, and the '0' key clears it again.
        for (int key : new int[] {'6', '6', '2', '4', '5', '4', '8', '9'}) {
            Host.press(key);
        }
        assertTrue((Boolean) Host.get("secretUnlocked"));
        Host.press('0');
        assertFalse((Boolean) Host.get("secretUnlocked"));
        for (int i = 0; i < GameData.helpLines.length; i++) {
            Host.press(Host.DOWN);
        }
        // Pressing DOWN once per help line stops the scroll at length - 9, so it never goes past
        // the last nine lines.
        assertEquals(GameData.helpLines.length - 9, Host.get("selection"));
        Host.press(Host.UP);
        int selection = (Integer) Host.get("selection");
        // One UP press moves the scroll back but keeps it from going below 0.
        assertTrue(selection < GameData.helpLines.length - 9 && selection >= 0);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(5);
    }

    @Test
    public void creditsScrollAndReturn() throws Exception {
        Host.choose(5);
        Host.waitFor(19);
        Host.press(Host.UP);
        // UP at the top of the credits leaves the selection at 0.
        assertEquals(0, Host.get("selection"));
        Host.press(Host.DOWN);
        assertTrue((Integer) Host.get("selection") > 0);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(5);
    }
}

/*
 * Saves a championship after one finished level, overwrites the live game with a second new game,
 * then loads, and checks that name, level, rider ids and scores come back. Before anything is
 * saved, the load entry passes through state 25 back to 26 with noSave set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveLoadTest {

    /** From the start menu: a new game with the name's first letter moved up {@code up} times and flag {@code flag}. */
    private static void newGame(int up, int flag) throws Exception {
        Host.choose(0);
        Host.waitFor(8);
        for (int i = 0; i < up; i++) {
            Host.press(Host.UP);
        }
        Host.press(Host.FIRE);
        Host.waitFor(18);
        for (int i = 0; i < flag; i++) {
            Host.press(Host.RIGHT);
        }
        Host.press(Host.FIRE);
        Host.waitFor(10);
    }

    /** From a level card into its ride and out to the championship menu. */
    private static void rideToMenu() throws Exception {
        Host.rideFromCard();
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(15);
    }

    @Test
    public void saveThenLoadRestoresNameLevelRidersAndScores() throws Exception {
        Host.startToMenu();
        Host.choose(1);
        Host.waitFor(26);
        Host.choose(1);
        Host.waitFor(25);
        Host.waitFor(26, 10000);
        assertEquals(Boolean.TRUE, Host.get("noSave"));
        // One UP press makes the name "B", which the load must restore.
        newGame(1, 2);
        Host.rideFromCard();
        Host.throttleTo(28);
        Host.press(Host.FIRE);
        Host.waitFor(21);
        Host.press(Host.FIRE);
        Host.waitFor(10);
        rideToMenu();
        Host.choose(1);
        Host.waitFor(24);
        Host.waitFor(15, 10000);
        Host.choose(1);
        Host.waitFor(29);
        Thread.sleep(1000);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(24);
        Host.waitFor(15, 10000);
        // Copies are kept so that the later new game cannot change the arrays being compared.
        int[] ids = ((int[]) Host.get("playerIds")).clone();
        int[] scores = ((int[]) Host.get("scores")).clone();
        Host.choose(3);
        Host.waitFor(5);
        Host.choose(1);
        Host.waitFor(26);
        // A name left unmoved and flag 0 make this second game differ from the saved one.
        newGame(0, 0);
        rideToMenu();
        Host.choose(3);
        Host.waitFor(5);
        Host.choose(1);
        Host.waitFor(26);
        Host.choose(1);
        Host.waitFor(25);
        // Loading passes state 25 and lands on state 10 with the saved data in place.
        Host.waitFor(10, 10000);
        assertEquals("B", Host.screen.nameBuffer.toString());
        assertEquals(1, GameScreen.level);
        assertArrayEquals(ids, (int[]) Host.get("playerIds"));
        assertArrayEquals(scores, (int[]) Host.get("scores"));
    }
}

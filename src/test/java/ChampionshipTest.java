/*
 * Plays one championship level through the Host helpers and then calls the private calculateScores
 * through reflection to check the bonus rules alone. Both tests share one MIDlet, started once
 * before the class. Because of the name order, the full ride runs first. The second test then
 * works on the screen, the scores array and GameScreen.level as the ride left them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.startToMenu();
    }

    @Test
    public void championshipLevelGivesResultPanelRankingAndFinalTable() throws Exception {
        Host.choose(1);
        Host.waitFor(26);
        Host.choose(0);
        Host.waitFor(8);
        Host.press(Host.UP);
        Host.press(Host.RIGHT);
        Host.press(Host.DOWN);
        // UP, RIGHT, DOWN on the name screen leave the buffer as "BZ", so these key steps are
        // pinned by the assertion.
        assertEquals("BZ", Host.screen.nameBuffer.toString());
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.waitFor(18);
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        Host.waitFor(10);
        int[] ids = (int[]) Host.get("playerIds");
        assertEquals("[1, 0, 2, 3, 4]", Arrays.toString(ids));
        Host.rideFromCard();
        Host.crash();
        // Here one crash costs a life and leaves 2, while the practice ride in PracticeTest keeps
        // 3 after a crash.
        assertEquals(2, Host.screen.bike.lives);
        Host.throttleTo(28);
        assertEquals(20, Host.screen.timeBonus);
        assertEquals(10, Host.screen.completionBonus);
        assertEquals(20, Host.screen.lifeBonus);
        Host.press(Host.FIRE);
        Host.waitFor(21);
        int[] scores = Host.screen.rankScores;
        for (int i = 1; i < 5; i++) {
            // Each rank score is at least the next one, so the table is sorted from highest to
            // lowest.
            assertTrue(scores[i - 1] >= scores[i]);
        }
        boolean ranked = false;
        for (int i = 0; i < 5; i++) {
            // Rider id 1 must stand somewhere with exactly 50, the sum 20 + 10 + 20 of the three
            // bonuses asserted above.
            ranked |= Host.screen.rankIds[i] == 1 && scores[i] == 50;
        }
        assertTrue(ranked);
        // Setting the static level to 13 before confirming sends the flow on through state 27 and
        // then state 5 rather than back to state 10.
        GameScreen.level = 13;
        Host.press(Host.FIRE);
        Host.waitFor(27);
        Host.press(Host.FIRE);
        Host.waitFor(5);
    }

    @Test
    public void lostLivesOrALateFinishGiveNoBonus() throws Exception {
        Method calculateScores = GameScreen.class.getDeclaredMethod("calculateScores");
        calculateScores.setAccessible(true);
        int[] scores = (int[]) Host.get("scores");
        int opponent = scores[1];
        // With 599 left the time bonus is 0; with one life the life bonus is 10 and the completion
        // bonus stays 10.
        Host.screen.timeLeft = 599;
        Host.screen.bike.lives = 1;
        GameScreen.level = 0;
        calculateScores.invoke(Host.screen);
        assertEquals(0, Host.screen.timeBonus);
        assertEquals(10, Host.screen.completionBonus);
        assertEquals(10, Host.screen.lifeBonus);
        // The opponent at index 1 gains between 10 and 50 points on one call.
        assertTrue(scores[1] >= opponent + 10 && scores[1] <= opponent + 50);
        int player = scores[0];
        // With no lives, both the completion and life bonuses drop to 0, and the player's score at
        // index 0 stays unchanged.
        Host.screen.bike.lives = 0;
        calculateScores.invoke(Host.screen);
        assertEquals(0, Host.screen.completionBonus + Host.screen.lifeBonus);
        assertEquals(player, scores[0]);
    }
}

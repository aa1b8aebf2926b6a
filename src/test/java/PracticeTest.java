/*
 * Rides the practice track, checks crash and in-ride menu behaviour and which tune plays, and
 * tests the Fixed trig helpers and Throttle without the game. The ride tests share one MIDlet,
 * brought to the main menu before the class. Each ride test ends back at state 5 so the others can
 * start a ride from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class PracticeTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.startToMenu();
    }

    @Test
    public void throttleHeldRidesTrackZeroToTheFinish() throws Exception {
        Host.ride();
        assertEquals(Player.STARTED, Host.player(1).getState());
        // During the ride, player 1 plays and player 0 is held; reaching state 16 at the finish
        // starts player 0 again.
        assertEquals(Player.PREFETCHED, Host.player(0).getState());
        Host.throttleTo(16);
        assertEquals(Player.STARTED, Host.player(0).getState());
        Host.press(Host.FIRE);
        Host.waitFor(6);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(5);
    }

    @Test
    public void cosineAndSineGiveTheirOwnValues() {
        // Fixed trig returns 4096 for one, so cos 0 and sin of PI/2 must come within 8 of 4096.
        assertEquals(4096, Fixed.cos(0), 8);
        assertEquals(0, Fixed.sin(0), 8);
        assertEquals(4096, Fixed.sin(Fixed.PI / 2), 8);
    }

    @Test
    public void aThrottleStopsBelowTheThresholdItIsGiven() {
        Throttle throttle = new Throttle(Fixed.fromDecimal(0, 2500), Fixed.fromDecimal(0, 6000), Fixed.fromDecimal(0, 5000));
        throttle.applyInput(true, false);
        // A single call with the first flag true already leaves this throttle stopped.
        assertTrue(throttle.isStopped());
    }

    @Test
    public void aCrashCostsTimeButNoLife() throws Exception {
        Host.ride();
        int time = Host.screen.timeLeft;
        Host.crash();
        // A practice crash takes more than 50 off timeLeft but leaves all 3 lives.
        assertTrue(Host.screen.timeLeft < time - 50);
        assertEquals(3, Host.screen.bike.lives);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(14);
        // One step up from the first entry wraps to the last, which returns to the main menu.
        Host.choose(-1);
        Host.waitFor(5);
    }

    @Test
    public void inRideMenuRestartsTogglesTheTuneAndLeaves() throws Exception {
        Host.ride();
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor(14);
        Host.choose(0);
        Host.waitFor(100);
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor(14);
        // The first and second entries both go back to state 100, and after the second the intro
        // runs again.
        Host.choose(1);
        Host.waitFor(100);
        assertTrue(Host.screen.introActive);
        Host.press(Host.SOFT_RIGHT);
        // With the intro running, the right soft key is pressed twice here before state 14 is
        // waited for.
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor(14);
        Host.choose(2);
        // The third entry toggles the ride tune off, and fire on it turns it back on. One step
        // down from there, the fourth entry leaves to state 5.
        assertFalse(Host.screen.music.enabled[1]);
        Host.press(Host.FIRE);
        assertTrue(Host.screen.music.enabled[1]);
        Host.choose(1);
        Host.waitFor(5);
    }
}

/*
 * Sends the host's lifecycle calls to a running game and checks how the game reacts to each. Pause
 * gives state 1, resume gives 5, losing the display gives -1 with the ride tune held, getting it
 * back gives 14, and destroy gives 0.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.Test;

public class HostEventsTest {

    @Test
    public void pauseResumeHideAndDestroyReachTheGame() throws Exception {
        Host.startToMenu();
        Host.midlet.pauseApp();
        assertEquals(1, Host.state());
        Host.midlet.startApp();
        assertEquals(5, Host.state());
        Host.ride();
        // MicroEmulator never hides its current screen; a phone's call screen does, as this does.
        Field shownOn = Displayable.class.getDeclaredField("currentDisplay");
        shownOn.setAccessible(true);
        Object display = shownOn.get(Host.screen);
        // With the display field cleared, the screen counts as hidden, and player 1, which plays
        // during a ride, drops back to PREFETCHED.
        shownOn.set(Host.screen, null);
        Host.waitFor(-1);
        assertEquals(Player.PREFETCHED, Host.player(1).getState());
        shownOn.set(Host.screen, display);
        // State 14 is also what the in-ride soft key menu reaches in PracticeTest.
        Host.waitFor(14);
        Host.midlet.destroyApp(true);
        Host.waitFor(0);
    }
}

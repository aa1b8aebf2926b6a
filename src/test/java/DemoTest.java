/*
 * Starts the demo from the third main-menu entry and waits up to ten seconds for panelShown. It
 * checks that a message shows with popup type 0, and that the left soft key brings mode back to 0
 * at state 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DemoTest {

    @Test
    public void demoRidesToItsFirstHintAndASoftKeyReturnsToTheMenu() throws Exception {
        Host.startToMenu();
        Host.choose(2);
        Host.waitFor(11);
        Host.press(Host.SOFT_LEFT);
        long end = System.currentTimeMillis() + 10000;
        while (!((Boolean) Host.get("panelShown")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, Host.get("messageShown"));
        assertEquals(0, Host.get("popupType"));
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(5);
        assertEquals(0, Host.screen.mode);
    }
}

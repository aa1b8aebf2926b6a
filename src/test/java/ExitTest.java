/*
 * Picks the entry one step up from the first, which wraps to the last, and checks that running
 * turns false and that MicroEmulator no longer holds a context for the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        Host.startToMenu();
        Host.choose(-1);
        Host.waitFor(0);
        Thread.sleep(200);
        assertEquals(Boolean.FALSE, Host.get("running"));
        assertNull(MIDletBridge.getMIDletContext(Host.midlet));
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheLanguageScreenAndTheChosenLanguageShows() throws Exception {
        Host.start();
        assertEquals("English", GameData.optionValues[0][0]);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor(23);
        assertEquals("¿Activar sonido?", GameData.soundPrompt[0]);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(5);
        assertEquals("Práctica", GameData.menuLabels[0]);
    }
}

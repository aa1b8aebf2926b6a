/*
 * Checks the first run from launch. Choosing the second language shows Spanish prompts and labels.
 * The RLE and image loaders must read whole files, as seen in the last decoded byte and the last
 * pixel.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    @Test
    public void startReachesTheLanguageScreenAndTheChosenLanguageShows() throws Exception {
        // The language screen's first option is English, so one DOWN press picks the next one.
        assertEquals("English", GameData.optionValues[0][0]);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor(23);
        assertEquals("¿Activar sonido?", GameData.soundPrompt[0]);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(5);
        assertEquals("Práctica", GameData.menuLabels[0]);
    }

    @Test
    public void loadersReadTheWholeFileAtTheLengthItGives() throws Exception {
        // splash.din gives 176 x 208 pixels.
        GameData.loadRleData("/splash.din");
        // The decoded length must be exactly width times height, and the final byte must be set,
        // so the decode reached the end of the file.
        assertEquals(176 * 208, GameData.decodedBytes.length);
        assertEquals(1, GameData.decodedBytes[176 * 208 - 1]);
        // large.dan is larger than the loader's 45000-byte buffer.
        Image image = GameStorage.loadImage("/large.png");
        int[] lastPixel = new int[1];
        image.getRGB(lastPixel, 0, 1, 127, 119, 1, 1);
        // Alpha is masked off, and only the RGB of the bottom-right pixel at (127, 119) is
        // compared.
        assertEquals(0x4080c0, lastPixel[0] & 0xffffff);
    }
}

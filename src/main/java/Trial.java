/*
 * MIDlet entry point that owns one GameScreen and forwards start, pause and destroy events to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Trial extends MIDlet {

	public GameScreen screen;

	protected final void startApp() {

		// A current screen means the MIDlet is being resumed rather than started.
		if (Display.getDisplay(this).getCurrent() == null) {
			screen = new GameScreen(this);
		} else {
			// On resume the existing screen is reused and told to resume before it is shown again.
			screen.resume();
		}

		setScreen(screen);

	}

	protected final void pauseApp() {

		screen.pause();

	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {

		screen.quit();

	}

	public final void exit() {

		// Clears the display before telling the platform that the MIDlet has ended.
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();

	}

	public final void setScreen(Displayable screen) {

		try {

			Display.getDisplay(this).setCurrent(screen);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

}

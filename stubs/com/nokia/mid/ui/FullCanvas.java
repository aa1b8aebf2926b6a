// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (Nokia UI API), which no registry serves: a full-screen Canvas.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: only what GameCanvas uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that takes the whole screen, soft-key area included. */
public abstract class FullCanvas extends Canvas {
    /**
     * This stub accepts commands, unlike Nokia's FullCanvas, which throws IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

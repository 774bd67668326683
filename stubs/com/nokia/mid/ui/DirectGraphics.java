// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only what GameCanvas uses.
package com.nokia.mid.ui;

/** Drawing with ARGB colours, alpha included. */
public interface DirectGraphics {
    /** Fills the polygon of n points (xs[i] + xOffset, ys[i] + yOffset) with the ARGB colour. */
    void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb);
}

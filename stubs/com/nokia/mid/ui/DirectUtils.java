// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only what GameCanvas uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {
    private DirectUtils() {}

    /**
     * Wraps a MIDP Graphics. Fills are drawn as an RGB image with alpha, which the host blends
     * and clips (its drawRGB writes the pixels unblended).
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    left = Math.min(left, xs[i] + xOffset);
                    right = Math.max(right, xs[i] + xOffset);
                    top = Math.min(top, ys[i] + yOffset);
                    bottom = Math.max(bottom, ys[i] + yOffset);
                }
                if (n < 3 || right <= left || bottom <= top) return;
                int w = right - left, h = bottom - top;
                int[] pixels = new int[w * h];
                // even-odd rule, tested at each pixel's centre
                for (int y = 0; y < h; y++) {
                    double py = top + y + 0.5;
                    for (int x = 0; x < w; x++) {
                        double px = left + x + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = n - 1; i < n; j = i++) {
                            double xi = xs[i] + xOffset, yi = ys[i] + yOffset;
                            double xj = xs[j] + xOffset, yj = ys[j] + yOffset;
                            if ((yi > py) != (yj > py) && px < xi + (py - yi) * (xj - xi) / (yj - yi)) {
                                inside = !inside;
                            }
                        }
                        if (inside) pixels[y * w + x] = argb;
                    }
                }
                g.drawImage(Image.createRGBImage(pixels, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}

/*
 * Darkens packed ARGB colors channel by channel.
 */
package io.bayan.android.util;

import android.graphics.Color;

public final class ColorUtils {

    public static int darken(int color, double k) {
        // Red, green and blue are each halved and truncated, so 255 becomes 127, while alpha is
        // copied unchanged.
        int red = (int) (Color.red(color) * 0.5);
        int green = (int) (Color.green(color) * 0.5);
        int blue = (int) (Color.blue(color) * 0.5);
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}

/*
 * Screen orientation, with a helper that is true only for LANDSCAPE.
 */
package io.bayan.common.device;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE;

    public final boolean isLandscape() {
        return this == LANDSCAPE;
    }
}

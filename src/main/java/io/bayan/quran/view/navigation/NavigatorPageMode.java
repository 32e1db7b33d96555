/*
 * Names the reader's three zoom modes. QuranNavigator's ZoomStop pairs each mode with a zoom
 * factor.
 */
package io.bayan.quran.view.navigation;

public enum NavigatorPageMode {
    /** Page fits. */
    NORMAL,
    /** Page maximised. */
    FULL_SCREEN,
    /** Page zoomed. */
    ZOOMED;

    /**
     * True for every mode except ZOOMED, where the page is zoomed.
     */
    public final boolean isNormalOrFullScreen() {
        return this == NORMAL || this == FULL_SCREEN;
    }
}

/*
 * Holds the app's theme colours as shared static constants. Several names are aliases of one
 * object: defaultColor is primaryColor, and backgroundColor and surfaceColor are both paleGreen.
 */
package io.bayan.quran.view.color;

import io.bayan.common.graphics.Color2;

/**
 * Colour palette for the app theme.
 */
public final class ColorPalette extends Color2 {
    // UI Colors
    public static final Color2 primaryColor = Color2.IVORY;
    public static final Color2 secondaryColor = Color2.DEEP_GREEN;
    /** Text in the theme's colorPrimary (res/values), readable on the light surfaces. */
    public static final Color2 PRIMARY = new Color2(0, 105, 92);

    public static final Color2 lightGray = new Color2(231, 231, 229);
    /**
     * Same object as primaryColor, so reassigning primaryColor's value here changes both.
     */
    public static final Color2 defaultColor = primaryColor;
    public static final Color2 darkBlue = new Color2(54, 80, 141);
    public static final Color2 brightBlue = new Color2(65, 128, 244);

    public static final Color2 paleGreen = new Color2(239, 245, 238);
    public static final Color2 backgroundColor = paleGreen;
    public static final Color2 surfaceColor = paleGreen;

    public static final Color2 lightGrey = new Color2(230, 230, 230);
    public static final Color2 mediumGrey = new Color2(170, 170, 170);
    public static final Color2 accentColor = Color2.WHITE;
    public static final Color2 almostWhite = new Color2(250, 250, 250);

    /**
     * The palette is used only through its static fields; this constructor is protected in a final
     * class, so only code in this package can call it.
     */
    protected ColorPalette() {
        super(0);
    }
}

/*
 * Remembers which home-screen page was last shown by reading "homePageIndex" from UserSettings
 * through a single eagerly built instance.
 */
package io.bayan.quran.app.card;

import io.bayan.quran.user.UserSettings;

/**
 * Keeps where the home screen's card feed was left, so that a resumed session shows it there again.
 */
public final class CardManager {
    private static final CardManager INSTANCE = new CardManager();

    private CardManager() {
    }

    public static CardManager getInstance() {
        return INSTANCE;
    }

    /**
     * The index of the home page that was on screen, 0 for the first.
     */
    public int getPageIndex() {
        // The stored long is narrowed to int, and an unset key reads as 0.
        return (int) UserSettings.getInstance().getLong("homePageIndex", 0L);
    }
}

/*
 * Sections a home menu item can open, each with a reference name used as its cache key, plus
 * checks for the Quran, library, video and waitlist sections.
 */
package io.bayan.quran.view;

import io.bayan.common.cache.CacheKeyed;

public enum ViewMode implements CacheKeyed {

    HOME("Home"),
    ME("Me"),
    QURAN("Quran"),
    LIBRARY("Library"),
    MORE("More"),
    GIFT("Gift"),
    TUTORIAL("Tutorial"),
    VIDEO("Video"),
    FREE_SUBSCRIPTIONS("Free Subscriptions"),
    SETTINGS("Settings"),
    WAITLIST("Waitlist"),
    PRAYERS("Prayers"),
    ATHKAR("Athkar");

    private final String mReferenceName;

    ViewMode(final String referenceName) {
        mReferenceName = referenceName;
    }

    /**
     * The cache key is the reference name, not the constant name, so FREE_SUBSCRIPTIONS keys as
     * "Free Subscriptions", with a space.
     */
    @Override
    public String getCacheKey() {
        return mReferenceName;
    }

    public boolean isQuran() {
        return this == QURAN;
    }

    public boolean isLibrary() {
        return this == LIBRARY;
    }

    /**
     * The videos are a subscription feature.
     */
    public boolean requiresSubscription() {
        return this == VIDEO;
    }

    /**
     * The Bayan Pro tab, shown only to users without a Pro subscription.
     */
    public boolean isPremiumOnly() {
        return this == WAITLIST;
    }
}

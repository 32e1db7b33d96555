/*
 * Gesture kinds for gesture events, each sent by a fixed reference name such as "LongPress" rather
 * than by its constant name.
 */
package io.bayan.quran.service.analytics;

import io.bayan.common.cache.CacheKeyed;

public enum GestureType implements CacheKeyed {

    TAP("Tap"),
    DOUBLE_TAP("DoubleTap"),
    LONG_PRESS("LongPress"),
    SWIPE("Swipe"),
    FLICK("Flick"),
    PINCH("Pinch");

    private final String mReferenceName;

    GestureType(String referenceName) {
        this.mReferenceName = referenceName;
    }

    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }
}

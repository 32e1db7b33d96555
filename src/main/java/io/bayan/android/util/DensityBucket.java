/*
 * Declaration order sets ordinal and compareTo, so a lower bucket always compares below a higher
 * one.
 */
package io.bayan.android.util;

/**
 * Android screen density buckets, from lowest to highest; each carries its resource qualifier.
 */
public enum DensityBucket {
    LDPI("ldpi"),
    MDPI("mdpi"),
    HDPI("hdpi"),
    XHDPI("xhdpi"),
    XXHDPI("xxhdpi"),
    XXXHDPI("xxxhdpi"),
    XXXXHDPI("xxxxhdpi");

    /**
     * Package-private, so the qualifier can be read only within io.bayan.android.util.
     */
    final String mValue;

    private DensityBucket(final String value) {
        mValue = value;
    }
}

/*
 * Holds three int variant constants, 1 to 3, and cannot be built from outside its package or
 * subclasses.
 */
package io.bayan.quran.view.content;

public final class ContentType {

    public static final int VARIANT_1 = 1;
    public static final int VARIANT_2 = 2;
    public static final int VARIANT_3 = 3;
    private static final int[] VARIANTS = new int[] {
            VARIANT_1,
            VARIANT_2,
            VARIANT_3,
    };

    protected ContentType() {}
}

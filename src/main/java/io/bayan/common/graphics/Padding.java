/*
 * Insets with only the zero and equal-on-every-side constructors.
 */
package io.bayan.common.graphics;

public final class Padding extends Insets {
    public static final Padding EMPTY = new Padding();

    public Padding() {
    }

    public Padding(double all) {
        super(all);
    }
}

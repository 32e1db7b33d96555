/*
 * Marks the blank column that layoutRow places beside a word, with bounds set by LayoutBuilder.
 */
package io.bayan.quran.layout.word;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.hittest.Placement;

public final class PaddingLayout extends Placement {

    Bounds bounds;

    @Override
    public final Bounds toLayout() {
        return bounds;
    }
}

/*
 * Declares one callback through which a caller hands a Size to an implementing object.
 */
package io.bayan.quran.view;

import io.bayan.common.geometry.Size;

public interface Measurable {

    void applySize(Size size);
}

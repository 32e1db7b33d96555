/*
 * Contract for something that shows text within given bounds and later hides it.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.geometry.Bounds;

public interface Transport {
    void show(String text, Bounds bounds);

    void hide();
}

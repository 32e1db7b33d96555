/*
 * Frame that wraps a scene and adds nothing beyond the base constructor.
 */
package io.bayan.quran.view.k;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Scene;

public final class NavigationFrame extends Frame {

    public NavigationFrame(Scene scene) {
        super(scene);
    }
}

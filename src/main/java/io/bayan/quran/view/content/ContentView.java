package io.bayan.quran.view.content;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Size;

/**
 * Scene that can be given an index and a size and be redrawn.
 */
public interface ContentView extends Scene {

    void setIndex(int index);

    void setSize(Size size);

    void refresh();

    /**
     * Draws the content laid out last; the callback hears when drawing ends or fails.
     */
    void render(VoidCallback callback);
}

/*
 * Scene that can be given a page and can report whether it has finished loading.
 */
package io.bayan.quran.view.k;

import io.bayan.common.layout.Scene;
import io.bayan.quran.entity.Page;

public interface PageScene extends Scene {
    boolean isLoaded();

    void setPage(Page value);
}

/*
 * Frame built around a PageScene. Page assignment and load status are forwarded to that scene by
 * casting the frame's view back to PageScene.
 */
package io.bayan.quran.view.k;

import io.bayan.common.layout.Frame;
import io.bayan.quran.entity.Page;

public final class SnapshotFrame extends Frame {

    public SnapshotFrame(PageScene scene) {
        super(scene);
    }

    final void setPage(Page value) {
        ((PageScene) super.getView()).setPage(value);
    }

    public final boolean isLoaded() {
        return ((PageScene) super.getView()).isLoaded();
    }
}

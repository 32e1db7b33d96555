/*
 * Text view over a CompactHost whose line limit is set to 100 at construction; both accessors
 * return that host cast to CompactHost.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.layout.Scene;

public final class BoundedView extends TextView2 {
    @Override
    public final Scene getView() {
        return (CompactHost) super.getTextPeer();
    }

    public BoundedView(CompactHost host) {
        super(host);
        ((CompactHost) super.getTextPeer()).setMaxLines2(100);
    }

    public final CompactHost getTextPeer() {
        return (CompactHost) super.getTextPeer();
    }
}

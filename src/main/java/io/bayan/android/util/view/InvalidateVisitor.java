/*
 * Visitor for ViewUtils.visitViews that drops each view's drawing cache and then requests a
 * redraw.
 */
package io.bayan.android.util.view;

import android.view.View;

public final class InvalidateVisitor implements ViewUtils.ViewVisitor {
    public InvalidateVisitor() {
    }

    @Override
    public final void visit(View view) {
        view.destroyDrawingCache();
        view.invalidate();
    }
}

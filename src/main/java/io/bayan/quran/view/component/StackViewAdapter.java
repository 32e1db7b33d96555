/*
 * Wraps an AndroidStackView built with the given orientation. Once attached, it turns off clipping
 * on the stack and also on the stack's parent when that parent is a ViewGroup, so that stacked
 * items are not clipped.
 */
package io.bayan.quran.view.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.quran.view.AndroidStackView;

public final class StackViewAdapter extends BasePresenter {
    @Override
    public final Object getData() {
        return (AndroidStackView) super.getView();
    }

    public StackViewAdapter(Context context, ViewBounds orientation) {
        // The public constructor always creates a new stack view from the context.
        this(new AndroidStackView(context), orientation);
    }

    private StackViewAdapter(AndroidStackView view, ViewBounds orientation) {
        super(view);

        ((AndroidStackView) super.getView()).setOrientation(orientation);
    }

    @Override
    protected final void onPostAttach() {
        super.onPostAttach();

        //region Disable clip between stack items
        final AndroidStackView stack = (AndroidStackView) super.getView();

        ViewUtils.disableClipping(stack, false);

        if (stack.getParent() instanceof ViewGroup) {
            View parent = (View) stack.getParent();

            ViewUtils.disableClipping(parent, false);
        }

        //endregion
    }
}

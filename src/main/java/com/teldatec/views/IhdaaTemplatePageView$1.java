package com.teldatec.views;

import android.view.MotionEvent;
import android.view.View;

public final class IhdaaTemplatePageView$1 implements View.OnTouchListener {
    final IhdaaTemplatePageView pageView;

    public IhdaaTemplatePageView$1(IhdaaTemplatePageView pageview) {
        this.pageView = pageview;
    }

    /**
     * Clears the hint on first touch. Returning false lets the editor still handle the touch for
     * focus and the cursor.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        pageView.templateEditor.setHint("");
        return false;
    }
}

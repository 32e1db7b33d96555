package io.bayan.quran.view.component;

import android.view.View;

import io.bayan.quran.view.AndroidQuranNavigatorView;

/**
 * Wraps a view that must be an AndroidQuranNavigatorView. Every getter casts to it.
 */
public final class NavigatorViewAdapter extends SizedViewPresenter {
    @Override
    public final View getView() {
        return (AndroidQuranNavigatorView) view;
    }

    @Override
    public final Object getNativeView() {
        return (AndroidQuranNavigatorView) view;
    }

    public NavigatorViewAdapter(View view) {
        super(view);
    }

    public final AndroidQuranNavigatorView getNavigatorView(){
        return (AndroidQuranNavigatorView) view;
    }
}

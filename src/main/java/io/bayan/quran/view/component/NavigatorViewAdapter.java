/*
 * Exposes a navigator view through SizedViewPresenter. getView, getData and getNavigatorView all
 * return the inherited data field cast to AndroidQuranNavigatorView, so each throws
 * ClassCastException if data holds another type.
 */
package io.bayan.quran.view.component;

import android.view.View;

import io.bayan.quran.view.AndroidQuranNavigatorView;

public final class NavigatorViewAdapter extends SizedViewPresenter {
    @Override
    public final View getView() {
        return (AndroidQuranNavigatorView) data;
    }

    @Override
    public final Object getData() {
        return (AndroidQuranNavigatorView) data;
    }

    public NavigatorViewAdapter(View view) {
        super(view);
    }

    public final AndroidQuranNavigatorView getNavigatorView(){
        return (AndroidQuranNavigatorView) data;
    }
}

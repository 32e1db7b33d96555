/*
 * Singleton PanelProvider that builds new panels on every call, using the application as their
 * context. The player panel is an image view wrapped in its presenter. The overlay panel is an
 * empty FrameLayout, tagged with SessionListView's class name and turned into a session list
 * through a GenericViewAdapter.
 */
package io.bayan.quran.view;

import android.widget.FrameLayout;

import io.bayan.android.app.BayanApplication;
import io.bayan.quran.view.component.GenericViewAdapter;
import io.bayan.quran.view.component.IhdaImagePresenter;
import io.bayan.quran.view.content.DownloadableContentView;
import io.bayan.quran.view.session2.SessionListView;

public final class ViewFactory2 implements PanelProvider {

    private static ViewFactory2 instance = new ViewFactory2();

    public static ViewFactory2 getInstance() {
        return instance;
    }

    private ViewFactory2() {

    }

    @Override
    public final DownloadableContentView getPlayerPanel() {

        // The caller receives the presenter, not this view; the view is reached through the
        // presenter.
        AndroidIhdaImageView view = new AndroidIhdaImageView(BayanApplication.getInstance());
        IhdaImagePresenter imagePresenter = new IhdaImagePresenter(view);


        return imagePresenter;
    }

    @Override
    public final SessionListView getOverlayPanel() {

        FrameLayout layout = new FrameLayout(BayanApplication.getInstance());
        layout.setTag(SessionListView.class.getName());

        GenericViewAdapter adapter = new GenericViewAdapter(layout);

        SessionListView listView = new SessionListView(adapter);

        return listView;
    }
}

/*
 * Shows the book panel scrolled to a verse. The view is inflated and bound once, then reused. Each
 * onCreateView takes the one-shot pendingVerse if set, otherwise the current verse. If the verse
 * is already buffered, the panel scrolls to it; otherwise it is re-rendered there. The static
 * panelOpen flag is cleared on destroy.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.ui.ContentBookPanel;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;
import com.teldatec.views.BookPanelView;
import com.teldatec.views.BookPanelView.BookTitlesUpdater;

import io.bayan.android.app.BayanApplication;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.view.navigation.QuranViewFactory;

public class BookPanelFragment extends BaseFragment {

    /**
     * Static state shared across instances; cleared in onDestroy.
     */
    public static boolean panelOpen;
    /**
     * One-shot verse override: consumed and reset to null by the next onCreateView.
     */
    public static Verse pendingVerse;
    private View panelView;
    public BookPanelView bookPanel;
    private QuranActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (QuranActivity) getActivity();

        // Inflation and binding happen only on the first call; later calls only reposition the
        // existing panel.
        if (panelView == null) {
            panelView = inflater.inflate(R.layout.fragment_book_panel, container, false);
            ContentBookPanel.bindViews(panelView);
            bookPanel = ContentBookPanel.getBookPanelView();
            panelView.setY(UiUtils.getStatusBarHeight());
        }

        Verse verse;
        if (pendingVerse == null) {
            verse = QuranViewFactory.getInstance().getCurrentVerse();
        } else {
            verse = pendingVerse;
            pendingVerse = null;
        }

        BookPanelView bookPanelView = bookPanel;
        if (verse != null) {
            // Avoid a full re-render if the buffered range already contains the verse
            Verse firstVerse = bookPanelView.leftContent.getFirstBufferedVerse();
            Verse lastVerse = bookPanelView.leftContent.getLastBufferedVerse();
            // For example, with verses 10 to 40 buffered, verse 25 is only scrolled to, while
            // verse 50 triggers showAtVerse. The right column scrolls only in dual-column mode.
            if (firstVerse != null && lastVerse != null
                    && verse.getId() >= firstVerse.getId()
                    && verse.getId() <= lastVerse.getId()) {
                bookPanelView.leftContent.scrollToVerse(verse);
                if (bookPanelView.isDualColumn()) {
                    bookPanelView.rightContent.scrollToVerse(verse);
                }
            } else {
                BookPanelView.showAtVerse(verse);
            }
        }
        // Posting runs the title update after the pending scroll or render has been queued.
        bookPanelView.leftTitle.post(new BookTitlesUpdater(bookPanelView));

        return panelView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        panelOpen = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The menu is invalidated before setHasOptionsMenu(false), so the rebuilt menu is formed
        // from the activity's state while this panel is showing.
        activity.setStatusBarVisible(true);
        UiUtils.setStatusBarColor(activity, BayanApplication.getColorById(R.color.colorPrimaryDark));
        activity.invalidateOptionsMenu();
        setHasOptionsMenu(false);
    }

    @Override
    public final boolean isViewReady() {
        return super.isViewReady();
    }
}

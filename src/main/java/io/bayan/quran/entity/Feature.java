/*
 * Shows an introductory tip for a feature. The reader is first switched to the Quran view. The tip
 * is shown at once if the first visible page is a regular Quran page or is the target page.
 * Otherwise the tip is stored as the navigator's pending action and the navigator scrolls to the
 * target page, so the tip appears after the page changes. getCacheKey maps the feature ids 1 to 6
 * to fixed names.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.base.FeatureEntity;
import io.bayan.quran.service.tip.TipType;
import io.bayan.quran.service.tip.Tips;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.navigation.QuranNavigator;

/**
 * Model class for {@link FeatureEntity}
 */
public class Feature extends FeatureEntity implements CacheKeyed {

    private static boolean isCurrentPage(Page page) {
        if (page == null) {
            return false;
        }

        Page currentPage = AppBootstrap.getAppComponent().getNavigator().getFirstVisiblePage();

        // A null visible page is logged and treated as no match, so the method returns false.
        if (currentPage == null) {
            Logger.error("Invalid Quran page, current quran page should not be null");
        } else if (currentPage.getNumber() == page.getNumber()) {
            return true;
        }

        return false;
    }

    private static void showQuranFeature() {
        QuranView quranView = AppBootstrap.getAppComponent().getReaderView();
        quranView.onItemSelected(quranView.findItem(ViewMode.QURAN));
    }

    /**
     * Launching an introductory tutorial tip for this feature
     */
    public void launch(TipType tipType) {
        // With no page given, the target defaults to the first Quran page.
        launch(tipType, Page.getFirstPage());
    }

    /**
     * Launching an introductory tutorial tip for this feature
     */
    public void launch(TipType tipType, Page quranPage) {
        Page fisrtVisibleQuranPage = AppBootstrap.getAppComponent().getNavigator().getFirstVisiblePage();

        boolean isQuranPage = true;
        if (fisrtVisibleQuranPage == null) {
            Logger.error("Invalid Quran page, current quran page should not be null");
            isQuranPage = false;
        } else if (fisrtVisibleQuranPage.isSpecialPage() || fisrtVisibleQuranPage.isImagePage()) {
            isQuranPage = false;
        }

        // When the visible page is a regular Quran page, the tip is shown right away even if
        // quranPage is a different page. The target page only matters when the visible page is
        // null, special or an image page.
        if (isQuranPage || isCurrentPage(quranPage)) {
            showQuranFeature(); // Show Quran feature if we are in quran page..
            Tips.showTip(tipType, null, 0.0F, true);
            return;
        }

        // The pending action must be set before navigating so that the tip is picked up once the
        // new page is shown.
        showQuranFeature();
        // Add action to pending tip so it will show after the Quran view is ready and page is changed
        AppBootstrap.getAppComponent().getNavigator().pendingAction = tipType;

        // Scroll to Quran Page
        if (!isCurrentPage(quranPage)) {
            QuranNavigator quranNavigator = AppBootstrap.getAppComponent().getNavigator();
            // If there is still no visible page, the method returns without navigating, and the
            // pending action stays set.
            if (quranNavigator.getFirstVisiblePage() == null) {
                Logger.error("Invalid Quran page, current quran page should not be null");
                return;
            }

            // A null target navigates to the last page.
            quranNavigator.navigateToPage(quranPage == null ? Page.getLastPage() : quranPage);
        }
    }

    /**
     * Method to return a unique key for this entity type
     */
    @Override
    public final String getCacheKey() {
        // The id is cast to int. Every id outside 1 to 6 shares the key "UnknownFeature".
        switch ((int) getId()) {
            case 1:
                return "VerseMenuFeature";
            case 2:
                return "VerseContentFeature";
            case 3:
                return "InstantWordContentFeature";
            case 4:
                return "PhonicsFeature";
            case 5:
                return "PinchToZoomFeature";
            case 6:
                return "CurrentPageOnOtherDeviceFeature";
            default:
                return "UnknownFeature";
        }
    }
}

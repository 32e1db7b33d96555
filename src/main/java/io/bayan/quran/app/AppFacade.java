/*
 * Declares the accessors through which the app reaches its shared navigation, view, resource,
 * configuration, analytics and billing objects, plus actions for sharing text, updating backup
 * state and clearing the session.
 */
package io.bayan.quran.app;

import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.billing.PurchaseService2;
import io.bayan.quran.view.PanelProvider;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.navigation.QuranNavigator;

/**
 * The App facades
 */
public interface AppFacade {
    /**
     * Interface fields are implicitly public static final, so this one registry is shared by every
     * implementation and every caller.
     */
    WeakEventRegistry eventRegistry = new WeakEventRegistry();

    public QuranNavigator getNavigator();

    public QuranView getReaderView();

    public Navigator getSearchView();

    public PanelProvider getPageView();

    public ResourceLocator getResourceCatalog();

    public PeriodicConfigRefresher getRefresher();

    public void updateBackupState();

    public AnalyticsLogger getScheduler();

    public PurchaseService2 getSyncService();

    public void shareText(String subject, String text);

    public SubscriptionSync getSubscriptionSync();

    public void clearSession();
}

/*
 * Installs itself as the shared ListenerRegistry and forwards every AppBootstrap language change
 * to its registered listeners through notifyListeners.
 */
package io.bayan.quran.service.sync2;

import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.quran.app.AppBootstrap;

public final class QuranSyncService extends ListenerRegistry
{
    private final AppBootstrap.LanguageChangeListener listener = new AppBootstrap.LanguageChangeListener()
    {
        @Override
        public final void onLanguageChanged()
        {
            notifyListeners();
        }
    };


    public QuranSyncService()
    {
        // Each construction replaces both the global registry instance and the bootstrap's
        // language listener, so the most recently created service wins.
        ListenerRegistry.INSTANCE = this;
        AppBootstrap.setLanguageListener(listener);
    }
}

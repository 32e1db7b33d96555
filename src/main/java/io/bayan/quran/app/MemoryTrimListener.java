/*
 * Singleton registered for Android memory callbacks that turns memory pressure into three Notifier
 * phases for its listeners, and reports itself attached only while the app is visible.
 */
package io.bayan.quran.app;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.ContextUtils;
import io.bayan.common.device.Notifier;

/**
 * Alert notifier for low memory situation.
 */
public final class MemoryTrimListener extends Notifier implements ComponentCallbacks2 {
    private MemoryTrimListener() {
        // Disable constructor
    }

    public static MemoryTrimListener getInstance() {
        return instance;
    }

    /**
     * Singleton instance.
     */
    private static MemoryTrimListener instance = new MemoryTrimListener();

    @Override
    public final void onTrimMemory(int level) {
        // RUNNING_MODERATE maps to FIRST and RUNNING_LOW to SECOND; every other level, including
        // RUNNING_CRITICAL and the background and UI-hidden levels, maps to THIRD, as onLowMemory
        // does.
        if (level == TRIM_MEMORY_RUNNING_MODERATE) {
            notifyListeners(Notifier.Phase.FIRST);
        } else if (level == TRIM_MEMORY_RUNNING_LOW) {
            notifyListeners(Notifier.Phase.SECOND);
        } else {
            notifyListeners(Notifier.Phase.THIRD);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public final void onLowMemory() {
        notifyListeners(Notifier.Phase.THIRD);
    }

    @Override
    public final boolean isAttached() {
        return ContextUtils.isAppVisible(BayanApplication.getInstance());
    }
}

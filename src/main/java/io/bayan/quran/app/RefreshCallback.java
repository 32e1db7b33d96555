package io.bayan.quran.app;

import java.util.Timer;

import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;

/**
 * Schedules the next configuration refresh once a fetch completes.
 */
final class RefreshCallback implements VoidCallback {
    final PeriodicConfigRefresher refresher;

    RefreshCallback(PeriodicConfigRefresher refresher) {
        this.refresher = refresher;
    }

    /**
     * Success and failure both schedule the next run, so refreshing continues after errors.
     */
    @Override
    public final void onSuccess() {
        // Schedule next auto refresh
        new Timer().schedule(new RefreshTask(refresher), refresher.refreshIntervalSeconds * 1000);
    }

    @Override
    public final void onError(Exception e) {
        // Schedule next auto refresh after the shorter retry interval
        new Timer().schedule(new RefreshTask(refresher), refresher.retryIntervalSeconds * 1000);

        Logger.error(e, "Get configuration failed.");
    }
}

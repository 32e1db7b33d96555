package io.bayan.quran.app;

import java.util.Timer;
import java.util.TimerTask;

import io.bayan.common.callback.VoidCallback;

/**
 * Fetches the configuration and schedules the next refresh.
 */
final class RefreshTask extends TimerTask {
    final PeriodicConfigRefresher refresher;

    RefreshTask(PeriodicConfigRefresher refresher) {
        this.refresher = refresher;
    }

    /**
     * Each run fetches once and, on either outcome, schedules a fresh task on a new Timer, keeping
     * a single chain of refreshes.
     */
    @Override
    public final void run() {
        AppConfigManager.getInstance().fetchConfiguration(new VoidCallback() {
            @Override
            public final void onSuccess() {
                // Schedule next auto refresh
                new Timer().schedule(new RefreshTask(refresher), refresher.refreshIntervalSeconds * 1000);
            }

            @Override
            public final void onError(Exception e) {
                // Schedule next auto refresh after the shorter retry interval
                new Timer().schedule(new RefreshTask(refresher), refresher.retryIntervalSeconds * 1000);
            }
        });
    }
}

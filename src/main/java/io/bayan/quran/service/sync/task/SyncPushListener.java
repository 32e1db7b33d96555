/*
 * Collects the per-item results an applier reports for one change group into the map that
 * SyncPullListener then hands to scope listeners.
 */
package io.bayan.quran.service.sync.task;

import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;

import java.util.Map;

final class SyncPushListener implements ValueCallback<Map<Long, SyncItemChange.ChangeType>> {
    final SyncPullListener outer;
    /**
     * The same map instance that SyncPullListener created for this group.
     */
    final Map changes;

    SyncPushListener(SyncPullListener outer, Map changes) {
        this.outer = outer;
        this.changes = changes;
    }

    @Override
    public final void onSuccess(Map<Long, SyncItemChange.ChangeType> results) {
        new StringBuilder("SyncTask: scope {").append(outer.remoteScope).append("} changes applied successfully");

        // Null results leave the map unchanged, and an error is only logged, so the group's map
        // stays as it was.
        if (results != null) {
            changes.putAll(results);
        }
    }

    @Override
    public final void onError(Exception e) {
        Logger.errorException(e);
    }
}

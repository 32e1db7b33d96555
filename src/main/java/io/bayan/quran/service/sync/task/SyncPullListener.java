/*
 * Handles the batch returned when an outdated scope is pulled. It first stores the batch version
 * on the local scope, then goes through each change group: it asks the registered sync client for
 * an applier, gives it the task's entities and, for database appliers, the database named after
 * the item type, and then pushes the scope. Results gathered by SyncPushListener go to the task's
 * scope listeners after every group. A null or empty batch only marks the scope done in the task's
 * monitor.
 */
package io.bayan.quran.service.sync.task;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.SyncBatch;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.service.sync.apply.DatabaseChangeApplier;
import io.bayan.common.service.sync.apply.ChangeApplier;
import io.bayan.common.storage.sqlite.Database;
import io.bayan.common.storage.sqlite.DatabaseManager;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SyncPullListener implements ValueCallback<SyncBatch> {
    /**
     * Owning task, whose monitor, stop flag, entities, push step and listeners are used below.
     */
    final SyncTask syncTask;
    final SyncScope remoteScope;
    /**
     * Scope that takes the pulled version, is saved on push and is marked done.
     */
    final SyncScope localScope;

    SyncPullListener(SyncTask syncTask, SyncScope remoteScope, SyncScope localScope) {
        this.syncTask = syncTask;
        this.remoteScope = remoteScope;
        this.localScope = localScope;
    }

    @Override
    public final void onSuccess(SyncBatch remoteChanges) {
        new StringBuilder("SyncTask: scope {").append(remoteScope).append("} changes pulled successfully");

        // validate remoteChanges
        if (remoteChanges == null) {
            Logger.error("SyncTask: Invalid SynchableScopeChanges, SynchableScopeChanges mustn't be null");
            syncTask.monitor.onScopeDone(localScope);
            return;
        }

        // The version is stored before any change is applied, so it is kept even if applying fails
        // later or the task stops partway through the batch.
        localScope.setVersion(remoteChanges.version);
        final List<SyncItemChange> batchList = remoteChanges.items;

        if (ListUtils.isEmpty(batchList)) {
            Object[] logArgs = {remoteChanges.type, localScope.getType()};
            syncTask.monitor.onScopeDone(localScope);
            return;
        }

        // Checked before each group; once stop() has run, the rest of the batch is dropped without
        // pushing or marking the scope done.
        for (SyncItemChange change : batchList) {
            if (syncTask.mStopped) {
                return;
            }

            // A fresh map for each group, filled by SyncPushListener; listeners receive it even
            // when nothing was added.
            Map<Long, SyncItemChange.ChangeType> results = new HashMap<>();

            try {
                // A group with no items is not applied, but the scope is still pushed and
                // listeners are still told.
                if (!ListUtils.isEmpty(change.items)) {
                    new StringBuilder("SyncTask: scope {").append(remoteScope).append(
                            "} changes will be applied locally");

                    ChangeApplier applier = ServiceRegistry.services.getSyncClient().createApplier(localScope, change);
                    // A group with no applier is not pushed; the continue still runs the finally
                    // block, so listeners get an empty map for it.
                    if (applier == null) {
                        Logger.error("Can't create an applier for this change: %s", change);
                        continue;
                    }

                    if (syncTask.entities != null) {
                        applier.setEntities(syncTask.entities);
                    }

                    if (applier instanceof DatabaseChangeApplier) {
                        // The database is looked up by the change's item type name.
                        Database database = DatabaseManager.getInstance().getDatabaseByName(change.getItemType());
                        if (database == null) {
                            Logger.error("SyncTask: Database is null for entity type: %s", change.getItemType());
                            // Skips applying this change but still pushes the scope, then moves on
                            // to the remaining changes; the finally block notifies listeners.
                            syncTask.pushScope(localScope, remoteScope);
                            continue;
                        }
                        ((DatabaseChangeApplier) applier).setDatabase(database);
                    }
                    // The results reach the map before the push below only if the applier calls
                    // back before apply returns.
                    applier.apply(new SyncPushListener(this, results));
                }

                new StringBuilder("SyncTask: scope {").append(remoteScope).append("} changes will be pushed");
                syncTask.pushScope(localScope, remoteScope);
            } finally {
                // Runs on every way out of the try block, so each group produces one notification.
                syncTask.notifyListeners(this.localScope, results);
            }
        }
    }

    @Override
    public final void onError(Exception ex) {
        // A failed pull still marks the scope done so the run can complete; the local version is
        // left unchanged.
        syncTask.monitor.onScopeDone(localScope);
        Logger.error(String.format("SyncTask: Failed pull operation for scope '%s'", localScope.getType()), ex);
    }
}

/*
 * Shared sync task for app-wide scopes. It fetches the scope list from the sync API, resolves each
 * remote scope type to a local AppSyncScope, and pulls changes for outdated scopes through the
 * same API. The inherited start() calls these in order: fetchScopes first, then findScope and,
 * where needed, pullScope for each scope. This class supplies only those three lookups.
 */
package io.bayan.quran.service.sync.task;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncBatch;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.service.sync.SyncApi;

import java.util.ArrayList;
import java.util.List;

public final class AppSyncTask extends SyncTask {

    /**
     * Created with no entities, so the inherited entities field is an empty array.
     */
    private static AppSyncTask instance = new AppSyncTask(false);

    public static AppSyncTask getInstance() {
        return instance;
    }

    private AppSyncTask(boolean periodic, Entity... list) {
        super(false, list);
    }

    @Override
    protected final SyncScope findScope(String scopeType) {
        return AppSyncScope.findByType(scopeType);
    }

    @Override
    public final void fetchScopes(final ListCallback<SyncScope> callback) {
        SyncApi.getInstance()
                .getAppSyncScopes(new ListCallback<AppSyncScope>() {
                    @Override
                    public final void onSuccess(List<AppSyncScope> list) {
                        // With a null callback, both the result and any error are dropped.
                        if (callback != null) {
                            // Copied into a new List<SyncScope> because Java generics do not allow
                            // a List<AppSyncScope> to be passed where a List<SyncScope> is
                            // expected.
                            List<SyncScope> syncScopes = new ArrayList<>();
                            syncScopes.addAll(list);
                            callback.onSuccess(syncScopes);
                        }
                    }

                    @Override
                    public final void onError(Exception ex) {
                        if (callback != null) {
                            callback.onError(ex);
                        }
                    }
                });
    }

    @Override
    public final void pullScope(SyncScope scope, ValueCallback<SyncBatch> listener) {
        // SyncTask passes the local scope returned by findScope here; a scope that is not an
        // AppSyncScope throws ClassCastException at this cast.
        SyncApi.getInstance().getAppSyncChanges((AppSyncScope) scope, listener);
    }
}

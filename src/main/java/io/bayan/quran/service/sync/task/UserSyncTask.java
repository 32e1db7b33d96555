/*
 * Keeps one sync task per user in a static map and syncs that user's scopes through a
 * UserSyncContext. fetchScopes lists the user's scopes, pullScope fetches a scope's changes, and
 * pushScope sends queued local changes and, when the push succeeds, stores the returned version
 * and removes those changes from the queue. Each finished scope is reported to the inherited
 * monitor, and once the monitor is complete the task removes itself from the map; stop removes it
 * as well. The user always comes from the entities first and otherwise from the current user.
 */
package io.bayan.quran.service.sync.task;

import io.bayan.common.api.ApiException;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.SyncBatch;
import io.bayan.common.service.sync.SyncQueueManager;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.quran.service.sync.UserSyncContext;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserSyncTask extends SyncTask {

    /**
     * One task per user id; create reuses an existing entry instead of creating a second task for
     * the same user.
     */
    private static Map<Long, UserSyncTask> tasksByUser = new HashMap<>();

    /**
     * Returns the first User among the entities, or null (with a warning) when none is present.
     */
    private static User findUser(Entity ...entities) {
        // When several users are passed, the first one wins.
        User user = null;
        for (Entity e : entities) {
            if (e instanceof User) {
                user = (User)e;
                break;
            }
        }

        if (user == null) {
            Logger.warn("SyncTask: Passed context doesn't contain user object");
        }
        return user;
    }

    /**
     * Falls back to the current user when the entities carry none; returns null if there is no
     * user at all.
     */
    public static UserSyncTask create(boolean periodic, Entity ...entities) {

        // A user among the entities takes priority over the current user.
        User user = findUser(entities);
        if (user == null) {
            user = io.bayan.quran.user.User.getCurrentUser();
            if (user == null) {
                return null;
            }
        }

        UserSyncTask task = tasksByUser.get(user.getId());

        if (task == null) {
            // The task is built with the user as its only entity, so any other entities passed to
            // create are not kept.
            task = new UserSyncTask(periodic, user);
            tasksByUser.put(user.getId(), task);
        } else {
            // An existing task is stopped before being returned, and stop() also unregisters it,
            // so the map entry is removed.
            task.stop();
            // A fresh task with the new periodic flag replaces the old one under the same id, so
            // one user never has two tasks in the map.
            task = new UserSyncTask(periodic, user);
            tasksByUser.put(user.getId(), task);
        }
        return task;
    }

    /**
     * Looks up the task for the user found in the entities, or for the current user; null if
     * neither exists.
     */
    public static UserSyncTask get(Entity ...entities) {
        User user = findUser(entities);
        if (user == null) {
            user = io.bayan.quran.user.User.getCurrentUser();
            if (user == null) {
                return null;
            }
        }

        // Only looks up; no task is created here.
        return tasksByUser.get(user.getId());
    }

    /**
     * Called from stop and when a push completes the monitor.
     */
    public static void unregister(UserSyncTask task) {

        // A running periodic task stays registered; only non-periodic or stopped tasks are
        // removed.
        if (task == null || (task.periodic && !task.mStopped)) {
            return;
        }

        if (MapUtils.isEmpty(tasksByUser)) {
            return;
        }

        Long key = null;
        // Scans every entry and keeps the key of the last entry whose value is this same instance.
        for (Map.Entry<Long, UserSyncTask> entry : tasksByUser.entrySet()) {
            // Compares by identity, so a different task object for the same user does not match.
            key = (entry.getValue() == task ? entry.getKey() : key);
        }

        if (key != null) {
            tasksByUser.remove(key);
        } else {
            // Reached, for example, when the task was already removed by an earlier call.
            Logger.error("Can't remove user sync task: " + task);
        }
    }

    private UserSyncContext remoteSync;

    /**
     * Instances come only from create, which always passes a user, so findUser below finds one.
     */
    private UserSyncTask(boolean periodic, Entity ...entities) {
        super(periodic, entities);
        // Reads this.entities as set by the superclass, not the constructor argument.
        User user = findUser(this.entities);
        this.remoteSync = new UserSyncContext(user);
    }

    @Override
    public void stop() {
        super.stop();
        // Order matters for periodic tasks: unregister skips them unless mStopped is already true,
        // so this runs after super.stop.
        unregister(this);
    }

    @Override
    protected SyncScope findScope(String scopeType) {
        // Scope lookup uses the task's entities, which hold the user given at creation.
        return UserSyncScope.findByType(scopeType, entities);
    }

    @Override
    public void fetchScopes(final ListCallback<SyncScope> callback) {
        // The user is resolved only as a guard and for the request; the scopes themselves come
        // from remoteSync.
        User user = findUser(entities);

        if (user == null) {
            user = io.bayan.quran.user.User.getCurrentUser();
            if (user == null) {
                // Without a user the callback is never invoked, neither success nor error.
                return;
            }
        }

        remoteSync.getUserSyncScopes(user, new ListCallback<UserSyncScope>() {
            @Override
            public void onSuccess(List<UserSyncScope> scopes) {
                // With a null callback the fetched scopes are dropped.
                if (callback != null) {
                    // Copies into a new list so a List<UserSyncScope> can be handed on as
                    // List<SyncScope>.
                    List<SyncScope> result = new ArrayList<>();
                    result.addAll(scopes);
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void pullScope(SyncScope scope2, ValueCallback<SyncBatch> callback) {
        // A scope that is not a UserSyncScope fails with ClassCastException at the cast below.
        User user = findUser(entities);

        if (user == null) {
                user = io.bayan.quran.user.User.getCurrentUser();
            if (user == null) {
                // Without a user the callback is never invoked.
                return;
            }
        }

        // The callback is handed straight to remoteSync, which decides when it runs.
        remoteSync.getUserSyncChanges((UserSyncScope) scope2, callback);
    }

    @Override
    protected void pushScope(SyncScope scope2, SyncScope remoteScope) {

        SyncScope localScope = scope2;
        // Same cast requirement as in pullScope.
        final UserSyncScope scope = (UserSyncScope) scope2;

        // Builds the batch from this scope's queued local changes.
        final SyncBatch batch = SyncBatch.fromScope(scope, entities);
        // A null batch means nothing to push; the scope counts as completed and the task
        // unregisters once all scopes are done.
        if (batch == null) {
            new StringBuilder("SyncTask: scope {").append(remoteScope).append("} has no changes to push");
            // The monitor is inherited from SyncTask.
            this.monitor.onScopeDone(scope);
            if (this.monitor.isComplete()) {
                unregister(this);
            }
            return;
        }

        // The batch is encoded before the push is attempted (the result is not kept).
        ServiceRegistry.services.getJsonCodec().encodeMap(batch.toMap());

        final SyncScope theRemoteScope = remoteScope;
        final SyncScope theLocalScope = localScope;

        final ValueCallback<SyncScope> pushCallback = new ValueCallback<SyncScope>() {
            @Override
            public void onSuccess(SyncScope remote) {
                new StringBuilder("SyncTask: scope {").append(theRemoteScope).append("} changes pushed successfully");
                // A null remote scope still marks this scope completed, so the monitor can finish.
                if (remote == null) {
                    Logger.error("SyncTask: Invalid SyncScope object, scope mustn't be null");
                    monitor.onScopeDone(scope);
                    if (monitor.isComplete()) {
                        unregister(UserSyncTask.this);
                    }
                    return;
                }
                // Adopts the server version before the pushed changes are deleted from the queue.
                scope.setVersion(remote.getVersion());

                // The new version is saved before the pushed items are deleted, and exactly the
                // batch's items are removed, so changes queued after the batch was built remain.
                scope.save(entities);
                SyncQueueManager.getInstance().deleteChanges(batch.items, entities);

                // Reporting the scope done after the queue update means a finished monitor always
                // sees the pushed changes removed.
                monitor.onScopeDone(scope);
                if (monitor.isComplete()) {
                                unregister(UserSyncTask.this);
                            }
                (new Object[1])[0] = theLocalScope.getType();
            }

            @Override
            public void onError(Exception error) {
                Logger.error(String.format("SyncTask: Faild push operation for scope '%s'", theLocalScope.getType()), error);
                // On a sync conflict the scope is synced again; any other error leaves it not
                // marked completed.
                if (error instanceof ApiException && ((ApiException)error).getErrorCode().equals("ERROR_SYNC_CONFLICT")) {
                    // syncScope is inherited; on a conflict the scope is synced again with the
                    // remote scope instead of being reported done.
                    syncScope(theRemoteScope);
                }
            }
        };

        User user = findUser(entities);

        // If no user can be found, nothing is pushed and neither callback runs.
        if (user == null) {
            user = io.bayan.quran.user.User.getCurrentUser();
        }

        if (user != null) {
            // The UserSyncScope result is forwarded as a plain SyncScope to the shared
            // pushCallback.
            remoteSync.pushUserChanges(batch, new ValueCallback<UserSyncScope>() {
                @Override
                public void onSuccess(UserSyncScope result) {
                    if (pushCallback != null) {
                        pushCallback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Exception error) {
                    if (pushCallback != null) {
                        pushCallback.onError(error);
                    }
                }
            });
        }
        }
}

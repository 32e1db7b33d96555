/*
 * Drives one sync run. start() fetches the server's scope list, registers every scope with the
 * SyncMonitor, then handles each one: a scope that is up to date pushes local state, and an
 * outdated one is pulled and applied through SyncPullListener. Subclasses supply fetchScopes,
 * findScope and pullScope. start() checks the monitor so that two runs cannot overlap. When
 * periodic, a Timer reruns start() after the refresher's retry interval, and stop() blocks later
 * starts and cancels the timer.
 */
package io.bayan.quran.service.sync.task;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncBatch;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.ValueCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SyncTask {
    /**
     * Set by stop() and never cleared in this class, so a stopped task will not start again.
     */
    boolean mStopped;
    private Timer timer;
    protected SyncMonitor monitor = new SyncMonitor();
    private Set<ScopeListener> listeners;
    /**
     * When true, every start() call schedules the next run.
     */
    boolean periodic;

    /**
     * Passed to each local scope's save and to every applier; it is an empty array when no
     * entities were given.
     */
    protected Entity[] entities;

    public SyncTask(boolean periodic, Entity... list) {
        this.periodic = periodic;
        this.entities = list;
    }

    /**
     * Locks the task, while the monitor's start and onScopeDone methods lock the monitor, so the
     * two use separate locks.
     */
    public final synchronized void start() {
        // A null monitor counts as idle; otherwise a run is in progress until isComplete() reports
        // every tracked scope finished.
        boolean syncing = !(monitor == null || monitor.isComplete());
        if (syncing) {
            Logger.warn("SyncTask: Sync task is in progress, start call has been ignored");
            // A periodic task reschedules even when this call is skipped, so the timer chain keeps
            // going.
            if (periodic && !mStopped) {
                schedulePeriodicSync();
            }
        } else if (!mStopped) {
            // Marked started before the fetch, so a second start() while the scope list is still
            // on its way sees a run in progress.
            monitor.start();

            if (periodic) {
                schedulePeriodicSync();
            }

            fetchScopes(new ListCallback<SyncScope>() {
                @Override
                public final void onSuccess(List<SyncScope> list) {
                    // A null or empty list returns without registering scopes or syncing anything.
                    if (ListUtils.isEmpty(list)) {
                        Logger.error("SyncTask: Server didn't return any syncable scope to sync.");
                        return;
                    }

                    // Every scope is registered as pending before any is synced, so a scope that
                    // finishes early cannot make the run look complete.
                    SyncTask.this.monitor.start(list);

                    for (SyncScope scope : list) {
                        SyncTask.this.syncScope(scope);
                    }
                }

                @Override
                public final void onError(Exception ex) {
                    Logger.errorException(ex);
                }
            });
        }
    }

    public void stop() {
        mStopped = true;
        // After clearing, the monitor holds no scope states, so onScopeDone calls from callbacks
        // still in flight return at once.
        monitor.clear();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    protected final void syncScope(SyncScope remoteScope) {
        new StringBuilder("SyncTask: starting sync for scope: ").append(remoteScope);

        // Remote scopes with no local counterpart are logged, marked done in the monitor and
        // skipped.
        SyncScope localScope = findScope(remoteScope.getType());
        if (localScope == null) {
            Logger.error(
                    "SyncTask: scope {" + remoteScope + "} can't be handled because the client side desn't support " +
                            "this scope!");

            monitor.onScopeDone(remoteScope);
            return;
        }

        final boolean obsolete = remoteScope.isNewerThan(localScope);

        if (!obsolete) {
            new StringBuilder("SyncTask: scope {").append(remoteScope).append(
                    "} is up to date, scope changes will be pushed");
            pushScope(localScope, remoteScope);
        } else {
            new StringBuilder("SyncTask: scope {").append(remoteScope).append(
                    "} is outdated, scope changes will be pulled");
            // Both scopes go to the listener, so the pulled batch can update the local scope and
            // push it against the remote one.
            pullScope(localScope, new SyncPullListener(this, remoteScope, localScope));
        }
    }

    /**
     * Adopts the remote version, saves the local scope with the task's entities and marks it done.
     * SyncPullListener also calls this after each change group and when a group's database is
     * missing.
     */
    protected void pushScope(SyncScope localScope, SyncScope remoteScope) {
        // update local version number to match remote one
        localScope.setVersion(remoteScope.getVersion());

        localScope.save(entities);

        monitor.onScopeDone(localScope);
        new StringBuilder("SyncTask: scope {").append(remoteScope).append("} has no changes to push");
    }

    public final void addListener(ScopeListener scopeListener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }

        // A listener added twice is stored once, because a set ignores duplicates.
        listeners.add(scopeListener);
    }

    protected final void notifyListeners(SyncScope local, Map<Long, SyncItemChange.ChangeType> results) {
        Set<ScopeListener> localListeners = listeners;
        if (localListeners != null) {
            // Iterates over a copy of the set, so a listener added during notification does not
            // disturb the loop.
            Iterator<ScopeListener> iterator = new HashSet<>(localListeners).iterator();

            ScopeListener scopeListener;
            while (iterator.hasNext()) {
                scopeListener = iterator.next();
                scopeListener.onScopeSynced(local, results);
            }
        }
    }

    public abstract void pullScope(SyncScope scope, ValueCallback<SyncBatch> listener);

    protected abstract SyncScope findScope(String scopeType);

    public abstract void fetchScopes(ListCallback<SyncScope> listener);

    /**
     * Cancels any earlier timer first, so at most one run is pending. Timer.schedule with a single
     * delay runs once; for example, a retry interval of 60 seconds becomes a 60000 ms delay.
     */
    private synchronized void schedulePeriodicSync() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = new Timer();
        timer.schedule(new SyncTimerTask(), io.bayan.quran.app.AppBootstrap.getAppComponent().getRefresher().retryIntervalSeconds * 1000);
    }

    public interface ScopeListener {
        void onScopeSynced(SyncScope localScope, Map<Long, SyncItemChange.ChangeType> results);
    }

    protected final class SyncMonitor {
        /**
         * Maps each scope type to its finished flag; two scopes of the same type share one entry.
         */
        Map<String, Boolean> scopeStates;
        /**
         * True from start() until every tracked scope is finished or clear() runs.
         */
        boolean started;

        public final synchronized void start() {
            started = true;
        }

        public final void start(List<SyncScope> scopes) {
            // Scopes passed before start() are ignored, so nothing is tracked for that run.
            if (!started) {
                Logger.error("SyncMonitor: start() should be call before setting sync scopes");
                return;
            }

            // A null or empty list leaves the previous map in place.
            if (!ListUtils.isEmpty(scopes)) {
                scopeStates = new HashMap<>();
                for (SyncScope scope : scopes) {
                    String scopeType = scope.getType();
                    scopeStates.put(scopeType, false);
                }
            }
        }

        public final void clear() {
            scopeStates = new HashMap<>();
            started = false;
        }

        public final synchronized void onScopeDone(SyncScope scope) {
            if (scope == null || MapUtils.isEmpty(scopeStates)) {
                return;
            }
            // A scope type that was never registered changes no flag, but the run can still end
            // below if all the others are done.
            if (scopeStates.containsKey(scope.getType())) {
                scopeStates.put(scope.getType(), true);

                new StringBuilder("SyncMonitor: Sync operation finished for scope {").append(scope).append('}');
            }

            if (isComplete()) {
                // Resetting the flag lets the next start() begin a new run.
                started = false;
            }

            logState();
        }

        // true when not started, when no scopes are tracked, or when every tracked scope has finished
        public final boolean isComplete() {
            if (!started) {
                return true;
            } else if (MapUtils.isEmpty(scopeStates)) {
                return true;
            } else {
                for (Map.Entry<String, Boolean> e : scopeStates.entrySet()) {
                    if (!e.getValue()) {
                        return false;
                    }
                }
                return true;
            }
        }

        private void logState() {
            if (!MapUtils.isEmpty(scopeStates)) {
                StringBuilder stringBuilder = new StringBuilder("SyncMonitor: State Log:\n");
                Iterator s = scopeStates.entrySet().iterator();

                Map.Entry e;
                while (s.hasNext()) {
                    e = (Map.Entry) s.next();

                    stringBuilder.append(" {").append(e.getKey()).append(',').append(e.getValue()).append("}\n");

                }
            }
        }
    }

    /**
     * Each firing calls start(), which reschedules a periodic task, so runs repeat until stop()
     * sets the flag and cancels the timer.
     */
    private final class SyncTimerTask extends TimerTask {
        @Override
        public final void run() {
            start();
        }
    }
}

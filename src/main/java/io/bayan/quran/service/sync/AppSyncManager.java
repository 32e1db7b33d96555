/*
 * Singleton sync manager for app-wide scopes that drives the single shared AppSyncTask, whatever
 * scopes are passed. startSync is routed through restartSync, so the task is requested with force
 * false. Each createTask call attaches the shared notifier, which copies the public listener set
 * and tells each listener which scope changed.
 */
package io.bayan.quran.service.sync;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.quran.service.sync.task.AppSyncTask;
import io.bayan.quran.service.sync.task.SyncTask;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppSyncManager extends SyncManager {
	private static AppSyncManager instance = new AppSyncManager();

	private static final AppSyncNotifier notifier = new AppSyncNotifier();

	/**
	 * Stays null until assigned from outside this class; while it is null, the notifier skips
	 * notification.
	 */
	public Set<AppSyncListener> listeners;

	public static AppSyncManager getInstance() {
		return instance;
	}
	private AppSyncManager() {}

	@Override
	public final synchronized void startSync(Entity... scope){
		restartSync(scope);
	}

	@Override
	protected final SyncTask createTask(boolean force, Entity... scopes) {
		AppSyncTask.getInstance().addListener(notifier);
		return AppSyncTask.getInstance();
	}

	@Override
	protected final SyncTask findTask(Entity... scopes) {
		return AppSyncTask.getInstance();
	}

	private static final class AppSyncNotifier implements SyncTask.ScopeListener {

		@Override
		public final void onScopeSynced(SyncScope scope, Map<Long, SyncItemChange.ChangeType> itemTypes) {
			AppSyncManager manager = AppSyncManager.getInstance();
			if (manager.listeners != null) {
				// Iterating over a copy lets a listener change the listener set during its
				// callback without disturbing the loop.
				Set<AppSyncListener> listeners = new HashSet<AppSyncListener>(manager.listeners);
				for (AppSyncListener listener:listeners)
					listener.onChanged(scope);
			}
		}
	}

	public interface AppSyncListener {
		public void onChanged(SyncScope scope);
	}
}

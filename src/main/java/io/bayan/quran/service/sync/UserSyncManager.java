/*
 * Singleton sync manager for per-user scopes. createTask asks UserSyncTask for a task matching the
 * force flag and scopes and attaches the shared notifier, and SyncManager then starts it; findTask
 * looks up an existing task for stopSync. When a task reports a synced scope, the notifier copies
 * the registered listener set and passes the scope and its map of item ids to change types to each
 * listener.
 */
package io.bayan.quran.service.sync;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.quran.service.sync.task.SyncTask;
import io.bayan.quran.service.sync.task.UserSyncTask;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UserSyncManager extends SyncManager {
	private static UserSyncManager instance = new UserSyncManager();

	private static final UserSyncNotifier notifier = new UserSyncNotifier();

	Set<UserSyncListener> listeners;

	public static UserSyncManager getInstance() {
		return instance;
	}
	private UserSyncManager() {}

	@Override
	protected final SyncTask createTask(boolean force, Entity... scopes) {
		UserSyncTask task = UserSyncTask.create(force, scopes);
		// A null task means there is nothing to run, so SyncManager skips start and no notifier is
		// attached.
		if (task == null)
			return null;

		task.addListener(notifier);
		return task;
	}

	@Override
	protected final SyncTask findTask(Entity... scopes) {
		return UserSyncTask.get(scopes);
	}

	public final void addListener(UserSyncListener listener) {
		// The set is created lazily on the first registration; because it is a HashSet, adding the
		// same listener twice keeps only one entry.
		if (listeners == null)
			listeners = new HashSet<UserSyncListener>();
		listeners.add(listener);
	}

	private static final class UserSyncNotifier implements SyncTask.ScopeListener {

		@Override
		public final void onScopeSynced(SyncScope scope, Map<Long, SyncItemChange.ChangeType> itemIds) {
			UserSyncManager manager = UserSyncManager.getInstance();
			if (manager.listeners != null) {
				// Iterating over a copy keeps the loop valid even if a listener registers another
				// listener during its callback.
				Set<UserSyncListener> listeners = new HashSet<UserSyncListener>(manager.listeners);
				for (UserSyncListener listener:listeners)
					listener.onSync(scope, itemIds);
			}
		}
	}

	public interface UserSyncListener {
		public void onSync(SyncScope scope, Map<Long, SyncItemChange.ChangeType> itemTypes);
	}
}

/*
 * Base for sync managers: subclasses create or look up a SyncTask for the given scopes, and this
 * class starts or stops it, doing nothing when the task is null. startSync passes force true and
 * restartSync passes force false. Both are synchronized; stopSync is not.
 */
package io.bayan.quran.service.sync;

import io.bayan.common.entity.Entity;
import io.bayan.quran.service.sync.task.SyncTask;

public abstract class SyncManager {
	protected abstract SyncTask createTask(boolean force, Entity... scopes);
	protected abstract SyncTask findTask(Entity... scopes);

	public synchronized void startSync(Entity... scopes){
		SyncTask task = createTask(true, scopes);
		if(task != null)
			task.start();
	}

	public final synchronized void restartSync(Entity... scopes){
		SyncTask task = createTask(false, scopes);
		if(task != null)
			task.start();
	}

	public final void stopSync(Entity... scopes){
		SyncTask task = findTask(scopes);
		if(task != null)
			task.stop();
	}
}

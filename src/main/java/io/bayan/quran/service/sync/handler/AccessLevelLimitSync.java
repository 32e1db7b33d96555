/*
 * Binds app-scoped sync changes to the AccessLevelLimit entity. SyncHandlerFactory builds it for a
 * Database change in an AppSyncScope whose first item type is "AccessLevelLimits".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.apply.AppScopeChangeApplier;
import io.bayan.quran.entity.AccessLevelLimit;

/**
 * Handle changes to AccessLevelLimit on remote server and apply them locally.
 */
public final class AccessLevelLimitSync extends AppScopeChangeApplier {
	
	public AccessLevelLimitSync(AppSyncScope appSyncScope, SyncItemChange change) {
		super(appSyncScope, change);
	}

	/**
	 * Returns AccessLevelLimit whatever types the change's later items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return AccessLevelLimit.class;
	}
}

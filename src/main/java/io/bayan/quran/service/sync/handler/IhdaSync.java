/*
 * Binds user-scoped sync changes to the Ihda entity. SyncHandlerFactory picks it when a Database
 * change in a UserSyncScope starts with an item of type "Ihda".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.quran.entity.Ihda;

/**
 * Handle changes to Ihda on remote server and apply them locally.
 */
public final class IhdaSync extends UserScopeChangeApplier {
	
	public IhdaSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	/**
	 * Returns Ihda whatever types the change's other items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return Ihda.class;
	}
}

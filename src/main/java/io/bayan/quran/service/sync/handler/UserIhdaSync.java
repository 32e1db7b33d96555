/*
 * Binds user-scoped sync changes to the UserIhda entity. SyncHandlerFactory builds it for a
 * Database change in a UserSyncScope whose first item type is "UserIhda".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.quran.entity.UserIhda;

/**
 * Handle changes to UserIhda on remote server and apply them locally.
 */
public final class UserIhdaSync extends UserScopeChangeApplier {
	
	public UserIhdaSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	/**
	 * Returns UserIhda whatever types the change's later items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return UserIhda.class;
	}
}

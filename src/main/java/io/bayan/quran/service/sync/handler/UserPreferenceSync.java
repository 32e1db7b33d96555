/*
 * Binds user-scoped sync changes to the UserPreference entity. SyncHandlerFactory picks it when a
 * UserSyncScope Database change starts with a "UserPreference" item.
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.quran.user.UserPreference;

/**
 * Handle changes to UserPreference on remote server and apply them locally.
 */
public final class UserPreferenceSync extends UserScopeChangeApplier {
	
	public UserPreferenceSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	/**
	 * Returns UserPreference whatever types the change's other items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return UserPreference.class;
	}
}

/*
 * Binds user-scoped sync changes to the User entity. SyncHandlerFactory builds it for a Database
 * change in a UserSyncScope whose first item type is "User".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.quran.user.User;

/**
 * Handle changes to User on remote server and apply them locally.
 */
public final class UserSync extends UserScopeChangeApplier {

	/**
	 * Hands scope and change straight to the superclass.
	 */
	public UserSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	@Override
	public final Class<? extends Entity> getEntityClass() {
		return User.class;
	}
}

/*
 * Binds user-scoped sync changes to the Bookmark entity. SyncHandlerFactory builds it for a
 * Database change in a UserSyncScope whose first item type is "Bookmark".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.quran.entity.Bookmark;

/**
 * Handle changes to Bookmark on remote server and apply them locally.
 */
public final class BookmarkSync extends UserScopeChangeApplier {
	
	public BookmarkSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	/**
	 * Returns Bookmark whatever types the change's later items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return Bookmark.class;
	}
	
}

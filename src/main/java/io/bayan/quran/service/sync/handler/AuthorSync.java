/*
 * Binds app-scoped sync changes to the Author entity. SyncHandlerFactory picks it in an
 * AppSyncScope when a Database change's first item has type "Author".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.apply.AppScopeChangeApplier;
import io.bayan.quran.entity.Author;

/**
 * Handle changes to Author on remote server and apply them locally.
 */
public final class AuthorSync extends AppScopeChangeApplier {
	
	public AuthorSync(AppSyncScope appSyncScope, SyncItemChange change) {
		super(appSyncScope, change);
	}

	/**
	 * Returns Author no matter which types the change's other items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return Author.class;
	}
	
}

/*
 * Binds app-scoped sync changes to the VerseBook entity. SyncHandlerFactory picks it when an
 * AppSyncScope Database change starts with a "VerseBook" item.
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.apply.AppScopeChangeApplier;
import io.bayan.quran.entity.VerseBook;

/**
 * Handle changes to VerseBook on remote server and apply them locally.
 */
public final class VerseBookSync extends AppScopeChangeApplier {

	public VerseBookSync(AppSyncScope appSyncScope, SyncItemChange change) {
		super(appSyncScope, change);
	}

	/**
	 * Returns VerseBook whatever types the change's later items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return VerseBook.class;
	}
}

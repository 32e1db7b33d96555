/*
 * Binds user-scoped sync changes to the IhdaCampaign entity. SyncHandlerFactory builds it for a
 * Database change in a UserSyncScope whose first item type is "IhdaCampaign".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.quran.entity.IhdaCampaign;

/**
 * Handle changes to IhdaCampaign on remote server and apply them locally.
 */
public final class IhdaCampaignSync extends UserScopeChangeApplier {
	
	public IhdaCampaignSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	/**
	 * Returns IhdaCampaign whatever types the change's later items carry.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return IhdaCampaign.class;
	}
}

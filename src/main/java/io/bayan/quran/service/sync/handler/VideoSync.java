/*
 * Binds app-scoped sync changes to the Video entity. SyncHandlerFactory chooses it when an
 * AppSyncScope Database change starts with a "Video" item.
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.apply.AppScopeChangeApplier;
import io.bayan.quran.entity.Video;

public final class VideoSync extends AppScopeChangeApplier {
	
	public VideoSync(AppSyncScope appSyncScope, SyncItemChange change) {
		super(appSyncScope, change);
	}

	/**
	 * Returns Video regardless of the other items' types.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return Video.class;
	}
}

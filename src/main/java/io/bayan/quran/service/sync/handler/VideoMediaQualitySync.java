/*
 * Binds app-scoped sync changes to the VideoMediaQuality entity. SyncHandlerFactory picks it for
 * AppSyncScope Database changes whose first item type is "VideoMediaQuality".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.apply.AppScopeChangeApplier;
import io.bayan.quran.entity.VideoMediaQuality;

public final class VideoMediaQualitySync extends AppScopeChangeApplier {
	
	public VideoMediaQualitySync(AppSyncScope appSyncScope, SyncItemChange change) {
		super(appSyncScope, change);
	}

	/**
	 * Returns VideoMediaQuality regardless of the other items' types.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return VideoMediaQuality.class;
	}
}

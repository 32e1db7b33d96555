/*
 * Binds user-scoped sync changes to the Device entity. SyncHandlerFactory chooses it when the
 * first item of a Database change in a UserSyncScope has type "Device".
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.quran.device.Device;

/**
 * Handle changes to Device on remote server and apply them locally.
 */
public final class DeviceSync extends UserScopeChangeApplier {
	
	/**
	 * Hands scope and change straight to the superclass.
	 */
	public DeviceSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	@Override
	public final Class<? extends Entity> getEntityClass() {
		return Device.class;
	}
}

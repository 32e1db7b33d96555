/*
 * Binds app-scoped sync changes to the Product entity, chosen by SyncHandlerFactory when an
 * AppSyncScope Database change starts with a "Product" item.
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.apply.AppScopeChangeApplier;
import io.bayan.quran.user.Product;

public final class ProductSync extends AppScopeChangeApplier {
	
	public ProductSync(AppSyncScope appSyncScope, SyncItemChange change) {
		super(appSyncScope, change);
	}

	/**
	 * Returns Product regardless of the change's other item types.
	 */
	@Override
	public final Class<? extends Entity> getEntityClass() {
		return Product.class;
	}
	
}

/*
 * App-wide sync scope entity, found by type through the entity store, equal to any scope entity of
 * the same type, and compared with other scopes by version.
 */
package io.bayan.common.service.sync;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.base.AppSyncScopeEntity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;

import java.util.List;

public class AppSyncScope extends AppSyncScopeEntity implements SyncScope {
    public static AppSyncScope findByType(String scopeType) {
        List result = EntityStore.getInstance().findByField(AppSyncScope.class, "type", scopeType);
        // Returns the first stored scope of that type, or null when the store finds none.
        return ListUtils.isEmpty(result) ? null : (AppSyncScope) result.get(0);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AppSyncScopeEntity)) {
            return false;
        }
        return getType().equals(((AppSyncScopeEntity) other).getType());
    }

    @Override
    public final boolean isNewerThan(SyncScope other) {
        try {
            // The comparison is strictly greater, so equal versions such as 5 and 5 are not newer;
            // a NumberFormatException during the reads is logged and counts as not newer.
            if (getVersion() > other.getVersion()) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            Logger.errorException(e);
            return false;
        }
    }
}

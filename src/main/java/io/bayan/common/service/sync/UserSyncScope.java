/*
 * Per-user sync scope entity, looked up by type among the given parent entities, equal to any user
 * scope entity of the same type, and compared with other scopes by version.
 */
package io.bayan.common.service.sync;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.base.UserSyncScopeEntity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;

import java.util.List;

public class UserSyncScope extends UserSyncScopeEntity implements SyncScope {
    public static UserSyncScope findByType(String scopeType, Entity... parents) {
        List result = EntityStore.getInstance().findByField(UserSyncScope.class, "type", scopeType, parents);
        // Returns the first stored match under those parents, or null when the store finds none.
        return ListUtils.isEmpty(result) ? null : (UserSyncScope) result.get(0);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof UserSyncScopeEntity)) {
            return false;
        }
        return getType().equals(((UserSyncScopeEntity) other).getType());
    }

    @Override
    public final boolean isNewerThan(SyncScope other) {
        try {
            // The comparison is strictly greater, so versions 7 and 7 give false; a
            // NumberFormatException during the reads is logged and yields false.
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

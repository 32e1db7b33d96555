package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.user.UserPreference;

/**
 * Sync keys under the "UserIhdas" owner.
 */
public final class UserIhdaSyncScope extends AbstractSyncKeys {
    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // The match tests for UserPreference, so only that class gets the UserIhda type and path.
        if (entity.getClass().equals(UserPreference.class)) {
            sciChild.type = "UserIhda";
            sciChild.mPath = formatKey("UserIhdas", "UserIhda", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "UserIhdas";
    }
}

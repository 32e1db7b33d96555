/*
 * Turns a changed UserPreference entity into an embedded sync item keyed by its id under the
 * UserPreferences path; items for other entity classes come back as the base class built them.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.user.UserPreference;

public final class UserPreferenceSyncScope extends AbstractSyncKeys {

    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // The exact class comparison leaves subclasses of UserPreference with the untagged base
        // item.
        if (entity.getClass().equals(UserPreference.class)) {
            sciChild.type = "UserPreference";
            sciChild.mPath = formatKey("UserPreferences", "UserPreference", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "UserPreferences";
    }
}

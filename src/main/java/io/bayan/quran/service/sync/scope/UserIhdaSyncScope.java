/*
 * Turns a changed UserIhda entity into an embedded sync item keyed by its id under the UserIhdas
 * path; other entity classes keep the item the base class built.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.entity.UserIhda;

public final class UserIhdaSyncScope extends AbstractSyncKeys {
    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // A null entity returned null above; only an exact UserIhda class is tagged here.
        if (entity.getClass().equals(UserIhda.class)) {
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

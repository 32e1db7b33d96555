/*
 * Turns a changed User entity into an embedded sync item keyed by its id, with "User" as both path
 * segments; other entity classes keep the base-class item.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.user.User;

public final class UserSyncScope2 extends AbstractSyncKeys {

    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // Unlike the other scopes, the owner type and both path segments are the singular name.
        if (entity.getClass().equals(User.class)) {
            sciChild.type = "User";
            sciChild.mPath = formatKey("User", "User", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "User";
    }

}

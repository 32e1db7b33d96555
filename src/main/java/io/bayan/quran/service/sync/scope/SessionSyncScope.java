/*
 * Turns a changed Session entity into an embedded sync item keyed by its id under the Sessions
 * path; items for other entity classes are returned as the base class built them.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.entity.Session;

public final class SessionSyncScope extends AbstractSyncKeys {

    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // Only an exact Session class match is tagged, so subclasses keep the base item.
        if (entity.getClass().equals(Session.class)) {
            sciChild.type = "Session";
            sciChild.mPath = formatKey("Sessions", "Session", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "Sessions";
    }
}

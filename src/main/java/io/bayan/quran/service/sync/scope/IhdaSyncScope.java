/*
 * Turns a changed Ihda entity into an embedded sync item keyed by its id under the Ihdas path;
 * items for any other entity class are returned as the base class built them.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.entity.Ihda;

public final class IhdaSyncScope extends AbstractSyncKeys {

    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // Only an exact Ihda class match is tagged, not subclasses.
        if (entity.getClass().equals(Ihda.class)) {
            sciChild.type = "Ihda";
            sciChild.mPath = formatKey("Ihdas", "Ihda", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "Ihdas";
    }
}

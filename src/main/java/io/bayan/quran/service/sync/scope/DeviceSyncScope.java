/*
 * Turns a changed Device entity into an embedded sync item keyed by its id under the Devices path,
 * leaving items for other entity classes as the base class built them.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.device.Device;

public final class DeviceSyncScope extends AbstractSyncKeys {

    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // Only an exact Device class is tagged; the owner type below is the singular name, while
        // the path uses the plural one.
        if (entity.getClass().equals(Device.class)) {
            sciChild.type = "Device";
            sciChild.mPath = formatKey("Devices", "Device", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "Device";
    }
}

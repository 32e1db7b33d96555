/*
 * Turns entities into sync change items and builds or parses record keys shaped
 * owner/Database/keyType/id. Subclasses supply getOwnerType, and matchesOwnerType checks a key's
 * first segment against it.
 */
package io.bayan.common.service.sync.keys;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncItemChange.ChangeType;

public abstract class AbstractSyncKeys implements SyncKeys {
    @Override
    public SyncItemChange buildItem(Entity entity, ChangeType changeType) {
        if (entity == null) return null;
        SyncItemChange item = new SyncItemChange();
        item.id = entity.getId();
        item.changeType = changeType;
        // NEW sends the whole entity map, UPDATE only its changed values, and DELETE just the
        // modifiedDate; a null entity yields null instead of an item.
        switch (changeType) {
            case NEW:
                item.data = entity.toMap();
                break;
            case UPDATE:
                item.data = entity.getChanges().values;
                break;
            case DELETE:
                item.data = MapUtils.buildMap(false, "modifiedDate", entity.toMap().get("modifiedDate"));
                break;
        }
        return item;
    }

    @Override
    public final String formatKey(String ownerType, String keyType, long id) {
        // For example, owner User, key type Order and id 42 give User/Database/Order/42.
        return String.format("%s/Database/%s/%s", ownerType, keyType, String.valueOf(id));
    }

    @Override
    public final String getKeyType(String key) {
        String[] parts = key.split("/");
        return parts != null && parts.length == 4 ? parts[1] : null;
    }

    @Override
    public final long getRecordId(String key) {
        // Stays 0 when the key does not split into exactly four parts or its last part is not a
        // number; User/Database/Order/42 yields 42.
        long id = 0;
        String[] parts = key.split("/");
        if (parts != null && parts.length == 4) {
            try {
                id = Long.parseLong(parts[3]);
            } catch (NumberFormatException e) {
                Logger.errorException(e);
            }
        }

        return id;
    }

    @Override
    public final boolean matchesOwnerType(String key) {
        String[] parts = key.split("/");
        return parts.length == 4 && parts[0].equals(getOwnerType());
    }

}

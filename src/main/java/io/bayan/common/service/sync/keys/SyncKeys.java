/*
 * Contract for building and parsing record sync keys and for turning entities into sync change
 * items.
 */
package io.bayan.common.service.sync.keys;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncItemChange.ChangeType;

public interface SyncKeys {
    public String formatKey(String ownerType, String keyType, long id);
    public String getKeyType(String key);
    /**
     * Returns the numeric record id carried by the key.
     */
    public long getRecordId(String key);
    public boolean matchesOwnerType(String key);
    public String getOwnerType();
    public SyncItemChange buildItem(Entity entity, ChangeType changeType);
}

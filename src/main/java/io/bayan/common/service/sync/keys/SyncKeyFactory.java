/*
 * Resolves the SyncKeys implementation by owner type or by entity.
 */
package io.bayan.common.service.sync.keys;

import io.bayan.common.entity.Entity;

public interface SyncKeyFactory {
    public SyncKeys forOwnerType(String ownerType);
    public SyncKeys forEntity(Entity entity);
}

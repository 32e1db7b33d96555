package io.bayan.common.service.sync;

import io.bayan.common.entity.Entity;

/**
 * Versioned sync scope identified by type; save stores it for the given parent entities.
 */
public interface SyncScope {
    String getType();

    long getVersion();

    boolean isNewerThan(SyncScope other);

    boolean save(Entity... parents);

    void setVersion(long version);
}

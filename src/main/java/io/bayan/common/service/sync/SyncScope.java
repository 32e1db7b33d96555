package io.bayan.common.service.sync;

import io.bayan.common.entity.Entity;

/**
 * Versioned sync scope identified by type; matches decides whether it belongs to the given parent
 * entities.
 */
public interface SyncScope {
    String getType();

    long getVersion();

    boolean isNewerThan(SyncScope other);

    boolean matches(Entity... parents);

    void setVersion(long version);
}

/*
 * A sync-key scope that reports no owner type and keeps all base-class behaviour.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.service.sync.keys.AbstractSyncKeys;

public final class DefaultSyncScope extends AbstractSyncKeys {
    @Override
    public final String getOwnerType() {
        return null;
    }
}

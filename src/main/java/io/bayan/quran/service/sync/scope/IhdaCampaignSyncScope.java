/*
 * Turns a changed IhdaCampaign entity into an embedded sync item keyed by its id under the
 * IhdaCampaigns path; other entity classes keep the item the base class built.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.entity.IhdaCampaign;

public final class IhdaCampaignSyncScope extends AbstractSyncKeys {
    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        // A null entity returns null before the base class is asked to build anything, so callers
        // must handle a missing item.
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        if (entity.getClass().equals(IhdaCampaign.class)) {
            sciChild.type = "IhdaCampaign";
            sciChild.mPath = formatKey("IhdaCampaigns", "IhdaCampaign", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "IhdaCampaigns";
    }
}

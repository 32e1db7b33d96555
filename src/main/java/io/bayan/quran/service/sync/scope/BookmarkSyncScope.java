/*
 * Turns a changed Bookmark entity into a sync item tagged as an embedded Bookmark, keyed by its id
 * under the Bookmarks path; items for any other entity class come back as the base class built
 * them.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.quran.entity.Bookmark;

public final class BookmarkSyncScope extends AbstractSyncKeys {

    @Override
    public final SyncItemChange buildItem(Entity entity, SyncItemChange.ChangeType changeType) {
        if (entity == null) {
            return null;
        }
        SyncItemChange sciChild = super.buildItem(entity, changeType);

        // The exact class comparison means a subclass of Bookmark is not tagged here.
        if (entity.getClass().equals(Bookmark.class)) {
            sciChild.type = "Bookmark";
            sciChild.mPath = formatKey("Bookmarks", "Bookmark", entity.getId());
            sciChild.dataType = SyncItemChange.DataType.EMBEDDED;
        }
        return sciChild;
    }

    @Override
    public final String getOwnerType() {
        return "Bookmarks";
    }
}

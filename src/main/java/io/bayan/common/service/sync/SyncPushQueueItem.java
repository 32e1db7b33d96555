/*
 * Queue entry for an outgoing sync change, storing its path, change type and JSON raw data as
 * entity fields. Static helpers build an entry from a SyncItemChange and find entries under parent
 * entities by exact path or by path prefix. Change types round-trip through the enum's string
 * form.
 */
package io.bayan.common.service.sync;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.base.SyncPushQueueItemEntity;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncPushQueueItem extends SyncPushQueueItemEntity {
    public static SyncPushQueueItem create(SyncItemChange itemChange, Entity... parents) {
        // A null change is logged and yields null rather than an entry.
        if (itemChange == null) {
            Logger.error("Can't create SyncPushQueueItem from null SyncableItemChange");
            return null;
        }
        SyncPushQueueItem newItem = Entity.load(SyncPushQueueItem.class, new ContentValues(MapUtils.mapSkippingNulls("path", itemChange.mPath, "changeType", itemChange.changeType.toString(), "rawData", itemChange.toJson())), parents);
        newItem.prepareForSave();
        return newItem;
    }

    public static List<SyncPushQueueItem> findAllByPathPrefix(String pathPrefix, Entity... parents) {
        // A null or empty prefix gives null, and so does an empty queue; otherwise the result is a
        // list that may be empty.
        if (StringUtils.isNullOrEmpty(pathPrefix)) {
            return null;
        }
        List<SyncPushQueueItem> items = EntityStore.getInstance().findAll(SyncPushQueueItem.class, parents);
        if (ListUtils.isEmpty(items)) {
            return null;
        }
        List<SyncPushQueueItem> result = new ArrayList();
        // The added slash makes "a" match "a/b", but not "ab" and not "a" itself.
        String prefix = String.format("%s/", new Object[]{pathPrefix});
        for (SyncPushQueueItem item : items) {
            if (item.getPath() != null && item.getPath().startsWith(prefix)) {
                result.add(item);
            }
        }
        return result;
    }

    public static List<SyncPushQueueItem> findByPath(String path, Entity... parents) {
        List<SyncPushQueueItem> items = EntityStore.getInstance().findByField(SyncPushQueueItem.class, "path", path, parents);
        // Null when the lookup finds nothing.
        return ListUtils.isEmpty(items) ? null : items;
    }

    public final SyncItemChange.ChangeType getParsedChangeType() {
        String changeType = getChangeType();
        // A missing change type reads as NEW; an unknown string makes valueOf throw
        // IllegalArgumentException.
        if (changeType == null) {
            return SyncItemChange.ChangeType.NEW;
        }
        return SyncItemChange.ChangeType.valueOf(changeType);
    }

    public final void setChangeType(SyncItemChange.ChangeType changeType) {
        setChangeType(changeType.toString());
    }

    public final long getTimestamp() {
        // Builds a full SyncItemChange from the raw data just to read its record id.
        return new SyncItemChange(this).id;
    }
}

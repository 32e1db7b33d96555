/*
 * Coordinates the sync push queue, which is expected to hold at most one SyncPushQueueItem per
 * path. It finds queued items by owner type and change type, folds each incoming SyncItemChange
 * into the item already queued for its path, and deletes the items for given changes, following
 * child changes recursively. All queue access goes through the entity store, scoped by the parent
 * entities passed to each call.
 */
package io.bayan.common.service.sync;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.service.sync.SyncItemChange.ChangeType;
import io.bayan.common.service.sync.keys.SyncKeys;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SyncQueueManager {
    /**
     * Eagerly created singleton; the class has no other state, so getInstance only gives access to
     * its instance methods.
     */
    private static SyncQueueManager instance = new SyncQueueManager();

    public static SyncQueueManager getInstance() {
        return instance;
    }

    private SyncQueueManager() {
    }

    /**
     * Indexes every queued item under the parents by path. If two items share a path, the later
     * one in store order replaces the earlier, and a null path becomes a null key.
     */
    public static Map<String, SyncPushQueueItem> mapByPath(Entity... parents) {
        List<SyncPushQueueItem> items = EntityStore.getInstance().findAll(SyncPushQueueItem.class, parents);
        Map<String, SyncPushQueueItem> map = new HashMap<>();
        if (!ListUtils.isEmpty(items)) {
            for (SyncPushQueueItem item : items) {
                map.put(item.getPath(), item);
            }
        }
        return map;
    }

    public final List<SyncPushQueueItem> findItems(String ownerTypePrefix, List<SyncItemChange.ChangeType> changeTypes, Entity... parents) {
        // With no sync keys for the owner type the result is null, while an empty queue gives an
        // empty list.
        SyncKeys syncKeys = ServiceRegistry.services.getSyncKeyFactory().forOwnerType(ownerTypePrefix);
        if (syncKeys == null) {
            return null;
        }
        List<SyncPushQueueItem> itemsByChangeTypeAndOwnerType = new ArrayList();
        Map<String, SyncPushQueueItem> pushQueueItemsByPath = mapByPath(parents);
        if (MapUtils.isEmpty(pushQueueItemsByPath)) {
            return itemsByChangeTypeAndOwnerType;
        }
        // Entries with a null path are skipped. A null or empty changeTypes list accepts every
        // type, while [DELETE] keeps only items whose parsed type is DELETE. Results come in
        // hash-map order, not queue order.
        for (Map.Entry<String, SyncPushQueueItem> entry : pushQueueItemsByPath.entrySet()) {
            if (entry.getKey() != null && syncKeys.matchesOwnerType(entry.getKey())) {
                if (!ListUtils.isEmpty(changeTypes)) {
                    if (changeTypes.contains(entry.getValue().getParsedChangeType())) {
                        itemsByChangeTypeAndOwnerType.add(entry.getValue());
                    }
                } else {
                    itemsByChangeTypeAndOwnerType.add(entry.getValue());
                }
            }
        }
        return itemsByChangeTypeAndOwnerType;
    }

    // Folds a new change into the queued item for the same path; returns the item to keep, or null.
    public static SyncPushQueueItem merge(SyncItemChange change, SyncPushQueueItem itemToBeMerged, Entity changedEntity, Entity... parents) {
        // A new item is created and saved only when it is the item to keep.
        if (change == null || changedEntity == null) {
            return null;
        }
        ChangeType mergeType = change.changeType;
        if (itemToBeMerged == null) {
            // With nothing queued for the path yet, the change becomes a new entry.
            return SyncPushQueueItem.create(change, parents);
        }
        SyncItemChange syncableChange = new SyncItemChange(itemToBeMerged);
        if (syncableChange.changeType == ChangeType.NEW) {
            // NEW followed by NEW is logged as invalid and yields null, leaving the queued item
            // unchanged; the other invalid pairings below do the same.
            if (mergeType == ChangeType.NEW) {
                Logger.error("Must not have such case, A change of type 'NEW' can't be folowed by another change of type 'NEW'");
            } else if (mergeType == ChangeType.UPDATE) {
                // NEW or UPDATE followed by UPDATE keeps the queued change type and only replaces
                // the stored data with the entity's current map.
                syncableChange.data = changedEntity.toMap();
                itemToBeMerged.setRawData(syncableChange.toJson());
                return itemToBeMerged;
            } else if (mergeType == ChangeType.DELETE) {
                // A NEW entry followed by DELETE cancels out: the queued item is deleted and null
                // is returned, so nothing remains queued for the path.
                itemToBeMerged.delete(parents);
            }
        } else if (syncableChange.changeType == ChangeType.UPDATE) {
            if (mergeType == ChangeType.NEW) {
                Logger.error("Must not have such case, A change of type 'UPDATE' can't be folowed by another change of type 'NEW'");
            } else if (mergeType == ChangeType.UPDATE) {
                syncableChange.data = changedEntity.toMap();
                itemToBeMerged.setRawData(syncableChange.toJson());
                return itemToBeMerged;
            } else if (mergeType == ChangeType.DELETE) {
                // UPDATE followed by DELETE keeps the same queued item but marks its change type
                // DELETE.
                syncableChange.changeType = ChangeType.DELETE;
                itemToBeMerged.setChangeType(ChangeType.DELETE);
                return itemToBeMerged;
            }
        } else if (syncableChange.changeType == ChangeType.DELETE) {
            if (mergeType == ChangeType.NEW) {
                // DELETE followed by NEW returns a fresh entry built from the incoming change;
                // this method leaves the queued DELETE item as it is.
                return SyncPushQueueItem.create(change, parents);
            }
            if (mergeType == ChangeType.UPDATE) {
                Logger.error("Must not have such case, A change of type 'DELETE' can't be folowed by another change of type 'UPDATE'");
            } else if (mergeType == ChangeType.DELETE) {
                Logger.error("Must not have such case, A change of type 'DELETE' can't be folowed by another change of type 'DELETE'");
            }
        }
        return null;
    }

    public static SyncPushQueueItem findByPath(String path, Entity... parents) {
        if (StringUtils.isNullOrEmpty(path)) {
            return null;
        }
        List<SyncPushQueueItem> syncPushQueueItems = SyncPushQueueItem.findByPath(path, parents);
        if (!ListUtils.isEmpty(syncPushQueueItems)) {
            // More than one match breaks the one-item-per-path rule; it is logged, and the first
            // match is still returned.
            if (syncPushQueueItems.size() > 1) {
                Logger.error("Invalid push queue, push queue mustn't contain more than one item with same path");
            }
            return syncPushQueueItems.get(0);
        }
        return null;
    }

    public static void delete(SyncPushQueueItem item, Entity... parents) {
        if (item != null) {
            item.delete(parents);
        }
    }

    public final void deleteChange(SyncItemChange change, Entity... parents) {
        if (change != null) {
            // Does nothing when no item is queued for the change's path, because delete ignores
            // null.
            delete(findByPath(change.mPath, parents), parents);
        }
    }

    public final void deleteChanges(List<SyncItemChange> changes, Entity... parents) {
        if (!ListUtils.isEmpty(changes)) {
            for (SyncItemChange change : changes) {
                // A change with child items deletes only its children's queue entries, recursing
                // through nested children; only leaf changes remove the entry at their own path.
                if (ListUtils.isEmpty(change.items)) {
                    delete(findByPath(change.mPath, parents), parents);
                } else {
                    deleteChanges(change.items, parents);
                }
            }
        }
    }
}

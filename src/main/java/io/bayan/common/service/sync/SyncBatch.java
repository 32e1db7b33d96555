/*
 * Represents one versioned batch of sync changes for a scope type. It is built either from a
 * decoded map or from the local push queue, and toMap turns it back into a map. The map
 * constructor keeps only known keys, coerces numbers, and turns each item map into a
 * SyncItemChange after stamping it with the batch type as scopeType. fromScope collects queued
 * changes for a user scope's entities and groups them by key type into one wrapper change per
 * group, so items form a tree of batch, group and individual change.
 */
package io.bayan.common.service.sync;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.apply.BaseChangeApplier;
import io.bayan.common.service.sync.keys.SyncKeys;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.storage.sqlite.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SyncBatch {
  public String type;
  public long version;
  public List<SyncItemChange> items;

  private BaseChangeApplier.ApplyMode applyMode;

  /**
   * Lists the accepted keys and the column type each value is coerced to in applyValues; keys not
   * listed here are dropped.
   */
  private static final Map<String, ColumnType> FIELD_TYPES = new HashMap<>();

  static {
    FIELD_TYPES.put("type", ColumnType.STRING);
    FIELD_TYPES.put("version", ColumnType.LONG);
    FIELD_TYPES.put("applyMode", ColumnType.STRING);
    FIELD_TYPES.put("items", ColumnType.ARRAY);
  }

  public SyncBatch() {
  }

  public SyncBatch(ContentValues values) {
    this.applyValues(values);
  }

  private void applyValues(ContentValues values) {
    Set<String> columns = new HashSet<>(FIELD_TYPES.keySet());
    ContentValues finalValues = new ContentValues();
    for (Map.Entry<String, Object> entry : values.values.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (!columns.contains(key)) {
        continue;
      }

      ColumnType type = FIELD_TYPES.get(key);
      // Numbers become long or double as declared. BOOLEAN values become 0L or 1L, so 5 clamps to
      // 1 and the string "true" gives 1L. STRING and ARRAY values pass through untouched.
      if (type != null) {
        switch (type) {
          case LONG:
            if (value instanceof Number) {
              value = ((Number) value).longValue();
            }
            break;
          case STRING:
            break;
          case DOUBLE:
            if (value instanceof Number) {
              value = ((Number) value).doubleValue();
            }
            break;
          case BOOLEAN:
            if (value instanceof Number) {
              value = Math.max(0, Math.min(1, ((Number)value).longValue()));
            } else if (value instanceof Boolean) {
              value = (boolean)value ? 1L : 0L;
            } else {
              value = value != null && Boolean.valueOf(value.toString()) ? 1L : 0L;
            }
            break;
        }
      }

      finalValues.put(key, value);
    }

    this.type = finalValues.getString("type");
    this.version = finalValues.getLong("version");
    String applyMode = finalValues.getString("applyMode");
    // valueOf needs the exact enum constant name, such as "MANUAL"; any other string throws
    // IllegalArgumentException.
    if (applyMode != null) {
      this.applyMode = BaseChangeApplier.ApplyMode.valueOf(applyMode);
    } else {
      this.applyMode = BaseChangeApplier.ApplyMode.AUTOMATIC;
    }

    List<Map<String, Object>> itemsList = (List< Map<String, Object>>) finalValues.get("items");
    if (!ListUtils.isEmpty(itemsList)) {
      List<SyncItemChange> itemChanges = new ArrayList<>();
      for (Map<String, Object> itemMap : itemsList) {
        // Writing scopeType into each decoded item map lets SyncItemChange derive the item's path
        // from the batch type when no explicit path is given; the caller's map is modified.
        itemMap.put("scopeType", this.type);
        SyncItemChange itemChange = new SyncItemChange(new ContentValues(itemMap));
        itemChanges.add(itemChange);
      }
      items = itemChanges;
    }
  }

  /**
   * Returns null when scope is null or the push queue holds no changes for the given entities, so
   * callers must check for null rather than expect an empty batch.
   */
  public final static SyncBatch fromScope(UserSyncScope scope, Entity... entities) {
    SyncBatch syncBatch = null;
    if (scope != null) {
      List<SyncItemChange> syncItemChanges = SyncItemChange.fromEntities(scope.getType(), entities);
      if (!ListUtils.isEmpty(syncItemChanges)) {
        syncBatch = new SyncBatch();
        syncBatch.type = scope.getType();
        syncBatch.version = scope.getVersion();
        syncBatch.applyMode = BaseChangeApplier.ApplyMode.AUTOMATIC;
        String scopeType = scope.getType();
        ArrayList<SyncItemChange> items = null;
        if (!ListUtils.isEmpty(syncItemChanges)) {
          Map<String, List<SyncItemChange>> subScopeMap = new HashMap<>();
          SyncKeys syncKeys = ServiceRegistry.services.getSyncKeyFactory().forOwnerType(scopeType);
          for (SyncItemChange syncItemChange : syncItemChanges) {
            // Each queued change is bucketed by the key type its path maps to under the scope's
            // SyncKeys; for example, three changes whose paths resolve to two key types yield two
            // groups.
            String subScope = syncKeys.getKeyType(syncItemChange.mPath);
            if (subScopeMap.containsKey(subScope)) {
              subScopeMap.get(subScope).add(syncItemChange);
            } else {
              List<SyncItemChange> subScopeChanges = new ArrayList<>();
              subScopeChanges.add(syncItemChange);
              subScopeMap.put(subScope, subScopeChanges);
            }
          }

          items = new ArrayList<>();
          // Each group becomes a wrapper SyncItemChange whose type is the key type and whose items
          // are the grouped changes; HashMap iteration means group order is not fixed.
          for (Map.Entry<String, List<SyncItemChange>> entry : subScopeMap.entrySet()) {
            Map<String, Object> values = new HashMap<>();
            values.put("items", entry.getValue());
            values.put("type", entry.getKey());
            SyncItemChange sub = new SyncItemChange(new ContentValues(values));
            items.add(sub);
          }
        }
        syncBatch.items = items;
      }
    }

    return syncBatch;
  }

  /**
   * items is left out entirely when the list is null or empty, and each item is serialised
   * recursively through SyncItemChange.toMap.
   */
  public final Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("type", type);
    map.put("version", version);
    map.put("applyMode", applyMode.toString());
    if (!ListUtils.isEmpty(items)) {
      List<Map<String, Object>> list = new ArrayList<>();
      for (SyncItemChange itemChange : items) {
        list.add(itemChange.toMap());
      }
      map.put("items", list);
    }
    return map;
  }
}

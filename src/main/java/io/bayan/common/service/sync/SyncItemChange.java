/*
 * Models one sync change: either a leaf carrying an id, table type, change type and data for one
 * row, or a group holding child changes in items. Instances come from decoded maps, from push
 * queue rows whose stored JSON is parsed and merged over the row's id, path and change type, or
 * from groups assembled by SyncBatch. applyValues filters and coerces fields, builds children from
 * whichever element form items holds, and derives a leaf's path from its scopeType when none is
 * given. toMap and toJson write the tree back out.
 */
package io.bayan.common.service.sync;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.keys.SyncKeys;
import io.bayan.common.storage.StorageException;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.storage.sqlite.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SyncItemChange {
  public enum ChangeType {
    NEW,
    UPDATE,
    DELETE
  }

  public enum DataType {
    REMOTE,
    EMBEDDED
  }

  private String dataUrl;

  public long id;
  /**
   * Leaf path, matched against push queue paths during conflict detection; only leaves get one,
   * either directly or through applyValues.
   */
  public String mPath;
  public String type;
  public DataType dataType;
  public Map<String, Object> data;
  public List<SyncItemChange> items;
  public ChangeType       changeType;

  /**
   * Lists the accepted keys and their column types. path and scopeType are read on input, but
   * toMap writes neither, so a receiver must supply scopeType, as SyncBatch does, to get a path
   * back.
   */
  private static final Map<String, ColumnType> FIELD_TYPES = new HashMap<>();

  public SyncItemChange() {

  }

  static {
    FIELD_TYPES.put("type", ColumnType.STRING);
    FIELD_TYPES.put("id", ColumnType.LONG);
    FIELD_TYPES.put("dataType", ColumnType.STRING);
    FIELD_TYPES.put("data", ColumnType.OBJECT);
    FIELD_TYPES.put("dataUrl", ColumnType.STRING);
    FIELD_TYPES.put("changeType", ColumnType.STRING);
    FIELD_TYPES.put("items", ColumnType.ARRAY);
    FIELD_TYPES.put("path", ColumnType.STRING);
    FIELD_TYPES.put("scopeType", ColumnType.STRING);
  }

  public SyncItemChange(ContentValues contentValues) {
    this.applyValues(contentValues);
  }

  /**
   * Fields from the queue row are set first, so any id or changeType inside the stored JSON
   * overrides them when applyValues runs; a parse failure is only logged.
   */
  public SyncItemChange(SyncPushQueueItem queueItem) {
    this.id = queueItem.getId();
    this.mPath = queueItem.getPath();
    this.changeType = queueItem.getParsedChangeType();
    Map<String, Object> rawData = null;
    try {
      rawData = ServiceRegistry.services.getJsonCodec().parseMap(queueItem.getRawData());
    } catch (StorageException e) {
      Logger.errorException(e);
    }

    applyValues(new ContentValues(rawData));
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
          case ARRAY:
            break;
          case OBJECT:
            break;
        }
      }

      finalValues.put(key, value);
    }

    Map<String, Object> map = finalValues.values;
    if (map.containsKey("id")) {
      // The LONG coercion above makes this unboxing cast work for any numeric id.
      this.id = (long) map.get("id");
    }

    if (map.containsKey("type")) {
      this.type = (String) map.get("type");
    }

    if (map.containsKey("dataType")) {
      // Both enum fields expect exact constant names such as "EMBEDDED" or "DELETE"; any other
      // string throws IllegalArgumentException.
      this.dataType = DataType.valueOf((String) map.get("dataType"));
    }

    if (map.containsKey("data")) {
      this.data = (Map<String, Object>) map.get("data");
    }

    if (map.containsKey("dataUrl")) {
      this.dataUrl = (String) map.get("dataUrl");
    }

    if (map.containsKey("changeType")) {
      this.changeType = ChangeType.valueOf((String) map.get("changeType"));
    }

    if (map.containsKey("items")) {
        List list = (List)map.get("items");
        if (!ListUtils.isEmpty(list)) {
          // The first element decides how the whole list is read. Maps are decoded recursively,
          // SyncItemChange objects are copied by reference into a new list, and queue items are
          // converted one by one.
          Object o = list.get(0);
          if (o instanceof Map) {
            this.items = new ArrayList<>();
            List<Map<String, Object>> itemMap = (List< Map<String, Object>>) map.get("items");
            for (Map<String, Object> i : itemMap) {
              // Passing the parent's scopeType down lets each decoded child derive its own path;
              // the child map itself is modified.
              i.put("scopeType", map.get("scopeType"));
              SyncItemChange itemChange = new SyncItemChange(new ContentValues(i));
              this.items.add(itemChange);
            }
          } else if (o instanceof SyncItemChange) {
            this.items = new ArrayList<>();
            List<SyncItemChange> itemMap = (List<SyncItemChange>) map.get("items");
            for (SyncItemChange i : itemMap) {
              this.items.add(i);
            }
          } else if (o instanceof SyncPushQueueItem) {
            this.items = new ArrayList<>();
            List<SyncPushQueueItem> itemMap = (List<SyncPushQueueItem>) map.get("items");
            for (SyncPushQueueItem i : itemMap) {
              SyncItemChange itemChange = new SyncItemChange(i);
              this.items.add(itemChange);
            }
          }
        }
    }

    // Only leaves get a path. This runs after id and type are assigned because formatKey uses
    // both, and an explicit path wins over one derived from scopeType.
    if (ListUtils.isEmpty(items)) {
      if (map.containsKey("path")) {
        this.mPath = (String) map.get("path");
      } else if (map.containsKey("scopeType")) {
        String scopeType = (String) map.get("scopeType");
        SyncKeys syncKeys = ServiceRegistry.services.getSyncKeyFactory().forOwnerType(scopeType);
        if (syncKeys == null) {
          Logger.error("Can't get ChangeGenerator for item of type '%s'", this.type);
        } else {
          this.mPath = syncKeys.formatKey(scopeType, this.type, this.id);        }
      }
    }
  }

  public final String getItemType() {
    // A group reports its first child's type, a leaf its own type.
    String type = !ListUtils.isEmpty(this.items) ? this.items.get(0).type : this.type;
    return type;
  }

  /**
   * Wraps each queue row that findAllByPathPrefix returns for the scope and entities; returns
   * null, not an empty list, when there are none.
   */
  public final static List<SyncItemChange> fromEntities(String scope, Entity... entities) {
    List<SyncItemChange> syncItemChanges = null;
    List<SyncPushQueueItem> queueItems = SyncPushQueueItem.findAllByPathPrefix(scope, entities);
    if (!ListUtils.isEmpty(queueItems)) {
      syncItemChanges = new ArrayList<>();
      for (SyncPushQueueItem queueItem : queueItems) {
        SyncItemChange syncItemChange = new SyncItemChange(queueItem);
        syncItemChanges.add(syncItemChange);
      }
    }

    return syncItemChanges;
  }

  public final String toJson() {
    return ServiceRegistry.services.getJsonCodec().encodeMap(this.toMap());
  }

  public final Map<String, Object> toMap() {
    // mPath is not serialised. A group drops its id because only its children identify rows, and
    // children are serialised recursively.
    Map<String, Object> map = MapUtils.buildMap(true, "id", id, "type", type, "dataType", dataType, "data", data, "dataUrl", dataUrl, "changeType", changeType);
    if (!ListUtils.isEmpty(this.items)) {
      map.remove("id");
    }
    if (!ListUtils.isEmpty(this.items)) {
      List<Map<String, Object>> list = new ArrayList<>();
      for (SyncItemChange itemChange : items) {
        list.add(itemChange.toMap());
      }
      map.put("items", list);
    }
    return map;
  }
}

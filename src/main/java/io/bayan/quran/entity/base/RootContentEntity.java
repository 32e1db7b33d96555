/*
 * Base class for a titled text entry attached to a root, stored as title and content columns with
 * a rootId key. getRoot resolves the key lazily. A field set by setRelation or an earlier cached
 * lookup wins; otherwise Root.findRootById runs on every call unless cacheRoot is on. onEvicted
 * clears only the root field.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Root;
import io.bayan.quran.entity.WordBook;

import java.util.HashMap;
import java.util.Map;

public abstract class RootContentEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
    protected static boolean cacheRoot = false;
    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("rootId", ColumnType.LONG);
        fieldTypes.put("title", ColumnType.STRING);
        fieldTypes.put("content", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    private Root root;
    /**
     * Protected and touched by neither onEvicted nor setRelation, so subclasses manage it.
     */
    protected WordBook wordBook;

    protected RootContentEntity() {
    }

    public final Root getRoot() {
        if (root != null) {
            return root;
        }
        Long rootId = getLong("rootId", (Long)null);
        if (rootId == null) {
            return null;
        }
        if (cacheRoot) {
            if (root == null) {
                root = Root.findRootById(rootId);
            }
            return root;
        }
        return Root.findRootById(rootId);
    }


    public final String getTitle() {
        // Null is the default passed to getString, so a row with no title gives null.
        return getString("title", null);
    }


    public final String getContent() {
        return getString("content", null);
    }


    @Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
        switch (memberName) {
            case "rootId": root = (Root) entity; break;
            default: Logger.warn("No cached member for the given member name!"); break;
        }
    }

    @Override
    public final void onEvicted() {
        this.root = null;
    }
}

/*
 * Base class for a root row that holds only a name, with a static lookup by id through
 * EntityStore. Its setRelation has no cases, so every call only logs a warning. onEvicted resets
 * the lemma and root-content list fields to null.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Lemma;
import io.bayan.quran.entity.Root;
import io.bayan.quran.entity.RootContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RootEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
    /**
     * Static flags shared by all instances; subclasses may switch them.
     */
    protected static boolean cacheLemmas = false;
    protected static boolean cacheRootContents = false;
    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Goes to EntityStore on each call; this class keeps no static cache of roots.
     */
    public static Root findRootById(long rootId) {
        return EntityStore.getInstance().findById(Root.class, rootId);
    }

    private List<Lemma> lemmas;
    private List<RootContent> rootContents;

    protected RootEntity() {
    }

    public final String getName() {
        // Returns null when the name column holds no value.
        return getString("name", null);
    }


    @Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
        switch (memberName) {
            default: Logger.warn("No cached member for the given member name!"); break;
        }
    }

    @Override
    public final void onEvicted() {
        this.lemmas = null;
        this.rootContents = null;
    }
}

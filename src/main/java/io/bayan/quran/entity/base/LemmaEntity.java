/*
 * Base for lemma rows: it supplies the column types for id, lemmaTypeId, rootId, name and the two
 * dates, reads the name, and resolves rootId to a Root. getRoot returns a Root handed in through
 * setRelation directly. Otherwise it looks the Root up by id and keeps it only when cacheRoot is
 * set. onEvicted clears every held reference, so later getRoot calls look the root up again.
 * findLemma loads a Lemma by primary key through the EntityStore singleton.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Lemma;
import io.bayan.quran.entity.LemmaContent;
import io.bayan.quran.entity.Root;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordGrammarType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LemmaEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes;

    static {
        fieldTypes = new HashMap<>();

        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("lemmaTypeId", ColumnType.LONG);
        fieldTypes.put("rootId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Caching switches shared by every instance. getRoot reads cacheRoot to decide whether a Root
     * it looks up is kept on the instance.
     */
    protected static boolean cacheWords = false;
    protected static boolean cacheLemmaContents = false;
    protected static boolean cacheDetail = false;
    protected static boolean cacheRoot = false;

    private List<Word> words;
    private List<LemmaContent> lemmaContents;
    private WordGrammarType detail;
    private Root root;

    protected LemmaEntity() {
        super();
    }

    public final Root getRoot() {
        Root result = null;
        if (this.root != null) {
            result = this.root;
        } else {
            // The value is null when the row has no rootId. In that case getRoot returns null
            // without calling Root.findRootById.
            Long fieldValue = this.getLongOrDefault("rootId", (Long) null);
            if (fieldValue != null) {
                if (cacheRoot) {
                    if (this.root == null) {
                        this.root = Root.findRootById(fieldValue);
                    }
                    result = this.root;
                } else {
                    result = Root.findRootById(fieldValue);
                }
            }
        }
        return result;
    }

    /**
     * Static lookup that goes through the process-wide EntityStore instance and asks it for the
     * Lemma with the given primary key.
     */
    public static Lemma findLemma(long id) {
        EntityStore entityStore = EntityStore.getInstance();
        return entityStore.findById(Lemma.class, id);
    }

    public final String getName() {
        String content = getString("name", null);
        return content;
    }

    @Override
    protected final void setRelation(final String propertyName, final Entity entity) {
        // Only rootId is stored, and a Root set here is what getRoot returns before any lookup.
        // Other names are logged and their entity is discarded. A non-Root entity makes the cast
        // throw ClassCastException.
        switch (propertyName) {
            case "rootId":
                this.root = (Root) entity;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    /**
     * Resets all four references, so nothing held before eviction is served afterwards. getRoot
     * then goes back to the rootId column.
     */
    @Override
    public final void onEvicted() {
        this.words = null;
        this.lemmaContents = null;
        this.detail = null;
        this.root = null;

    }
}

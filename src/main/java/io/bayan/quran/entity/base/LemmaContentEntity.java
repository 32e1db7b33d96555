/*
 * Base for lemma content rows: it declares the column types the Entity base uses for id, lemmaId,
 * title, content and the two dates, and it reads title and content as strings. getLemma turns
 * lemmaId into a Lemma. That Lemma can be handed in through setRelation or looked up on demand.
 * onEvicted drops it, so the next getLemma looks it up again.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Lemma;
import io.bayan.quran.entity.WordBook;

import java.util.HashMap;
import java.util.Map;

public abstract class  LemmaContentEntity extends Entity implements Evictable {

    /**
     * Maps each column name to its storage type. It is built once in the static block, and
     * getColumnTypes hands the same map to every instance.
     */
    private static final Map<String, ColumnType> fieldTypes;

    static {
        fieldTypes = new HashMap<>();

        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("lemmaId", ColumnType.LONG);
        fieldTypes.put("title", ColumnType.STRING);
        fieldTypes.put("content", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Shared by all instances. When true, getLemma keeps the Lemma it looks up. When false, every
     * call that finds no held Lemma runs Lemma.findLemma again.
     */
    protected static boolean cacheLemma = false;

    protected WordBook wordBook;
    private Lemma lemma;

    protected LemmaContentEntity() {
        super();
    }

    /**
     * A held Lemma, whether set by setRelation or by an earlier cached lookup, is returned first.
     * Otherwise a row whose lemmaId is null yields null, and no lookup happens.
     */
    public final Lemma getLemma() {
        Lemma result = null;
        if (this.lemma != null) {
            result = this.lemma;
        } else {
            Long fieldValue = this.getLongOrDefault("lemmaId", (Long) null);
            if (fieldValue != null) {
                if (cacheLemma) {
                    if (this.lemma == null) {
                        this.lemma = Lemma.findLemma(fieldValue);
                    }
                    result = this.lemma;
                } else {
                    result = Lemma.findLemma(fieldValue);
                }
            }
        }
        return result;
    }

    public final String getTitle() {
        String content = getString("title", null);
        return content;
    }

    public final String getContent() {
        String content = getString("content", null);
        return content;
    }

    @Override
    protected final void setRelation(final String propertyName, final Entity entity) {
        // Only the lemmaId relation is stored. The cast throws ClassCastException if the entity is
        // not a Lemma, and any other name is only logged and its entity dropped.
        switch (propertyName) {
            case "lemmaId":
                this.lemma = (Lemma) entity;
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
     * Clearing the held Lemma makes getLemma resolve it again from lemmaId after the entity is
     * evicted.
     */
    @Override
    public final void onEvicted() {
        this.lemma = null;

    }
}

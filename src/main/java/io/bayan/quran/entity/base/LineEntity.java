/*
 * Base for layout line rows: it declares the column types for id, lineTypeId, pageId, number and
 * the two dates, and resolves the line's words, its LineType and its Page. Each getter returns a
 * held value or looks one up, keeping the result on the instance only when its static switch is
 * true. setRelation can preset the page. onEvicted clears every held reference, so later calls
 * look them up again. findLine loads a Line by id through the EntityStore singleton.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.LineType;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.RenderedSyllable;
import io.bayan.quran.entity.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LineEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes;

    static {
        fieldTypes = new HashMap<>();

        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("lineTypeId", ColumnType.LONG);
        fieldTypes.put("pageId", ColumnType.LONG);
        fieldTypes.put("number", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Caching switches shared by every instance. cacheWords, cacheLineType and cachePage decide
     * whether getWords, getLineType and getPage keep what they look up.
     */
    protected static boolean cacheUnused = false;
    protected static boolean cacheWords = false;
    protected static boolean cacheLineType = false;
    protected static boolean cachePage = false;

    private List<RenderedSyllable> renderedSyllables;
    private List<Word> words;
    private LineType lineType;
    private Page page;

    protected LineEntity() {
        super();
    }

    /**
     * Words are fetched by line rather than by an id column, so there is no null-id branch. With
     * cacheWords false, every call runs Word.findByLine again. The cast throws ClassCastException
     * unless the concrete instance is a Line.
     */
    public final List<Word> getWords() {
        List<Word> result;
        if (cacheWords) {
            if (this.words == null) {
                this.words = Word.findByLine((Line) this);
            }

            result = this.words;
        } else {
            result = Word.findByLine((Line) this);
        }
        return result;
    }

    /**
     * Static lookup by primary key through the process-wide EntityStore instance.
     */
    public static Line findLine(long id) {
        EntityStore entityStore = EntityStore.getInstance();
        return entityStore.findById(Line.class, id);
    }

    /**
     * setRelation does not accept lineTypeId, so a LineType is held only after a cached lookup. A
     * row without lineTypeId yields null.
     */
    public final LineType getLineType() {
        LineType result = null;
        if (this.lineType != null) {
            result = this.lineType;
        } else {
            Long fieldValue = this.getLongOrDefault("lineTypeId", (Long) null);
            if (fieldValue != null) {
                if (cacheLineType) {
                    if (this.lineType == null) {
                        this.lineType = LineType.fromId(fieldValue);
                    }
                    result = this.lineType;
                } else {
                    result = LineType.fromId(fieldValue);
                }
            }
        }
        return result;
    }

    /**
     * A Page preset by setRelation or by an earlier cached lookup is returned first. Otherwise the
     * Page is looked up by pageId, and null is returned when the row has none.
     */
    public final Page getPage() {
        Page result = null;
        if (this.page != null) {
            result = this.page;
        } else {
            Long fieldValue = this.getLongOrDefault("pageId", (Long) null);
            if (fieldValue != null) {
                if (cachePage) {
                    if (this.page == null) {
                        this.page = Page.findById(fieldValue);
                    }
                    result = this.page;
                } else {
                    result = Page.findById(fieldValue);
                }
            }
        }
        return result;
    }

    @Override
    protected final void setRelation(final String propertyName, final Entity entity) {
        // Only pageId is stored. Other names are logged and their entity is discarded, and a
        // non-Page entity makes the cast fail.
        switch (propertyName) {
            case "pageId":
                this.page = (Page) entity;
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
     * Resetting these fields makes each getter rebuild from the row's columns on its next call.
     */
    @Override
    public final void onEvicted() {
        this.renderedSyllables = null;

        this.words = null;

        this.lineType = null;
        this.page = null;
    }
}

/*
 * Base for a record that ties a word content to a region of a WordSprite, described by the startX,
 * startY, width and height columns. findByContent fetches the record for one WordContent within a
 * given WordBook and stores that book on the result. getSprite turns the wordSpriteId column into
 * a sprite: it returns a reference already held, otherwise looks the sprite up, and keeps it only
 * when spriteCacheEnabled is on or the store injected it through setRelation. onEvicted drops held
 * references so that later calls look them up again, and the column schema comes from the shared
 * static fieldTypes map.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.entity.WordContent;
import io.bayan.quran.entity.WordContentSprite;
import io.bayan.quran.entity.WordSprite;

import java.util.HashMap;
import java.util.Map;

public abstract class WordContentSpriteEntity extends Entity implements Evictable {
    
    public static WordContentSprite findByContent(WordContent wordContent, WordBook wordBook) {
        Long wordContentId = wordContent.getId();
        // When several rows share the wordContentId, only the first one the store returns is used;
        // with no match the result is null.
        WordContentSprite result = ListUtils.first(EntityStore.getInstance().findByField(WordContentSprite.class, "wordContentId", wordContentId, wordBook));
        // The cast assumes every WordContentSprite extends this base, which gives access to the
        // private book field; the book is recorded only on a found record.
        if (result != null) ((WordContentSpriteEntity) result).book = wordBook;
        return result;
    }

    /**
     * Static, so each flag applies to every instance of this class at once; both start off.
     */
    protected static boolean contentCacheEnabled = false;
    protected static boolean spriteCacheEnabled = false;

    // ====== Instance ====== //

    private WordBook book;
    private WordContent content;
    private WordSprite sprite;

    protected WordContentSpriteEntity() {
    }

    // ====== Columns ====== //

    public final WordSprite getSprite(WordBook book) {
        if(sprite != null){
            return sprite;
        } else {
            // The sprite is looked up in the book passed as the argument, not in the stored book
            // field. A null wordSpriteId column makes the method return null.
            Long wordSpriteId = getLong("wordSpriteId", (Long) null);
            if(wordSpriteId != null){
                // With caching off, every call does a fresh lookup and nothing is kept, except a
                // sprite pushed in through setRelation, which is returned at the top.
                if(spriteCacheEnabled){
                    if (sprite == null) sprite = WordSprite.findById(wordSpriteId, book);
                    return sprite;
                } else {
                    return WordSprite.findById(wordSpriteId, book);
                }
            }
        }
        return null;
    }

    public final long getStartX() {
        // Each region column reads as 0 when it holds no value.
        return getLong("startX", 0L);
    }

    public final long getStartY() {
        return getLong("startY", 0L);
    }

    public final long getWidth() {
        return getLong("width", 0L);
    }

    public final long getHeight() {
        return getLong("height", 0L);
    }

    // ====== Implementation ====== //

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        // Returns the one static map, so every entity shares the same instance.
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        // The store calls this with a foreign-key column name to hand over a related entity that
        // is already loaded. That entity goes into the field the getters check first.
        switch (memberName) {
            case "wordContentId":
                content = (WordContent) cachedMember;
                break;
            case "wordSpriteId":
                sprite = (WordSprite) cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    // ====== Implementation ====== //

    @Override
    public final void onEvicted() {
        // Clearing both references makes the next getSprite call resolve wordSpriteId again.
        content = null;
        sprite = null;
    }

    /**
     * Filled once by the static block below; its keys are the column names that the getLong calls
     * read.
     */
    private static final Map<String,ColumnType> fieldTypes = new HashMap<>();
    static {
        fieldTypes.put("id", ColumnType.LONG);

        fieldTypes.put("wordContentId", ColumnType.LONG);
        fieldTypes.put("wordSpriteId", ColumnType.LONG);
        fieldTypes.put("startX", ColumnType.LONG);
        fieldTypes.put("startY", ColumnType.LONG);
        fieldTypes.put("width", ColumnType.LONG);
        fieldTypes.put("height", ColumnType.LONG);

        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

}

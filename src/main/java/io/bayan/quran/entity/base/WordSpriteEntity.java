/*
 * Base for a sprite image record whose only data column is a binary image. findById loads the
 * record from the store in the context of a WordBook and records that book on the result. No
 * relations can be injected, since setRelation only logs. onEvicted just drops the held
 * content-sprite list.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.entity.WordContentSprite;
import io.bayan.quran.entity.WordSprite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WordSpriteEntity extends Entity implements Evictable {
    public static WordSprite findById(long id, WordBook wordBook) {
        // Returns null when the store finds no row; the book is recorded only on a found sprite.
        WordSprite wordSprite = EntityStore.getInstance().findById(WordSprite.class, id, wordBook);
        if (wordSprite != null) ((WordSpriteEntity) wordSprite).book = wordBook;
        return wordSprite;
    }

    protected static boolean imageCacheEnabled = false;

    private WordBook book;
    private List<WordContentSprite> contentSprites;

    protected WordSpriteEntity() {
    }

    // ====== Columns ====== //

    public final byte[] getImage() {
        // Returns null when the image column holds no value.
        return getBytes("image", (byte[]) null);
    }

    // ====== Implementation ====== //

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        // Every member name lands here, so any relation the store offers is logged and dropped.
        Logger.warn("No cached member for the given member name!");
    }

    // ====== Implementation ====== //

    @Override
    public final void onEvicted() {
        contentSprites = null;
    }

    private static final Map<String,ColumnType> fieldTypes = new HashMap<>();
    static {
        fieldTypes.put("id", ColumnType.LONG);

        fieldTypes.put("image", ColumnType.BINARY);

        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

}

/*
 * Base for a content record that covers a word range, with startWordId, endWordId, title and
 * content columns. getStartWord and getEndWord resolve their words from the id columns only when
 * called, and prefer a reference held from setRelation or setEndWord. getSprite asks
 * WordContentSprite for this content's sprite in a given book. setEndWord and setContent write
 * columns, and onEvicted drops the held sprite and words.
 */
package io.bayan.quran.entity.base;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.entity.WordContent;
import io.bayan.quran.entity.WordContentSprite;

import java.util.HashMap;
import java.util.Map;

public abstract class WordContentEntity extends Entity implements Evictable {


    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * Off by default; each switch decides whether the matching lookup result stays on the
     * instance.
     */
    protected static boolean spriteCacheEnabled = false;
    protected static boolean startWordCacheEnabled = false;
    protected static boolean endWordCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("startWordId", ColumnType.LONG);
        fieldTypes.put("endWordId", ColumnType.LONG);
        fieldTypes.put("title", ColumnType.STRING);
        fieldTypes.put("content", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Not a column and not cleared by onEvicted; nothing in this class sets it.
     */
    public WordBook wordBook;
    private Word startWord;
    @Weak private WordContentSprite sprite;
    private Word endWord;

    protected WordContentEntity() {
    }

    /**
     * With caching on, once a sprite is held, later calls return it whatever book is passed, until
     * onEvicted. With caching off, each call looks it up for wb. The cast requires this object to
     * be a WordContent.
     */
    public final WordContentSprite getSprite(WordBook wb) {
        WordContentSprite sprite;
        if (spriteCacheEnabled) {
            if (this.sprite == null)
                this.sprite = WordContentSprite.findByContent((WordContent)this, wb);
            sprite = this.sprite;
        } else {
            sprite = WordContentSprite.findByContent((WordContent)this, wb);
        }
        return sprite;
    }

    public final Word getStartWord() {
        Word startWord = null;
        if (this.startWord != null) {
            startWord = this.startWord;
        } else {
            // An absent startWordId reads as null, and the method returns null without calling
            // Word.findById.
            Long startWordId = getLong("startWordId", (Long)null);
            if (startWordId != null) {
                // The word found is kept only while startWordCacheEnabled is set; otherwise every
                // call looks it up.
                if (startWordCacheEnabled) {
                    if (this.startWord == null)
                        this.startWord = Word.findById(startWordId);
                    startWord = this.startWord;
                } else {
                    startWord = Word.findById(startWordId);
                }
            }
        }
        return startWord;
    }

    public final Word getEndWord() {
        Word endWord = null;
        if (this.endWord != null) {
            endWord = this.endWord;
        } else {
            // Same scheme as getStartWord, driven by endWordId and endWordCacheEnabled.
            Long endWordId = getLong("endWordId", (Long)null);
            if (endWordId != null) {
                if (endWordCacheEnabled) {
                    if (this.endWord == null)
                        this.endWord = Word.findById(endWordId);
                    endWord = this.endWord;
                } else {
                    endWord = Word.findById(endWordId);
                }
            }
        }
        return endWord;
    }

    protected final void setEndWord(Word endWord) {
        // endWord must be non-null because its id is read first. The object is stored on the
        // instance only when caching is on; with it off, any reference already held is left
        // unchanged.
        setLong("endWordId", endWord.getId());
        if (endWordCacheEnabled)
            this.endWord = endWord;
    }

    public final String getTitle() {
        return getString("title", null);
    }

    public final String getContent() {
        return getString("content", null);
    }

    protected final void setContent(String content) {
        // Writes the content column only; title and the word range are untouched.
        setString("content", content);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        switch (memberName) {
            case "startWordId":
                startWord = (Word)cachedMember;
                break;
            case "endWordId":
                endWord = (Word)cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        sprite = null;
        startWord = null;
        endWord = null;
    }
}

/*
 * Base for a video row with title, description, author, language, duration, a date and a verse
 * range. The static finders go through the EntityStore singleton. getAuthor and getLanguage
 * resolve from their id columns only when called and prefer a reference already held.
 * getMediaQualities asks VideoMediaQuality for the rows that belong to this video, which requires
 * the instance to be a Video. setRelation can attach the author and both verses, and onEvicted
 * clears every held reference and the quality list.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Video;
import io.bayan.quran.entity.VideoMediaQuality;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VideoEntity extends Entity implements Evictable {
    /**
     * Column types handed to Entity through getColumnTypes, filled once in the static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * All off by default. mediaQualities, author and language are the switches read by getters
     * here.
     */
    protected static boolean mediaQualitiesCacheEnabled = false;
    protected static boolean authorCacheEnabled = false;
    protected static boolean languageCacheEnabled = false;
    protected static boolean startVerseCacheEnabled = false;
    protected static boolean endVerseCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("title", ColumnType.STRING);
        fieldTypes.put("description", ColumnType.STRING);
        fieldTypes.put("authorId", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.STRING);
        fieldTypes.put("duration", ColumnType.LONG);
        fieldTypes.put("date", ColumnType.LONG);
        fieldTypes.put("startVerseId", ColumnType.LONG);
        fieldTypes.put("endVerseId", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Loads every Video row through the shared EntityStore.
     */
    public static List<Video> listAll() {
        return EntityStore.getInstance().findAll(Video.class);
    }

    public static Video findById(long id) {
        return EntityStore.getInstance().findById(Video.class, id);
    }

    private List<VideoMediaQuality> mediaQualities;
    private Author author;
    private Language language;
    private Verse startVerse;
    private Verse endVerse;

    protected VideoEntity() {
    }

    /**
     * There is no held-reference check here. With caching off, each call runs findByVideo and gets
     * a newly built list; with it on, the first list is kept until onEvicted. The cast throws
     * ClassCastException if this object is not a Video.
     */
    public final List<VideoMediaQuality> getMediaQualities() {
        List<VideoMediaQuality> mediaQualities;
        if (mediaQualitiesCacheEnabled) {
            if (this.mediaQualities == null)
                this.mediaQualities = VideoMediaQuality.findByVideo((Video) this);
            mediaQualities = this.mediaQualities;
        } else {
            mediaQualities = VideoMediaQuality.findByVideo((Video) this);
        }
        return mediaQualities;
    }

    public final String getTitle() {
        return getString("title", null);
    }

    public final String getDescription() {
        return getString("description", null);
    }

    public final Author getAuthor() {
        Author author = null;
        if (this.author != null) {
            author = this.author;
        } else {
            // The null default makes an absent authorId return null without calling Author.
            Long authorId = getLong("authorId", (Long)null);
            if (authorId != null) {
                // With caching on, the first author found is stored and reused. With it off,
                // Author.getAuthor runs on every call.
                if (authorCacheEnabled) {
                    if (this.author == null)
                        this.author = Author.getAuthor(authorId);
                    author = this.author;
                } else {
                    author = Author.getAuthor(authorId);
                }
            }
        }
        return author;
    }

    public final Language getLanguage() {
        Language language = null;
        if (this.language != null) {
            language = this.language;
        } else {
            // Read through getLong with a null default; an absent value returns null and skips
            // Language.fromId.
            Long languageId = getLong("languageId", (Long)null);
            if (languageId != null) {
                // The result of Language.fromId is kept on the instance only while
                // languageCacheEnabled is set.
                if (languageCacheEnabled) {
                    if (this.language == null)
                        this.language = Language.fromId(languageId);
                    language = this.language;
                } else {
                    language = Language.fromId(languageId);
                }
            }
        }
        return language;
    }

    /**
     * A missing duration reads as 0.
     */
    public final long getDuration() {
        return getLong("duration", 0L);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        switch (memberName) {
            case "authorId":
                author = (Author)cachedMember;
                break;
            case "startVerseId":
                startVerse = (Verse)cachedMember;
                break;
            case "endVerseId":
                endVerse = (Verse)cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        mediaQualities = null;
        author = null;
        language = null;
        startVerse = null;
        endVerse = null;
    }
}

package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.BookmarkType;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Verse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base implementation of bookmarking either a Page (according to Session) or a Verse.
 */
public abstract class BookmarkEntity extends Entity implements Evictable {
    /**
     * Column name to storage type, shared by all bookmarks and filled once in the static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    /**
     * Determines whether the {@link #bookmarkType} property is to be cached.
     */
    protected static boolean bookmarkTypeCached = false;

    /**
     * Determines whether the {@link #session} property is to be cached.
     */
    protected static boolean sessionCached = false;

    /**
     * Determines whether the {@link #verse} property is to be cached.
     */
    protected static boolean verseCached = false;

    /**
     * Determines whether the {@link #device} property is to be cached.
     */
    protected static boolean deviceCached = false;

    /**
     * The type of bookmark.
     */
    private BookmarkType bookmarkType;

    /**
     * The setting for which this bookmark is valid.
     */
    private Session session;

    /**
     * The verse that this bookmark represents.
     */
    private Verse verse;

    /**
     * The device associated with this entity.
     */
    private Device device;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("bookmarkTypeId", ColumnType.LONG);
        fieldTypes.put("sessionId", ColumnType.LONG);
        fieldTypes.put("verseId", ColumnType.LONG);
        fieldTypes.put("deviceId", ColumnType.LONG);
        fieldTypes.put("pageNumber", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Retrieves a list of all bookmarks.
     *
     * @return A list of all bookmarks.
     */
    public static List<Bookmark> getAllBookmarks() {
        return EntityStore.getInstance().findAll(Bookmark.class);
    }

    /**
     * Retrieves a {@link Bookmark} by its identifier.
     *
     * @param id An identifier.
     *
     * @return A {@link Bookmark}, if found.
     */
    public static Bookmark getBookmark(long id) {
        return EntityStore.getInstance().findById(Bookmark.class, id);
    }

    /**
     * Retrieves all the bookmarks set for the given Session.
     *
     * @param session A Session.
     *
     * @return A list of all bookmarks that were set to the given Session.
     */
    public static List<Bookmark> getBookmarksBySession(Session session) {
        // A null session throws NullPointerException here. The id is boxed to match the
        // findByField value.
        Long id = session.getId();

        return EntityStore.getInstance().findByField(Bookmark.class, "sessionId", id);
    }

    /**
     * The type of bookmark.
     */
    public final BookmarkType getBookmarkType() {
        // Uses the cached type if present. Otherwise it resolves the stored id, keeping the result
        // only when bookmarkTypeCached is set. Returns null when no type id is stored.
        BookmarkType result = null;
        if (bookmarkType != null) {
            result = bookmarkType;
        } else {
            Long id = getLongOrDefault("bookmarkTypeId", (Long) null);

            if (id != null) {
                if (bookmarkTypeCached) {
                    if (bookmarkType == null) {
                        bookmarkType = BookmarkType.fromId(id);
                    }
                    result = bookmarkType;
                } else {
                    result = BookmarkType.fromId(id);
                }
            }
        }
        return result;
    }

    /**
     * The type of bookmark.
     */
    public final void setBookmarkType(BookmarkType bookmarkType) {
        // The id is always stored. The object is kept only when bookmarkTypeCached is set. A null
        // argument throws NullPointerException before anything is written.
        setLong("bookmarkTypeId", bookmarkType.getId());

        if (bookmarkTypeCached) {
            this.bookmarkType = bookmarkType;
        }
    }

    /**
     * The setting for which this bookmark is valid.
     */
    public final Session getSession() {
        // Without sessionCached, every call looks the session up again by id.
        Session result = null;
        if (session != null) {
            result = session;
        } else {
            Long id = getLongOrDefault("sessionId", (Long) null);

            if (id != null) {
                if (sessionCached) {
                    if (session == null) {
                        session = Session.findSessionById(id);
                    }
                    result = session;
                } else {
                    result = Session.findSessionById(id);
                }
            }
        }
        return result;
    }

    /**
     * The setting for which this bookmark is valid.
     */
    public final void setSession(Session session) {
        // A null session throws NullPointerException; the cached field is set only when
        // sessionCached is true.
        setLong("sessionId", session.getId());

        if (sessionCached) {
            this.session = session;
        }
    }

    /**
     * The verse that this bookmark represents.
     */
    public final Verse getVerse() {
        // Returns null when no verse id is stored; page bookmarks rely on this.
        Verse result = null;
        if (verse != null) {
            result = verse;
        } else {
            Long id = getLongOrDefault("verseId", (Long) null);

            if (id != null) {
                if (verseCached) {
                    if (verse == null) {
                        verse = Verse.findById(id);
                    }
                    result = verse;
                } else {
                    result = Verse.findById(id);
                }
            }
        }
        return result;
    }

    /**
     * The verse that this bookmark represents.
     */
    public void setVerse(Verse verse) {
        // Unlike the other setters this one is not final, so subclasses may override it. A null
        // verse throws NullPointerException.
        setLong("verseId", verse.getId());

        if (verseCached) {
            this.verse = verse;
        }
    }

    /**
     * The device associated with this entity.
     */
    public final void setDevice(Device device) {
        // The device is kept only when deviceCached is set; there is no getter for it here.
        setLong("deviceId", device.getId());

        if (deviceCached) {
            this.device = device;
        }
    }

    /**
     * The bookmarked page number.
     */
    public final long getPageNumber() {
        // A missing page number reads as 0.
        return getLongOrDefault("pageNumber", 0L);
    }

    /**
     * The bookmarked page number.
     */
    public final void setPageNumber(long pageNumber) {
        setLong("pageNumber", pageNumber);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity related) {
        // Assigns the cached fields directly, regardless of the *Cached flags. bookmarkTypeId has
        // no case and falls through to the warning.
        switch (fieldName) {
            case "sessionId":
                session = (Session) related;
                break;
            case "verseId":
                verse = (Verse) related;
                break;
            case "deviceId":
                device = (Device) related;
                break;

            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        // Clearing all four relations makes the next getter call resolve them again from the
        // stored ids.
        bookmarkType = null;
        session = null;
        verse = null;
        device = null;
    }
}

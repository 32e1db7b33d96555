package io.bayan.quran.entity;

import io.bayan.common.cache.CacheImportance;
import io.bayan.common.cache.CacheManager;
import io.bayan.common.cache.LimitedCache;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.cache.BookmarkStore;
import io.bayan.quran.entity.base.BookmarkEntity;
import io.bayan.quran.service.sync.UserSyncManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model class for {@link BookmarkEntity}
 */
@PrefetchRelations({@Relation(type = Verse.class, name = "verseId")})
public class Bookmark extends BookmarkEntity {

    // The static block registers this listener when the class loads, so the cache is cleared on
    // bookmark syncs only once Bookmark has been loaded.
    private static final SyncListener syncListener = new SyncListener();

    static {
        // Change tracking: Entity always records changed fields, so there is no flag to set
        // (was trackingEnabled = true).
        // Also turns on change tracking for this entity type, which takes effect when the class
        // loads.
        UserSyncManager.getInstance().addListener(syncListener);
    }

    /**
     * Handle events when changes occur in the sync engine
     */
    private static final class SyncListener implements UserSyncManager.UserSyncListener {
        @Override
        public final void onSync(SyncScope scope, Map<Long, SyncItemChange.ChangeType> syncItems) {
            // Any sync in the "Bookmarks" scope clears the whole page cache, whatever items
            // changed.
            if (scope.getType().equals("Bookmarks")) {
                Bookmark.clearCache();
            }
        }
    }

    public static void clearCache() {
        PageBookmarkCache.pageCache.clear();
    }

    /**
     * Refresh the cached bookmark store of the input page if it is cached
     *
     * @param page The input page
     */
    private static void removeFromCache(Page page) {
        // Only refreshes pages that are cached; uncached pages load fresh on their next get.
        if (PageBookmarkCache.pageCache.get(page) != null) {
            PageBookmarkCache.pageCache.refresh2(page);
        }
    }

    /**
     * Get the bookmark store of the page from the cache
     */
    public static BookmarkStore getCachedEntry(Page page) {
        return PageBookmarkCache.pageCache.get(page);
    }

    /**
     * Find a bookmark for a quran page
     *
     * @param page The quran page
     * @return The bookmark for the page
     */
    public static Bookmark getBookmarkForPage(Page page) {
        // Goes through the cache, so a page not yet cached gets a BookmarkStore built and stored
        // here.
        BookmarkStore store = PageBookmarkCache.pageCache.get(page);
        return store == null ? null : store.pageBookmark;
    }

    /**
     * Find all bookmarks for a certain session
     *
     * @param session The session to filter the bookmarks
     * @return The list of bookmarks for the session
     */
    public static List<Bookmark> findBySession(Session session) {

        QueryBuilder builder = QueryBuilder.select()
                .from(Bookmark.class.getSimpleName())
                .where().equal("sessionId", session.getId());

        return EntityStore.getInstance().query(Bookmark.class, builder);
    }

    public static List<Bookmark> findLegacy() {

        // Ids below 11000 are selected as legacy; the cut-off is taken as it stands here.
        QueryBuilder builder = QueryBuilder.select()
                .from(Bookmark.class.getSimpleName())
                .where()
                .addCondition(QueryBuilder.ComparisonOperator.LESS_THAN, "id", 11000);

        return EntityStore.getInstance().query(Bookmark.class, builder);

    }

    /**
     * Find bookmark for a certain verse
     *
     * @param verseId The verse
     * @return The found bookmark for the verse for a certain session
     */
    public static Bookmark findVerseBookmark(long verseId) {

        // Get the current session from session manage, since verse bookmark is session specific
        Session currentSession = Session.getCurrent();
        if (currentSession == null) {
            return null;
        }

        // Create a query builder
        QueryBuilder builder = QueryBuilder.select()
                .from(Bookmark.class.getSimpleName())
                .where()
                // Filter bookmarks for current session
                .equal("sessionId", currentSession.getId())
                .where()
                // Filter based on verseId
                .equal("verseId", verseId)
                .and()
                // Filter based on bookmark type
                .equal("bookmarkTypeId", BookmarkType.VERSE_BOOKMARK.mValue);

        // Load the bookmark
        List<Bookmark> bookmarks = EntityStore.getInstance().query(Bookmark.class, builder);

        // If a bookmark exists, just return the first one
        return ListUtils.isEmpty(bookmarks) ? null : bookmarks.get(0);
    }

    /**
     * Find page bookmark for a quran page
     *
     * @param page The input quran page
     * @return The corresponding bookmark
     */
    public static Bookmark findPageBookmark(Page page) {

        // Get the current session from session manage, since bookmark is session specific
        Session currentSession = Session.getCurrent();
        if (currentSession == null) {
            return null;
        }

        // Create a query builder
        QueryBuilder builder = QueryBuilder.select()
                .from(Bookmark.class.getSimpleName())
                .where()
                // Filter bookmarks for current session
                .equal("sessionId", currentSession.getId())
                .where()
                // Filter based on page number
                .equal("pageNumber", page.getNumber())
                .and()
                // Filter based on bookmark type
                .equal("bookmarkTypeId", BookmarkType.PAGE_BOOKMARK.mValue);

        // Load the bookmark
        List<Bookmark> bookmarks = EntityStore.getInstance().query(Bookmark.class, builder);

        // If a bookmark exists, just return the first one
        return ListUtils.isEmpty(bookmarks) ? null : bookmarks.get(0);
    }

    /**
     * Find all bookmark for a certain session and page
     *
     * @param page The quran Page
     * @return List of bookmarks found
     */
    public static List<Bookmark> findBySessionAndPage(Page page) {

        // Get current session from session manage
        Session currentSession = Session.getCurrent();
        if (currentSession == null) {
            // An empty list is returned instead of null when there is no session, so callers can
            // iterate without a null check.
            return new ArrayList<Bookmark>();
        }

        // Prepare the query builder
        QueryBuilder builder = QueryBuilder.select()
                .from(Bookmark.class.getSimpleName())
                .where().equal("sessionId", currentSession.getId())
                .where().equal("pageNumber", page.getNumber());

        return EntityStore.getInstance().query(Bookmark.class, builder);
    }

    /**
     * Check if a verse is bookmarked in the current session
     *
     * @param verse Input verse
     * @return True if the verse is bookmarked in the current session, false otherwise
     */
    public static boolean isVerseBookmarked(Verse verse) {
        return findVerseBookmark(verse.getId()) != null;
    }

    /**
     * Add a verse bookmark for the current session
     *
     * @param verse The verse to be bookmarked
     */
    public static void addVerseBookmark(Verse verse) {

        // Get current session from the session manager
        Session currentSession = Session.getCurrent();
        if (currentSession == null) {
            return;
        }

        // Create a bookmark object and save it into the local database
        Bookmark bookmark = new Bookmark();
        bookmark.setSession(currentSession);
        bookmark.setVerse(verse);
        bookmark.setBookmarkType(BookmarkType.VERSE_BOOKMARK);
        // May set a null device when no user is logged in, because Device.getCurrent() returns
        // null then.
        bookmark.setDevice(Device.getCurrent());
        bookmark.save(Entity.EMPTY);
    }

    /**
     * Add a page bookmark for the current session
     *
     * @param page The page to be bookmarked
     */
    public static void addPageBookmark(Page page) {

        // Get current session from the session manager
        Session currentSession = Session.getCurrent();
        if (currentSession == null) {
            return;
        }

        // Create a bookmark object and save it into the local database
        Bookmark bookmark = new Bookmark();
        bookmark.setPageNumber(page.getNumber());
        bookmark.setSession(currentSession);
        // Uses the page's first verse; setVerse also sets the page number from that verse,
        // overwriting the line above.
        bookmark.setVerse(page.getFirstVerse());
        bookmark.setBookmarkType(BookmarkType.PAGE_BOOKMARK);
        bookmark.setDevice(Device.getCurrent());
        bookmark.save(Entity.EMPTY);
    }

    public Bookmark() {
        // Sync is decided by the sync key factory (Entity.isSyncable), not a flag
        // (was syncEnabled = true).
    }

    @Override
    public final boolean save(Entity... contextEntities) {
        boolean returnVal = super.save(contextEntities);
        // Goes through the verse's page, so a bookmark with no verse throws here, after the save
        // has already happened.
        removeFromCache(getVerse().getPage());

        return returnVal;
    }

    @Override
    public final boolean delete(Entity... contextEntities) {
        boolean returnVal = super.delete(contextEntities);
        removeFromCache(getVerse().getPage());

        return returnVal;
    }

    public final boolean isPageBookmark() {
        return getBookmarkType() == BookmarkType.PAGE_BOOKMARK;
    }

    @Override
    public final void setVerse(Verse verse) {
        super.setVerse(verse);
        // Keeps pageNumber in step with the verse; a null verse throws here.
        setPageNumber(verse.getPage().getNumber());
    }

    @Override
    public final long assignId(Entity[] contextEntities) {

        Session current = getSession();
        if (current == null) {
            // When there is no session of its own, the last Session among the context entities is
            // used.
            if (contextEntities != null && contextEntities.length > 0) {
                for (Entity entity : contextEntities) {
                    if (entity instanceof Session) {
                        current = (Session) entity;
                    }
                }
            }
        }

        if (current == null) {
            current = Session.getCurrent();
        }

        if (current == null) {
            Logger.error("Current session is null!");
            // An id of 0 is returned when no session can be found; every such bookmark gets that
            // same id.
            return 0;
        }
        // Page bookmarks use 10000 plus the page number, so page 5 gives 10005, to keep them apart
        // from verse ids below 10000.
        long bookmarkId = isPageBookmark() ? (10000 + getPageNumber()) : getVerse().getId();

        // Combine the low 6 bytes of the session id with the low 2 bytes of the bookmark id
        byte[] sessionBytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(current.getId()).array();
        byte[] bookmarkBytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(bookmarkId).array();
        byte[] allBytes = new byte[] {
                sessionBytes[0],
                sessionBytes[1],
                sessionBytes[2],
                sessionBytes[3],
                sessionBytes[4],
                sessionBytes[5],
                bookmarkBytes[0],
                bookmarkBytes[1]
        };

        long concat = ByteBuffer.wrap(allBytes).getLong();
        // Math.abs keeps the id non-negative except for Long.MIN_VALUE, which stays negative.
        return Math.abs(concat);
    }

    /**
     * Cache for additional details like the bookmark store for a page.
     */
    private static final class PageBookmarkCache {

        private static final LimitedCache<Page, BookmarkStore> pageCache;

        static {
            // Holds at most 6 pages' bookmark stores; a miss builds a BookmarkStore for the
            // requested page.
            pageCache = new LimitedCache<Page, BookmarkStore>(CacheImportance.NORMAL, 6, new LimitedCache.ValueLoader() {
                @Override
                public Object get(Object request) {
                    Page page = (Page) request;
                    return new BookmarkStore(page);
                }
            });

            // Registered with the cache manager, which may clear it along with other caches.
            CacheManager.getInstance().register(pageCache);
        }
    }
}

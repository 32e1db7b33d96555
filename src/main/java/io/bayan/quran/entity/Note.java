/*
 * Manages the user's verse notes, which are scoped to a session and looked up by session, verse or
 * page. A small per-page cache of NoteStore objects, built on demand, sits in front of the page
 * queries. Saving a note refreshes the entry for its verse's page, and a sync of the Notes scope
 * clears the whole cache. The sync listener is registered once, when the class is first
 * initialised, and notes get per-user ids like the other user-owned entities.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheImportance;
import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.cache.CacheManager;
import io.bayan.common.cache.LimitedCache;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.base.NoteEntity;
import io.bayan.quran.entity.cache.NoteStore;
import io.bayan.quran.service.sync.UserSyncManager;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@PrefetchRelations({
        @Relation(name = "verseId", type = Verse.class)
})
public class Note extends NoteEntity implements CacheKeyed {

    public static void clearCache() {
        // Drops every cached page; later getCache calls rebuild stores as they are needed.
        CacheHolder.cache.clear();
    }

    // Holder class, so the cache is built and registered with CacheManager only when first used,
    // through Java's lazy class initialisation.
    private static final class CacheHolder {

        protected static final LimitedCache<Page, NoteStore> cache;

        static {
            // Holds at most six pages at NORMAL importance; a missing page is filled by
            // constructing a NoteStore for it.
            cache = new LimitedCache<>(
                    CacheImportance.NORMAL,
                    6,
                    new LimitedCache.ValueLoader<Page, NoteStore>() {
                        @Override
                        public NoteStore get(Page page) {
                            return new NoteStore(page);
                        }
                    }
            );

            CacheManager.getInstance().register(cache);
        }

    }

    private static void evictPage(Page page) {
        // The page entry is refreshed only when getCache returns a store for it.
        NoteStore cache = getCache(page);
        if (cache != null) {
            CacheHolder.cache.refresh2(page);
        }
    }

    public static NoteStore getCache(Page page) {
        return CacheHolder.cache.get(page);
    }

    public static List<Note> findBySession2(Session session) {
        // session must be non-null; this matches every note stored under its id.
        QueryBuilder query = QueryBuilder.select()
                .from(Note.class.getSimpleName())
                .where()
                .equal("sessionId", session.getId());

        return EntityStore.getInstance().query(Note.class, query);
    }

    public static List<Note> findByVerse(long verseId) {
        Session session = Session.getCurrent();
        // No current session gives an empty list rather than null.
        if (session == null) {
            return new ArrayList<>();
        }

        QueryBuilder query = QueryBuilder.select()
                .from(Note.class.getSimpleName())
                .where()
                .equal("sessionId", session.getId())
                .and()
                .equal("verseId", verseId);

        return EntityStore.getInstance().query(Note.class, query);
    }

    public static List<Note> findByPage(Page page) {
        Session session = Session.getCurrent();
        if (session == null) {
            return new ArrayList<>();
        }

        // Selects notes whose verseId lies between the page's first and last verse ids inclusive,
        // in verse order. For example, a page spanning verses 100 to 107 matches ids 100 through
        // 107.
        QueryBuilder query = QueryBuilder.select()
                .from(Note.class.getSimpleName())
                .where()
                .equal("sessionId", session.getId())
                .and()
                .greaterThanOrEqual("verseId", page.getFirstVerse().getId())
                .and()
                .lessThanOrEqual("verseId", page.getLastVerse().getId())
                .orderBy("verseId");

        return EntityStore.getInstance().query(Note.class, query);
    }

    private final static class SyncListener implements UserSyncManager.UserSyncListener {

        @Override
        public final void onSync(SyncScope scope, Map<Long, SyncItemChange.ChangeType> changes) {
            // Only changes in the "Notes" scope clear the cache; other scopes leave it untouched.
            if (scope.getType().equals("Notes")) {
                clearCache();
            }
        }

    }

    private final static SyncListener syncListener;

    static {
        // Runs once at class initialisation, so the listener is added a single time.
        verseCached = true;

        syncListener = new SyncListener();
        UserSyncManager.getInstance().addListener(syncListener);
    }

    public Note() {
        // Notes are always kept locally: every entity is stored in its local database, so there is
        // no flag to set (was saveLocally = true).
    }

    @Override
    public final String getCacheKey() {
        // The cache key is the bare id, for example "57".
        return String.valueOf(getId());
    }

    @Override
    public final long assignId(Entity[] entities) {
        // Id rule: the last User among the arguments, else the current user, else 0 with an error
        // logged.
        User user = null;

        if (entities != null && entities.length > 0) {
            for (final Entity entity : entities) {
                user = entity instanceof User ? (User) entity : user;
            }
        }

        if (user == null) {
            user = User.getCurrentUser();
        }

        long result = 0;
        if (user == null) {
            Logger.error("Current user is null!");
        } else {
            result = createId(user.getId());
        }

        return result;
    }

    @Override
    public final boolean save(Entity... entities) {
        boolean success = super.save(entities);
        // The page is refreshed whether or not the write succeeded, so a later read reloads it;
        // the note must have a verse.
        Page page = getVerse().getPage();
        evictPage(page);

        return success;
    }

    public final boolean updateSyncable(Entity... entities) {
        // Same page refresh as save; this path calls the base save without passing any entities.
        boolean success = super.save();
        Page page = getVerse().getPage();
        evictPage(page);

        return success;
    }

}

/*
 * Base for the link between a video and one quality, carrying videoId, mediaQualityId and a size.
 * All VideoMediaQuality rows are loaded into the static allMediaQualities list, and findByVideo
 * filters that list in memory instead of querying per video. The constructor starts the load on
 * first instantiation once ServiceRegistry.services exists. findByVideo calls ensureAllCached
 * before each scan. The static cache object is created disabled and is consulted here only for its
 * dirty, empty and size state.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Video;
import io.bayan.quran.entity.VideoMediaQuality;
import io.bayan.quran.entity.VideoQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VideoMediaQualityEntity extends Entity implements Evictable {
    /**
     * Both are shared by all instances and assigned only inside the synchronized ensureAllCached.
     */
    protected static AnnotatedEntityCache<VideoMediaQuality> allMediaQualitiesCache;
    protected static List<VideoMediaQuality> allMediaQualities;

    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * Off by default; getMediaQuality reads mediaQualityCacheEnabled, and no getter here reads the
     * video switch.
     */
    protected static boolean videoCacheEnabled = false;
    protected static boolean mediaQualityCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("videoId", ColumnType.LONG);
        fieldTypes.put("mediaQualityId", ColumnType.LONG);
        fieldTypes.put("size", ColumnType.DOUBLE);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    protected VideoMediaQualityEntity() {
        // While ServiceRegistry.services is null the load is skipped. The null check on the cache
        // runs outside the lock, and ensureAllCached checks it again inside.
        if (allMediaQualitiesCache == null && ServiceRegistry.services != null)
            ensureAllCached();
    }

    // Creates the shared cache on first use and reloads the full list whenever the cache is stale or incomplete.
    private static synchronized void ensureAllCached() {
        if (allMediaQualitiesCache == null) {
            // Integer.MAX_VALUE as the size leaves no practical cap on entries. The cache is
            // switched off right after creation.
            allMediaQualitiesCache = AnnotatedEntityCache.forEntityWithSize(VideoMediaQuality.class, Integer.MAX_VALUE);
            allMediaQualitiesCache.setEnabled(false);
            // The full list is loaded before the cache is marked dirty.
            allMediaQualities = EntityStore.getInstance().findAll(VideoMediaQuality.class);
            allMediaQualitiesCache.setDirty(true);
        } else if (!allMediaQualitiesCache.isDirty() || allMediaQualitiesCache.isEmpty()
                || allMediaQualitiesCache.size() < allMediaQualities.size()) {
            // Logs a fatal message only when a non-empty cache holds fewer entries than the list;
            // the reload below runs either way. For example, 3 cached entries against a 5-item
            // list log and reload, while an empty cache reloads without logging.
            if (!allMediaQualitiesCache.isEmpty() && allMediaQualitiesCache.size() < allMediaQualities.size())
                Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
            allMediaQualities = EntityStore.getInstance().findAll(VideoMediaQuality.class);
            allMediaQualitiesCache.setDirty(true);
        }
    }

    public static List<VideoMediaQuality> findByVideo(Video v) {
        // The result is a new list on each call, empty when nothing matches. Rows without a
        // videoId read as 0 and match only a video whose id equals 0.
        final Long key = v.getId();
        List<VideoMediaQuality> items = new ArrayList<>();
        ensureAllCached();
        for (VideoMediaQuality item : allMediaQualities) {
            if (item.getLong("videoId", 0L).equals(key))
                items.add(item);
        }
        return items;
    }

    private VideoQuality mediaQuality;
    private Video video;

    public final VideoQuality getMediaQuality() {
        VideoQuality mediaQuality = null;
        if (this.mediaQuality != null) {
            mediaQuality = this.mediaQuality;
        } else {
            // An absent mediaQualityId returns null. Otherwise VideoQuality.fromId maps the id,
            // and the result is kept only when mediaQualityCacheEnabled is set.
            Long mediaQualityId = getLong("mediaQualityId", (Long)null);
            if (mediaQualityId != null) {
                if (mediaQualityCacheEnabled) {
                    if (this.mediaQuality == null)
                        this.mediaQuality = VideoQuality.fromId(mediaQualityId);
                    mediaQuality = this.mediaQuality;
                } else {
                    mediaQuality = VideoQuality.fromId(mediaQualityId);
                }
            }
        }
        return mediaQuality;
    }

    public final double getSize() {
        // A missing size reads as 0.0.
        return getDouble("size", 0.0);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        switch (memberName) {
            case "videoId":
                video = (Video)cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        // Drops both held references; the shared static list is left as it is.
        video = null;
        mediaQuality = null;
    }
}

package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.text.Togglable;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.entity.base.VideoEntity;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.UserSettings;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Cache size is unbounded, so every video loaded stays cached.
 */
@CacheOptions(size = Integer.MAX_VALUE)
public class Video extends VideoEntity implements CacheKeyed, Togglable {


    /**
     * Finds all videos where the given verse lies within the tagged range of the video.
     *
     * @param verse A verse
     * @return All videos of which this verse is contained.
     */
    public static List<Video> findByVerse(Verse verse) {
        // Matches videos whose inclusive start..end verse range covers this verse.
        QueryBuilder query = QueryBuilder.select()
            .from(Video.class.getSimpleName())
            .where().lessThanOrEqual("startVerseId", verse.getId())
            .and().greaterThanOrEqual("endVerseId", verse.getId());
        return EntityStore.getInstance().query(Video.class, query);
    }

    /**
     * Checks if locally downloaded for the preferred quality, see {@link UserSettings}.
     */
    @Override
    public final boolean isActive() {
        return this.isDownloaded(getPreferredQuality());
    }

    public final boolean isDownloaded(VideoQuality videoQuality) {
        String path = ResourceLocator.getInstance().getVideoFilePath(this, videoQuality);
        return new java.io.File(path).exists();
    }

    public final Product getProduct() {
        return Product.findByTypeAndId(ProductType.VIDEO, getId());
    }

    /**
     * Gets the storage used by the video.
     *
     * @return the total size in bytes of the downloaded files.
     */
    public final long getDownloadedSize() {
        long size = 0;
        String filePath;
        File file;

        // Sums only qualities whose file exists, so a partly downloaded video reports just the
        // stored files.
        for (VideoMediaQuality mediaQuality : getMediaQualities()) {
            VideoQuality quality = mediaQuality.getMediaQuality();
            if (isDownloaded(quality)) {
                filePath = ResourceLocator.getInstance().getVideoFilePath(this, quality);
                file = new File(filePath);
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Gets the database stored video quality.
     *
     * @return the quality set by the user or fall back to the lowest media quality available.
     */
    public final VideoQuality getPreferredQuality() {
        VideoQuality quality;

        Map<Long, VideoQuality> qualityMap = UserSettings.getInstance().getVideoQualities();
        // A quality the user chose for this video wins; otherwise the smallest mValue among its
        // media qualities is used.
        if (!MapUtils.isEmpty(qualityMap) && qualityMap.containsKey(getId())) {
            quality = qualityMap.get(getId());
        } else {
            List<VideoMediaQuality> mediaQualities = getMediaQualities();
            // Starts from the last quality so any listed quality with a smaller mValue replaces
            // it; with no media qualities the last quality is returned.
            quality = VideoQuality.last();

            for (VideoMediaQuality q : mediaQualities) {
                quality = q.getMediaQuality().mValue < quality.mValue ? q.getMediaQuality() : quality;
            }
        }
        return quality;
    }

    /**
     * @return the title of this video
     */
    @Override
    public final String getCacheKey() {
        return this.getTitle();
    }
}

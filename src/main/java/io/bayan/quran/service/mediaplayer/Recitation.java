/*
 * Recitation entity that tracks whole-recitation download records per video quality and prepares
 * per-surah sizes and downloads for display. getSelectedQuality decides the quality. It uses the
 * user's stored choice for this recitation id, or else falls back to the media quality with the
 * smallest mValue. That quality keys the lazily filled downloadsByQuality map, which the size,
 * progress and completion methods read. Every write path calls ensureDownload first, so a record
 * for the selected quality exists and is saved before it is changed. loadSurahs runs two queries
 * that push each surah's size and download record into its RecitationSurah, so those objects need
 * not query one by one.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.entity.Download;
import io.bayan.quran.entity.RecitationMediaQuality;
import io.bayan.quran.entity.RecitationSurahMediaQuality;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.entity.base.RecitationEntity;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Recitation extends RecitationEntity implements CacheKeyed {
    /**
     * Recitation-level download records keyed by quality. The map is created lazily, by
     * loadDownloads or by ensureDownload, whichever runs first. It holds only qualities that have
     * a stored record.
     */
    private Map<VideoQuality, Download> downloadsByQuality;
    /**
     * Set once loadDownloads has queried. It is never reset, so an entry removed by removeQuality
     * is not read back from the store.
     */
    private boolean downloadsLoaded;

    public Recitation() {
    }


    /**
     * The recitation name serves as the cache key, so two recitations with the same name share one
     * key.
     */
    @Override
    public final String getCacheKey() {
        return getName();
    }

    /**
     * Returns null when the selected quality has no stored or created record.
     */
    private Download getCurrentDownload() {
        loadDownloads();
        VideoQuality currentQuality = getSelectedQuality();
        return downloadsByQuality.get(currentQuality);
    }

    /**
     * Only standard and high definition are looked up here. A record for any other quality enters
     * the map only through ensureDownload.
     */
    private void loadDownloads() {
        if (!downloadsLoaded) {
            if (downloadsByQuality == null)
                downloadsByQuality = new EnumMap<VideoQuality, Download>(VideoQuality.class);

            RecitationMediaQuality quality = findQuality(VideoQuality.STANDARD_DEFINITION);
            if (quality != null) {
                Download download = Download.findByItem(io.bayan.quran.entity.RecitationType.RECITATION, quality.getId());
                if (download != null)
                    downloadsByQuality.put(VideoQuality.STANDARD_DEFINITION, download);
            }

            quality = findQuality(VideoQuality.HIGH_DEFINITION);
            if (quality != null) {
                Download download = Download.findByItem(io.bayan.quran.entity.RecitationType.RECITATION, quality.getId());
                if (download != null)
                    downloadsByQuality.put(VideoQuality.HIGH_DEFINITION, download);
            }

            downloadsLoaded = true;
        }
    }

    private boolean hasDownload() {
        Download download = getCurrentDownload();
        return (download != null);
    }

    /**
     * The unqualified RecitationType resolves within this package, unlike the fully qualified
     * entity type used elsewhere in this class for download item types.
     */
    public static List<Recitation> findByRecitationType(RecitationType recitationType) {
        return EntityStore.getInstance().findByField(Recitation.class, "recitationTypeId", Long.valueOf(recitationType.getId()));
    }

    public final Product getProduct() {
        return Product.findByTypeAndId(ProductType.RECIATION, this.getId());
    }

    /**
     * Sums the downloaded size of every loaded quality, not only the selected one. For example, 40
     * for SD plus 100 for HD gives 140. The getCurrentDownload call is made only to trigger
     * loading.
     */
    public final double getTotalSize() {
        getCurrentDownload();
        double totalSize = 0;

        if (!MapUtils.isEmpty(downloadsByQuality))
            for (Map.Entry<VideoQuality, Download> downloadEntry : downloadsByQuality.entrySet()) {
                totalSize += downloadEntry.getValue().getDownloadedSize();
            }

        return totalSize;
    }

    /**
     * Gives 0 when the selected quality has no record.
     */
    public final double getDownloadedSize() {
        return (hasDownload() ? getCurrentDownload().getDownloadedSize() : 0);
    }

    /**
     * The progress value is stored as the absolute downloaded size and compared with
     * getQualitySize. It is not a fraction. With a quality size of 500, progress 500 marks the
     * record completed, while 499 leaves the flag unchanged. This method never clears the
     * completed flag.
     */
    public final void updateDownloadProgress(double progress) {
        ensureDownload();

        // ensureDownload guarantees an entry for the selected quality, so this lookup is not null.
        Download download = downloadsByQuality.get(this.getSelectedQuality());
        download.setDownloadedSize(progress);
        if (download.getDownloadedSize() >= getQualitySize()) {
            download.setCompleted(true);
        }
        download.save(Entity.EMPTY);
    }

    public final void setDownloaded(boolean isDownloaded) {
        ensureDownload();

        Download download = downloadsByQuality.get(getSelectedQuality());
        // Sets the full quality size, or zero, and marks every surah as the isDownloaded
        // argument says.
        download.setDownloadedSize(isDownloaded ? getQualitySize() : 0);
        // Each surah's setDownloaded saves its own per-surah record, so one call writes a record
        // per surah plus this recitation's record.
        for (RecitationSurah recitationSurah : getRecitationSurahs())
            recitationSurah.setDownloaded(isDownloaded);
        download.setCompleted(isDownloaded);
        download.save(Entity.EMPTY);
    }

    /**
     * Reports whether every per-surah download of the given quality, and the recitation-level one
     * if present, is completed. It also drops that quality from the in-memory map. No stored
     * record is deleted here.
     */
    public final boolean removeQuality(VideoQuality quality) {
        List<Long> downloadIds = new ArrayList<Long>();
        for (RecitationSurah recitationSurah : getRecitationSurahs()) {
            RecitationSurahMediaQuality selectedQuality = recitationSurah.findQuality(quality);
            if (selectedQuality != null)
                downloadIds.add(selectedQuality.getId());
        }

        QueryBuilder query = QueryBuilder.selectFrom(Download.class.getSimpleName())
                .where()
                .equal("downloadItemTypeId", io.bayan.quran.entity.RecitationType.RECITATION_SURAH.getId())
                .and()
                .in("itemId", downloadIds.toArray());

        List<Download> downloadsList = EntityStore.getInstance().query(Download.class, query);
        // Starts true, so an empty query result counts as all done. With three surah downloads and
        // one incomplete, the result is false.
        boolean allDone = true;
        for (Download download : downloadsList)
            allDone = allDone && download.isCompleted();

        boolean canRemove = allDone;

        loadDownloads();
        // With no recitation-level record for the quality, the answer rests on the surah downloads
        // alone.
        if (!MapUtils.isEmpty(downloadsByQuality)) {
            Download download = downloadsByQuality.get(quality);
            if (download != null) {
                canRemove = allDone && download.isCompleted();
                downloadsByQuality.remove(quality);
            } else {
                canRemove = allDone;
            }
        }
        return canRemove;

    }

    /**
     * Linear scan that returns the first surah matching by surahId, or null.
     */
    public final RecitationSurah findSurah(Surah surah) {
        for (RecitationSurah recitationSurah : getRecitationSurahs()) {
            if (recitationSurah.isForSurah(surah)) {
                return recitationSurah;
            }
        }
        return null;
    }

    /**
     * Size of the media-quality row matching the selected quality. Null rows are skipped, and 0
     * comes back when no row matches or the list is empty.
     */
    public final double getQualitySize() {
        VideoQuality selectedQuality = getSelectedQuality();
        List<RecitationMediaQuality> mediaQualities = getMediaQualities();
        if (!ListUtils.isEmpty(mediaQualities)) {
            for (RecitationMediaQuality mediaQuality : mediaQualities) {
                if (mediaQuality == null)
                    continue;
                if (mediaQuality.getMediaQuality() == selectedQuality) {
                    return mediaQuality.getSize();
                }
            }
        }
        return 0;
    }

    /**
     * The user setting maps recitation id to quality. Without an entry, the fallback starts at
     * VideoQuality.last() and keeps any quality with a smaller mValue. Rows with mValue 1 and 2
     * give the one with 1, provided it is below last().
     */
    public final VideoQuality getSelectedQuality() {
        Map<Long, VideoQuality> selectedQualityMap = UserSettings.getInstance().getRecitationQualities();
        VideoQuality bestQualityFound;
        if (MapUtils.isEmpty(selectedQualityMap) || !selectedQualityMap.containsKey(getId())) {
            List<RecitationMediaQuality> recitationMediaQualities = getMediaQualities();
            bestQualityFound = VideoQuality.last();

            for (RecitationMediaQuality recitationMediaQuality : recitationMediaQualities)
                bestQualityFound = (recitationMediaQuality.getMediaQuality().mValue < bestQualityFound.mValue ? recitationMediaQuality.getMediaQuality() : bestQualityFound);
        } else {
            bestQualityFound = selectedQualityMap.get(getId());
        }
        return bestQualityFound;
    }

    /**
     * Returns null when this recitation has no row for the quality. ensureDownload dereferences
     * the result, so the selected quality must have a row.
     */
    private RecitationMediaQuality findQuality(VideoQuality mediaQuality) {
        for (RecitationMediaQuality quality : getMediaQualities()) {
            if (quality.getMediaQuality() == mediaQuality)
                return quality;
        }
        return null;
    }

    /**
     * Mutates and returns the list from getRecitationSurahs. The first query joins per-surah
     * quality rows to their surah and this recitation, filtered to the selected quality id. Each
     * row's size becomes that surah's cachedQualitySize. The second query fetches per-surah
     * download records joined to quality rows. Through setDownload, each surah then receives its
     * matching record or null, which also stops it from querying on its own.
     */
    public final List<RecitationSurah> loadSurahs(boolean forceRefresh, boolean sortByName) {
        List<RecitationSurah> recitationSurahs = getRecitationSurahs();



        VideoQuality selectedQuality = getSelectedQuality();

        String recitaionClassName = Recitation.class.getSimpleName();
        String surahClassName = RecitationSurah.class.getSimpleName();
        String qualityClassName = RecitationSurahMediaQuality.class.getSimpleName();

        QueryBuilder query = QueryBuilder.selectFrom(qualityClassName)
                .innerJoin(surahClassName)
                .on(qualityClassName + ".recitationSurahId", surahClassName + ".id")
                .innerJoin(recitaionClassName)
                .on(surahClassName + ".recitationId", recitaionClassName + ".id")
                .where()
                .equal(recitaionClassName + ".id", getId())
                .and()
                .equal(qualityClassName + ".mediaQualityId", selectedQuality.getId());

        List<RecitationSurahMediaQuality> mediaQualities = EntityStore.getInstance().query(RecitationSurahMediaQuality.class, query);


        for (RecitationSurahMediaQuality mediaQuality : mediaQualities) {
            // Each row's surah must be in the list, or indexOf returns -1 and get throws. The join
            // filter on this recitation's id is what keeps rows to these surahs.
            int recitationSurahIndex = recitationSurahs.indexOf(mediaQuality.getRecitationSurah());
            recitationSurahs.get(recitationSurahIndex).cachedQualitySize = mediaQuality.getSize();
        }

        String downloadClassName = Download.class.getSimpleName();
        query = QueryBuilder.selectFrom(downloadClassName)
                .innerJoin(qualityClassName)
                .on(downloadClassName + ".itemId", qualityClassName + ".id")
                .where()
                .equal(downloadClassName + ".downloadItemTypeId", io.bayan.quran.entity.RecitationType.RECITATION_SURAH.getId());

        List<Download> downloads = EntityStore.getInstance().query(Download.class, query);
        boolean downloadAttached;
        // The first download that matches a quality row wins. Surahs with no match get null, which
        // still counts as loaded.
        for (RecitationSurahMediaQuality mediaQuality : mediaQualities) {
            downloadAttached = false;
            for (Download download : downloads) {
                if (download.matchesQuality(mediaQuality)) {
                    recitationSurahs.get(recitationSurahs.indexOf(mediaQuality.getRecitationSurah())).setDownload(download);
                    downloadAttached = true;
                    break;
                }
            }
            if (!downloadAttached) {
                recitationSurahs.get(recitationSurahs.indexOf(mediaQuality.getRecitationSurah())).setDownload(null);
            }
        }
        return recitationSurahs;

    }

    public final boolean hasMultipleQualities() {
        return (ListUtils.size(getMediaQualities()) > 1);
    }

    /**
     * Synchronized on this instance, so concurrent callers on the same recitation run the check
     * and the creation one at a time. The new record is saved at once, with zero size and not
     * completed, and is keyed by the selected quality's row id.
     */
    private synchronized void ensureDownload() {
        if (!hasDownload()) {
            Download download = new Download();
            download.setCompleted(false);
            download.setDownloadedSize(0);
            download.setCompleted(false);
            download.setItemId(findQuality(getSelectedQuality()).getId());
            download.setDownloadItemType(io.bayan.quran.entity.RecitationType.RECITATION);
            if (downloadsByQuality == null)
                downloadsByQuality = new EnumMap<VideoQuality, Download>(VideoQuality.class);
            downloadsByQuality.put(getSelectedQuality(), download);
            download.save(Entity.EMPTY);
        }
    }

}

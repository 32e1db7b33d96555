/*
 * Per-surah side of recitation downloads. The selected quality always comes from the parent
 * Recitation. The matching media-quality row supplies the size and the item id of the Download
 * record. The record and the size are either pushed in by Recitation.loadSurahs, through
 * setDownload and cachedQualitySize, or looked up here on demand. setDownloaded creates a record
 * when none exists and saves it.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Download;
import io.bayan.quran.entity.RecitationSurahMediaQuality;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.entity.base.RecitationSurahEntity;

import java.util.List;

@CacheOptions(size = 200)
public class RecitationSurah extends RecitationSurahEntity {
    /**
     * Package-visible so Recitation can read it. setDownload is the normal way to fill it.
     */
    Download download;
    /**
     * Only setDownload sets this. getDownload does not, so without setDownload every call queries
     * the store again.
     */
    private boolean downloadsLoaded;
    /**
     * Filled by Recitation.loadSurahs. A value of 0 means not cached, and getQualitySize then
     * scans the quality rows.
     */
    double cachedQualitySize;


    /**
     * When no quality row matches the selected quality, the download becomes null without a query.
     */
    private Download getDownload() {
        if (!downloadsLoaded) {
            RecitationSurahMediaQuality selected = findSelectedQuality();
            download = (selected == null) ? null
                    : Download.findByItem(io.bayan.quran.entity.RecitationType.RECITATION_SURAH, selected.getId());
            Logger.warn("Check the log if there is a lot of queries applied to Download table!");
        }
        return download;
    }

    public final void setDownload(Download download) {
        this.download = download;
        downloadsLoaded = true;
    }


    public final boolean hasDownload() {
        Download download = getDownload();
        return (download != null);
    }

    public final double getDownloadedSize() {
        return (hasDownload() ? getDownload().getDownloadedSize() : 0);
    }


    /**
     * Passing false clears only the completed flag and keeps the current downloaded size. A newly
     * created record is saved here, so the selected quality must have a row or createDownload
     * fails.
     */
    public final void setDownloaded(boolean isDownloaded) {
        if (!hasDownload())
            download = createDownload();
        if (isDownloaded)
            download.setDownloadedSize(getQualitySize());
        download.setCompleted(isDownloaded);
        download.save(Entity.EMPTY);
    }


    /**
     * Compares the stored surahId, read with a default of 0, against the surah's id. A null surah
     * gives false.
     */
    public final boolean isForSurah(Surah surah) {
        return (surah != null && getLong("surahId", 0L) == surah.getId());
    }


    /**
     * A cached size above 0 skips the row scan. Otherwise the method returns the size of the row
     * for the parent's selected quality, or 0.
     */
    public final double getQualitySize() {
        if (cachedQualitySize > 0) {
            return cachedQualitySize;
        }
        Logger.warn("Check the log if there is alot of queries applied to RecitationSurahMediaQuality table!");
        VideoQuality selectedQuality = getRecitation().getSelectedQuality();
        List<RecitationSurahMediaQuality> mediaQualities = getMediaQualities();
        if (!ListUtils.isEmpty(mediaQualities))
            for (RecitationSurahMediaQuality mediaQuality : mediaQualities) {
                if (mediaQuality.getMediaQuality() == selectedQuality) {
                    return mediaQuality.getSize();
                }
            }
        return 0;
    }

    private RecitationSurahMediaQuality findSelectedQuality() {
        VideoQuality selectedQuality = getRecitation().getSelectedQuality();
        for (RecitationSurahMediaQuality quality : getMediaQualities()) {
            if (quality.getMediaQuality() == selectedQuality)
                return quality;
        }
        return null;
    }

    public final RecitationSurahMediaQuality findQuality(VideoQuality mediaQuality) {
        for (RecitationSurahMediaQuality quality : getMediaQualities()) {
            if (quality.getMediaQuality() == mediaQuality)
                return quality;
        }
        return null;
    }

    /**
     * Builds an unsaved record pointing at the selected quality row. The caller must save it.
     */
    Download createDownload() {
        Download download = new Download();
        download.setDownloadedSize(0);
        download.setCompleted(false);
        download.setItemId(findSelectedQuality().getId());
        download.setDownloadItemType(io.bayan.quran.entity.RecitationType.RECITATION_SURAH);
        return download;
    }


}

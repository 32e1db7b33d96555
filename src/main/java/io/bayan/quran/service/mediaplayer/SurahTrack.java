/*
 * Recitation track for one surah, with its file name taken from StoragePaths by surah number; the
 * surah is kept in a field.
 */
package io.bayan.quran.service.mediaplayer;

import com.teldatec.core.app.StoragePaths;

import io.bayan.quran.entity.Surah;

public final class SurahTrack extends RecitationTrack
{
    private Surah surah;

    public SurahTrack(Recitation recitation, Surah surah)
    {
        super(recitation, StoragePaths.getVideoFileName((int) surah.getNumber()));
        this.surah = surah;
    }
}

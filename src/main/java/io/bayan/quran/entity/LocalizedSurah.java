/*
 * Localized surah entity whose getSurah logs a fatal error, with the total surah count, when the
 * related surah is missing, and still returns null.
 */
package io.bayan.quran.entity;

import io.bayan.common.util.Logger;
import io.bayan.quran.entity.base.LocalizedSurahEntity;

public class LocalizedSurah extends LocalizedSurahEntity {

    @Override
    public final Surah getSurah() {
        Surah surah = super.getSurah();
        if (surah == null) {
            Logger.fatal("LocalizedSurah.getSurah() returns null. Surah.count = %d", Surah.getAllSurahs().size());
        }

        return surah;
    }

}

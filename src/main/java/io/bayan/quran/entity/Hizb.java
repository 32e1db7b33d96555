package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.base.HizbEntity;
import io.bayan.quran.resource.Strings;

import java.util.List;
import java.util.Locale;

/**
 * Model class for {@link HizbEntity}
 */
@CacheOptions(size = Integer.MAX_VALUE)
@PrefetchRelations({
        @Relation(type = Surah.class, name = "startSurahId"),
        @Relation(type = Verse.class, name = "startVerseId"),
        @Relation(type = Page.class, name = "startPageId"),
        @Relation(type = Word.class, name = "startWordId")
})
public class Hizb extends HizbEntity implements CacheKeyed {

    static {
        // Enabling cache
        cacheStartSurah = true;
        // Lets the related start surah, verse, word and page be cached for every hizb.
        cacheStartVerse = true;
        cacheStartWord = true;
        cacheStartPage = true;
    }

    /**
     * Find the first hizb whose start word is the given word or comes after it
     *
     * @param startWord The word to search from
     * @return Hizb
     */
    public static Hizb findByStartWord(Word startWord) {

        List<Hizb> hizbs = getAllHizbs();

        // Depends on getAll() being in reading order, since the first hizb starting at or after
        // the word wins; returns null when the word is past the last hizb start.
        for (Hizb hizb : hizbs) {

            Word hizbStartWord = hizb.getStartWord();
            if (hizbStartWord == null) {
                continue;
            }

            if (hizbStartWord.equals(startWord) || hizbStartWord.isAfter(startWord)) {
                return hizb;
            }
        }

        return null;
    }

    /**
     * Get the localized display name of this hizb, including its quarter if any
     */
    public final String getDisplayName() {

        String hizbWord = Strings.Quran.HIZB.value();
        String hizbNumber = AppBootstrap.getAppLanguage().localizeNumber(getNumber());
        String fullHizbWithNumber;
        if (getHizbType() == KhatimProgress.BEGINNING) {
            fullHizbWithNumber = String.format("%s %s", hizbWord, hizbNumber);
        } else {

            String khatimProgress = "";
            // BEGINNING is handled above; any other value leaves the fraction empty, which gives a
            // leading space.
            switch (getHizbType()) {
                case QUARTER:
                    khatimProgress = AppBootstrap.getAppLanguage().localize("1/4");
                    break;
                case HALF:
                    khatimProgress = AppBootstrap.getAppLanguage().localize("1/2");
                    break;
                case THREE_QUARTERS:
                    khatimProgress = AppBootstrap.getAppLanguage().localize("3/4");
                    break;
            }

            fullHizbWithNumber = String.format("%s %s %s", khatimProgress, hizbWord, hizbNumber);
        }

        return fullHizbWithNumber;
    }

    /**
     * Get the juz that this hizb belongs to
     */
    public final Juz getJuz() {
        // Two hizbs per juz, so hizb 3 gives ceil(3/2) = 2, juz 2.
        return Juz.findById((int) Math.ceil((double) getNumber() / 2)); // Juz ids are the juz numbers
    }

    @Override
    public final String getCacheKey() {
        // Locale.US keeps the digits ASCII, so the key stays the same whatever the device locale.
        return String.format(Locale.US, "Hizb-%d", getNumber());
    }
}

/*
 * Signs in local user 7 and checks the surahs loaded from the test mushaf, which holds surahs 1,
 * 112, 113 and 114. It also checks al-Ikhlas's verse count, its Turkish name and first verse, and
 * the verses on page 2.
 */
package io.bayan.quran.entity;

import static org.junit.Assert.assertEquals;

import io.bayan.common.Language;
import io.bayan.quran.user.LocalSignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The surahs and pages of the current session's mushaf load from its downloaded database. */
@RunWith(RobolectricTestRunner.class)
public class MushafContentTest {

    @Test
    public void surahsAndThePageVersesLoadAsEntities() throws Exception {
        LocalSignIn.signIn(7L);

        List<Long> numbers = new ArrayList<>();
        for (Surah surah : Surah.getAllSurahs()) {
            numbers.add(surah.getNumber());
        }
        // The list comparison also fixes the order in which getAllSurahs returns them.
        assertEquals(Arrays.asList(1L, 112L, 113L, 114L), numbers);
        Surah ikhlas = Surah.findSurahById(112L);
        assertEquals(4L, ikhlas.getVerseCount());
        // Its name in another language comes from the bundled localization database.
        assertEquals("İhlâs", ikhlas.getNameIn(Language.TURKISH));
        // Verse ids run on consecutively across the page: 6222 to 6225 are 112:1-4 and 6226 to
        // 6230 are 113:1-5.
        assertEquals(6222L, ikhlas.getFirstVerse().getId());

        // Page 2 holds al-Ikhlas 1-4 and al-Falaq 1-5.
        Page page = Page.findById(2L);
        // The comparison uses equals, so a separately loaded Surah 112 also matches.
        assertEquals(ikhlas, page.getStartSurah());
        List<String> verses = new ArrayList<>();
        for (Verse verse : page.getVerses()) {
            // Each verse is written as "id=surah:verse" so that a single list holds id and
            // position together.
            verses.add(verse.getId() + "=" + verse.getSurah().getNumber() + ":" + verse.getNumber());
        }
        assertEquals(Arrays.asList("6222=112:1", "6223=112:2", "6224=112:3", "6225=112:4", "6226=113:1",
                "6227=113:2", "6228=113:3", "6229=113:4", "6230=113:5"), verses);
    }
}

/*
 * Reads the bundled localization through ResourceLocator and Strings. Every language in
 * AppBootstrap.supportedLanguages must have content, and a key present in a language's file gives
 * that file's text. A key absent from the file gives the English text, and an escaped line break
 * becomes a real one.
 */
package io.bayan.quran.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import io.bayan.common.Language;
import io.bayan.quran.app.AppBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled localization files: a key in the file replaces the English default, a key left out keeps it. */
@RunWith(RobolectricTestRunner.class)
public class StringsTest {

    @Test
    public void eachLanguageHasItsFileAndKeysMissingFromItKeepTheEnglishDefault() {
        for (Language language : AppBootstrap.supportedLanguages) {
            // The language's name is the failure message, so a missing file points straight to its
            // language.
            assertNotNull(language.toString(), ResourceLocator.getInstance().getLocalizationContent(language));
        }
        assertEquals("الإعدادات", Strings.Common.SETTINGS.value(Language.ARABIC));
        assertEquals("Ayarlar", Strings.Common.SETTINGS.value(Language.TURKISH));
        // English is checked too, since it is the default that the other languages fall back on.
        assertEquals("Settings", Strings.Common.SETTINGS.value(Language.ENGLISH));
        // Not in the Arabic file: the English default stands.
        assertEquals("Cancel", Strings.Common.CANCEL.value(Language.ARABIC));
        // A line break written as \n in the file is a line break in the string.
        assertEquals("Yepyeni\nAcme Quran'a\nHoş Geldiniz\n", Strings.Onboarding.WELCOME_TITLE.value(Language.TURKISH));
    }
}

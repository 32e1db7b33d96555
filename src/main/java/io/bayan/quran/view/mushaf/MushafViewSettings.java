/*
 * Holds reader display options that are read from the shared user settings. Each call queries
 * UserSettings again, so this class caches nothing.
 */
package io.bayan.quran.view.mushaf;

import io.bayan.quran.user.UserSettings;

/**
 * How the mushaf's special pages are shown in the reader.
 */
public final class MushafViewSettings {

    private MushafViewSettings() {
    }

    /**
     * Whether paging goes from the cover straight to page 1, past the gift image page; the image
     * page is shown unless the user setting says otherwise.
     */
    public static boolean isImagePageSkipped() {
        return UserSettings.getInstance().getBoolean("imagePageSkipped", false);
    }
}

/*
 * A single static check that restores the last page only when the migration is still due and a
 * page was saved.
 */
package com.teldatec.core.migration.steps;

import com.teldatec.core.app.PrefsHelper;
import com.teldatec.core.download.LastPageRestorer;

/**
 * Carries the settings of the app's old version over to the new one, once: the page the reader
 * was left on ("LastOpenedPage") becomes the navigator's page. The migration is done when
 * "LastDatabaseVersion" holds "4", which AppNavigator records after the migration steps.
 */
public final class LegacySettingsMigration {

    private LegacySettingsMigration() {
    }

    public static void migrate() {
        // Missing keys fall back to "1" and -1, so a fresh install counts as not migrated and as
        // having no saved page, and it returns here.
        if ("4".equals(PrefsHelper.getString("LastDatabaseVersion", "1"))
                || PrefsHelper.getInt("LastOpenedPage", -1) < 0) {
            return;
        }
        LastPageRestorer.restoreLastPage();
    }
}

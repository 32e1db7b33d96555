/*
 * Walks each legacy folder in turn and renames every entry it lists into
 * StoragePaths.getBasePath(), keeping each entry's name.
 */
package com.teldatec.core.migration.steps;

import com.teldatec.core.app.StoragePaths;

import java.io.File;

/**
 * Moves the files that the old version downloaded into its own folders (StoragePaths.DEFAULT_DIR and
 * PREMIUM_DIR, when it had them) to the app's storage folder, where the new version looks for them.
 */
public final class LegacyFilesMigration {

    private LegacyFilesMigration() {
    }

    public static void migrate() {
        for (String folder : new String[] {StoragePaths.DEFAULT_DIR, StoragePaths.PREMIUM_DIR}) {
            // A null folder path, or a path that cannot be listed, yields null and the folder is
            // skipped.
            File[] files = folder == null ? null : new File(folder).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // A rename moves the entry within the file system, so no bytes are copied.
                file.renameTo(new File(StoragePaths.getBasePath(), file.getName()));
            }
        }
    }
}

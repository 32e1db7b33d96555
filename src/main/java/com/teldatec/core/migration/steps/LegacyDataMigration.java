/*
 * A single static step, meant to be run once the legacy data has been read.
 */
package com.teldatec.core.migration.steps;

import com.teldatec.core.images.BitmapLoader;
import com.teldatec.database.DatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Ends the move of the old version's notes and bookmarks (AppFacade.updateBackupState) into the
 * user database.
 */
public final class LegacyDataMigration {

    private LegacyDataMigration() {
    }

    /**
     * When the old main database is still in place, the connection that the data step opened on it
     * is closed, so that the file is not held open while the reader runs.
     */
    public static void finish() {
        // With no pending migration, no old database is open and there is nothing to close.
        if (!DatabaseHelper.needsMigration()) {
            return;
        }
        // May be null when no connection was opened, and in that case the step does nothing.
        SQLiteDatabase database = BitmapLoader.getDatabase();
        if (database != null) {
            database.close();
        }
    }
}

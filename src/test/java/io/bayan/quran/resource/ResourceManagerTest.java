/*
 * Checks ResourceLocator.copyDatabases in the two states it meets. In a data root without the
 * bundled databases, each asset must be copied byte for byte to its place. In a root that already
 * has them, a value written before the call must survive it. COPIES pairs each asset path with its
 * path under the data root; the first test uses it both to clear those places and to put the
 * originals back.
 */
package io.bayan.quran.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.app.AppSettings;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start copies the six bundled databases from the assets to their places under the data root. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    /**
     * Each pair is the asset path, then the path under getDatabasePath(); the second is appended
     * to the root string as it is, so the root must end with a separator.
     */
    private static final String[][] COPIES = {
            {"databases/users.dbx", "userData/shared/users.dbx"},
            {"databases/user.dbx", "userData/templates/user.dbx"},
            {"databases/app.dbx", "appData/app.dbx"},
            {"databases/content.dbx", "appData/content/content.dbx"},
            {"databases/media.dbx", "appData/media/media.dbx"},
            {"databases/localization.dbx", "appData/localization.dbx"},
    };

    @Test
    public void cleanStartCopiesEachBundledDatabase() throws Exception {
        // The files the app has open are set aside, then put back, so later tests see them as they were.
        String root = ServiceRegistry.services.getDatabasePath();
        for (String[] copy : COPIES) {
            // Files.move fails if a .kept file is left over from a run that did not restore it,
            // and the test stops there.
            Files.move(Paths.get(root + copy[1]), Paths.get(root + copy[1] + ".kept"));
        }
        try {
            // None of the six files is at its place now, so each one must be copied.
            ResourceLocator.getInstance().copyDatabases();

            for (String[] copy : COPIES) {
                try (InputStream asset = BayanApplication.getInstance().getAssets().open(copy[0])) {
                    // The relative path is the failure message, so a mismatch names the file.
                    assertArrayEquals(copy[1], ByteStreams.toByteArray(asset), Files.readAllBytes(Paths.get(root + copy[1])));
                }
            }
        } finally {
            for (String[] copy : COPIES) {
                // REPLACE_EXISTING is needed because copyDatabases has put a new file at each
                // place.
                Files.move(Paths.get(root + copy[1] + ".kept"), Paths.get(root + copy[1]), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Test
    public void laterStartKeepsTheCopiedDatabases() {
        // The value is stored in the SharedPreference table of the shared users database, which
        // the query below reads.
        AppSettings.getSettings().setString("receivedInviteCode", "KEEP-ME");

        // If this copy overwrote the shared users database, the query below would find no row or
        // an older value.
        ResourceLocator.getInstance().copyDatabases();

        // Read the file afresh, as the next process would.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ResourceLocator.getSharedUsersDbFile(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals("KEEP-ME", DatabaseUtils.stringForQuery(db,
                    "SELECT value FROM SharedPreference WHERE \"key\" = ?", new String[]{"receivedInviteCode"}));
        } finally {
            // Closed in finally so a failed assertion does not leave the file open for later
            // tests.
            db.close();
        }
    }
}

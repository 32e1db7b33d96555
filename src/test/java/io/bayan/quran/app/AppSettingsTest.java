/*
 * Writes appRunCount through AppSettings, saves it, clears the caches and refreshes. It then
 * checks the value both through the settings and straight from the SharedPreference table.
 */
package io.bayan.quran.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.bayan.common.cache.CacheManager;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.resource.ResourceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device-wide settings are SharedPreference rows of the shared users database. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void settingWrittenThroughSettingsSurvivesSaveAndRefresh() {
        AppSettings settings = AppSettings.getSettings();
        // The start stored this device's id; a key never written reads its default.
        assertEquals(ServiceRegistry.services.getDeviceInfo().getDeviceId(), settings.getString("deviceId", null));
        assertEquals(-1L, settings.getLong("noSuchSetting", -1L));

        // The current count is read first, since the app's start may already have stored one.
        long runs = settings.getLong("appRunCount", 0L);
        assertTrue(settings.incrementAppRunCount());
        // The value is overwritten with runs + 5, so the expected value does not depend on the
        // step the increment took.
        assertTrue(settings.setLong("appRunCount", runs + 5));
        assertTrue(settings.save());

        // The caches are cleared before the refresh, so the check reads what save stored rather
        // than what the process still holds.
        CacheManager.getInstance().clearAll();
        AppSettings.refresh();
        assertEquals(runs + 5, settings.getLong("appRunCount", 0L));

        // One row, rewritten in place.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ResourceLocator.getSharedUsersDbFile(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The key column is quoted because KEY is an SQL keyword. The value is compared as text
        // because it is stored as a string.
        try (Cursor rows = db.rawQuery("SELECT value FROM SharedPreference WHERE \"key\" = ?", new String[]{"appRunCount"})) {
            assertEquals(1, rows.getCount());
            assertTrue(rows.moveToFirst());
            assertEquals(String.valueOf(runs + 5), rows.getString(0));
        } finally {
            db.close();
        }
    }
}

/*
 * Checks that an entity saved through the entity store lands as one row in a SQLite file and is
 * updated in place. The test creates the AppSyncScope table by hand, points the service registry
 * at the file and saves an entity loaded from a value map, which gives it an id. It finds the
 * entity by type, changes its version and saves again. It then clears the entity cache, so the
 * lookup reads the file, and finally reads the row with plain SQL.
 */
package io.bayan.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.registry.TestAppContext;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.storage.sqlite.ContentValues;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesFindsAndUpdatesARowInTheDatabase() throws Exception {
        String path = new File(folder.getRoot(), "store.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The table's columns must match what AppSyncScope maps, and it is created before the
        // registry opens the file.
        db.execSQL("CREATE TABLE AppSyncScope (id INTEGER PRIMARY KEY, version INTEGER, type TEXT,"
                + " createdDate INTEGER, modifiedDate INTEGER)");
        db.close();
        // Every later store call reads and writes this file through the registry.
        ServiceRegistry.services = new TestAppContext(path);

        Map<String, Object> values = new HashMap<>();
        values.put("type", "Products");
        values.put("version", 3L);
        // Loaded from values with no id, so the first save is an insert that assigns one.
        AppSyncScope scope = Entity.load(AppSyncScope.class, new ContentValues(values));
        assertTrue(scope.save());
        assertTrue(scope.hasId());

        AppSyncScope found = AppSyncScope.findByType("Products");
        assertEquals(scope.getId(), found.getId());
        // Finding by type yields the same row's id and the saved version 3.
        assertEquals(3L, found.getVersion());

        found.setVersion(7L);
        assertTrue(found.save());

        // Read back from the file, not the entity cache: one row, updated in place.
        AnnotatedEntityCache.forEntity(AppSyncScope.class).clear();
        AppSyncScope reloaded = AppSyncScope.findByType("Products");
        // A different object proves it came from the database, not the cache.
        assertNotSame(found, reloaded);
        assertEquals(scope.getId(), reloaded.getId());
        assertEquals(7L, reloaded.getVersion());
        // One row after two saves: the second save updated the row, it did not add one.
        assertEquals(1L, EntityStore.count(AppSyncScope.class));

        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // Plain SQL, independent of the store, confirms the version 7 and type columns in the
        // file.
        Cursor row = db.rawQuery("SELECT version, type FROM AppSyncScope WHERE id = " + scope.getId(), null);
        assertTrue(row.moveToFirst());
        assertEquals(7L, row.getLong(0));
        assertEquals("Products", row.getString(1));
        row.close();
        db.close();
    }
}

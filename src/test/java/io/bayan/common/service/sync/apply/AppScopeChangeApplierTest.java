/*
 * Runs an AppScopeChangeApplier over one sync group against a real SQLite file under Robolectric.
 * The test creates the AppSyncScope and Author tables with raw SQL and seeds two authors. It then
 * installs TestAppContext so that every entity resolves to that file. A group of UPDATE, NEW and
 * DELETE items becomes a SyncItemChange, which is applied through a subclass that names Author as
 * its entity class. The test then checks the result map, the Author rows and the stored scope
 * version.
 */
package io.bayan.common.service.sync.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.registry.TestAppContext;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncItemChange.ChangeType;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.storage.sqlite.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppScopeChangeApplierTest {

    /** A catalogue row as a sync handler's entity class. */
    public static final class Author extends Entity {
        /**
         * The map is static and shared by every instance, and getColumnTypes hands out this same
         * map.
         */
        private static final Map<String, ColumnType> COLUMNS = new HashMap<>();
        static {
            COLUMNS.put("id", ColumnType.LONG);
            COLUMNS.put("name", ColumnType.STRING);
            COLUMNS.put("createdDate", ColumnType.DATE);
            COLUMNS.put("modifiedDate", ColumnType.DATE);
        }

        @Override
        protected Map<String, ColumnType> getColumnTypes() {
            return COLUMNS;
        }

        @Override
        protected void setRelation(String name, Entity parent) {
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds one raw sync item; for id 3 the path is "Authors/Database/Author/3". A null name
     * leaves out the data map, as a DELETE item needs none.
     */
    private static Map<String, Object> item(long id, String changeType, String name) {
        Map<String, Object> item = new HashMap<>();
        item.put("id", id);
        item.put("type", "Author");
        item.put("path", "Authors/Database/Author/" + id);
        item.put("changeType", changeType);
        if (name != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("name", name);
            item.put("data", data);
        }
        return item;
    }

    @Test
    public void appliesNewUpdateAndDeleteItemsToTheTableAndStoresTheScope() throws Exception {
        String path = new File(folder.getRoot(), "app.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The schema is created directly, and the handle is closed before the applier's own
        // connection opens the same file.
        db.execSQL("CREATE TABLE AppSyncScope (id INTEGER PRIMARY KEY, version INTEGER, type TEXT,"
                + " createdDate INTEGER, modifiedDate INTEGER)");
        db.execSQL("CREATE TABLE Author (id INTEGER PRIMARY KEY, name TEXT, createdDate INTEGER,"
                + " modifiedDate INTEGER)");
        db.execSQL("INSERT INTO Author (id, name) VALUES (1, 'Old'), (2, 'Gone')");
        db.close();
        // From here on the formatters return this path, so both Author and AppSyncScope resolve to
        // this file.
        ServiceRegistry.services = new TestAppContext(path);

        Map<String, Object> scopeValues = new HashMap<>();
        scopeValues.put("type", "Authors");
        scopeValues.put("version", 4L);
        // The scope is only built in memory, with type Authors and version 4. The query at the end
        // expects a stored row with version 4, so storing it is left to the applier.
        AppSyncScope scope = Entity.load(AppSyncScope.class, new ContentValues(scopeValues));

        List<Map<String, Object>> items = new ArrayList<>();
        // Item 1 exists and is renamed, item 3 is new, and item 2 exists and is removed. That
        // leaves rows 1 "New" and 3 "Added".
        items.add(item(1, "UPDATE", "New"));
        items.add(item(3, "NEW", "Added"));
        items.add(item(2, "DELETE", null));
        Map<String, Object> group = new HashMap<>();
        group.put("type", "Author");
        group.put("items", items);
        SyncItemChange change = new SyncItemChange(new ContentValues(group));

        AppScopeChangeApplier applier = new AppScopeChangeApplier(scope, change) {
            @Override
            public Class<? extends Entity> getEntityClass() {
                return Author.class;
            }
        };
        // The database is looked up by the group's item type, "Author".
        applier.setDatabase(DatabaseManager.getInstance().getDatabaseByName(change.getItemType()));
        final Map<Long, ChangeType> applied = new HashMap<>();
        // The assertions that follow read applied straight away, so the test expects the callback
        // to run before apply returns. onError turns any failure into a test failure.
        applier.apply(new ValueCallback<Map<Long, ChangeType>>() {
            @Override
            public void onSuccess(Map<Long, ChangeType> value) {
                applied.putAll(value);
            }

            @Override
            public void onError(Exception ex) {
                throw new AssertionError(ex);
            }
        });

        // The expected map is keyed by item id, with one change type for each item.
        Map<Long, ChangeType> expected = new HashMap<>();
        expected.put(1L, ChangeType.UPDATE);
        expected.put(3L, ChangeType.NEW);
        expected.put(2L, ChangeType.DELETE);
        assertEquals(expected, applied);

        // The file is reopened read-only, so the rows checked are what was written to disk.
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT id, name FROM Author ORDER BY id", null);
        // Row 2 was deleted and row 3 added, which leaves two rows.
        assertEquals(2, rows.getCount());
        assertTrue(rows.moveToNext());
        assertEquals(1L, rows.getLong(0));
        assertEquals("New", rows.getString(1));
        assertTrue(rows.moveToNext());
        assertEquals(3L, rows.getLong(0));
        assertEquals("Added", rows.getString(1));
        rows.close();
        Cursor scopes = db.rawQuery("SELECT version FROM AppSyncScope WHERE type = 'Authors'", null);
        assertTrue(scopes.moveToFirst());
        assertEquals(4L, scopes.getLong(0));
        scopes.close();
        db.close();
        // The scope can also be found through the entity lookup by type.
        assertNotNull(AppSyncScope.findByType("Authors"));
    }
}

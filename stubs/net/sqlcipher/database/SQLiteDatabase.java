// Stand-in for net.sqlcipher.database.SQLiteDatabase (SQLCipher for Android, native, not served). It
// hands on to android.database.sqlite.SQLiteDatabase, whose API SQLCipher copies: the database is NOT
// encrypted here. Passwords are taken and ignored; hooks still run around the (skipped) keying step.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

/**
 * Passes each call to a wrapped android.database.sqlite.SQLiteDatabase, so only the members
 * declared here exist; SQLCipher's class also offers insert, query, update and delete.
 */
public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** SQLCipher loads its native libraries here; android.database.sqlite needs none. */
    public static synchronized void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook) {
        final SQLiteDatabase[] self = new SQLiteDatabase[1];
        android.database.sqlite.SQLiteDatabase.CursorFactory androidFactory = null;
        if (factory != null) {
            final CursorFactory cursorFactory = factory;
            androidFactory = new android.database.sqlite.SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(android.database.sqlite.SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                                        String editTable, SQLiteQuery query) {
                    return cursorFactory.newCursor(self[0], masterQuery, editTable, query);
                }
            };
        }
        self[0] = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, androidFactory, flags));
        if (hook != null) {
            hook.preKey(self[0]);
            hook.postKey(self[0]);
        }
        return self[0];
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        return openDatabase(path, password, factory, CREATE_IF_NECESSARY, hook);
    }

    public void close() {
        database.close();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    public String getPath() {
        return database.getPath();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    /**
     * Returns a plain android.database.Cursor, where SQLCipher returns its own
     * net.sqlcipher.Cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /** Makes the cursors of queries; null means the default SQLiteCursor. */
    public interface CursorFactory {
        /**
         * The driver and query here are android.database.sqlite types, whereas SQLCipher's factory
         * receives its own net.sqlcipher.database ones.
         */
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query);
    }
}

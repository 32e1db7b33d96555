// Stand-in for net.sqlcipher.database.SQLiteDatabaseHook (SQLCipher for Android, native, not served):
// called just before and just after the database would be keyed.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}

/*
 * Opens the main SQLCipher database once and caches the helper and the open connection in static
 * fields, so later calls to openDatabase return the same connection. The schema version comes from
 * a stored preference. The file name and the choice of encryption follow
 * DatabaseKeys.ENCRYPT_MAIN_DB. onCreate and onUpgrade do no work, so the file must already exist,
 * and openDatabase returns null when it does not.
 */
package com.teldatec.database;

import android.content.Context;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PrefsHelper;

import io.bayan.android.storage.sqlite.BaseDatabaseHelper;
import io.bayan.common.storage.sqlite.DatabaseConfig;
import io.bayan.common.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class DatabaseHelper extends BaseDatabaseHelper {
    private static final String TAG = DatabaseHelper.class.getName();
    /**
     * Set when openDatabase builds a helper and cleared when setup throws, so the next call
     * retries.
     */
    private static DatabaseHelper instance;
    /**
     * The connection returned to every caller; it is closed only when a new helper replaces it.
     */
    private static SQLiteDatabase database;
    private static final boolean ENCRYPTED = DatabaseKeys.ENCRYPT_MAIN_DB;
    /**
     * Overwritten from the LastDatabaseVersion preference on each open attempt.
     */
    private static int version = 1;

    /**
     * The factory argument is ignored and null is passed to the base class.
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, null, version);
    }

    /**
     * Passes a SQLCipher hook built from the database config to the base class.
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, final int version, final SQLiteDatabaseHook hook) {
        super(context, name, null, version, hook);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No tables are created; openDatabase returns before building a helper when the file is
        // missing.
        Logger.debug("onCreate : nothing to do");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // Version changes are accepted without changing any tables.
        Logger.debug("onUpgrade : nothing to do");
    }

    private static boolean databaseExists(Context context, String name) {
        return context.getDatabasePath(name).exists();
    }

    /**
     * Reports whether the main database file exists.
     */
    public static boolean needsMigration() {
        return databaseExists(BayanQuranApplication.getInstance(), BayanQuranApplication.getContext().getDatabasePath(getDatabaseFileName()).getPath());
    }

    public static SQLiteDatabase openDatabase(Context context) {
        // Only a call made while instance is null does the setup; later calls return the cached
        // field even if they pass a different context.
        if (instance == null) {
            try {
                String string = PrefsHelper.getString("LastDatabaseVersion", "1");
                // A non-numeric preference throws NumberFormatException; the outer catch clears
                // instance and the cached field is returned.
                version = Integer.parseInt(string);
                String name = getDatabaseFileName();
                // A missing file returns null before instance is set, so the next call checks
                // again.
                if (!databaseExists(context, name)) {
                    return null;
                }
                DatabaseConfig databaseConfig = new DatabaseConfig(ENCRYPTED ? ENCRYPTED ? "DATABASE_KEY_PLACEHOLDER" : "" : null, 40);
                if (ENCRYPTED) {
                    SQLiteDatabaseHook sQLiteDatabaseHook = createKeyHook(databaseConfig);
                    instance = new DatabaseHelper(context, name, null, version, sQLiteDatabaseHook);
                } else {
                    instance = new DatabaseHelper(context, name, null, version);
                }
                // The native libraries must load before opening. An ordinary exception is only
                // logged and opening goes on. An UnsatisfiedLinkError returns null after instance
                // is already set, so later calls skip setup and return the field unchanged.
                try {
                    SQLiteDatabase.loadLibs(context);
                } catch (Exception e) {
                    Logger.errorException(e);
                } catch (UnsatisfiedLinkError e) {
                    Logger.error(e.getMessage());
                    return null;
                }
                // Closes any connection already held before replacing it.
                if (database != null) {
                    database.close();
                }
                database = instance.openDatabase(name);
                Logger.info("instance of database (" + name + ") created !");
            } catch (Exception e) {
                instance = null;
            }
        }
        return database;
    }


    /**
     * Encrypted and plain databases use different file names.
     */
    public static String getDatabaseFileName() {
        return ENCRYPTED ? "TeldaTecMainDB.db" : "NotEncryptedTeldaTecMainDB.db";
    }

    /**
     * The backup name is the main file name plus .bk.
     */
    public static String getBackupDatabaseName() {
        return ENCRYPTED ? "TeldaTecMainDB.db.bk" : "NotEncryptedTeldaTecMainDB.db.bk";
    }

}

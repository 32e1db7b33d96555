/*
 * Extends SQLCipher's SQLiteOpenHelper so that subclasses open their database with a password
 * taken from a DatabaseConfig. The hook goes to the superclass, which calls preKey and postKey
 * around keying, and it is also kept here so openDatabase can read the key back out of it. Only a
 * KeyHook supplies a key. Any other hook, no hook, or a null key makes openDatabase pass the empty
 * string.
 */
package io.bayan.android.storage.sqlite;

import android.content.Context;

import io.bayan.common.storage.sqlite.DatabaseConfig;
import io.bayan.common.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Open helper for a SQLCipher database in the app's database folder. A helper made with a key hook
 * (see {@link #createKeyHook(DatabaseConfig)}) opens its database with the hook's key; one made
 * without opens it unkeyed.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept so openDatabase can check whether it is a KeyHook and read its config.
     */
    private final SQLiteDatabaseHook hook;

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Delegates with a null hook, so openDatabase always uses the empty string as the
        // password.
        this(context, name, factory, version, null);
    }

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                              SQLiteDatabaseHook hook) {
        super(context, name, factory, version, hook);
        this.hook = hook;
    }

    /**
     * A hook that carries the config's key and sets its key derivation iteration count once the
     * database is keyed.
     */
    protected static SQLiteDatabaseHook createKeyHook(DatabaseConfig config) {
        return new KeyHook(config);
    }

    /**
     * Opens (and creates or upgrades when needed) this helper's database, named name, for writing.
     */
    public final SQLiteDatabase openDatabase(String name) {
        Logger.debug("Opening database %s", name);
        // name is used only in the log line; the database opened is the one named in the
        // constructor.
        String key = hook instanceof KeyHook ? ((KeyHook) hook).config.encryptionKey : null;
        // SQLCipher's getWritableDatabase takes the password, creating the file or running the
        // upgrade first when needed.
        return getWritableDatabase(key == null ? "" : key);
    }

    private static final class KeyHook implements SQLiteDatabaseHook {
        final DatabaseConfig config;

        KeyHook(DatabaseConfig config) {
            this.config = config;
        }

        /**
         * Nothing has to run before the key is applied.
         */
        @Override
        public void preKey(SQLiteDatabase database) {
        }

        @Override
        public void postKey(SQLiteDatabase database) {
            database.execSQL("PRAGMA kdf_iter = " + config.kdfIterations);
        }
    }
}

/*
 * Supplies a DatabaseConfig for each database file name to the shared SQLite layer. The
 * constructor first records an encryption flag for each of eight .dbx files and then builds each
 * config from that flag, so the flags must be filled before createKey runs. getConfig looks up
 * only the file-name part of a path, so any path ending in content.dbx gets the content config and
 * unknown names give null.
 */
package com.teldatec.database;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.storage.sqlite.DatabaseConfig;
import io.bayan.common.storage.sqlite.DatabaseConfigProvider;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public final class DatabaseKeys implements DatabaseConfigProvider {
    /**
     * Keyed by bare file name and filled once, when the single instance is built.
     */
    private static final Map<String, DatabaseConfig> databaseKeys = new TreeMap<>();
    private static final Map<String, Boolean> encryptionFlags = new TreeMap<>();

    /**
     * Boxed Booleans are not compile-time constants, so they are set in declaration order during
     * class initialization.
     */
    public static final Boolean ENCRYPT_MAIN_DB = true;
    public static final Boolean ENCRYPT_USER_DB = true;
    public static final Boolean ENCRYPT_USERS_DB = true;
    public static final Boolean ENCRYPT_APP_DB = true;
    /**
     * The mushaf file is encrypted only when BayanApplication.isEnabled() returns false, checked
     * once when the class is initialized.
     */
    public static final Boolean ENCRYPT_MUSHAF_DB = !BayanApplication.isEnabled();
    public static final Boolean ENCRYPT_CONTENT_DB = true;
    public static final Boolean ENCRYPT_MEDIA_DB = true;
    public static final Boolean ENCRYPT_LOCALIZATION_DB = true;

    public static final Boolean ENCRYPT_BOOK_DB = true;

    /**
     * Declared after the maps and flags so they are set before this constructor runs; placed above
     * them, the maps and flags would still be null and the first put would throw.
     */
    private static DatabaseKeys instance = new DatabaseKeys();

    public static DatabaseKeys getInstance() {
        return instance;
    }

    private DatabaseKeys() {
        encryptionFlags.put("user.dbx", ENCRYPT_USER_DB);
        encryptionFlags.put("users.dbx", ENCRYPT_USERS_DB);
        encryptionFlags.put("app.dbx", ENCRYPT_APP_DB);
        encryptionFlags.put("mushaf.dbx", ENCRYPT_MUSHAF_DB);
        encryptionFlags.put("content.dbx", ENCRYPT_CONTENT_DB);
        encryptionFlags.put("media.dbx", ENCRYPT_MEDIA_DB);
        encryptionFlags.put("localization.dbx", ENCRYPT_LOCALIZATION_DB);
        encryptionFlags.put("book.dbx", ENCRYPT_BOOK_DB);
        // Keys come after all flags because createKey reads encryptionFlags.
        databaseKeys.put("user.dbx", createKey("user.dbx"));
        databaseKeys.put("users.dbx", createKey("users.dbx"));
        databaseKeys.put("app.dbx", createKey("app.dbx"));
        databaseKeys.put("mushaf.dbx", createKey("mushaf.dbx"));
        databaseKeys.put("content.dbx", createKey("content.dbx"));
        databaseKeys.put("media.dbx", createKey("media.dbx"));
        databaseKeys.put("localization.dbx", createKey("localization.dbx"));
        databaseKeys.put("book.dbx", createKey("book.dbx"));
    }

    @Override
    public final DatabaseConfig getConfig(final String databasePath) {
        final File file = new File(databasePath);
        final String databaseName = file.getName();
        // Returns null for any name the constructor did not register.
        final DatabaseConfig databaseKey = DatabaseKeys.databaseKeys.get(databaseName);
        return databaseKey;
    }


    private static DatabaseConfig createKey(final String dbName) {
        // Unboxes the flag, so a name without a flag would throw NullPointerException; unencrypted
        // files get a config with a null key.
        final String k = encryptionFlags.get(dbName) ? "DATABASE_KEY_PLACEHOLDER" : null;
        final DatabaseConfig key = new DatabaseConfig(k, 40);
        return key;
    }
}

package com.teldatec.app.config;

/**
 * Build flags that pick which bundled database assets are opened: when a flag is on, the asset
 * "databases/NAME.dbx" is used instead of "databases/NAME.db". The build ships the six bundled
 * databases (users, user, app, content, media, localization) as .dbx assets, and the downloaded
 * mushaf databases as .dbx too.
 */
public final class DatabaseConfig {
    public static final boolean USE_USERS_DBX = true;
    public static final boolean USE_USER_DBX = true;
    public static final boolean USE_APP_DBX = true;
    public static final boolean USE_CONTENT_DBX = true;
    public static final boolean USE_MEDIA_DBX = true;
    public static final boolean USE_LOCALIZATION_DBX = true;
    public static final boolean USE_MUSHAF_DBX = true;

    private DatabaseConfig() {
    }
}

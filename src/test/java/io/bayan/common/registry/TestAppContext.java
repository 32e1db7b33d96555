/*
 * Supplies an AppContext for storage tests that puts every table into one SQLite file. The object
 * serves as its own TextFormatter, SyncKeyFactory and LogSink. Both formatter methods ignore their
 * arguments and return the database path, so any entity class or name resolves to that file.
 * Connections are opened as AndroidSqlConnection with a config from the provider, while the sync
 * key lookups and the log sink do nothing. Every other service getter returns null, except the
 * notifier.
 */
package io.bayan.common.registry;

import io.bayan.android.storage.StoreFactory;
import io.bayan.android.storage.sqlite.AndroidSqlConnection;
import io.bayan.common.api.ApiRequester;
import io.bayan.common.device.AppContext;
import io.bayan.common.device.DeviceInfo;
import io.bayan.common.device.Notifier;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.Font;
import io.bayan.common.graphics.Picture;
import io.bayan.common.layout.ComponentFactory;
import io.bayan.common.layout.linear.Transport;
import io.bayan.common.service.auth.AuthService;
import io.bayan.common.service.location.LocationProvider;
import io.bayan.common.service.notification.AlarmService;
import io.bayan.common.service.player.Availability;
import io.bayan.common.service.player.Player;
import io.bayan.common.service.sync.apply.SyncClient;
import io.bayan.common.service.sync.keys.SyncKeyFactory;
import io.bayan.common.service.sync.keys.SyncKeys;
import io.bayan.common.storage.JsonCodec;
import io.bayan.common.storage.ResponseFormatter;
import io.bayan.common.storage.sqlite.DatabaseConfig;
import io.bayan.common.storage.sqlite.DatabaseConfigProvider;
import io.bayan.common.storage.sqlite.SqlConnection;
import io.bayan.common.text.NamedValue;
import io.bayan.common.text.StringMatcher;
import io.bayan.common.text.TextFormatter;
import io.bayan.common.thread.TaskRunner;
import io.bayan.common.util.DoubleFunction;
import io.bayan.common.util.LogLevel;
import io.bayan.common.util.LogSink;

/**
 * Test services: every table lives in the one SQLite file given, opened through the real
 * AndroidSqlConnection; no entity is syncable; logging is silent; the notifier never fires.
 * Other services are absent.
 */
public final class TestAppContext implements AppContext, TextFormatter, SyncKeyFactory, LogSink {
    private final String databasePath;
    /**
     * This notifier always reports that it is not attached.
     */
    private final Notifier notifier = new Notifier() {
        @Override public boolean isAttached() { return false; }
    };

    public TestAppContext(String databasePath) {
        this.databasePath = databasePath;
    }

    /**
     * The class and the entities are ignored, so two different entity types both map to the same
     * database path.
     */
    @Override public String formatClass(Class<?> clazz, Entity... entities) { return databasePath; }
    @Override public String formatString(String name, Entity... entities) { return databasePath; }
    @Override public SqlConnection request(String path, DatabaseConfig config) { return new AndroidSqlConnection(path, config); }
    /**
     * The file name is ignored, and every database gets a new DatabaseConfig built from null and
     * 0.
     */
    @Override public DatabaseConfigProvider getDatabaseConfigProvider() { return fileName -> new DatabaseConfig(null, 0); }
    /**
     * JSON encoding comes from the StoreFactory singleton.
     */
    @Override public JsonCodec getJsonCodec() { return StoreFactory.getInstance(); }
    /**
     * Both key lookups return null for every owner type and entity; this is how the class
     * comment's "no entity is syncable" is carried out.
     */
    @Override public SyncKeys forOwnerType(String ownerType) { return null; }
    @Override public SyncKeys forEntity(Entity entity) { return null; }
    /**
     * Every log call is discarded, whatever its level or exception.
     */
    @Override public void log(LogLevel level, String tag, Exception exception, String format, Object... args) { }

    /**
     * Each returns this, so callers reach the overrides above through the usual getters.
     */
    @Override public TextFormatter getTextFormatter() { return this; }
    @Override public SyncKeyFactory getSyncKeyFactory() { return this; }
    @Override public LogSink getLogSink() { return this; }
    /**
     * This is the same path the formatters return.
     */
    @Override public String getDatabasePath() { return databasePath; }
    @Override public String getStoragePath() { return null; }
    @Override public DeviceInfo getDeviceInfo() { return null; }
    @Override public StringMatcher getStringMatcher() { return null; }
    @Override public ApiRequester getApiRequester() { return null; }
    @Override public ResponseFormatter getResponseFormatter() { return null; }
    @Override public SyncClient getSyncClient() { return null; }
    @Override public TaskRunner getTaskRunner() { return null; }
    @Override public ComponentFactory getComponentFactory() { return null; }
    @Override public Notifier getNotifier() { return notifier; }
    @Override public Transport getTransport() { return null; }
    @Override public DoubleFunction getScaler() { return null; }
    @Override public AuthService getAuthService() { return null; }
    @Override public AlarmService getAlarmService() { return null; }
    @Override public LocationProvider getLocationProvider() { return null; }
    @Override public Player dispatch(Availability availability) { return null; }
    @Override public String formatFont(Font font) { return null; }
    @Override public Picture getFontByName(String name) { return null; }
    @Override public Picture getFontById(int id) { return null; }
    @Override public Picture getFontByPath(String path) { return null; }
    @Override public NamedValue getEntry(int id) { return null; }
}

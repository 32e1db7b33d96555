/*
 * Binds the shared AppContext interface to this app's Android implementations. Most getters return
 * a class-level singleton from getInstance, so callers get the same object each time; dispatch and
 * request instead build a new player or SQL connection from their arguments on each call. Several
 * services are objects used elsewhere in the app too, such as the main-thread executor that
 * handles UI work and the memory-trim listener acting as the notifier.
 */
package io.bayan.quran.app;

import com.teldatec.core.app.StoragePaths;
import com.teldatec.database.DatabaseKeys;

import io.bayan.android.file.FileManager;
import io.bayan.android.media.FileDataSource;
import io.bayan.android.media.MediaSourcePlayer;
import io.bayan.android.storage.RepositoryFactory;
import io.bayan.android.storage.StoreFactory;
import io.bayan.android.storage.sqlite.AndroidSqlConnection;
import io.bayan.android.util.CrashlyticsLogger;
import io.bayan.android.util.DensityConverter;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.api.ApiRequester;
import io.bayan.common.device.AppContext;
import io.bayan.common.device.DeviceInfo;
import io.bayan.common.device.Notifier;
import io.bayan.common.layout.ComponentFactory;
import io.bayan.common.layout.linear.Transport;
import io.bayan.common.service.auth.AuthService;
import io.bayan.common.service.location.LocationProvider;
import io.bayan.common.service.player.Availability;
import io.bayan.common.service.player.Player;
import io.bayan.common.service.notification.AlarmService;
import io.bayan.common.service.sync.apply.SyncClient;
import io.bayan.common.service.sync.keys.SyncKeyFactory;
import io.bayan.common.storage.JsonCodec;
import io.bayan.common.storage.ResponseFormatter;
import io.bayan.common.storage.sqlite.DatabaseConfig;
import io.bayan.common.storage.sqlite.DatabaseConfigProvider;
import io.bayan.common.storage.sqlite.SqlConnection;
import io.bayan.common.text.StringMatcher;
import io.bayan.common.text.TextFormatter;
import io.bayan.common.util.DoubleFunction;
import io.bayan.common.util.LogSink;
import io.bayan.common.thread.TaskRunner;
import io.bayan.quran.network.ApiClient;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.service.location.LocationManagerProvider;
import io.bayan.quran.service.notification.AlarmScheduler;
import io.bayan.quran.service.sync.handler.SyncHandlerFactory;
import io.bayan.quran.service.sync.scope.SyncScopeFactory;
import io.bayan.quran.deviceinfo.AndroidDeviceInfo;
import io.bayan.quran.view.PopupPresenter;
import io.bayan.quran.view.ViewFactory;

public final class PlatformConfig implements AppContext {
    @Override
    public final DatabaseConfigProvider getDatabaseConfigProvider() {
        return DatabaseKeys.getInstance();
    }

    @Override
    public final ComponentFactory getComponentFactory() {
        // Components come from ViewFactory, a different factory from the ViewFactory2 that
        // AppFacadeImpl returns as the page view.
        return ViewFactory.getInstance();
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return AndroidDeviceInfo.getInstance();
    }

    @Override
    public final String getStoragePath() {
        // Storage and database paths both resolve to the StoragePaths backup path, so files and
        // databases end up in one directory.
        return StoragePaths.getBackupPath();
    }

    @Override
    public final String getDatabasePath() {
        return StoragePaths.getBackupPath();
    }

    @Override
    public final LogSink getLogSink() {
        return CrashlyticsLogger.getInstance();
    }

    /**
     * The cast requires callers to pass an FileDataSource; any other Availability throws
     * ClassCastException.
     */
    @Override
    public final Player dispatch(Availability availability) {
        return new MediaSourcePlayer((FileDataSource) availability);
    }

    @Override
    public final StringMatcher getStringMatcher() {
        return FileManager.getInstance();
    }

    @Override
    public final TextFormatter getTextFormatter() {
        return ResourceLocator.getInstance();
    }

    @Override
    public final SqlConnection request(String dbName, DatabaseConfig dbConfig) {
        // A fresh connection per call; nothing here caches or reuses connections by dbName.
        return new AndroidSqlConnection(dbName, dbConfig);
    }

    @Override
    public final ApiRequester getApiRequester() {
        return ApiClient.getInstance();
    }

    @Override
    public final JsonCodec getJsonCodec() {
        return StoreFactory.getInstance();
    }

    @Override
    public final ResponseFormatter getResponseFormatter() {
        return RepositoryFactory.getInstance();
    }

    @Override
    public final SyncKeyFactory getSyncKeyFactory() {
        return SyncScopeFactory.getInstance();
    }

    @Override
    public final SyncClient getSyncClient() {
        return SyncHandlerFactory.getInstance();
    }

    @Override
    public final TaskRunner getTaskRunner() {
        // Tasks submitted through the context run via the same MainThreadExecutor that shareText
        // uses to reach the UI thread.
        return MainThreadExecutor.getInstance();
    }

    @Override
    public final Notifier getNotifier() {
        // The notifier is the memory-trim singleton, so listeners registered here receive the
        // FIRST, SECOND and THIRD memory phases.
        return MemoryTrimListener.getInstance();
    }

    @Override
    public final Transport getTransport() {
        return PopupPresenter.getInstance();
    }

    @Override
    public final DoubleFunction getScaler() {
        return DensityConverter.getInstance();
    }

    @Override
    public final AuthService getAuthService() {
        // Fully qualified because the imported AuthService is the common interface with the same
        // simple name; this returns the app's own class of that name.
        return io.bayan.quran.service.auth.AuthService.getInstance();
    }

    @Override
    public final AlarmService getAlarmService() {
        return AlarmScheduler.getInstance();
    }

    @Override
    public final LocationProvider getLocationProvider() {
        return LocationManagerProvider.getInstance();
    }
}

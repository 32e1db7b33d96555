/*
 * Declares the services each platform supplies to shared code: device facts, storage paths,
 * logging, text, networking, sync, threading, layout, auth, alarms, location, playback and
 * database connections. Platform, Logger and Units in this document call getDeviceInfo, getLogSink
 * and getScaler on ServiceRegistry.services each time they need them, and keep no copy.
 */
package io.bayan.common.device;

import io.bayan.common.api.ApiRequester;
import io.bayan.common.service.auth.AuthService;
import io.bayan.common.service.notification.AlarmService;
import io.bayan.common.service.location.LocationProvider;
import io.bayan.common.service.player.Availability;
import io.bayan.common.service.player.Player;
import io.bayan.common.service.sync.apply.SyncClient;
import io.bayan.common.service.sync.keys.SyncKeyFactory;
import io.bayan.common.storage.JsonCodec;
import io.bayan.common.storage.ResponseFormatter;
import io.bayan.common.storage.sqlite.DatabaseConfig;
import io.bayan.common.storage.sqlite.DatabaseConfigProvider;
import io.bayan.common.storage.sqlite.SqlConnection;
import io.bayan.common.text.StringMatcher;
import io.bayan.common.text.TextFormatter;
import io.bayan.common.layout.ComponentFactory;
import io.bayan.common.layout.linear.Transport;
import io.bayan.common.util.DoubleFunction;
import io.bayan.common.util.LogSink;
import io.bayan.common.thread.TaskRunner;

/**
 * Gives access to the platform-specific services.
 */

public interface AppContext {

    /**
     * Platform.isAndroid and isIos read the platform from this result on every call, so it must be
     * available before either is used.
     */
    DeviceInfo getDeviceInfo();

    String getStoragePath();

    String getDatabasePath();

    /**
     * Logger fetches this for every message that passes its level check.
     */
    LogSink getLogSink();

    StringMatcher getStringMatcher();

    TextFormatter getTextFormatter();

    DatabaseConfigProvider getDatabaseConfigProvider();

    ApiRequester getApiRequester();

    JsonCodec getJsonCodec();

    ResponseFormatter getResponseFormatter();

    SyncKeyFactory getSyncKeyFactory();

    SyncClient getSyncClient();

    TaskRunner getTaskRunner();

    ComponentFactory getComponentFactory();

    Notifier getNotifier();

    Transport getTransport();

    /**
     * Units.scale passes each value it converts through this function.
     */
    DoubleFunction getScaler();

    AuthService getAuthService();

    AlarmService getAlarmService();

    LocationProvider getLocationProvider();

    Player dispatch(Availability availability);

    SqlConnection request(String path, DatabaseConfig config);
}

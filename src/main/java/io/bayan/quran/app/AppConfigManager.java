/*
 * Fetches the remote app configuration and applies two of its values to the app component's
 * refresher. A single, eagerly created instance sends a GET to "/appConfiguration" through ApiBase
 * with no parameters. On success, each interval present in the "configuration" map is copied as
 * whole seconds, and the optional callback is told the outcome.
 */
package io.bayan.quran.app;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.network.ApiBase;

import java.util.HashMap;
import java.util.Map;

public final class AppConfigManager extends ApiBase {

    private static AppConfigManager instance = new AppConfigManager();

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return instance;
    }

    /**
     * callback may be null. An error is logged before it is forwarded. Each key is applied
     * independently, so a response with only one interval leaves the other unchanged.
     */
    public void fetchConfiguration(final VoidCallback callback) {
        String action = "/appConfiguration";
        Map<String, Object> data = new HashMap<>();

        super.send(action, data, HttpMethod.GET, new EntityCallback() {

            @Override
            public void onError(ApiException error) {
                Logger.errorException(error);

                if ( callback != null ) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(ApiResponse res) {

                // A response without "configuration" makes appConfiguration null, and no
                // intervals are applied.
                Map<String, Object> appConfiguration = (Map) res.getData().get("configuration");

                if ( appConfiguration != null && appConfiguration.containsKey("appConfigurationUpdateInterval") ) {
                    // The value is read as a double and cast to int, which drops any fraction:
                    // 90.9 becomes 90 seconds.
                    double appConfiguationUpdateInterval = ((Number) appConfiguration.get("appConfigurationUpdateInterval")).doubleValue();
                    AppBootstrap.getAppComponent().getRefresher().refreshIntervalSeconds = (int) appConfiguationUpdateInterval;
                }

                if ( appConfiguration != null && appConfiguration.containsKey("userDataSyncInterval") ) {
                    // The userDataSyncInterval value is stored in retryIntervalSeconds.
                    double userDataSyncInterval = ((Number) appConfiguration.get("userDataSyncInterval")).doubleValue();
                    AppBootstrap.getAppComponent().getRefresher().retryIntervalSeconds = (int) userDataSyncInterval;
                }

                if ( callback != null ) {
                    callback.onSuccess();
                }
            }
        });
    }
}

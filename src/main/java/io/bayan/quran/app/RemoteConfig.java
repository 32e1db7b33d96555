/*
 * Serves configuration values from Firebase Remote Config through the PeriodicConfigRefresher
 * resolveValue hook, as one eagerly created instance.
 */
package io.bayan.quran.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import io.bayan.common.util.Logger;

public final class RemoteConfig extends PeriodicConfigRefresher {

    private static RemoteConfig instance = new RemoteConfig();

    private RemoteConfig() { }

    public static RemoteConfig getInstance() {
        return instance;
    }

    @Override
    public String resolveValue(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }


    public void fetchConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 is the cache expiration in seconds, so a fetch within an hour of the last one can
        // be served from cache. Fetched values take effect only after activateFetched on success;
        // a failure leaves the active values unchanged and is logged as fatal.
        Task<Void> fetchTask = remoteConfig.fetch(3600L);
        fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task)
            {
                if (task.isSuccessful()) {
                    Logger.debug("Fetch Succeeded");
                    remoteConfig.activateFetched();
                } else {
                    Logger.fatal( task.getException(),"Fetch Failed");
                }
            }
        });
    }
}

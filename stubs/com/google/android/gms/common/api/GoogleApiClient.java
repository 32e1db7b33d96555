// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base, not
// served): only the members the app calls, and the context the sign-in stand-in starts its screen from.
// There is no Play services process to talk to: connect() only marks the client connected, and the
// APIs added (Google sign-in) keep their stand-in behaviour.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GoogleApiClient {
    public abstract boolean isConnected();

    public abstract Context getContext();

    public abstract void connect();

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /**
         * There is no check that an API was added, and apis is never read; Play services' build()
         * throws IllegalArgumentException when addApi() was never called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient() {
                private boolean connected;

                @Override
                public boolean isConnected() {
                    return connected;
                }

                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public void connect() {
                    connected = true;
                }
            };
        }
    }
}

// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base, not
// served): only the member the app calls, and the context the sign-in stand-in starts its screen from.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {
    public abstract boolean isConnected();

    public abstract Context getContext();
}

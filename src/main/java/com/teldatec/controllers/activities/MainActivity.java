/*
 * Base of the stage activities: on creation it makes sure the app-wide Google sign-in client
 * exists and is connecting, and it points the store billing helper at this activity. The client is
 * stored on the application, so it is built once and shared by every later activity; each later
 * activity only reconnects it.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.quran.service.billing.PlayStoreBilling;

/**
 * Host of sign-in, dialogs and popovers for the onboarding and reader activities. It owns the
 * app's GoogleApiClient used by Google sign-in.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reconnectGoogleApiClient();
        // The store helper works through the activity in front (the purchase sync of onboarding too).
        PlayStoreBilling.getInstance().initHelper(this);
    }

    /**
     * Builds the app's GoogleApiClient on first use and connects it when it is not connected.
     */
    public void reconnectGoogleApiClient() {
        GoogleApiClient client = BayanQuranApplication.getGoogleApiClient();
        if (client == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            client = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                    .build();
            BayanQuranApplication.setGoogleApiClient(client);
        }
        // This also covers a client kept from an earlier activity that has since disconnected.
        // connect is asynchronous, so the client may still be connecting when this method returns.
        if (!client.isConnected()) {
            client.connect();
        }
    }
}

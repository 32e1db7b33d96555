// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (the Google sign-in
// screen of Play services auth, not served). Google sign-in can't be had here: the screen closes at
// once as signed in to one stand-in account and hands its ID token (a plain value) back to the
// activity that started it.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {
    /** The ID token of the stand-in account. */
    public static final String ID_TOKEN = "google-stand-in-account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is CommonStatusCodes.SUCCESS; the real screen returns it only after the user picks an
        // account.
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS, 0)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, ID_TOKEN));
        finish();
    }
}

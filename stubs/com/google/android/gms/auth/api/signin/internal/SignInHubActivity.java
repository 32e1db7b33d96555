// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (the Google sign-in
// screen of Play services auth, not served). Google sign-in can't be had here: the screen closes at
// once and reports the sign-in as cancelled to the activity that started it.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS, GoogleSignInApi.SIGN_IN_CANCELLED));
        finish();
    }
}

// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google sign-in, Play services
// auth, not served): only the members the app calls. Google sign-in can't be had here: the sign-in
// screen closes at once as cancelled, and a result read from it never holds an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The extra holding the status code of a finished sign-in. */
    public static final String EXTRA_STATUS = "googleSignInStatus";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    public static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public void signOut(GoogleApiClient client) {
        // nobody is signed in
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        int statusCode = data != null ? data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED) : SIGN_IN_CANCELLED;
        return new GoogleSignInResult(null, new Status(statusCode));
    }
}

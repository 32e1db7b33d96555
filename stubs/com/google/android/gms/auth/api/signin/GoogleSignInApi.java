// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google sign-in, Play services
// auth, not served): only the members the app calls. Google sign-in can't be had here: the sign-in
// screen (SignInHubActivity) closes at once, and a successful result read from it holds the stand-in
// account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The extra holding the status code of a finished sign-in. */
    public static final String EXTRA_STATUS = "googleSignInStatus";
    /** The extra holding the ID token of the signed-in account. */
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    public static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /**
     * This returns nothing and does nothing; Play services' signOut returns a
     * PendingResult<Status> and clears the signed-in account.
     */
    public void signOut(GoogleApiClient client) {
        // the stand-in keeps no Google session
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        int statusCode = data != null ? data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED) : SIGN_IN_CANCELLED;
        Status status = new Status(statusCode);
        return new GoogleSignInResult(status.isSuccess() ? new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)) : null, status);
    }
}

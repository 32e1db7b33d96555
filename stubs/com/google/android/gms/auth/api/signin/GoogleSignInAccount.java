// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google sign-in, Play
// services auth, not served): only the member the app calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    public GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}

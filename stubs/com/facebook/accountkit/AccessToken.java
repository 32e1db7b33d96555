// Stand-in for com.facebook.accountkit.AccessToken (Facebook Account Kit, not served): only the member
// the app calls.
package com.facebook.accountkit;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x, not served): only the member the
// app calls.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

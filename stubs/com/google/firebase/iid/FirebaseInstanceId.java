// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not served): only the
// members the app calls. No token is ever issued here, so getToken() returns null.
package com.google.firebase.iid;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Always null in this stub, unlike Firebase once a token has been issued.
        return null;
    }
}

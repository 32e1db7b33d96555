// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}

// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served): only the members the
// app calls. There is no Firebase backend here, so a sign-in never succeeds: its task fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        return Tasks.forException(new FirebaseException("Firebase Auth is not available"));
    }

    public void signOut() {
        // nobody is signed in
    }
}

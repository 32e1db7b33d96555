// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served): only the members the
// app calls. There is no Firebase backend here: a custom token (a JWT) signs in the user that its
// claims name, without checking its signature; a token that names no uid fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        final String uid;
        try {
            // This stub reads the uid from the token's claims locally, without verifying its
            // signature; Firebase Auth sends the token to its backend, which verifies it.
            String claims = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            uid = new JSONObject(claims).getString("uid");
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The custom token is malformed"));
        }
        final FirebaseUser user = new FirebaseUser() {
            @Override
            public String getUid() {
                return uid;
            }
        };
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}

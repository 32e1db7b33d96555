// Stand-in for com.google.firebase.FirebaseException (Firebase core, not served): the failure of a
// sign-in task of the FirebaseAuth stand-in.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}

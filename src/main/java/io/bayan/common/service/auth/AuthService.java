/*
 * Declares sign-in through an AuthProvider, sign-out and verification of a value, with outcomes
 * reported through callbacks. Its two checked exceptions separate a cancelled login from a failed
 * one, and the failure can be built from a message or a cause.
 */
package io.bayan.common.service.auth;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;

public interface AuthService {

    final class AuthCancelledException extends Exception {
    }

    final class AuthException extends Exception {
        public AuthException(String message) {
            super(message);
        }

        public AuthException(Throwable cause) {
            super(cause);
        }
    }

    void login(AuthProvider authProvider);

    void loginWithCallback(AuthProvider authProvider, ValueCallback<String> callback);

    void loginWithListener(AuthProvider authProvider, VoidCallback listener);

    void logout();

    void verify(String value, ValueCallback<String> callback);
}

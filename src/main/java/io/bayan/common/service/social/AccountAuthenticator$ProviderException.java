/*
 * Checked exception built from either a message or a cause, each passed straight to Exception.
 */
package io.bayan.common.service.social;

public class AccountAuthenticator$ProviderException extends Exception {

    public AccountAuthenticator$ProviderException(String message) {
        super(message);
    }

    public AccountAuthenticator$ProviderException(Throwable cause) {
        super(cause);
    }

}

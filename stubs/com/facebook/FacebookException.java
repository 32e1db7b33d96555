// Stand-in for com.facebook.FacebookException (Facebook Android SDK 4.x, not served).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

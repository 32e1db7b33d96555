// Stand-in for com.facebook.accountkit.AccountKitError (Facebook Account Kit, not served): only the
// members the app calls.
package com.facebook.accountkit;

public final class AccountKitError {
    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    public enum Type {
        /**
         * INTERNAL_ERROR is the only type here; Account Kit's Type also lists network, server and
         * other errors.
         */
        INTERNAL_ERROR(400, "An internal error occurred");

        private final int code;
        private final String message;

        Type(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

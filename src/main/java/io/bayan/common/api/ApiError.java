/*
 * Represents an unchecked API failure tagged with an error code, an origin and an optional
 * parameter list. The static factories build client, network and server variants and set the code
 * and origin on each, while toString joins every field into one line.
 */
package io.bayan.common.api;

import java.util.List;


public class ApiError extends RuntimeException {

    public static final int DEFAULT = 0;

    public String code;

    public ErrorOrigin origin;

    public List<String> parameters;

    public ApiError(String message) {
        super(message);
    }

    public static ApiError createClientError(String message) {
        // Passes a null cause, so the result carries the generic client code with no wrapped
        // throwable.
        return createClientErrorWithCause(message, null);
    }

    public static ApiError createClientErrorWithCause(String message, Throwable t) {
        ApiError e = new ApiError(message, t);
        e.code = "ERROR_CLIENT_GENERIC";
        e.origin = ErrorOrigin.CLIENT;
        return e;
    }

    public static ApiError createNetworkError(String message, Throwable t) {
        ApiError e = new ApiError(message, t);
        e.code = "ERROR_NETWORK_GENERIC";
        e.origin = ErrorOrigin.NETWORK;
        return e;
    }

    /**
     * Server errors take their code from the caller and never carry a cause.
     */
    public static ApiError createServerError(String message, String code) {
        ApiError e = new ApiError(message);
        e.code = code;
        e.origin = ErrorOrigin.SERVER;
        e.parameters = null;
        return e;
    }

    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public synchronized Throwable getCause() {
        return super.getCause();
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @Override
    public String toString() {
        return "ApiError: " + getMessage() +
                ", Code: " + code +
                ", Origin: " + origin +
                ", Parameters: " + parameters;
    }
}

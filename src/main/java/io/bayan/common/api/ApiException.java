package io.bayan.common.api;

import java.util.List;
import java.util.Map;

/**
 * This class represents the errors that can occur during interactions with the
 * remote server (APIs).
 */

public final class ApiException extends RuntimeException {

    protected String errorCode;
    protected ErrorOrigin origin;
    protected List<String> mParameters;
    protected int httpStatus;

    /**
     * This error is caused by a client operation.
     *
     * @param message The error message
     * @return an ApiError object, with client-generic error code.
     */
    public static ApiException clientError(String message) {
        // The cause is null, so getCause() returns null for errors made this way.
        return createClientError(message, null);
    }

    /**
     * This error is caused by a client operation.
     *
     * @param message The error message
     * @param cause   The throwable that caused this error
     * @return an ApiError object, with client-generic error code.
     */
    public static ApiException createClientError(String message, Throwable cause) {
        ApiException error = new ApiException(message, cause);
        error.errorCode = "ERROR_CLIENT_GENERIC";
        error.origin = ErrorOrigin.CLIENT;
        return error;
    }

    /**
     * This error is a network error, e.g. IOException, connection timeout, corrupted data.
     *
     * @param message The error message
     * @param cause   The throwable that caused this error
     * @return a corresponding ApiError object, with network-generic error code.
     */
    public static ApiException createNetworkError(String message, Throwable cause) {
        ApiException error = new ApiException(message, cause);
        error.errorCode = "ERROR_NETWORK_GENERIC";
        error.origin = ErrorOrigin.NETWORK;
        return error;
    }

    /**
     * This error is raised by a server, e.g. based on a specific response of which meaning
     * is known and predetermined by the developers.
     *
     * @param message   The error message
     * @param errorCode The error code, to identify what's happened
     * @return an ApiError object, with the given error code.
     */
    public static ApiException createServerError(String message, String errorCode) {
        return buildServerError(message, errorCode, null);
    }

    /**
     * This error is raised by a server, e.g. based on a specific response of which meaning
     * is known and predetermined by the developers.
     *
     * @param message    The error message
     * @param code       The error code, to identify what's happened
     * @param parameters If there is any error parameters, e.g. the invalid fields
     * @return an ApiError object, with the given error code.
     */
    private static ApiException buildServerError(String message, String code,
                                                List<String> parameters) {
        // Server errors carry no cause; the parameters may be null.
        ApiException error = new ApiException(message);
        error.errorCode = code;
        error.origin = ErrorOrigin.SERVER;
        error.mParameters = parameters;
        return error;
    }

    /**
     * Creates a server error for the given HTTP status code.
     *
     * @param message    The error message
     * @param statusCode The status code
     * @return an ApiError object, with the given status code.
     */
    public static ApiException fromStatus(String message, int statusCode) {
        // The HTTP status is kept only by this factory; the other factories leave it at zero.
        ApiException error = new ApiException(message, null);
        error.origin = ErrorOrigin.SERVER;
        error.httpStatus = statusCode;
        // Codes 401 and 403 map to client-named codes even though the origin stays SERVER;
        // unlisted statuses fall back to the generic server code.
        switch (statusCode) {
            case 400:
                error.errorCode = "ERROR_SERVER_BAD_REQUEST";
                break;
            case 401:
                error.errorCode = "ERROR_CLIENT_NOT_AUTHORIZED";
                break;
            case 403:
                error.errorCode = "ERROR_CLIENT_FORBIDDEN";
                break;
            case 404:
                error.errorCode = "ERROR_SERVER_RESOURCE_NOT_FOUND";
                break;
            case 500:
                error.errorCode = "ERROR_SERVER_INTERNAL";
                break;
            case 422:
                error.errorCode = "ERROR_SERVER_LOGICAL";
                break;
            default:
                error.errorCode = "ERROR_SERVER_GENERIC";
                break;
        }
        return error;
    }

    /**
     * Every field is optional: a missing message becomes "N/A", a missing code the generic server
     * code, and a non-list "parameters" becomes null.
     */
    public static ApiException fromResponse(Map responseMap) {
        Object messageObject = responseMap.get("message");
        String message = messageObject == null ? "N/A" : messageObject.toString();

        Object codeObject = responseMap.get("code");
        String errorCode = codeObject == null ? "ERROR_SERVER_GENERIC" : codeObject.toString();

        Object parametersObject = responseMap.get("parameters");
        // List elements are not checked, so non-string entries surface only when read as strings.
        List<String> parameters = parametersObject instanceof List ? (List<String>) parametersObject : null;

        return buildServerError(message, errorCode, parameters);
    }

    private ApiException(String describe) {
        super(describe);
    }

    private ApiException(String s, Throwable throwable) {
        super(s, throwable);
    }

    /**
     * Returns the error code for investigating the error reason.
     *
     * @return the error code
     */
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    /**
     * Returns the throwable that caused this error. If there is any, otherwise null.
     *
     * @return the cause if there is any, otherwise null.
     */
    @Override
    public synchronized Throwable getCause() {
        return super.getCause();
    }

    /**
     * Returns a string representation of the error (not intended for users, this is designed for logging purposes)
     *
     * @return the error string representation
     */
    @Override
    public String toString() {
        // Meant for logs; the HTTP status is not included.
        return "ApiError: " + getMessage() + ", Code: " + errorCode + ", Origin: " + origin + ", Parameters: " + mParameters;
    }
}

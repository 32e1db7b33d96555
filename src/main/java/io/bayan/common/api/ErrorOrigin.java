package io.bayan.common.api;

/**
 * API errors are classified under these types of origins.
 */

public enum ErrorOrigin {
    /**
     * Origins say where the failure arose, while the error code says what it was.
     */
    CLIENT, //The error is happened because of an invalid client-side operation
    NETWORK, //Something bad happened on the network, e.g. IOException, connection timeout.
    SERVER //The server returned a response, which is an known error. e.g. {"error": {"code": "ERROR_CODE_INVALID_TOKEN"}}
}

package io.bayan.common.api;

/**
 * Defines a list of primitive HTTP methods.
 */
public enum HttpMethod {
    /**
     * Only these four methods can be sent through the clients.
     */
    GET, POST, DELETE, PUT
}

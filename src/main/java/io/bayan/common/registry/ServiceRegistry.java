package io.bayan.common.registry;

import io.bayan.common.device.AppContext;

/**
 * Provides the services of the whole package.
 */

public final class ServiceRegistry {

    /**
     * Must be set before any client call; BaseApiClient reads it for device info and the request
     * cache.
     */
    public static AppContext services;
}

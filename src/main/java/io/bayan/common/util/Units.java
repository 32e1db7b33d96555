package io.bayan.common.util;

import io.bayan.common.registry.ServiceRegistry;

/**
 * Converts values with the platform's scaler.
 */
public final class Units {
    public static double scale(double value) {
        return ServiceRegistry.services.getScaler().apply(value);
    }
}

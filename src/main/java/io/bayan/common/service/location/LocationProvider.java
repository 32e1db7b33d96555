/*
 * Supplies a GeoLocation through the given callback rather than a return value.
 */
package io.bayan.common.service.location;

import io.bayan.common.callback.ValueCallback;

public interface LocationProvider {
    void requestLocation(ValueCallback<GeoLocation> callback);
}

/*
 * A LocationException subtype whose constructor hands its message straight to the parent.
 */
package io.bayan.common.service.location;

public class LocationPermissionDeniedException extends LocationException {

    public LocationPermissionDeniedException(String msg) {
        super(msg);
    }
}

/*
 * A LocationException subtype that only passes its message to the parent constructor.
 */
package io.bayan.common.service.location;

public class LocationDisabledException extends LocationException {

    public LocationDisabledException(String msg) {
        super(msg);
    }
}

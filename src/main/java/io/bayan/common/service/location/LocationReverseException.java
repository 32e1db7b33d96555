/*
 * A LocationException subtype; its constructor only forwards the message upward.
 */
package io.bayan.common.service.location;

public class LocationReverseException extends LocationException {

    public LocationReverseException(String msg) {
        super(msg);
    }
}

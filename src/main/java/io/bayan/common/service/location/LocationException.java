/*
 * A ServiceException subtype carrying a reason; unlike AccessException and ParseException it can
 * be subclassed.
 */
package io.bayan.common.service.location;

public class LocationException extends ServiceException {
    public LocationException(String reason) {
        super(reason);
    }
}

/*
 * A final ServiceException subtype holding only a reason message.
 */
package io.bayan.common.service.location;

public final class ParseException extends ServiceException {
    public ParseException(String reason) {
        super(reason);
    }
}

/*
 * A final ServiceException subtype that only carries a reason message.
 */
package io.bayan.common.service.location;

public final class AccessException extends ServiceException {
    public AccessException(String reason) {
        super(reason);
    }
}

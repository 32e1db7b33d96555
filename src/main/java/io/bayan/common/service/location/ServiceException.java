/*
 * Checked base exception for the location service, holding only a reason message.
 */
package io.bayan.common.service.location;

public class ServiceException extends Exception {
    public ServiceException(String reason) {
        super(reason);
    }
}

package io.bayan.common.data;

/**
 * A generic exception for wrapping any parsing errors caused by other exceptions.
 */
public class DataParseException extends RuntimeException {

    /**
     * Creates an exception with no message and no cause.
     */
    public DataParseException() {}

    /**
     * Wraps the underlying parse failure as the cause.
     */
    public DataParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

package org.lanranor.itl.hijri;

/**
 * Signals an error when converting a date between the Gregorian and Hijri
 * calendar.
 */
public class ConversionException extends RuntimeException {

    /**
     * Creates a new conversion exception with the specified message and the
     * original cause of the failure.
     *
     * @param message
     *            message describing the cause and the circumstances of the
     *            failure.
     * @param cause
     *            original cause of the failure.
     */
    public ConversionException(String message, Throwable cause) {
        // Unchecked, so callers are not forced to catch conversion failures.
        super(message, cause);
    }
}

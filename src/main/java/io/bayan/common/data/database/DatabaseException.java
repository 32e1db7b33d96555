/*
 * Unchecked database failure, built from a message alone or from a message and its cause.
 */
package io.bayan.common.data.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

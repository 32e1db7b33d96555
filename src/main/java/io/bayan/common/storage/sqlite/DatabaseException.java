/*
 * Unchecked error raised by the database layer, for example when an insert reports no row.
 */
package io.bayan.common.storage.sqlite;

/**
 * Database exception
 */
public final class DatabaseException extends RuntimeException
{
    public DatabaseException(String message)
    {
        super(message);
    }

    public DatabaseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

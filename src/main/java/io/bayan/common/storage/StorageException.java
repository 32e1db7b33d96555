/*
 * Unchecked error for storage failures, such as the JSON parse methods declare.
 */
package io.bayan.common.storage;

/**
 * Storage exception.
 */
public final class StorageException extends RuntimeException
{
    public StorageException()
    {
    }

    public StorageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

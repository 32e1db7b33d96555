package io.bayan.common.storage;

import io.bayan.common.service.auth.UserKey;

/**
 * Formats a {@link UserKey} as a string.
 */
public interface ResponseFormatter
{
    /**
     * Converts key to string.
     * @param key User key
     * @return String presentation of the key
     */
    String format(UserKey key);
}

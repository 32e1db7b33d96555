/*
 * Holds the encryption key and key-derivation iteration count for one database file, as returned
 * by DatabaseConfigProvider.
 */
package io.bayan.common.storage.sqlite;

import io.bayan.common.util.StringUtils;

/**
 * Contains database parameters like encryption key.
 */
public final class DatabaseConfig
{
    public DatabaseConfig(String encryptionKey, int kdfIterations)
    {
        this.encryptionKey = encryptionKey;
        this.kdfIterations = kdfIterations;
    }

    public int kdfIterations;
    public String encryptionKey;

    public final boolean hasEncryptionKey()
    {
        return !StringUtils.isNullOrEmpty(encryptionKey);
    }

    @Override
    public final String toString()
    {
        // Reports only whether a key is set, which keeps the key text out of logs.
        return "DatabaseConfig {" +
                "kdfIterations=" + kdfIterations +
                ", hasEncryptionKey=" + hasEncryptionKey() +
                '}';
    }
}

package io.bayan.common.storage.sqlite;

/**
 * Provides {@link DatabaseConfig} for file which is provided as argument.
 */
public interface DatabaseConfigProvider
{
    /**
     * Returns configuration for given file name.
     * @param fileName Name of file
     * @return Configuration associated with given file
     */
    DatabaseConfig getConfig(String fileName);
}

package io.bayan.common.storage.sqlite;

import io.bayan.common.device.Platform;
import io.bayan.common.util.Logger;
import io.bayan.common.registry.ServiceRegistry;

/**
 * Represents {@link Database} which can participate in 'attach' operations.
 */
public final class AttachableDatabase extends Database
{
    protected AttachableDatabase(String databasePath, SqlConnection connection)
    {
        super(databasePath, connection);
    }

    /**
     * Attaches a database to this database object under defined alias.
     * @param filePath File path to attach
     * @param alias Alias for use in queries
     */
    public final void attachDatabase(String filePath, String alias)
    {
        logSql("ATTACH Database: %s as %s", filePath, alias);
        // The attached file gets its own config, looked up by its path, so it may use a different
        // encryption key from the main database.
        DatabaseConfig config = ServiceRegistry.services.getDatabaseConfigProvider().getConfig(filePath);
        connection.attachDatabase(filePath, alias, config);
    }

    /**
     * Detaches previously attached database with given alias. On iOS the connection is closed afterwards.
     * @param alias Alias of attached database
     */
    public final void detachDatabase(String alias)
    {
        logSql("DETACH Database: %s", alias);
        // A null connection is logged and skipped, not thrown.
        if (connection == null)
        {
            Logger.error("Can't detach database because database connection is null!");
        }
        else
        {
            connection.detachDatabase(alias);
            // On iOS, detaching also closes the connection, so this object can't be used after
            // that.
            if (Platform.isIos())
            {
                connection.close();
            }
        }
    }
}

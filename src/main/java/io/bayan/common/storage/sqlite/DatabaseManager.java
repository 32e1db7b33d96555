package io.bayan.common.storage.sqlite;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.registry.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases and keeps them cached by path.
 */
public final class DatabaseManager
{
    private static DatabaseManager instance = new DatabaseManager();

    public static DatabaseManager getInstance()
    {
        return instance;
    }

    private DatabaseManager()
    {
    }

    /**
     * Keyed by full path; entries are never removed, so a database stays cached and open once
     * opened.
     */
    private Map<String, Database> openDatabases = new HashMap<>();

    /**
     * Synchronized so two threads asking for one path share a single Database.
     */
    private synchronized Database openCached(String fullPath)
    {
        Database cachedDatabase = openDatabases.get(fullPath);
        if (cachedDatabase == null)
        {
            Database newDb = Database.open(fullPath);
            if (newDb != null)
            {
                openDatabases.put(fullPath, newDb);
                return newDb;
            }
            else
            {
                // A failed open is not cached, so a later call tries again.
                return null;
            }
        }
        else
        {
            return cachedDatabase;
        }
    }

    /**
     * Returns {@link Database} object for entity class, with the path given by the app resource locator.
     * If database wasn't opened yet, it will open, cache and return database.
     * @param entityClass Entity class
     * @return Database object if it cached or can be opened
     */
    public final Database getDatabaseForClass(Class<?> entityClass, Entity... itemsToReference)
    {
        // The path may depend on the given items as well as on the class.
        String fullPath = ServiceRegistry.services.getTextFormatter().formatClass(entityClass, itemsToReference);
        if (fullPath == null)
        {
            Logger.error("App resource locator failed with returning database path for %s", entityClass);
            return null;
        }
        return openCached(fullPath);
    }

    /**
     * Returns {@link Database} for name, with the path given by the app resource locator.
     * If database wasn't opened yet, it will open, cache and return database.
     * @param name Database name
     * @return Database object
     */
    public final Database getDatabaseByName(String name, Entity... itemsToReference)
    {
        // A null path is logged and gives null, like a failed open.
        String fullPath = ServiceRegistry.services.getTextFormatter().formatString(name, itemsToReference);
        if (fullPath == null)
        {
            Logger.error("App resource locator failed with returning database path for %s", name);
            return null;
        }
        return openCached(fullPath);
    }
}

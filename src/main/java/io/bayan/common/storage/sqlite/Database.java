/*
 * Wraps one SqlConnection for a database file. Statements are built with QueryBuilder, logged
 * through logSql, and passed to the connection as SQL text plus bound arguments. open and
 * createAttachable first check that the file exists, then fetch a DatabaseConfig for the path from
 * the registered provider, then request a connection. Equality uses the path alone, and
 * finalization closes the connection except for an Android attachable, which may share its
 * parent's connection.
 */
package io.bayan.common.storage.sqlite;

import io.bayan.common.device.Platform;
import io.bayan.common.util.Logger;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.sql.QueryBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Sqlite database.
 */
public class Database implements Closeable
{
    public static Database open(String path)
    {
        SqlConnection connection = createConnection(path);
        // A null connection means the file is missing or the service returned none; callers get
        // null, not an exception.
        if (connection == null)
        {
            Logger.error("Can't create database for path: %s", path);
            return null;
        }
        else
        {
            return new Database(path, connection);
        }
    }

    private static SqlConnection createConnection(String path)
    {
        // A missing file ends here with null, before any config lookup or connection request.
        if (!new File(path).exists())
        {
            Logger.error("Database file doesn't exist: %s", path);
            return null;
        }

        DatabaseConfig config = ServiceRegistry.services.getDatabaseConfigProvider().getConfig(path);
        return ServiceRegistry.services.request(path, config);
    }

    protected Database(String databasePath, SqlConnection connection)
    {
        this.databasePath = databasePath;
        this.connection = connection;
    }

    @Override
    @SuppressWarnings("FinalizeDoesntCallSuperFinalize")
    protected void finalize() throws Throwable
    {
        // If platform is android and database is attachable, close must be ignored
        if (this instanceof AttachableDatabase && Platform.isAndroid())
        {
            // On Android createAttachable can hand the attachable this database's own connection,
            // so closing it here would also close the parent's.
            super.finalize();
        }
        else
        {
            close();
            super.finalize();
        }
    }

    public interface TransactionBody
    {
        boolean shouldCommit();
    }

    protected String databaseName;

    public final String getDatabasePath()
    {
        return databasePath;
    }

    public final String getDatabaseName()
    {
        if (databaseName == null)
        {
            // The name is derived lazily from the last path segment up to its first dot:
            // /data/books.v2.db gives books. With no separator the field stays null and is
            // recomputed on each call.
            int slash = databasePath.lastIndexOf(File.separatorChar);
            if (slash >= 0)
            {
                String name = databasePath.substring(slash + 1);
                int dot = name.indexOf('.');
                databaseName = dot < 0 ? name : name.substring(0, dot);
            }
        }
        return databaseName;
    }

    protected String databasePath;
    protected SqlConnection connection;

    public final Cursor query(QueryBuilder builder)
    {
        // A null connection is logged and reported as a null cursor.
        if (connection == null)
        {
            Logger.error("Database connecion is null");
            return null;
        }

        logSql(builder.toString());
        // SQL text and arguments are passed separately, so values are bound rather than spliced
        // into the string.
        return connection.query(builder.sql.toString(), builder.args.toArray());
    }

    public final long insert(String tableName, ContentValues values)
    {
        QueryBuilder builder = QueryBuilder.insert(tableName, false, new String[0]).setValues(values);
        logSql(builder.toString());
        long result = connection.executeInsert(builder.sql.toString(), builder.args.toArray());

        // A non-positive result from executeInsert counts as failure and is raised as
        // DatabaseException.
        if (result <= 0)
        {
            throw new DatabaseException("Insert statement failed!");
        }

        return result;
    }

    public final long insertOrReplace(String tableName, ContentValues values)
    {
        // Same as insert, except the second argument to QueryBuilder.insert is true.
        QueryBuilder builder = QueryBuilder.insert(tableName, true, new String[0]).setValues(values);
        logSql(builder.toString());
        long result = connection.executeInsert(builder.sql.toString(), builder.args.toArray());

        if (result <= 0)
        {
            throw new DatabaseException("Insert statement failed!");
        }

        return result;
    }

    public final long update(QueryBuilder builder)
    {
        logSql(builder.toString());
        // Returns the count reported by executeUpdate; delete uses the same call.
        return connection.executeUpdate(builder.sql.toString(), builder.args.toArray());
    }

    public final long delete(QueryBuilder builder)
    {
        logSql(builder.toString());
        return connection.executeUpdate(builder.sql.toString(), builder.args.toArray());
    }

    public final void execSql(String sql, Object... args)
    {
        // Unlike the other statements, this one is not logged.
        connection.execute(sql, args);
    }

    public final void beginTransaction()
    {
        logSql("BEGIN TRANSACTION");
        connection.beginTransaction();
    }

    public final void commitTransaction()
    {
        logSql("COMMIT TRANSACTION");
        connection.commitTransaction();
    }

    public final void executeInTransaction(TransactionBody body)
    {
        logSql("EXECUTE TRANSACTION");
        connection.executeTransaction(body);
    }

    @Override
    public void close() throws IOException
    {
        // Closing without a connection does nothing.
        if (connection != null)
        {
            logSql("CLOSE Database");
            connection.close();
        }
    }
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Because of the getClass comparison, a Database and an AttachableDatabase for the same
        // path are not equal.
        if (o == null || getClass() != o.getClass()) return false;

        Database database1 = (Database) o;

        return databasePath.equals(database1.databasePath);

    }

    @Override
    public int hashCode()
    {
        return databasePath.hashCode();
    }

    @Override
    public String toString()
    {
        // databaseName is the cached field, so it prints null until getDatabaseName has derived
        // it.
        return "Database {" +
                "databasePath='" + databasePath + '\'' +
                ", databaseName='" + databaseName + '\'' +
                '}';
    }

    public final AttachableDatabase createAttachable()
    {
        SqlConnection newConnection;
        final boolean isAndroid = Platform.isAndroid();
        // Off Android, or when there is no connection to share, the attachable gets its own
        // connection. On Android it reuses this one, so both objects work on the same connection.
        if (!isAndroid || this.connection == null)
        {
            newConnection = createConnection(databasePath);

            if (newConnection == null)
            {
                Logger.error("Can't create database for path: %s", databasePath);
                return null;
            }
        }
        else
        {
            newConnection = this.connection;
        }
        return new AttachableDatabase(databasePath, newConnection);
    }

    protected static void logSql(String q, Object... args)
    {
        // q is put into the prefix through %s. The result still holds q's own placeholders and is
        // passed with args to Logger.debug.
        Logger.debug(String.format("[DB] %s", q), args);
    }
}

package io.bayan.common.storage.sqlite;

import java.io.Closeable;

/**
 * Sqlite database connection
 *
 * @see Database
 */
public interface SqlConnection extends Closeable
{
    Cursor query(String sql, Object... args) throws DatabaseException;
    long executeInsert(String sql, Object... args) throws DatabaseException;
    long executeUpdate(String sql, Object... args) throws DatabaseException;
    void execute(String sql, Object... args) throws DatabaseException;

    void beginTransaction() throws DatabaseException;
    /**
     * Commit or not is decided by the body's shouldCommit result.
     */
    void executeTransaction(Database.TransactionBody transactionBody);
    void commitTransaction() throws DatabaseException;

    /**
     * Attaches some database with given alias.
     * @param filePath File path
     * @param alias Alias
     * @param config Configuration of the attached database
     */
    void attachDatabase(String filePath, String alias, DatabaseConfig config);

    /**
     * Detaches attached database from database to previously defined alias.
     * @param alias Alias
     */
    void detachDatabase(String alias);

    /**
     * Narrowed to throw DatabaseException rather than IOException.
     */
    @Override
    void close() throws DatabaseException;
}

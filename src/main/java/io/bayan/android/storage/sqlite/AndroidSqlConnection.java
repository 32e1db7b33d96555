/*
 * Adapts Android's built-in SQLite API to the common SqlConnection interface. It opens an existing
 * file for reading and writing, turns Android SQLExceptions into DatabaseException, and binds
 * Object arguments by their runtime type through bind. Queries bind their arguments inside a
 * cursor factory and return rows through RowCursor as ContentValues. Inserts and updates compile a
 * SQLiteStatement, bind it, run it and close it. Transactions use the single SQLiteDatabase
 * handle: beginTransaction must later be closed by commitTransaction, while executeTransaction
 * opens and closes its own transaction around a callback.
 */
package io.bayan.android.storage.sqlite;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.storage.sqlite.Cursor;
import io.bayan.common.storage.sqlite.Database;
import io.bayan.common.storage.sqlite.DatabaseConfig;
import io.bayan.common.storage.sqlite.DatabaseException;
import io.bayan.common.storage.sqlite.SqlConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An {@link SqlConnection} over android.database.sqlite, opened for an existing database file.
 * Arguments are bound with their own types (long, double, text, blob or null). The encryption key
 * of the {@link DatabaseConfig} is not applied, since android.database.sqlite has no encryption.
 */
public final class AndroidSqlConnection implements SqlConnection {

    /**
     * The one Android handle every method uses; it is opened in the constructor and released only
     * by close.
     */
    private final SQLiteDatabase database;

    public AndroidSqlConnection(String path, DatabaseConfig config) {
        try {
            // OPEN_READWRITE without CREATE_IF_NECESSARY, so a missing file fails here instead of
            // being created; the failure is rethrown with the path in its message.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException e) {
            throw new DatabaseException("Can't open database: " + path, e);
        }
    }

    @Override
    public final Cursor query(String sql, final Object... args) throws DatabaseException {
        try {
            // Selection args are passed as null because rawQuery only accepts strings; the factory
            // binds args itself so that numbers, booleans and blobs keep their own types.
            return new RowCursor(database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public android.database.Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
                                                         String editTable, SQLiteQuery query) {
                    // The args are bound on the compiled query before the cursor wraps it; the
                    // cursor runs the query only later, on its first count or move.
                    bind(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null));
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    @Override
    public final long executeInsert(String sql, Object... args) throws DatabaseException {
        // compile wraps its own failures, so statement is never null once the try is reached.
        SQLiteStatement statement = compile(sql, args);
        try {
            // Android returns the new row's rowid, or -1 when no row was inserted.
            return statement.executeInsert();
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        } finally {
            // Closed in finally so the compiled statement is released whether execution succeeds
            // or throws.
            statement.close();
        }
    }

    @Override
    public final long executeUpdate(String sql, Object... args) throws DatabaseException {
        SQLiteStatement statement = compile(sql, args);
        try {
            // The count of changed rows comes back as an int and is widened to long.
            return statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        } finally {
            statement.close();
        }
    }

    @Override
    public final void execute(String sql, Object... args) throws DatabaseException {
        try {
            // Android's execSQL rejects a null bind array, so a null args becomes an empty array.
            database.execSQL(sql, args == null ? new Object[0] : args);
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    @Override
    public final void beginTransaction() throws DatabaseException {
        // Android begins an exclusive transaction here, and it stays open until commitTransaction
        // ends it on the same thread.
        database.beginTransaction();
    }

    /**
     * Commits when the body's shouldCommit returns true and rolls back otherwise, or when it throws.
     */
    @Override
    public final void executeTransaction(Database.TransactionBody transactionBody) {
        database.beginTransaction();
        try {
            // A false result skips the success mark, so the endTransaction in finally rolls back
            // instead of committing.
            if (transactionBody.shouldCommit()) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            // Only SQLException is rewrapped; any other exception from the body passes through
            // unchanged after the rollback.
            throw new DatabaseException(e.getMessage(), e);
        } finally {
            // Runs on every path, so the transaction is always closed even when shouldCommit
            // throws.
            database.endTransaction();
        }
    }

    @Override
    public final void commitTransaction() throws DatabaseException {
        try {
            // Requires a transaction opened by beginTransaction on the calling thread; marking it
            // successful first makes endTransaction commit rather than roll back.
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    @Override
    public final void attachDatabase(String filePath, String alias, DatabaseConfig config) {
        // The file path is bound as a parameter, but the alias is placed directly into the SQL
        // text because SQLite accepts a placeholder only for the file.
        execute("ATTACH DATABASE ? AS " + alias, filePath);
    }

    @Override
    public final void detachDatabase(String alias) {
        // alias must match the one given to attachDatabase.
        execute("DETACH DATABASE " + alias);
    }

    @Override
    public final void close() throws DatabaseException {
        database.close();
    }

    /**
     * Compiles sql and binds args. The caller owns the returned statement and must close it.
     */
    private SQLiteStatement compile(String sql, Object... args) {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            bind(statement, args);
            return statement;
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * Binds each argument to its 1-based placeholder; booleans as 1 or 0, other numbers as long
     * or double, anything else as its text.
     */
    private static void bind(SQLiteProgram program, Object... args) {
        // A null array binds nothing, and every placeholder is left unbound, which SQLite treats
        // as NULL.
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int index = i + 1;
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof byte[]) {
                program.bindBlob(index, (byte[]) arg);
            } else if (arg instanceof Boolean) {
                program.bindLong(index, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Double || arg instanceof Float) {
                program.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(index, ((Number) arg).longValue());
            } else {
                // Strings, characters, enums and other objects bind as their toString text.
                program.bindString(index, arg.toString());
            }
        }
    }

    /**
     * Reads each row into ContentValues keyed by column name: integers as Long, floats as Double,
     * text as String, blobs as byte[] and NULL as null.
     */
    private static final class RowCursor implements Cursor {
        private final android.database.Cursor rows;

        RowCursor(android.database.Cursor rows) {
            this.rows = rows;
        }

        @Override
        public final boolean hasNext() {
            // Checks without moving the cursor. A fresh cursor sits at -1, so with 3 rows hasNext
            // is true at positions -1, 0 and 1 and false at 2.
            return rows.getPosition() + 1 < rows.getCount();
        }

        @Override
        public final ContentValues next() {
            // Moving past the last row returns false, which becomes NoSuchElementException as the
            // Iterator contract requires.
            if (!rows.moveToNext()) {
                throw new NoSuchElementException();
            }
            ContentValues values = new ContentValues();
            for (int i = 0; i < rows.getColumnCount(); i++) {
                Object value;
                // The type is read per row and per column, so under SQLite's dynamic typing one
                // column can yield different Java types on different rows.
                switch (rows.getType(i)) {
                    case android.database.Cursor.FIELD_TYPE_INTEGER:
                        value = rows.getLong(i);
                        break;
                    case android.database.Cursor.FIELD_TYPE_FLOAT:
                        value = rows.getDouble(i);
                        break;
                    case android.database.Cursor.FIELD_TYPE_STRING:
                        value = rows.getString(i);
                        break;
                    case android.database.Cursor.FIELD_TYPE_BLOB:
                        value = rows.getBlob(i);
                        break;
                    default:
                        // FIELD_TYPE_NULL lands here, so the column name is still stored, with a
                        // null value.
                        value = null;
                        break;
                }
                values.put(rows.getColumnName(i), value);
            }
            return values;
        }

        @Override
        public final List<ContentValues> nextBatch(int batchSize) {
            List<ContentValues> batch = new ArrayList<>();
            // Stops at batchSize or when the rows run out, so a batchSize of 0 or less, or no rows
            // left, gives an empty list.
            for (int i = 0; i < batchSize && hasNext(); i++) {
                batch.add(next());
            }
            return batch;
        }

        @Override
        public final void remove() {
            // The rows are read-only, so removing one is refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public final void close() {
            // Each cursor returned by query holds its own Android cursor, and the caller must
            // close it.
            rows.close();
        }
    }
}

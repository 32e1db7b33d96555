package io.bayan.common.storage.sqlite;

/**
 * Sql Cursor.
 */
public interface Cursor extends CloseableIterator<ContentValues>
{
}

package io.bayan.common.storage.sqlite;

/**
 * Defines column type names for SQLite column declaration.
 */
public enum ColumnType
{
    /**
     * Only names are kept here; mapping to SQLite type text happens elsewhere.
     */
    LONG,
    DOUBLE,
    STRING,
    BOOLEAN,
    DATE,
    OBJECT,
    ARRAY,
    BINARY
}

/*
 * Iterates database rows as entities of one class: each row becomes a new instance made with the
 * no-arg constructor, filled by replaceValues and marked bound. The empty cursor has no rows, so
 * hasNext is false, next returns null and getTotal is 0. Closing releases the rows and then runs
 * the optional callback.
 */
package io.bayan.common.entity;

import io.bayan.common.storage.sqlite.CloseableIterator;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.storage.sqlite.Cursor;
import io.bayan.common.callback.VoidCallback;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class EntityCursor<T extends Entity> implements CloseableIterator<T> {

    public static <T extends Entity> EntityCursor<T> emptyCursor() {
        return new EntityCursor<>();
    }

    private Class<T> entityClass;
    private Cursor rows;
    private long total;
    private VoidCallback callback;

    public EntityCursor(Class<T> entityClass, Cursor rows, long total, VoidCallback callback) {
        this.entityClass = entityClass;
        this.rows = rows;
        this.total = total;
        this.callback = callback;
    }

    private EntityCursor() { }

    @Override public final T next() {
        return nextEntity();
    }

    /**
     * Stops at limit or when the rows run out, so a shorter list means the end was reached;
     * entries can be null.
     */
    @Override public final List<T> nextBatch(int limit) {
        List<T> list = new LinkedList<>();
        for (int i = 0; i < limit && hasNext(); ++i)
            list.add(nextEntity());
        return list;
    }

    @Override public final void close() throws IOException {
        if (rows != null) {
            rows.close();
            if (callback != null)
                callback.onSuccess();
        }
    }

    @Override
    public final boolean hasNext() {
        return rows == null ? false : rows.hasNext();
    }

    public final T nextEntity() {
        if (rows == null)
            return null;
        ContentValues nextRow = rows.next();
        // Returns null rather than throwing when the row is missing or has no id, or when the
        // class can't be instantiated.
        return nextRow == null ? null : nextRow.getLongLenient("id") == null
                ? null
                : entityWrapper(entityClass, nextRow);
    }

    @Override public final void remove() {
        if (rows != null) {
            rows.remove();
        }
    }

    public final long getTotal() {
        // total is supplied by the caller and is never recomputed from the rows.
        return rows == null ? 0 : total;
    }

    private T entityWrapper(Class<T> cls, ContentValues values) {
        T entity;
        try {
            entity = cls.newInstance();
        } catch (Exception ex) {
            return null;
        }
        entity.replaceValues(values);
        // Set after replaceValues, because replaceValues clears the flag.
        entity.bound = true;
        return entity;
    }

}

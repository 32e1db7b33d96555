/*
 * Iterator that is also Closeable and can return several next items at once as a list.
 */
package io.bayan.common.storage.sqlite;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public interface CloseableIterator<T> extends Closeable, Iterator<T>
{
    @Override void close() throws IOException;

    List<T> nextBatch(int batchSize);
}

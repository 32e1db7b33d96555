/*
 * Narrows ValueCallback so that a successful result is a List of T.
 */
package io.bayan.common.callback;

import java.util.List;

public interface ListCallback<T> extends ValueCallback<List<T>> {

}

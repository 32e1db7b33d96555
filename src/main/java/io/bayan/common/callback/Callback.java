/*
 * Reports an outcome as either a typed value or a typed exception.
 */
package io.bayan.common.callback;

public interface Callback<T, E extends Exception> {

    void onSuccess(T value);

    void onError(E ex);
}

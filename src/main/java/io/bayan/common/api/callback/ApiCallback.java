package io.bayan.common.api.callback;

import io.bayan.common.api.ApiException;
import io.bayan.common.callback.Callback;

/**
 * This class represents an api callback. The api callback provides the response value
 * to the receiver. This value should be specified by a parametrized type.
 *
 * @param <T> The type of the object that will be sent to the receiver if the call
 *            is correctly processed otherwise an error will be called with the
 *            raised error
 */
public interface ApiCallback<T> extends Callback<T, ApiException> {

    /**
     * Invoked when the call has succeeded.
     *
     * @param result The corresponding result.
     */
    void onSuccess(T result);
}

package io.bayan.common.api.callback;

import io.bayan.common.api.ApiException;
import io.bayan.common.callback.ValueCallback;

/**
 * This class is an {@link ApiCallback} which has {@link ValueCallback} as it's delegate.
 * It forwards {@link #onSuccess(Object)} and {@link #onError(ApiException)} to the delegate.
 *
 * @param <T> The type of the object that will be sent to the receiver if the call
 *            is correctly processed otherwise an error will be called with the
 *            raised error
 */
public final class CallbackAdapter<T> implements ApiCallback<T> {

    /**
     * Every call is forwarded unchanged; a null delegate fails only when a callback fires.
     */
    private ValueCallback<T> delegate;

    /**
     * Creates a new {@link CallbackAdapter} instance, initializes it with the
     * corresponding delegate.
     *
     * @param delegate The delegate {@link ValueCallback}
     */
    public CallbackAdapter(ValueCallback<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * This notifies the delegate that the result was successfully fetched.
     *
     * @param t The successful response
     * @see ApiCallback#onSuccess(Object)
     */
    @Override
    public void onSuccess(T t) {
        // Success and error both go straight to the delegate, on the caller's thread.
        delegate.onSuccess(t);
    }

    /**
     * This notifies the delegate that the call has failed
     *
     * @param apiException The {@link ApiException} describing the failure
     */
    @Override
    public void onError(ApiException apiException) {
        delegate.onError(apiException);
    }
}

/*
 * Reports success without a value, or failure with an Exception.
 */
package io.bayan.common.callback;

public interface VoidCallback {

    void onSuccess();

    void onError(Exception ex);
}

/*
 * Delivers one boolean result to a listener through onResult.
 */
package io.bayan.common.callback;

public interface BooleanCallback {

    void onResult(boolean result);
}

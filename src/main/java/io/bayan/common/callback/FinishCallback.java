/*
 * Signals completion through onFinish without carrying any value or error.
 */
package io.bayan.common.callback;

public interface FinishCallback {

    void onFinish();

}

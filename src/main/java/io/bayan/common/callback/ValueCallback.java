/*
 * Fixes Callback's error type to Exception, leaving only the value type open.
 */
package io.bayan.common.callback;

public interface ValueCallback<T> extends Callback<T, Exception> {

}

/*
 * A ValueCallback fixed to deliver a User as its success value.
 */
package io.bayan.quran.user;

import io.bayan.common.callback.ValueCallback;

public interface UserCallback extends ValueCallback<User> {
}

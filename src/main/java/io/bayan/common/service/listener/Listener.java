/*
 * Single argument-free change callback, invoked by ListenerRegistry.notifyListeners.
 */
package io.bayan.common.service.listener;

public interface Listener {
    void onChanged();
}

/*
 * Keeps a lazily created set of listeners and calls each one's onChanged when a subclass invokes
 * notifyListeners. Both methods lock on the registry.
 */
package io.bayan.common.service.listener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ListenerRegistry {
    public static ListenerRegistry INSTANCE;

    private Set<Listener> listeners;

    protected ListenerRegistry() {
    }

    public final synchronized void addListener(Listener listener) {
        if (this.listeners == null) {
            // Weak keys let a listener drop out of the set once nothing else references it.
            this.listeners = Collections.newSetFromMap(new WeakHashMap<Listener, Boolean>());
        }

        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    protected final synchronized void notifyListeners() {
        if (this.listeners != null) {
            for (Listener listener : this.listeners) {
                listener.onChanged();
            }
        }
    }
}

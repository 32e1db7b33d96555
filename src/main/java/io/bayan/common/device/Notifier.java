/*
 * Base class for a source that pushes integer states to a set of listeners; subclasses call
 * notifyListeners with a new state and report whether they are attached. Phase holds the constants
 * 1, 2 and 3 and hands out copies of them.
 */
package io.bayan.common.device;

import java.util.HashSet;
import java.util.Set;

public abstract class Notifier {
    /**
     * Public and may stay null; notifyListeners then does nothing.
     */
    public Set<Listener> listeners;

    protected final void notifyListeners(int newState) {
        if (listeners != null) {
            // Iterating a copy lets a listener add or remove listeners inside onChanged without a
            // ConcurrentModificationException.
            HashSet<Listener> listenerCopy = new HashSet<>(listeners);
            for (Listener listener : listenerCopy) {
                listener.onChanged(newState);
            }
        }
    }

    public abstract boolean isAttached();

    public interface Listener {
        void onChanged(int state);
    }

    public static final class Phase {
        public static final int FIRST = 0x1;
        public static final int SECOND = 0x2;
        public static final int THIRD = 0x3;
        private static final int[] VALUES = new int[]{FIRST, SECOND, THIRD};

        protected Phase() {
        }

        public static int[] values() {
            return VALUES.clone();
        }
    }
}

/*
 * Keeps a set of Handler2 callbacks for each EventKey: subscribe creates the map and the key's set
 * on first use, and post runs each handler in that key's set. A handler added twice is stored
 * once, and post returns true once any handler has run.
 */
package io.bayan.common.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * General purpose event bus!
 *
 */
@SuppressWarnings("PMD.AbstractClassWithoutAbstractMethod")
public abstract class EventBus {

    public static interface EventKey {

    }

    public static interface Handler2 {
        boolean handle(EventBus event);
    }

    protected Map<EventKey, Set<Handler2>> handlers;

    public final void subscribe(EventKey key, Handler2 handler) {
        if (handlers == null) {
            handlers = new HashMap<>();
        }
        Set<Handler2> handlerSet = handlers.get(key);
        if (handlerSet == null) {
            // The copy-on-write set lets a handler subscribe while post is iterating, because the
            // loop walks a snapshot taken when it starts.
            handlerSet = new CopyOnWriteArraySet<Handler2>();
            handlers.put(key, handlerSet);
        }
        handlerSet.add(handler);
    }

    public final boolean post(EventKey key, Event event) {
        boolean raised = false;
        if (handlers != null) {
            Set<Handler2> handlerSet = handlers.get(key);
            if (handlerSet != null) {
                raised = false;
                for (Handler2 handler : handlerSet) {
                    // Handlers receive this bus, not the posted Event, and their return value is
                    // ignored.
                    handler.handle(this);
                    raised = true;
                }
            }
        }
        return raised;
    }
}

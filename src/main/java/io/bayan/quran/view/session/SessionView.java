/*
 * An event that carries one Session to its receivers in a public, mutable field.
 */
package io.bayan.quran.view.session;

import io.bayan.common.event.Event;
import io.bayan.quran.entity.Session;

/**
 * Event carrying a session.
 */
public final class SessionView extends Event {
    public Session session;

    public SessionView(Session session) {
        this.session = session;
    }
}

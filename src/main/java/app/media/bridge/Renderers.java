/*
 * Carries a single EventDispatcher, whose handler and listener stay fixed once constructed.
 */
package app.media.bridge;

import events.EventDispatcher;

public final class Renderers {
    public final EventDispatcher eventDispatcher;

    public Renderers(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }
}

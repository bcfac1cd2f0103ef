/*
 * Pairs the Handler events are posted on with the listener that receives them; the tests also pass
 * a null handler.
 */
package events;

import android.os.Handler;

import listeners.EventListener;

public final class EventDispatcher {
    public final Handler handler;
    public final EventListener listener;

    public EventDispatcher(Handler handler, EventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}

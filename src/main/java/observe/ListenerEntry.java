/*
 * Records one registered EventListener and whether that registration has been released.
 */
package observe;

import listeners.EventListener;

public final class ListenerEntry {
    public final EventListener listener;
    public boolean released;

    public ListenerEntry(EventListener listener) {
        this.listener = listener;
    }
}

/*
 * Tracks preparation across a set of renderers. pendingCount starts at the number of renderers
 * passed in, and trackGroups stays null until something assigns it. Callback adds a prepared
 * notice to the loading request it inherits.
 */
package playback;

import listener.Listener;
import source.SampleSource;
import source.TrackGroupArray;

public final class Player implements SampleSource {
    public final Callback callback;
    public final Renderer[] renderers;
    public int pendingCount;
    public TrackGroupArray trackGroups;

    public Player(Callback callback, Renderer... renderers) {
        this.callback = callback;
        this.renderers = renderers;
        this.pendingCount = renderers.length;
    }

    public interface Callback extends Listener {
        void onPrepared(Player player);
    }
}

/*
 * Holds track groups once prepared; assertPrepared throws IllegalStateException while they are
 * null.
 */
package playback;

import source.TrackGroupArray;

public final class Renderer {
    public TrackGroupArray trackGroups;

    public final void assertPrepared() {
        if (this.trackGroups == null) {
            throw new IllegalStateException("Renderer not prepared");
        }
    }
}

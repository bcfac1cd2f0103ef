/*
 * Accepts a size and stores nothing, so every instance behaves alike.
 */
package playback;

public final class Pool {
    public Pool(int size) {
    }
}

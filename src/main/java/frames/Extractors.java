/*
 * Takes an int of flags and keeps nothing, so every instance behaves alike.
 */
package frames;

public final class Extractors {
    public Extractors(int flags) {
    }
}

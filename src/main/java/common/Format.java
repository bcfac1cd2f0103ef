/*
 * Fieldless class, so instances differ only by identity, as TrackGroupArray entries.
 */
package common;

public final class Format {
}

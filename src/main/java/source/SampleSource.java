/*
 * Marker interface that Player implements and that Listener receives.
 */
package source;

public interface SampleSource {
}

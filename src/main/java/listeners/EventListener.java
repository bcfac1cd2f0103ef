/*
 * Receives each exception that the audio sink reports.
 */
package listeners;

public interface EventListener {
    void onAudioSinkError(Exception exception);
}

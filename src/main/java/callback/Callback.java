/*
 * Receives results tagged with an int code, and a request to stop logging.
 */
package callback;

public interface Callback {
    void setResult(int code, Object data);

    void stopLogging();
}

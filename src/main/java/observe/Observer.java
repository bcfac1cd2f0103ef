/*
 * Told either the result on success or the Throwable on failure.
 */
package observe;

public interface Observer {
    void onSuccess(Object result);

    void onFailure(Throwable t);
}

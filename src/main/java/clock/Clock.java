/*
 * Marker interface without methods, passed to WorkScheduler and WorkTask.
 */
package clock;

public interface Clock {
}

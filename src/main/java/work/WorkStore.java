/*
 * Marker interface for the store that WorkScheduler is built with.
 */
package work;

public interface WorkStore {
}

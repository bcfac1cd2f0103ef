/*
 * Marker interface; WorkScheduler keeps one next to its store and clock.
 */
package work;

public interface WorkPolicy {
}

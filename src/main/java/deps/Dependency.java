/*
 * Marker interface; WorkScheduler holds four of these in a fixed-size array.
 */
package deps;

public interface Dependency {
}

/*
 * Marker interface for a message port, implemented by MessageWrapper.
 */
package webcompat;

public interface MessagePort {
}

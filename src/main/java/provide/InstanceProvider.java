/*
 * Supplies one object on demand through get.
 */
package provide;

public interface InstanceProvider {
    Object get();
}

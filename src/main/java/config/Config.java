/*
 * Marker interface that declares no methods, constants or nested types.
 */
package config;

public interface Config {
}

/*
 * Stand-in for Play services' client builder helper (no member is called).
 */
package client;

public interface ClientBuilderHelper {
}

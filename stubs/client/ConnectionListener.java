/*
 * Stand-in for Play services' service client connection listener (no member is called).
 */
package client;

public interface ConnectionListener {
}

/*
 * Stand-in for Play services' service client connection-failure listener (no member is called).
 */
package client;

public interface ConnectionFailedListener {
}

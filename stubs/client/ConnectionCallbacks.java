/*
 * Stand-in for Play services' API client connection callbacks (no member is called).
 */
package client;

public interface ConnectionCallbacks {
}

/*
 * Stand-in for Play services' client key: an identity shared by the users of one API.
 */
package client;

public final class ClientKey {
}

/*
 * Stand-in for Play services' client settings (no member is read).
 */
package settings;

public final class ClientSettings {
}

/*
 * Stand-in for the Play services version the Cast client library needs.
 */
package availability;

public final class ServiceVersion {
    public static final int MIN_APK_VERSION = 12000000;
}

/*
 * Stand-in for Google Play services' availability check: 0 when the package
 * com.google.android.gms is installed at the asked version or later, else an error code.
 */
package availability;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Availability {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final Availability instance = new Availability();

    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        try {
            long version = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).getLongVersionCode();
            return version >= minVersion ? 0 : SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

/*
 * Stand-in for a Cast device as its route offers it; d is its friendly name.
 */
package com.google.android.gms.cast;

public final class CastDevice {
    public final String d;

    public CastDevice(String friendlyName) {
        this.d = friendlyName;
    }
}

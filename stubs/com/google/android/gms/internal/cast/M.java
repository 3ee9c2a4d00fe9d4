/*
 * Stand-in for a recorded Cast analytics event, tagged with the tracker sequence f.
 */
package com.google.android.gms.internal.cast;

public final class M {
    public final L_2 event;
    public int f;

    public M(L_2 event) {
        this.event = event;
    }
}

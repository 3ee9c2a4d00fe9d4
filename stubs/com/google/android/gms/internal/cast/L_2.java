/*
 * Stand-in for a Cast analytics media event: its name, b the position, c the event code, d the
 * remaining duration and e the last update time (ms).
 */
package com.google.android.gms.internal.cast;

public final class L_2 {
    public final String a;
    public long b;
    public int c;
    public long d;
    public long e;

    public L_2(String name) {
        this.a = name;
    }
}

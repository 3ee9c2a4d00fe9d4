/*
 * Stand-in for a Cast analytics status entry: a the time (ms), b the tracker sequence, c the
 * player state.
 */
package com.google.android.gms.internal.cast;

public final class L1 {
    public long a;
    public int b;
    public int c;
}

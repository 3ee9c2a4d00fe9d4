/*
 * Stand-in for the analytics view of a Cast media status: a is its player state.
 */
package com.google.android.gms.internal.cast;

import castmedia.MediaStatus;

public final class p_2 {
    public final int a;

    public p_2(MediaStatus status) {
        this.a = status.playerState;
    }
}

/*
 * Stand-in for the Cast analytics tracker: the latest player status entry m, the recorded media
 * events d, and h, the sequence number the entries are tagged with.
 */
package com.google.android.gms.internal.cast;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    public L1 m;
    public int h;
    public final List<M> d = new ArrayList<>();
}

/*
 * Stand-in for Play services' pending result: it holds a result once set and hands it to the
 * callback given with m0, whichever comes first.
 */
package com.google.android.gms.common.api.internal;

import u0.n_2;
import u0.o_2;

public class BasePendingResult {
    private n_2 result;
    private o_2 callback;

    public final void m0(o_2 callback) {
        if (result != null) {
            callback.a(result);
        } else {
            this.callback = callback;
        }
    }

    public final void setResult(n_2 result) {
        this.result = result;
        if (callback != null) {
            callback.a(result);
        }
    }
}

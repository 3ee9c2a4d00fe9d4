/*
 * Stand-in for a Cast session's analytics; a.d() gives the session's event tracker.
 */
package com.google.android.gms.internal.cast;

public final class n2 {
    public final Source a = new Source();

    public static final class Source {
        private final a_2 tracker = new a_2();

        public a_2 d() {
            return tracker;
        }
    }
}

/*
 * Stand-in for the cast check the Cast client library makes on a queue callback before calling
 * it: the stand-in queue's callbacks are plain objects, so any non-null one passes.
 */
package compat;

import java.util.Objects;

public final class Casts {
    public static void checkCast(Object value) {
        Objects.requireNonNull(value);
    }
}

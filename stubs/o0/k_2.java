/*
 * Stand-in for the Cast media client's load result: the status code the device answered.
 */
package o0;

import u0.n_2;

public final class k_2 implements n_2 {
    private final Status status;

    public k_2(int statusCode) {
        this.status = new Status(statusCode);
    }

    @Override
    public Status a() {
        return status;
    }
}

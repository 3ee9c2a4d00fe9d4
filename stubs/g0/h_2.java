/*
 * Stand-in for the transport runtime's guard: it runs one critical section at a time and fails
 * with h0.a_2 when another holds the lock.
 */
package g0;

import java.util.concurrent.Semaphore;

public final class h_2 implements h0.c_2 {
    public final Semaphore lock = new Semaphore(1);

    @Override
    public void e(Runnable section) {
        if (!lock.tryAcquire()) {
            throw new h0.a_2("critical section lock is held");
        }
        try {
            section.run();
        } finally {
            lock.release();
        }
    }
}

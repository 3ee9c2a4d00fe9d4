/*
 * Stand-in for the transport runtime's work scheduler: it records each job, attempt and force flag
 * it is asked to schedule.
 */
package f0;

import java.util.ArrayList;
import java.util.List;

public final class RetryScheduler {
    public final List<Object[]> scheduled = new ArrayList<>();

    public void a(Y.j_2 job, int attempt, boolean force) {
        scheduled.add(new Object[] {job, attempt, force});
    }
}

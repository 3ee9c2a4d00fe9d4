/*
 * Stand-in for the transport runtime's uploader: it keeps its context, event-store clean-up step,
 * scheduler and guard, and records each job and attempt it uploads.
 */
package f0;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class h_2 {
    public final Context a;
    public final Runnable c;
    public final RetryScheduler d;
    public final h0.c_2 f;
    public final List<Object[]> uploaded = new ArrayList<>();

    public h_2(Context a, Runnable c, RetryScheduler d, h0.c_2 f) {
        this.a = a;
        this.c = c;
        this.d = d;
        this.f = f;
    }

    public void a(Y.j_2 job, int attempt) {
        uploaded.add(new Object[] {job, attempt});
    }
}

/*
 * Stand-in for the transport runtime's offline critical section of the given kind: with no
 * network (kind 2) it asks the uploader's scheduler for the job's next attempt.
 */
package androidx.media3.common;

public final class j_2 implements Runnable {
    public final int attempt;
    public final int kind;
    public final f0.h_2 owner;
    public final Y.j_2 job;

    public j_2(int attempt, int kind, f0.h_2 owner, Y.j_2 job) {
        this.attempt = attempt;
        this.kind = kind;
        this.owner = owner;
        this.job = job;
    }

    @Override
    public void run() {
        owner.d.a(job, attempt + 1, false);
    }
}

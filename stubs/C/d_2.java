/*
 * Stand-in for the transport runtime's critical-section task of the given kind: it runs the
 * target step (kind 13: the event store's clean-up) inside the guard.
 */
package C;

public final class d_2 implements Runnable {
    public final int kind;
    public final Runnable target;

    public d_2(int kind, Runnable target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        target.run();
    }
}

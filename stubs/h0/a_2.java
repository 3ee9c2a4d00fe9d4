/*
 * Stand-in for the transport runtime's guard failure: thrown when a critical section cannot run.
 */
package h0;

public final class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}

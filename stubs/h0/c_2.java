/*
 * Stand-in for the transport runtime's synchronization guard: it runs a critical section, or
 * throws h0.a_2 when it cannot.
 */
package h0;

public interface c_2 {
    void e(Runnable section);
}

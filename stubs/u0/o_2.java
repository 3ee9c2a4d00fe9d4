/*
 * Stand-in for Play services' result callback.
 */
package u0;

public interface o_2 {
    void a(n_2 result);
}

/*
 * Stand-in for the Kotlin runtime's zero-argument function type under the name the code uses: a
 * function object whose single method a() computes its value.
 */
package i1;

public interface a_2 {
    Object a();
}

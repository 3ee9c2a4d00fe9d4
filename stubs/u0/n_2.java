/*
 * Stand-in for Play services' result: a() gives its status, whose a is the status code (0 or
 * below is success).
 */
package u0;

public interface n_2 {
    Status a();

    final class Status {
        public final int a;

        public Status(int code) {
            this.a = code;
        }
    }
}

/*
 * Stand-in for Play services' client builder: it keeps the kind of client it builds.
 */
package builder;

public final class ClientBuilder {
    public final int kind;

    public ClientBuilder(int kind) {
        this.kind = kind;
    }
}

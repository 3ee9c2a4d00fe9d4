/*
 * Stand-in for Play services' feature: a named feature at a version.
 */
package feature;

public final class Feature {
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}

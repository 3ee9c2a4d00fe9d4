/*
 * Stand-in for Play services' API descriptor: it keeps its name, client builder and client key.
 */
package api;

import builder.ClientBuilder;
import client.ClientKey;

public final class Api {
    public final String name;
    public final ClientBuilder builder;
    public final ClientKey key;

    public Api(String name, ClientBuilder builder, ClientKey key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }
}

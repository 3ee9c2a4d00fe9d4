/*
 * Stand-in for Play services' API client base: it keeps the context, API, callbacks and helper it
 * is given.
 */
package client;

import android.content.Context;

import api.Api;

public class TelemetryBaseClient {
    public final Context context;
    public final Api api;
    public final ConnectionCallbacks callbacks;
    public final ClientBuilderHelper helper;

    public TelemetryBaseClient(Context context, Api api, ConnectionCallbacks callbacks, ClientBuilderHelper helper) {
        this.context = context;
        this.api = api;
        this.callbacks = callbacks;
        this.helper = helper;
    }
}

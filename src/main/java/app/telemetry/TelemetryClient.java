/*
 * Builds one shared telemetry API descriptor from a new ClientKey and ClientBuilder, and defines a
 * client that passes its context, API, callbacks and helper unchanged to TelemetryBaseClient.
 */
package app.telemetry;

import android.content.Context;

import api.Api;
import builder.ClientBuilder;
import client.ClientBuilderHelper;
import client.ClientKey;
import client.ConnectionCallbacks;
import client.TelemetryBaseClient;

public final class TelemetryClient extends TelemetryBaseClient {

  public static final Api API;

  static {
    // The static block runs once at class load, so every user of API shares this one key.
    final ClientKey clientKey = new ClientKey();
    ClientBuilder clientBuilder = new ClientBuilder(6);
    API = new Api("ClientTelemetry.API", clientBuilder, clientKey);
  }

  public TelemetryClient(
          Context context,
          Api api,
          ConnectionCallbacks connectCallback,
          ClientBuilderHelper helper) {
    super(context, api, connectCallback, helper);
  }
}

/*
 * Configures a service client for the client telemetry binder interface, keeping its
 * TelemetryOptions and passing everything else to the superclass. Its overrides return fixed
 * values (a version number, the interface descriptor, the start action and the feature list) and
 * wrap a bound IBinder as a TelemetryService.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.internal.a_2;

import client.ConnectionFailedListener;
import client.ConnectionListener;
import feature.Feature;
import options.TelemetryOptions;
import registry.FeatureRegistry;
import settings.ClientSettings;

public final class TelemetryServiceClient extends a_2 {

  public final TelemetryOptions settings;

  public TelemetryServiceClient(
          Context context,
          Looper looper,
          ClientSettings clientSettings,
          TelemetryOptions settings,
          ConnectionListener listener, ConnectionFailedListener failedListener) {
    super(context, looper, 270, clientSettings, listener, failedListener);
    this.settings = settings;
  }

  @Override
  public final int a() {
    return 203400000;
  }

  @Override
  public final IInterface c(IBinder iBinder) {
    // A null binder gives null rather than a wrapper.
    if (iBinder == null) {
      return null;
    }
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");

    // When the binder is in the same process and its local interface is already a
    // TelemetryService, that object is reused; otherwise the remote binder is wrapped in a new
    // TelemetryService with the same descriptor.
    return ((queryLocalInterface instanceof TelemetryService)
            ? (TelemetryService) queryLocalInterface
            : new TelemetryService(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 0));
  }

  @Override
  public final Feature[] f() {
    return FeatureRegistry.FEATURES;
  }

  @Override
  public final boolean m() {
    return true;
  }

  @Override
  public final Bundle h() {
    // getClass() only throws a NullPointerException when settings is null; the options add nothing
    // to the empty Bundle returned.
    settings.getClass();
    return new Bundle();
  }

  @Override
  public final String k() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public final String l() {
    return "com.google.android.gms.common.telemetry.service.START";
  }
}

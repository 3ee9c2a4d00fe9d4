/*
 * The client telemetry service's proxy: it holds the service binder, its interface descriptor and
 * the transaction code, and hands back the binder.
 */
package app.telemetry;

import android.os.IBinder;
import android.os.IInterface;

public final class TelemetryService implements IInterface {

  public final IBinder binder;
  public final String descriptor;
  public final int code;

  public TelemetryService(IBinder binder, String descriptor, int code) {
    this.binder = binder;
    this.descriptor = descriptor;
    this.code = code;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }
}

/*
 * Checks TelemetryServiceClient.c. A binder that already carries a TelemetryService under the
 * client's descriptor k() must come back as that same object. Any other binder must come back
 * wrapped in a new TelemetryService with that descriptor, and a null binder must give null.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Looper;

import options.TelemetryOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import settings.ClientSettings;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    @Test
    public void clientReusesLocalServiceAndWrapsRemoteBinder() {
        TelemetryServiceClient client = new TelemetryServiceClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new ClientSettings(), new TelemetryOptions(), null, null);
        Binder local = new Binder();
        TelemetryService service = new TelemetryService(local, client.k(), 0);
        // After attachInterface, queryLocalInterface(k()) on this binder returns service, which is
        // the object c should hand back unchanged.
        local.attachInterface(service, client.k());
        assertSame(service, client.c(local));

        // Nothing is attached to this binder, so c has to build a wrapper around it.
        Binder remote = new Binder();
        TelemetryService wrapped = (TelemetryService) client.c(remote);
        assertSame(remote, wrapped.asBinder());
        assertEquals(client.k(), wrapped.descriptor);
        assertNull(client.c(null));
    }
}

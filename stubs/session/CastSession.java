/*
 * Stand-in for a Cast session with the in-process device: connected from its start until it
 * ends; ending it with stopCasting also stops the device's player.
 */
package session;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.internal.cast.n2;

import remote.RemoteClient;

public final class CastSession {
    public final CastDevice device;
    public final RemoteClient remoteClient = new RemoteClient(this);
    public final n2 analytics = new n2();
    private boolean connected = true;

    public CastSession(CastDevice device) {
        this.device = device;
    }

    public boolean isConnected() {
        return connected;
    }

    void end(boolean stopCasting) {
        if (stopCasting) {
            remoteClient.stop();
        }
        connected = false;
    }
}

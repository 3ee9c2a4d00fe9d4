/*
 * Stand-in for the Cast session manager: it keeps the current session and tells its listeners
 * when a session starts, is resumed (its device picked again) or ends.
 */
package session;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public final class SessionRegistry {
    public interface Listener {
        void onSessionStarted(CastSession session);

        void onSessionResumed(CastSession session);

        void onSessionEnded(CastSession session);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private CastSession current;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentSession() {
        return current;
    }

    public void startSession(CastDevice device) {
        boolean resumed = current != null;
        if (!resumed) {
            current = new CastSession(device);
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            if (resumed) {
                listener.onSessionResumed(current);
            } else {
                listener.onSessionStarted(current);
            }
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) {
            return;
        }
        current = null;
        session.end(stopCasting);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session);
        }
    }
}

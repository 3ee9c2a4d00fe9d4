/*
 * Stand-in for the media router: it offers the one in-process Cast device as a route, keeps the
 * route choosers' callbacks with their selectors, and on a selected route tells the matching
 * choosers and starts (or resumes) a session on that device.
 */
package router;

import androidx.mediarouter.app.a_2;
import session.SessionRegistry;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RouteCallbacks {
    public static final String CATEGORY_CAST = "cast";
    public final CastDevice device = new CastDevice("Salon");
    private final SessionRegistry sessions;
    private final Map<a_2, RouteSelector> callbacks = new LinkedHashMap<>();

    public RouteCallbacks(SessionRegistry sessions) {
        this.sessions = sessions;
    }

    public void addCallback(RouteSelector selector, a_2 callback, int flags) {
        callbacks.put(callback, selector);
    }

    public void removeCallback(a_2 callback) {
        callbacks.remove(callback);
    }

    public List<CastDevice> getRoutes(RouteSelector selector) {
        return selector.matches(CATEGORY_CAST) ? Collections.singletonList(device) : Collections.emptyList();
    }

    public void selectRoute(CastDevice route) {
        for (Map.Entry<a_2, RouteSelector> entry : new ArrayList<>(callbacks.entrySet())) {
            if (entry.getValue().matches(CATEGORY_CAST)) {
                entry.getKey().onRouteSelected();
            }
        }
        sessions.startSession(route);
    }
}

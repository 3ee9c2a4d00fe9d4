/*
 * Stand-in for the Cast context: one per application, holding its session registry, its media
 * router and the selector of Cast routes.
 */
package session;

import android.content.Context;

import router.RouteCallbacks;
import router.RouteSelector;
import threads.ThreadChecks;

public final class CastManager {
    private static CastManager instance;
    public final Context context;
    public final SessionRegistry sessionRegistry = new SessionRegistry();
    public final RouteCallbacks router = new RouteCallbacks(sessionRegistry);
    private final RouteSelector routeSelector = new RouteSelector(RouteCallbacks.CATEGORY_CAST);

    private CastManager(Context context) {
        this.context = context;
    }

    public static CastManager getInstance(Context context) {
        ThreadChecks.assertMainThread();
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new CastManager(application);
        }
        return instance;
    }

    public RouteSelector getRouteSelector() {
        return routeSelector;
    }
}

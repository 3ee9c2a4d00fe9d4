/*
 * The cast session listener that CastSessionController registers (kind 14): a session that starts
 * or resumes loads the controller's pending request, and a session that ends ends the
 * controller's session.
 */
package callbacks;

import app.fenvarex.tv.CastSessionController;
import session.CastSession;
import session.SessionRegistry;

public final class ResultHandler implements SessionRegistry.Listener {
    public final int kind;
    public final CastSessionController controller;

    public ResultHandler(int kind, CastSessionController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onSessionStarted(CastSession session) {
        CastSessionController.resumePendingLoad(controller, session);
    }

    @Override
    public void onSessionResumed(CastSession session) {
        CastSessionController.resumePendingLoad(controller, session);
    }

    @Override
    public void onSessionEnded(CastSession session) {
        controller.endSession();
    }
}

/*
 * Receives a load result for a cast session and reports it to the owning CastSessionController.
 */
package app.fenvarex.tv;

public final class LoadResultListener implements u0.o_2 {
    public final CastSessionController owner;
    public final String event;

    public LoadResultListener(CastSessionController castSessionController, String str) {
        this.owner = castSessionController;
        this.event = str;
    }

    @Override
    public void a(u0.n_2 result) {
        u0.n_2 loadResult = (o0.k_2) result;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadResult, "r");
        int statusCode = loadResult.a().a;
        // A status code of zero or below counts as success and sends the connected state with the
        // stored event; a positive code reports a load error.
        if (statusCode <= 0) {
            CastSessionController.sendStateImmediate(this.owner, "connected", this.event);
        } else {
            this.owner.reportError("load");
        }
    }
}

/*
 * A Runnable that defers one of two MainActivity.Bridge calls, chosen by the constructor that
 * built it. The activity-first constructor sets kind 0 and runs handleFileRequest with a file id
 * and callback id. The string-first constructor sets kind 1 and runs handleCallbackRequest. Both
 * pass the two strings unchanged.
 */
package app.fenvarex.tv;

public final class BridgeCallTask implements Runnable {
    public final int kind;

    public final MainActivity activity;

    public final String first;
    public final String second;

    public BridgeCallTask(MainActivity activity, String first, String second) {
        this.kind = 0;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    public BridgeCallTask(String first, String second, MainActivity activity) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String fileId = first;
                String callbackId = second;
                MainActivity.Bridge.handleFileRequest(activity, fileId, callbackId);
                return;
            }
            // Any kind other than 0 lands here, with first passed through as is and second used as
            // the callback id.
            default: {
                String callbackId = second;
                MainActivity.Bridge.handleCallbackRequest(activity, first, callbackId);
                return;
            }
        }
    }
}

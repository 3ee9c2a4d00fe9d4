/*
 * Runnable that carries an activity, a string and a kind code, so that one posted task can invoke
 * any of several MainActivity actions. run switches on the kind: 0 sends the string as an event, 1
 * sends a diagnostic result built from the activity's timing fields, 2 to 6 call the matching
 * Bridge helpers, and any other value calls voice2.
 */
package app.fenvarex.tv;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivityTask
implements Runnable {
    private final int kind;
    private final MainActivity activity;
    private final String argument;

    public MainActivityTask(MainActivity mainActivity, String string, int n) {
        this.kind = n;
        this.activity = mainActivity;
        this.argument = string;
    }

    @Override
    public final void run() {
        String string = this.argument;
        MainActivity mainActivity2 = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                Intrinsics.checkNotNullParameter(string, "$json");
                mainActivity2.sendEvent(string);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                Intrinsics.checkNotNullParameter(string, "$token");
                long firstFrameMs = mainActivity2.diagFirstFrameMs;
                // The outcome uses the string as a token. If diagFirstFrameMs is 0 or more and
                // diagPauseStartMs is above 0, it is "stalled"; if only the first holds, it is
                // "played"; a negative diagFirstFrameMs gives "timeout". Each outcome has its own
                // message. For example, a first frame at 1200 with a pause start of 0 gives
                // "played".
                mainActivity2.sendDiagnostic(string, firstFrameMs >= 0L && mainActivity2.diagPauseStartMs > 0L ? "stalled" : (firstFrameMs >= 0L ? "played" : "timeout"), firstFrameMs >= 0L && mainActivity2.diagPauseStartMs > 0L ? "Image rendue puis lecture bloquée en fin de test" : (firstFrameMs >= 0L ? "Image rendue pendant la fenêtre de test" : "Aucune image confirmée pendant le test"));
                return;
            }
            case 2: {
                MainActivity.Bridge.setAspect2(mainActivity2, string);
                return;
            }
            case 3: {
                MainActivity.Bridge.openExternalUrl2(mainActivity2, string);
                return;
            }
            case 4: {
                MainActivity.Bridge.saveDiagnosticPdf2(mainActivity2, string);
                return;
            }
            case 5: {
                MainActivity.Bridge.shareDiagnosticPdfStart(mainActivity2, string);
                return;
            }
            case 6: {
                MainActivity.Bridge.sendEvent2(mainActivity2, string);
                return;
            }
            // Kind 7, any larger value and any negative value all land here.
            default: {
                MainActivity.Bridge.voice2(mainActivity2, string);
                return;
            }
        }
    }
}

/*
 * Handles a string result from a WebView script. Kind 0 finishes the activity unless the result is
 * exactly "1", and every other kind shows the license overlay unless the result is exactly "true".
 * The activity is held from construction.
 */
package app.fenvarex.tv;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

public final class JsResultCallback
implements ValueCallback<String> {
    public final int kind;
    public final MainActivity activity;

    public JsResultCallback(MainActivity mainActivity, int n) {
        this.kind = n;
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(String object) {
        MainActivity mainActivity2 = this.activity;
        int kind = this.kind;
        String string = (String)object;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                // Any result other than "1", including a quoted "1" or a longer string, closes the
                // activity.
                if (!Intrinsics.areEqual(string, "1")) {
                    mainActivity2.finish();
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                // Only the exact string "true" avoids the overlay.
                if (!Intrinsics.areEqual(string, "true")) {
                    mainActivity2.showLicenseOverlay();
                }
                return;
            }
        }
    }
}

/*
 * Copies the display cutout's safe left and right insets into the activity on API 28 and later,
 * then calls updateInsets to apply them. The insets are returned unchanged, so other views still
 * receive them.
 */
package app.fenvarex.tv;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsListener
implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(windowInsets, "insets");
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            // With no cutout, both sides are set to 0, which clears any earlier values.
            mainActivity.insetLeft = displayCutout != null ? displayCutout.getSafeInsetLeft() : 0;
            mainActivity.insetRight = displayCutout != null ? displayCutout.getSafeInsetRight() : 0;
            mainActivity.updateInsets();
        }
        return windowInsets;
    }
}

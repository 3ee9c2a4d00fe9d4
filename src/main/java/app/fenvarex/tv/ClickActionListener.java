/*
 * A click handler whose action depends on kind. Kind 0 finishes the MainActivity, and kind 1
 * refreshes the license and then checks it remotely. Any other kind casts the target to
 * androidx.mediarouter.app.d_2 and calls dismiss, so the target type must match the kind.
 */
package app.fenvarex.tv;

import android.app.Activity;
import android.view.View;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;

    public final Object target;

    public ClickActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0: {
                int bgColor = MainActivity.BG_COLOR;
                Activity activity = (MainActivity) obj;
                activity.finish();
                break;
            }
            case 1: {
                int bgColor = MainActivity.BG_COLOR;
                MainActivity activity = (MainActivity) obj;
                // A click can arrive while the activity is closing, so the license work is skipped
                // then; refreshLicense always runs before checkLicenseRemote.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.refreshLicense();
                    activity.checkLicenseRemote();
                }
                break;
            }
            default:
                ((androidx.mediarouter.app.d_2) obj).dismiss();
                break;
        }
    }
}

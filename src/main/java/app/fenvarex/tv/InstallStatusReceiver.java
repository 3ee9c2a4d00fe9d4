/*
 * Broadcast receiver bound to MainActivity that does one of two jobs, chosen by the kind passed at
 * construction. Kind 0 reads a PackageInstaller result and records it in the activity's
 * preferences. Under the "state" key it stores "installed" on success. On any other result it
 * stores "ready" and sets "silentRefused". Any other kind flips the activity's player between
 * playing and paused, then calls updatePip.
 */
package app.fenvarex.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import androidx.media3.common.Player;

import kotlin.jvm.internal.Intrinsics;

public final class InstallStatusReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final int kind;

    /**
     * The kind is fixed for the receiver's lifetime; onReceive switches on it for every broadcast.
     */
    public InstallStatusReceiver(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    private final void handleInstallStatus(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        MainActivity mainActivity = this.activity;
        mainActivity.installing = false;
        // When the intent carries no status, -999 is read, which is neither 0 nor -1 and so is
        // stored as a refusal like any failure.
        int intExtra = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
        // 0 is success; -1 (pending user action) and failures count as a refused silent install.
        if (intExtra != -1) {
            if (intExtra != 0) {
                mainActivity.getPrefs().edit().putString("state", "ready").putBoolean("silentRefused", true).apply();
                return;
            } else {
                mainActivity.getPrefs().edit().putString("state", "installed").apply();
                return;
            }
        }
        mainActivity.getPrefs().edit().putString("state", "ready").putBoolean("silentRefused", true).apply();
    }

    private final void togglePlayback(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(intent, "i");
        MainActivity mainActivity = this.activity;
        Player player = mainActivity.player;
        // With no player yet, or after it is gone, the broadcast is ignored and updatePip is not
        // called.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
            mainActivity.updatePip();
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                handleInstallStatus(context, intent);
                return;
            default:
                togglePlayback(context, intent);
                return;
        }
    }
}

/*
 * Runnable that repeats itself on the activity's main handler, doing one of two jobs chosen by its
 * kind. Kind 0 refreshes and remotely checks the license every 30 minutes. Any other kind sends a
 * "time" event with position and duration every 500 ms.
 */
package app.fenvarex.tv;

import androidx.media3.common.Player;

public final class PeriodicTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public PeriodicTaskRunnable(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    private final void runTimeUpdate() {
        Player player = this.activity.player;
        if (player != null) {
            // -9223372036854775807 marks an unknown duration
            double duration = player.getDuration() == -9223372036854775807L ? -1.0d : player.getDuration() / 1e3d;
            this.activity.sendEvent("{\"type\":\"time\",\"gen\":" + this.activity.generation + ",\"pos\":" + (player.getCurrentPosition() / 1e3d) + ",\"dur\":" + duration + ",\"live\":" + player.isCurrentMediaItemLive() + "}");
            // It reposts itself only while a player exists, so the 500 ms chain stops the first
            // time the player is null.
            this.activity.mainHandler.postDelayed(this, 500L);
        }
    }

    private final void runLicenseCheck() {
        int marker = MainActivity.initMarker;
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.activity.refreshLicense();
            this.activity.checkLicenseRemote();
        }
        // The 1800000 ms (30 minute) repost happens even when the activity is finishing or
        // destroyed; only the license calls are skipped then.
        this.activity.mainHandler.postDelayed(this, 1800000L);
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                runLicenseCheck();
                return;
            default:
                runTimeUpdate();
                return;
        }
    }
}

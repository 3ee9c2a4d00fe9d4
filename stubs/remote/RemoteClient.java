/*
 * Stand-in for the Cast remote media client, joined to the player of the one in-process Cast
 * device: a load plays the MediaInfo from the asked position, and every state change, then every
 * second while playing, is reported to the registered dispatchers.
 */
package remote;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.fenvarex.tv.StateDispatcher;
import castmedia.MediaLoadRequest;
import castmedia.MediaStatus;
import o0.k_2;
import session.CastSession;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.ArrayList;
import java.util.List;

public final class RemoteClient {
    public static final int NO_MEDIA_SESSION = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CastSession session;
    private final List<StateDispatcher> callbacks = new ArrayList<>();
    private final Runnable tick = this::report;
    private MediaStatus status;
    private long lastMediaSessionId;

    public RemoteClient(CastSession session) {
        this.session = session;
    }

    public static BasePendingResult createErrorResult() {
        BasePendingResult result = new BasePendingResult();
        result.setResult(new k_2(NO_MEDIA_SESSION));
        return result;
    }

    // The device answers on the main thread after the caller has attached its listener.
    public static void enqueue(LoadRequest request) {
        request.client.handler.post(() -> request.setResult(new k_2(request.client.load(request.request))));
    }

    public void registerCallback(StateDispatcher callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(StateDispatcher callback) {
        callbacks.remove(callback);
    }

    public boolean hasMediaSession() {
        return session.isConnected();
    }

    public MediaStatus getMediaStatus() {
        return status;
    }

    public int getPlayerState() {
        return status == null ? MediaStatus.PLAYER_STATE_IDLE : status.playerState;
    }

    public int getIdleReason() {
        return status == null ? 0 : status.idleReason;
    }

    public long getApproximatePosition() {
        if (status == null) {
            return 0L;
        }
        if (status.playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return status.position;
        }
        return status.position + (long) ((SystemClock.elapsedRealtime() - status.updatedAt) * status.playbackRate);
    }

    int load(MediaLoadRequest request) {
        if (!hasMediaSession()) {
            return NO_MEDIA_SESSION;
        }
        int state = Boolean.TRUE.equals(request.autoplay) ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        status = new MediaStatus(++lastMediaSessionId, request.mediaInfo, request.playbackRate, state,
                request.currentTime, SystemClock.elapsedRealtime());
        report();
        return 0;
    }

    /**
     * Unlike the Cast library's stop(), which sends a request to the receiver and returns a
     * pending result, this one returns nothing. It idles the status at once, keeping the estimated
     * position it had reached.
     */
    public void stop() {
        if (status != null) {
            status.position = getApproximatePosition();
            status.updatedAt = SystemClock.elapsedRealtime();
            status.playerState = MediaStatus.PLAYER_STATE_IDLE;
            status.idleReason = MediaStatus.IDLE_REASON_CANCELED;
            report();
        }
    }

    private void report() {
        handler.removeCallbacks(tick);
        for (StateDispatcher callback : new ArrayList<>(callbacks)) {
            callback.onPlaybackStateChanged();
        }
        if (status.playerState == MediaStatus.PLAYER_STATE_PLAYING && hasMediaSession()) {
            handler.postDelayed(tick, 1000L);
        }
    }
}

/*
 * Stand-in for the Cast media status: what the in-process device's player is doing, and where it
 * stood at updatedAt (elapsedRealtime).
 */
package castmedia;

import com.google.android.gms.cast.MediaInfo;

public final class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int IDLE_REASON_CANCELED = 2;

    public final long mediaSessionId;
    public final MediaInfo mediaInfo;
    public final double playbackRate;
    public int playerState;
    public int idleReason;
    public long position;
    public long updatedAt;

    public MediaStatus(long mediaSessionId, MediaInfo mediaInfo, double playbackRate, int playerState, long position, long updatedAt) {
        this.mediaSessionId = mediaSessionId;
        this.mediaInfo = mediaInfo;
        this.playbackRate = playbackRate;
        this.playerState = playerState;
        this.position = position;
        this.updatedAt = updatedAt;
    }
}

/*
 * Stand-in for the Cast load request: the media, whether it starts playing, where and how fast.
 * The arguments the app passes as null are not kept.
 */
package castmedia;

import com.google.android.gms.cast.MediaInfo;

public final class MediaLoadRequest {
    public final MediaInfo mediaInfo;
    public final Boolean autoplay;
    public final long currentTime;
    public final double playbackRate;

    public MediaLoadRequest(MediaInfo mediaInfo, Object queueData, Boolean autoplay, long currentTime, double playbackRate,
            Object activeTrackIds, Object customData, Object credentials, Object credentialsType, Object atvCredentials,
            Object atvCredentialsType, long requestId) {
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        this.currentTime = currentTime;
        this.playbackRate = playbackRate;
    }
}

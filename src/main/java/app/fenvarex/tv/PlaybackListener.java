/*
 * Listens to a media3 player and records playback diagnostics straight into fields of the shared
 * MainActivity, but only while its token and the activity's diagToken pass Intrinsics.areEqual. It records
 * buffering count, interruptions and time, first-frame latency, track counts, selected codecs,
 * frame rate and video size. Ended playback and player errors are reported through sendDiagnostic
 * with this listener's token and a French message. Because all state lives on the activity, a
 * listener built for an earlier token stops writing once diagToken changes. onPlayerError reports
 * without that check. The remaining callbacks forward to Player.Listener's defaults.
 */
package app.fenvarex.tv;

import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.HttpDataSource;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class PlaybackListener implements Player.Listener {
    public final MainActivity activity;
    /**
     * Identifies the diagnostic run this listener belongs to; every metric callback compares it
     * with activity.diagToken before writing anything.
     */
    public final String token;

    public PlaybackListener(MainActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onPlaybackStateChanged(int i) {
        MainActivity mainActivity = this.activity;
        // Player.STATE_BUFFERING is 2 and STATE_ENDED is 4 in media3; any state other than
        // buffering closes an open buffering interval.
        if (Intrinsics.areEqual(this.token, mainActivity.diagToken)) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Each entry into buffering is counted. It counts as an interruption only after the
            // first frame, because diagFirstFrameMs stays negative until onRenderedFirstFrame sets
            // it.
            if (i == Player.STATE_BUFFERING) {
                mainActivity.diagBufferCount++;
                if (this.activity.diagFirstFrameMs >= 0) {
                    this.activity.diagInterruptions++;
                }
                // A zero diagPauseStartMs means no buffering interval is open; keeping an existing
                // start stops repeated buffering reports from restarting the clock.
                if (this.activity.diagPauseStartMs == 0) {
                    this.activity.diagPauseStartMs = elapsedRealtime;
                }
            } else if (this.activity.diagPauseStartMs > 0) {
                // Example: buffering began at 10000 ms and the state becomes ready at 10600 ms, so
                // 600 is added to diagBufferMs and the interval is closed by resetting the start
                // to zero.
                this.activity.diagBufferMs += elapsedRealtime - this.activity.diagPauseStartMs;
                this.activity.diagPauseStartMs = 0;
            }
            // The ended report comes after the buffering bookkeeping, so an interval still open at
            // end of stream is already closed when sendDiagnostic runs.
            if (i == Player.STATE_ENDED) {
                this.activity.sendDiagnostic(this.token, "ended", "Fin du flux pendant le test");
            }
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        MainActivity mainActivity = this.activity;
        // Only the first rendered frame is recorded, since later frames find a non-negative value
        // and leave it. Example: diagStartMs 5000 and a first frame at 5750 store 750.
        if (Intrinsics.areEqual(this.token, mainActivity.diagToken) && this.activity.diagFirstFrameMs < 0) {
            this.activity.diagFirstFrameMs = SystemClock.elapsedRealtime() - this.activity.diagStartMs;
        }
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        MainActivity mainActivity = this.activity;
        if (Intrinsics.areEqual(this.token, mainActivity.diagToken)) {
            // Counts cover every track in audio (type 1) and video (type 2) groups, selected or
            // not.
            int audioTracks = 0;
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() == C.TRACK_TYPE_AUDIO) {
                    audioTracks += group.length;
                }
            }
            this.activity.diagAudioTracks = audioTracks;
            int videoTracks = 0;
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() == C.TRACK_TYPE_VIDEO) {
                    videoTracks += group.length;
                }
            }
            this.activity.diagVideoTracks = videoTracks;
            // Codec fields come only from selected tracks; if several selected tracks share a
            // type, the last one visited wins.
            for (Tracks.Group next : tracks.getGroups()) {
                int i = next.length;
                for (int i2 = 0; i2 < i; i2++) {
                    if (next.isTrackSelected(i2)) {
                        Format trackFormat = next.getTrackFormat(i2);
                        Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
                        if (next.getType() == C.TRACK_TYPE_VIDEO) {
                            MainActivity mainActivity2 = this.activity;
                            String str = trackFormat.sampleMimeType;
                            // A missing sample MIME type is stored as an empty string, so the
                            // codec fields never become null.
                            if (str == null) {
                                str = "";
                            }
                            mainActivity2.diagVideoCodec = str;
                            // frameRate is copied as given, so Format.NO_VALUE (-1) passes through
                            // when the stream declares no rate.
                            this.activity.diagVideoFps = trackFormat.frameRate;
                        } else if (next.getType() == C.TRACK_TYPE_AUDIO) {
                            MainActivity mainActivity3 = this.activity;
                            String str2 = trackFormat.sampleMimeType;
                            if (str2 == null) {
                                str2 = "";
                            }
                            mainActivity3.diagAudioCodec = str2;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Intrinsics.checkNotNullParameter(videoSize, "videoSize");
        MainActivity mainActivity = this.activity;
        if (Intrinsics.areEqual(this.token, mainActivity.diagToken)) {
            // Dimensions are overwritten on every change, so these fields hold the most recent
            // size seen while the token matched.
            this.activity.diagVideoWidth = videoSize.width;
            this.activity.diagVideoHeight = videoSize.height;
        }
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        String str;
        Intrinsics.checkNotNullParameter(playbackException, "error");
        // With no cause, an empty sequence is used in place of the chain built from the cause
        // (HexFormatter.CAUSE_OF steps to each cause). The first element that passes
        // HexFormatter.IS_HTTP_ERROR is taken as the HTTP response error and supplies the status
        // code.
        Throwable cause = playbackException.getCause();
        Sequence causes = cause == null ? SequencesKt.emptySequence() : SequencesKt.generateSequence(cause, HexFormatter.CAUSE_OF);
        Iterator iterator = SequencesKt.filter(causes, HexFormatter.IS_HTTP_ERROR).iterator();
        HttpDataSource.InvalidResponseCodeException invalidResponseCodeException =
                (HttpDataSource.InvalidResponseCodeException) (iterator.hasNext() ? iterator.next() : null);
        Integer responseCode = invalidResponseCodeException != null ? Integer.valueOf(invalidResponseCodeException.responseCode) : null;
        if (responseCode != null) {
            str = "Réponse HTTP " + responseCode.intValue();
        } else {
            int errorCode = playbackException.errorCode;
            // Without an HTTP status, the media3 error code picks the text. 2002 gives the network
            // timeout, 2001 a failed connection, and 4000 through 4999 the decoding message with
            // the code in parentheses, so 4003 ends in (4003). Anything else gets the code behind a
            // generic player-error prefix.
            str = errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ? "Délai réseau dépassé" : errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ? "Connexion réseau impossible" : (4000 > errorCode || errorCode >= 5000) ? "Erreur du lecteur " + errorCode : "Décodage non pris en charge sur cet appareil (" + errorCode + ")";
        }
        // Unlike the metric callbacks, this report is sent without comparing the token to
        // diagToken.
        this.activity.sendDiagnostic(this.token, "error", str);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        // This and every callback below pass their arguments to Player.Listener's defaults
        // and do nothing else.
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int i) {
        Player.Listener.super.onAudioSessionIdChanged(i);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int i, boolean z) {
        Player.Listener.super.onDeviceVolumeChanged(i, z);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean z) {
        Player.Listener.super.onIsLoadingChanged(z);
    }

    @Override
    public void onIsPlayingChanged(boolean z) {
        Player.Listener.super.onIsPlayingChanged(z);
    }

    @Override
    public void onLoadingChanged(boolean z) {
        Player.Listener.super.onLoadingChanged(z);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long j) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(j);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean z, int i) {
        Player.Listener.super.onPlayWhenReadyChanged(z, i);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override
    public void onPlayerStateChanged(boolean z, int i) {
        Player.Listener.super.onPlayerStateChanged(z, i);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        Player.Listener.super.onPositionDiscontinuity(i);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i) {
        Player.Listener.super.onPositionDiscontinuity(positionInfo, positionInfo2, i);
    }

    @Override
    public void onRepeatModeChanged(int i) {
        Player.Listener.super.onRepeatModeChanged(i);
    }

    @Override
    public void onSeekBackIncrementChanged(long j) {
        Player.Listener.super.onSeekBackIncrementChanged(j);
    }

    @Override
    public void onSeekForwardIncrementChanged(long j) {
        Player.Listener.super.onSeekForwardIncrementChanged(j);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean z) {
        Player.Listener.super.onShuffleModeEnabledChanged(z);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean z) {
        Player.Listener.super.onSkipSilenceEnabledChanged(z);
    }

    @Override
    public void onSurfaceSizeChanged(int i, int i2) {
        Player.Listener.super.onSurfaceSizeChanged(i, i2);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {
        Player.Listener.super.onTimelineChanged(timeline, i);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public void onVolumeChanged(float f) {
        Player.Listener.super.onVolumeChanged(f);
    }
}

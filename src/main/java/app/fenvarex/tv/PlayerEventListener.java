/*
 * Listens to a Media3 player for MainActivity and turns its callbacks into JSON event strings for
 * activity.sendEvent, each tagged with the activity's current generation. State changes go out
 * through MainActivity.sendState. Errors are sorted into short codes. A container parse failure is
 * retried once as HLS, and falling behind a live window restarts at the default position. Track
 * changes are summarised as audio and subtitle name lists, which are cached on the activity.
 * Callbacks it does not act on are handed to Player.Listener's defaults.
 */
package app.fenvarex.tv;

import android.net.Uri;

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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.collect.UnmodifiableListIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlayerEventListener implements Player.Listener {
    public final MainActivity activity;

    public PlayerEventListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioSessionIdChanged(int i) {
        Player.Listener.super.onAudioSessionIdChanged(i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceVolumeChanged(int i, boolean z) {
        Player.Listener.super.onDeviceVolumeChanged(i, z);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsLoadingChanged(boolean z) {
        Player.Listener.super.onIsLoadingChanged(z);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean z) {
        MainActivity mainActivity = this.activity;
        mainActivity.updatePip();
        // Each time playback starts, a TrackCheckTask of kind 2 is scheduled 8000 ms later,
        // carrying the generation current at that moment.
        if (z) {
            int generation = mainActivity.generation;
            mainActivity.mainHandler.postDelayed(new TrackCheckTask(mainActivity, generation, 2), 8000L);
        }
        if (z) {
            MainActivity.sendState(mainActivity, "playing");
        } else {
            Player player = mainActivity.player;
            // State 3 is Player.STATE_READY, so a stop caused by buffering or by reaching the end
            // sends no "paused" here; onPlaybackStateChanged reports those states instead.
            if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                MainActivity.sendState(mainActivity, "paused");
            }
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onLoadingChanged(boolean z) {
        Player.Listener.super.onLoadingChanged(z);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMaxSeekToPreviousPositionChanged(long j) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(j);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(boolean z, int i) {
        Player.Listener.super.onPlayWhenReadyChanged(z, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int i) {
        MainActivity mainActivity = this.activity;
        // 2, 3 and 4 are STATE_BUFFERING, STATE_READY and STATE_ENDED; STATE_IDLE (1) sends
        // nothing.
        if (i != Player.STATE_BUFFERING) {
            if (i != Player.STATE_READY) {
                if (i == Player.STATE_ENDED) {
                    MainActivity.sendState(mainActivity, "ended");
                }
            } else {
                Player player = mainActivity.player;
                // READY alone does not say whether playback is running, so the player is asked; a
                // missing player reports "paused".
                MainActivity.sendState(mainActivity, player != null && player.isPlaying() ? "playing" : "paused");
            }
        } else {
            MainActivity.sendState(mainActivity, "buffering");
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackSuppressionReasonChanged(int i) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackException) {
        Intrinsics.checkNotNullParameter(playbackException, "error");
        MainActivity mainActivity = this.activity;
        // A parsing failure on a URL whose path isn't .m3u8 is retried once as HLS.
        if (playbackException.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED && !mainActivity.playbackEnded && mainActivity.currentUrl.length() > 0) {
            String path = Uri.parse(mainActivity.currentUrl).getPath();
            // The check ignores case and treats a null path as empty. For example, a path of
            // /live/stream is retried as HLS, while /live/INDEX.M3U8 is not, because it already
            // names a playlist.
            if (!StringsKt.endsWith(path == null ? "" : path, ".m3u8", true)) {
                mainActivity.playbackEnded = true;
                Player player = mainActivity.player;
                if (player != null) {
                    player.setMediaItem(new MediaItem.Builder().setUri(mainActivity.currentUrl).setMimeType("application/x-mpegURL").build());
                    player.prepare();
                    // The retry keeps the activity's startPaused choice instead of always starting
                    // playback.
                    player.setPlayWhenReady(!mainActivity.startPaused);
                }
                return;
            }
        }
        int errorCode = playbackException.errorCode;
        // Code 1002 is ERROR_CODE_BEHIND_LIVE_WINDOW; every other code is reported to the page and
        // not retried here.
        if (errorCode != 1002) {
            // status stays 0 except for an HTTP error whose cause carries a response code.
            int status = 0;
            String code;
            switch (errorCode) {
                // These are Media3 IO codes. 2000 and 2001 are unspecified and connection
                // failures, 2002 is a timeout, 2003 is an invalid content type, 2004 is a bad HTTP
                // status and 2005 is a missing file.
                case 2000:
                case 2001:
                    code = "network";
                    break;
                case 2002:
                    code = "timeout";
                    break;
                case 2004: {
                    Throwable cause = playbackException.getCause();
                    // For example, a server answering 404 gives code 2004 with this cause, and the
                    // event becomes {"type":"error","gen":N,"code":"http","status":404}.
                    HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = cause instanceof HttpDataSource.InvalidResponseCodeException ? (HttpDataSource.InvalidResponseCodeException) cause : null;
                    if (invalidResponseCodeException != null) {
                        status = invalidResponseCodeException.responseCode;
                    }
                    code = "http";
                    break;
                }
                case 2005:
                    code = "notfound";
                    break;
                case 2003:
                // 3001 to 3004 are parsing failures; together with 2003 they are reported as
                // "format".
                case 3001:
                case 3002:
                case 3003:
                case 3004:
                    code = "format";
                    break;
                // 4001 to 4005 are decoder failures and 5001 is an audio track init failure; all
                // are reported as "codec".
                case 4001:
                case 4002:
                case 4003:
                case 4004:
                case 4005:
                case 5001:
                    code = "codec";
                    break;
                default:
                    code = "unknown";
                    break;
            }
            mainActivity.sendEvent("{\"type\":\"error\",\"gen\":" + mainActivity.generation + ",\"code\":\"" + code + "\",\"status\":" + status + "}");
            return;
        }
        // Fell behind the live window: restart from the default position.
        Player player = mainActivity.player;
        if (player != null) {
            // The seek comes before prepare so that loading resumes at the live default position
            // instead of the stale one. The player field is re-read for each call.
            player.seekToDefaultPosition();
        }
        Player currentPlayer = mainActivity.player;
        if (currentPlayer != null) {
            currentPlayer.prepare();
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerStateChanged(boolean z, int i) {
        Player.Listener.super.onPlayerStateChanged(z, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(int i) {
        Player.Listener.super.onPositionDiscontinuity(i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRenderedFirstFrame() {
        MainActivity mainActivity = this.activity;
        // Records which generation has shown its first frame.
        mainActivity.renderedGeneration = mainActivity.generation;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRepeatModeChanged(int i) {
        Player.Listener.super.onRepeatModeChanged(i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekBackIncrementChanged(long j) {
        Player.Listener.super.onSeekBackIncrementChanged(j);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekForwardIncrementChanged(long j) {
        Player.Listener.super.onSeekForwardIncrementChanged(j);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onShuffleModeEnabledChanged(boolean z) {
        Player.Listener.super.onShuffleModeEnabledChanged(z);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSkipSilenceEnabledChanged(boolean z) {
        Player.Listener.super.onSkipSilenceEnabledChanged(z);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSurfaceSizeChanged(int i, int i2) {
        Player.Listener.super.onSurfaceSizeChanged(i, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTimelineChanged(Timeline timeline, int i) {
        Player.Listener.super.onTimelineChanged(timeline, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    /**
     * Builds two name lists, one of audio tracks and one of text tracks, in group order, with the
     * index of the selected entry in each (-1 if none). It stores them as JSON in
     * activity.tracksJson and sends a "tracks" event. A second pass over the video groups calls
     * notifyNoVideo when video exists but none of it can be played.
     */
    @Override // androidx.media3.common.Player.Listener
    public final void onTracksChanged(Tracks tracks) {
        try {
            Intrinsics.checkNotNullParameter(tracks, "tracks");
            JSONArray audioNames = new JSONArray();
            JSONArray textNames = new JSONArray();
            UnmodifiableListIterator<Tracks.Group> groupIterator = tracks.getGroups().listIterator(0);
            int selectedAudio = -1;
            int selectedText = -1;
            // Audio (1) and text (3) groups are listed by name.
            while (groupIterator.hasNext()) {
                Tracks.Group group = (Tracks.Group) groupIterator.next();
                // Group types 1 and 3 are audio and text; other types are skipped in this pass.
                if (group.getType() == C.TRACK_TYPE_AUDIO || group.getType() == C.TRACK_TYPE_TEXT) {
                    int count = group.length;
                    for (int index = 0; index < count; index++) {
                        Format trackFormat = group.getTrackFormat(index);
                        Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
                        String language = trackFormat.language;
                        // The undetermined language code "und" is treated as no language at all.
                        if (language != null && language.equals("und")) {
                            language = null;
                        }
                        String languageOrEmpty = language != null ? language : "";
                        String name = trackFormat.label;
                        if (name == null || StringsKt.isBlank(name)) {
                            name = null;
                        }
                        if (name == null) {
                            // Name falls back from label to language to a numbered default. For
                            // example, two audio tracks with neither label nor language become
                            // "Audio 1" and "Audio 2", since N is the count already listed plus
                            // one. Subtitles use the "Sous-titres " prefix.
                            name = StringsKt.isBlank(languageOrEmpty) ? (group.getType() == C.TRACK_TYPE_AUDIO ? "Audio " + (audioNames.length() + 1) : "Sous-titres " + (textNames.length() + 1)) : languageOrEmpty;
                        }
                        Intrinsics.checkNotNull(name);
                        if (group.getType() == C.TRACK_TYPE_AUDIO) {
                            if (group.isTrackSelected(index)) {
                                // The index is taken before put, so it equals the new entry's
                                // position. If several tracks are selected, the last one wins.
                                selectedAudio = audioNames.length();
                            }
                            audioNames.put(name);
                        } else {
                            if (group.isTrackSelected(index)) {
                                selectedText = textNames.length();
                            }
                            textNames.put(name);
                        }
                    }
                }
            }
            MainActivity mainActivity = this.activity;
            // Keys "a" and "t" hold the selected audio and text indexes into the "audio" and
            // "text" arrays.
            String tracksJson = new JSONObject().put("audio", audioNames).put("text", textNames).put("a", selectedAudio).put("t", selectedText).toString();
            Intrinsics.checkNotNullExpressionValue(tracksJson, "toString(...)");
            // The JSON is cached on the activity before sending, and the event reads it back from
            // there.
            mainActivity.tracksJson = tracksJson;
            this.activity.sendEvent("{\"type\":\"tracks\",\"gen\":" + this.activity.generation + ",\"tracks\":" + this.activity.tracksJson + "}");
            UnmodifiableListIterator<Tracks.Group> videoIterator = tracks.getGroups().listIterator(0);
            boolean hasVideo = false;
            boolean hasPlayableVideo = false;
            while (videoIterator.hasNext()) {
                Tracks.Group group = (Tracks.Group) videoIterator.next();
                // Type 2 is video. A track counts as playable only if it is both selected and
                // supported.
                if (group.getType() == C.TRACK_TYPE_VIDEO) {
                    int count = group.length;
                    for (int index = 0; index < count; index++) {
                        if (group.isTrackSelected(index) && group.isTrackSupported(index)) {
                            hasPlayableVideo = true;
                        }
                    }
                    // hasVideo is set even for a group with no tracks, and such a group counts as
                    // unplayable video.
                    hasVideo = true;
                }
            }
            // Audio-only media has no video group, so it never triggers notifyNoVideo.
            if (hasVideo && !hasPlayableVideo) {
                this.activity.notifyNoVideo();
            }
        } catch (JSONException e) {
            // JSONException is checked, but this override cannot declare it, so it propagates
            // through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Intrinsics.checkNotNullParameter(videoSize, "videoSize");
        MainActivity mainActivity = this.activity;
        mainActivity.updatePip();
        // Width and height are sent as the player reports them, tagged with the current
        // generation.
        mainActivity.sendEvent("{\"type\":\"size\",\"gen\":" + mainActivity.generation + ",\"w\":" + videoSize.width + ",\"h\":" + videoSize.height + "}");
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVolumeChanged(float f) {
        Player.Listener.super.onVolumeChanged(f);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs. The original
        // exception is thrown and this method never returns. The RuntimeException return type only
        // lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}

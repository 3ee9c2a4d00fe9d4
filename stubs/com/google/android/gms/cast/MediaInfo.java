/*
 * Stand-in for the Cast media description: address, stream type, content type, metadata and
 * duration. The arguments the app passes as null or -1 beyond those are not kept.
 */
package com.google.android.gms.cast;

import castmedia.MediaMetadata;

public final class MediaInfo {
    public final String contentId;
    public final int streamType;
    public final String contentType;
    public final MediaMetadata metadata;
    public final long duration;

    public MediaInfo(String contentId, int streamType, String contentType, MediaMetadata metadata, long duration,
            Object customData, Object mediaTracks, Object textTrackStyle, Object breaks, Object breakClips,
            Object entity, Object vmapRequest, long startAbsoluteTime, Object contentUrl, Object hlsSegmentFormat,
            Object hlsVideoSegmentFormat, Object extra) {
        this.contentId = contentId;
        this.streamType = streamType;
        this.contentType = contentType;
        this.metadata = metadata;
        this.duration = duration;
    }
}

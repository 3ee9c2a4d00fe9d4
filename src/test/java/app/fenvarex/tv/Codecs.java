/*
 * Registers decoders with Robolectric's codec list and shadow codec so media3 playback under test
 * can pick them: an AAC audio decoder on every call, and an H.264 video decoder only when video is
 * true. media3's cached decoder lookups are cleared first so the new list is queried again. Each
 * decoder copies or fills its output buffer without decoding anything.
 */
package app.fenvarex.tv;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The host has no media decoders: this gives it an H.264 and an AAC one that pass samples through. */
public final class Codecs {
    /**
     * Callers that pass false get no AVC decoder, so a stream's video can never render a frame.
     */
    public static void install(boolean video) {
        MediaCodecUtil.clearDecoderInfoCache();
        if (video) {
            add("test.decoder.avc", "video/avc", true);
        }
        add("test.decoder.aac", "audio/mp4a-latm", false);
    }

    private static void add(String name, String mime, boolean video) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false);
        if (video) {
            // The video codec advertises the Baseline profile at level 6.2 with flexible YUV 420
            // output, which media3 reads when checking a codec's capabilities.
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel62;
            capabilities.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                    .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(capabilities.build()).build());
        // Audio comes out as 1024 silent 16-bit samples a frame, video as the frame's own bytes.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, video ? (in, out) -> out.put(in) : (in, out) -> {
            // The whole input is marked consumed, and 2048 zero bytes make 1024 samples at 2 bytes
            // each.
            in.position(in.limit());
            out.put(new byte[2048]);
        }));
    }
}

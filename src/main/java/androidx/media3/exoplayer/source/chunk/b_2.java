/*
 * Static helpers that each make a single platform call. Most set a named MediaParser parameter,
 * passing Boolean.TRUE or a caller's list under that parameter key. The other two configure a
 * Window and its WindowInsetsController. They hold no state and may be called in any order on the
 * object they are given.
 */
package androidx.media3.exoplayer.source.chunk;

import android.media.MediaParser;
import android.view.Window;
import android.view.WindowInsetsController;

import java.util.ArrayList;

public abstract class b_2 {
    public static void A(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", Boolean.TRUE);
    }

    public static void q(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking", Boolean.TRUE);
    }

    /**
     * The caller's list is handed to setParameter as given; no copy is made here.
     */
    public static void r(MediaParser mediaParser, ArrayList arrayList) {
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", arrayList);
    }

    public static void t(Window window) {
        // With false, the window's content is laid out behind the system bars instead of being
        // inset by them.
        window.setDecorFitsSystemWindows(false);
    }

    public static void u(WindowInsetsController windowInsetsController) {
        // 2 = BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.setSystemBarsBehavior(2);
    }

    public static void y(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", Boolean.TRUE);
    }

    public static void z(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", Boolean.TRUE);
    }
}

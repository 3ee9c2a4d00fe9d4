/*
 * Runs one of two deferred calls chosen by the kind fixed at construction, casting the three
 * stored objects to the types that call expects. Kind 0 passes a listener, a period id and an
 * IOException to AdsMediaSource.AdPrepareListener.a. Every other kind passes a media source, a
 * ReadOnlyMap and a Timeline to ServerSideAdInsertionMediaSource.a.
 */
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;

import collections.ReadOnlyMap;

public final class c_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    /**
     * Kind is the last parameter but decides how b, c and d are cast in run, so the three objects
     * must match the branch it selects.
     */
    public c_2(Object target, Object argument, Object payload, int kind) {
        this.a = kind;
        this.b = target;
        this.c = argument;
        this.d = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                AdsMediaSource.AdPrepareListener.a((AdsMediaSource.AdPrepareListener) this.b, (MediaSource.MediaPeriodId) this.c, (IOException) this.d);
                return;
            default:
                ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) this.b, (ReadOnlyMap) this.c, (Timeline) this.d);
                return;
        }
    }
}

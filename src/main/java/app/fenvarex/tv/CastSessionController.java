/*
 * Casts a URL chosen in the activity and reports every state change to the callback as a JSON
 * string. startCast creates the shared CastManager on first use and loads at once into a connected
 * session; otherwise it stores a PendingLoad and opens a route-chooser dialog, and
 * resumePendingLoad later loads the stored request if it is still fresh. loadMedia attaches the
 * shared kind 0 StateDispatcher to the session's remote client, so playback updates flow back
 * through onPlaybackStateChanged into lastPosition, idleReported and reportError. endSession and
 * release detach the dispatcher and clear the state, and release also ends the current session.
 * loadMedia asserts it runs on the main thread.
 */
package app.fenvarex.tv;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import availability.Availability;
import availability.ServiceVersion;
import callbacks.ResultHandler;
import castmedia.MediaLoadRequest;
import castmedia.MediaMetadata;
import remote.LoadRequest;
import remote.RemoteClient;
import router.PendingLoad;
import router.RouteCallbacks;
import router.RouteSelector;
import session.CastManager;
import session.CastSession;
import session.SessionRegistry;
import threads.ThreadChecks;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class CastSessionController {
    public final Activity activity;
    public final Function1 callback;
    /**
     * Holds the last state written by sendState; volatile so that reads from other threads see the
     * latest write.
     */
    public volatile String state;
    /**
     * Added to the session registry when the manager is first created in startCast and removed in
     * release.
     */
    public final ResultHandler sessionCallback;
    /**
     * A single kind 0 dispatcher is reused for every client, so the same object that was
     * registered is the one unregistered.
     */
    public final StateDispatcher listener;
    public CastManager sessionManager;
    public RemoteClient remoteMediaClient;
    /**
     * Cleared when it is consumed, when the route selector is missing, on any startCast failure,
     * and in endSession and release.
     */
    public PendingLoad pendingRequest;
    /**
     * Null until isCastAvailable first runs; after that the cached answer is returned and the
     * check never repeats.
     */
    public Boolean castAvailable;
    /**
     * Set once CastManager creation throws, and never reset in this class, so later startCast
     * calls report "unavailable" without retrying.
     */
    public boolean sessionFailed;
    /**
     * Limits error reports to one per attempt; startCast and loadMedia reset it.
     */
    public boolean errorReported;
    public boolean idleReported;
    public long lastPosition;
    public androidx.mediarouter.app.d_2 mediaRouteDialog;

    public CastSessionController(final Activity activity, final ActivityProvider activityProvider) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.callback = activityProvider;
        this.state = "idle";
        this.sessionCallback = new ResultHandler(14, this);
        this.listener = new StateDispatcher(this);
    }

    /**
     * Any failure while dismissing the chooser dialog is ignored, so a broken dialog cannot block
     * the pending load.
     */
    public static final void resumePendingLoad(final CastSessionController castSessionController, final CastSession castSession) {
        try {
            final androidx.mediarouter.app.d_2 mediaRouteDialog = castSessionController.mediaRouteDialog;
            if (mediaRouteDialog != null) {
                mediaRouteDialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
        final PendingLoad pendingLoad = castSessionController.pendingRequest;
        if (pendingLoad != null) {
            // The request is cleared before the age check, so a stale request is dropped rather
            // than kept.
            castSessionController.pendingRequest = null;
            // Only requests made within the last 90 seconds are resumed.
            if (SystemClock.elapsedRealtime() - pendingLoad.createdAt <= 90000L) {
                // createdAt comes from elapsedRealtime in startCast. A request made at 10000 ms
                // still loads at 100000 ms, since the gap is exactly 90000, but at 100001 ms it is
                // discarded without any message.
                castSessionController.loadMedia(castSession, pendingLoad);
            }
        }
    }

    public static void sendStateImmediate(final CastSessionController castSessionController, final String s, final String s2) {
        // Passes position 0, which sendState includes only when the state is "idle".
        castSessionController.sendState(0L, s, s2);
    }

    /**
     * Sends {"type":"cast","state":"error","code":s} and does not update the state field.
     */
    public final void reportError(final String s) {
        try {
            if (this.errorReported) {
                return;
            }
            this.errorReported = true;
            final String json = new JSONObject().put("type", "cast").put("state", "error").put("code", s).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            this.callback.invoke(json);
        } catch (Throwable thrown) {
            // JSONObject.put declares a checked JSONException, and the rethrow helper passes it on
            // unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Below API 23 the answer is always false. An exception during the check also caches false.
     */
    public final boolean isCastAvailable() {
        final Activity activity = this.activity;
        final Boolean castAvailable = this.castAvailable;
        if (castAvailable != null) {
            return castAvailable;
        }
        boolean b = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                final PackageManager packageManager = activity.getPackageManager();
                final Object systemService = activity.getSystemService(Context.UI_MODE_SERVICE);
                UiModeManager uiModeManager;
                if (systemService instanceof UiModeManager) {
                    uiModeManager = (UiModeManager)systemService;
                }
                else {
                    uiModeManager = null;
                }
                // TV-like devices are excluded from casting.
                final boolean television = (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                        || packageManager.hasSystemFeature("android.software.leanback")
                        || packageManager.hasSystemFeature("android.hardware.type.television")
                        || !packageManager.hasSystemFeature("android.hardware.touchscreen");
                // Casting counts as available only when the device is not TV-like and the Play
                // services check returns 0.
                if (!television && Availability.instance.isGooglePlayServicesAvailable(activity, ServiceVersion.MIN_APK_VERSION) == 0) {
                    b = true;
                }
            }
        }
        catch (Throwable ignored) {
        }
        this.castAvailable = b;
        return b;
    }

    public final void loadMedia(final CastSession castSession, final PendingLoad pendingLoad) {
        ThreadChecks.assertMainThread();
        final RemoteClient remoteClient = castSession.remoteClient;
        // A session without a remote client produces a "load" error and no state change.
        if (remoteClient == null) {
            this.reportError("load");
            return;
        }
        final RemoteClient remoteMediaClient2 = this.remoteMediaClient;
        // When the client changes, the dispatcher moves to the new client, so the old client no
        // longer drives this controller; a failed unregister is ignored.
        if (remoteClient != remoteMediaClient2) {
            final StateDispatcher listener = this.listener;
            if (remoteMediaClient2 != null) {
                try {
                    remoteMediaClient2.unregisterCallback(listener);
                }
                catch (Throwable ignored) {
                }
            }
            this.remoteMediaClient = remoteClient;
            remoteClient.registerCallback(listener);
        }
        // Per-load flags are reset before "connecting" is sent, so idle and error reports work
        // again for the new media.
        this.idleReported = false;
        this.errorReported = false;
        this.lastPosition = 0L;
        this.sendState(0L, "connecting", null);
        final MediaMetadata mediaMetadata = new MediaMetadata(1);
        final String s = (String)pendingLoad.title;
        MediaMetadata.validateKey("com.google.android.gms.cast.metadata.TITLE");
        mediaMetadata.bundle.putString("com.google.android.gms.cast.metadata.TITLE", s);
        int n;
        // The stream type is 2 for live and 1 otherwise, so the range check below cannot fail with
        // these values.
        if (pendingLoad.isLive) {
            n = 2;
        }
        else {
            n = 1;
        }
        if (n < -1 || n > 2) {
            throw new IllegalArgumentException("invalid stream type");
        }
        final String url = (String)pendingLoad.url;
        String path;
        // The content type is guessed from the URL path only, lowercased, with no query string.
        // For example, ".../Index.M3U8?x=1" gives "/index.m3u8" and the HLS type; a .ts path, or a
        // live stream with no known extension, gives video/mp2t; any other non-live path gives
        // video/mp4.
        if ((path = Uri.parse(url).getPath()) == null) {
            path = "";
        }
        final String lowerCase = path.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        String contentType;
        if (!StringsKt.endsWith(lowerCase, ".m3u8", false) && !StringsKt.contains(lowerCase, "/hls/", false)) {
            if (!StringsKt.endsWith(lowerCase, ".mp4", false) && !StringsKt.endsWith(lowerCase, ".m4v", false)) {
                if (StringsKt.endsWith(lowerCase, ".mkv", false)) {
                    contentType = "video/x-matroska";
                }
                else if (StringsKt.endsWith(lowerCase, ".webm", false)) {
                    contentType = "video/webm";
                }
                else if (!StringsKt.endsWith(lowerCase, ".ts", false) && !pendingLoad.isLive) {
                    contentType = "video/mp4";
                }
                else {
                    contentType = "video/mp2t";
                }
            }
            else {
                contentType = "video/mp4";
            }
        }
        else {
            contentType = "application/x-mpegURL";
        }
        final MediaInfo mediaInfo = new MediaInfo(url, n, contentType, mediaMetadata, -1L, null, null, null, null, null, null, null, -1L, null, null, null, null);
        final Boolean b = Boolean.TRUE;
        long duration;
        // Live streams pass 0 in place of the stored duration value; the request also sets
        // autoplay TRUE and rate 1.0.
        if (!pendingLoad.isLive) {
            duration = pendingLoad.duration;
        }
        else {
            duration = 0L;
        }
        final MediaLoadRequest mediaLoadRequest = new MediaLoadRequest(mediaInfo, null, b, duration, 1.0, null, null, null, null, null, null, 0L);
        ThreadChecks.assertMainThread();
        final CastDevice device = castSession.device;
        // The device name falls back to an empty string and is handed to LoadResultListener for
        // its reports.
        String deviceName = "";
        if (device != null) {
            final String friendlyName = device.d;
            if (friendlyName != null) {
                deviceName = friendlyName;
            }
        }
        ThreadChecks.assertMainThread();
        BasePendingResult result;
        // Without a media session, an error result stands in for the load, so the listener
        // attached below receives the outcome either way.
        if (!remoteClient.hasMediaSession()) {
            result = RemoteClient.createErrorResult();
        }
        else {
            final LoadRequest loadRequest = new LoadRequest(remoteClient, mediaLoadRequest);
            result = loadRequest;
            RemoteClient.enqueue(loadRequest);
        }
        result.m0(new LoadResultListener(this, deviceName));
    }

    public final void endSession() {
        // The position is captured before it is zeroed, so the idle message reports where playback
        // stopped.
        final long lastPosition = this.lastPosition;
        try {
            final RemoteClient remoteMediaClient = this.remoteMediaClient;
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(this.listener);
            }
        }
        catch (Throwable ignored) {
        }
        this.remoteMediaClient = null;
        this.pendingRequest = null;
        this.lastPosition = 0L;
        this.sendState(lastPosition, "idle", null);
    }

    public final void startCast(final String s, final String s2, final boolean b, final long n) {
        Intrinsics.checkNotNullParameter(s, "url");
        Intrinsics.checkNotNullParameter(s2, "title");
        // Clears the error flag so this attempt can report its own failure.
        this.errorReported = false;
        try {
            CastManager sessionManager = this.sessionManager;
            final Context activity = this.activity;
            // The manager is created lazily, once, and only when casting is available and no
            // earlier creation failed.
            if (sessionManager == null && !this.sessionFailed && this.isCastAvailable()) {
                try {
                    sessionManager = CastManager.getInstance(activity.getApplicationContext());
                    Intrinsics.checkNotNullExpressionValue(sessionManager, "getSharedInstance(...)");
                    ThreadChecks.assertMainThread();
                    sessionManager.sessionRegistry.addListener(this.sessionCallback);
                    this.sessionManager = sessionManager;
                }
                catch (Throwable ignored) {
                    this.sessionFailed = true;
                    sessionManager = null;
                }
            }
            if (sessionManager == null) {
                this.reportError("unavailable");
                return;
            }
            final PendingLoad pendingLoad = new PendingLoad(s, s2, b, n, SystemClock.elapsedRealtime());
            ThreadChecks.assertMainThread();
            // A connected session loads immediately; otherwise the request waits in pendingRequest
            // while the user picks a route.
            final CastSession currentSession = sessionManager.sessionRegistry.getCurrentSession();
            if (currentSession != null && currentSession.isConnected()) {
                this.loadMedia(currentSession, pendingLoad);
                return;
            }
            this.pendingRequest = pendingLoad;
            final RouteSelector routeSelector = sessionManager.getRouteSelector();
            if (routeSelector == null) {
                this.pendingRequest = null;
                this.reportError("unavailable");
                return;
            }
            // Any previous chooser is dismissed, so only one dialog stays open.
            final androidx.mediarouter.app.d_2 mediaRouteDialog = this.mediaRouteDialog;
            if (mediaRouteDialog != null) {
                mediaRouteDialog.dismiss();
            }
            final androidx.mediarouter.app.d_2 dialog = new androidx.mediarouter.app.d_2(activity);
            if (!dialog.g.equals(routeSelector)) {
                dialog.g = routeSelector;
                if (dialog.t) {
                    final RouteCallbacks mediaRouter = dialog.e_2;
                    final androidx.mediarouter.app.a_2 dialogCallback = dialog.f;
                    mediaRouter.removeCallback(dialogCallback);
                    mediaRouter.addCallback(routeSelector, dialogCallback, 1);
                }
                dialog.h();
            }
            dialog.show();
            this.mediaRouteDialog = dialog;
        }
        catch (Throwable ignored) {
            // Any failure along the way drops the waiting request and reports "unavailable".
            this.pendingRequest = null;
            this.reportError("unavailable");
        }
    }

    public final void release() {
        // Each teardown step is guarded separately, so one failure does not skip the steps after
        // it.
        try {
            final androidx.mediarouter.app.d_2 mediaRouteDialog = this.mediaRouteDialog;
            if (mediaRouteDialog != null) {
                mediaRouteDialog.dismiss();
            }
        }
        catch (Throwable ignored) {
        }
        try {
            final RemoteClient remoteMediaClient = this.remoteMediaClient;
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(this.listener);
            }
        }
        catch (Throwable ignored) {
        }
        try {
            final CastManager sessionManager = this.sessionManager;
            SessionRegistry sessionRegistry;
            if (sessionManager != null) {
                ThreadChecks.assertMainThread();
                sessionRegistry = sessionManager.sessionRegistry;
            }
            else {
                sessionRegistry = null;
            }
            if (sessionRegistry != null) {
                sessionRegistry.removeListener(this.sessionCallback);
            }
            if (sessionRegistry != null) {
                // Ends the current session with true after the listener is removed, so this
                // controller no longer receives that session's callbacks.
                sessionRegistry.endCurrentSession(true);
            }
        }
        catch (Throwable ignored) {
        }
        this.remoteMediaClient = null;
        this.sessionManager = null;
        this.pendingRequest = null;
    }

    public final void sendState(final long n, final String state, final String s) {
        try {
            // The state is stored before the JSON is built. sendState(42000, "idle", null) emits
            // {"type":"cast","state":"idle","pos":42000}; "device" appears only when s is
            // non-null.
            this.state = state;
            final JSONObject put = new JSONObject().put("type", "cast").put("state", state);
            if (s != null) {
                put.put("device", s);
            }
            if (state.equals("idle")) {
                put.put("pos", n);
            }
            final Function1 callback = this.callback;
            final String json = put.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            callback.invoke(json);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Plays a small HLS stream from Page.mediaServer through the Bridge methods the page calls, then
 * checks the events the page receives. Every playing test first calls Codecs.install: with true it
 * expects a picture and the normal states, and with false it expects a "novideo" event. playing()
 * sets generation 3 before play, so every checked event must carry gen 3. The same activity also
 * covers the stop and aspect controls, the one retry as HLS after a 404, restarting behind the
 * live window, picture-in-picture, the back key, and the renderer crash path.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Rational;
import android.view.Surface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Playback as the page drives it, against a small HLS stream served on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class PlaybackTest {
    /**
     * A new media server for each test, stopped after it.
     */
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = Page.mediaServer();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    private MainActivity playing(String path, boolean startPaused) throws Exception {
        MainActivity activity = Page.launch();
        MainActivity.Bridge bridge = Page.bridge(activity);
        // Set before play, so every event of this playback is tagged with generation 3.
        bridge.setGeneration(3);
        bridge.play(Page.address(server, path), "Essai", startPaused);
        // Runs the looper so the player exists before a surface is set on it.
        Page.idle();
        // The host has no display: the player draws into an off-screen surface instead.
        activity.player.setVideoSurface(new Surface(new SurfaceTexture(false)));
        return activity;
    }

    @Test
    public void playsAStreamToItsEnd() throws Exception {
        Codecs.install(true);
        MainActivity activity = playing("/index.m3u8", false);
        assertTrue(Page.runUntilState(activity, "ended"));
        // distinct() folds repeated states, so buffering may recur, but the first appearances must
        // come in the order buffering, playing, ended.
        assertEquals(Arrays.asList("buffering", "playing", "ended"), Page.states(activity, 3).stream().distinct().toList());
        JSONObject size = Page.events(activity, "size").get(0);
        assertEquals(3, size.getInt("gen"));
        // The test stream's video is 160 by 90.
        assertEquals(160, size.getInt("w"));
        assertEquals(90, size.getInt("h"));
        JSONObject tracks = Page.events(activity, "tracks").get(0).getJSONObject("tracks");
        assertEquals("Audio 1", tracks.getJSONArray("audio").getString(0));
        // "a" is the index of the chosen audio track, here the first.
        assertEquals(0, tracks.getInt("a"));
        JSONObject time = Page.events(activity, "time").get(Page.events(activity, "time").size() - 1);
        assertEquals(3, time.getInt("gen"));
        // The last time event gives the stream's duration as 2.0 s, within 0.1 s.
        assertEquals(2.0, time.getDouble("dur"), 0.1);
        assertTrue(Page.events(activity, "novideo").isEmpty());
    }

    @Test
    public void pauseResumeAspectAndStop() throws Exception {
        Codecs.install(true);
        MainActivity activity = playing("/index.m3u8", true);
        // With startPaused, the state reaches "paused" without ever playing first.
        assertTrue(Page.runUntilState(activity, "paused"));
        MainActivity.Bridge bridge = Page.bridge(activity);
        bridge.resume();
        assertTrue(Page.runUntilState(activity, "playing"));
        bridge.pause();
        // The result of the wait is ignored, and play-when-ready is asserted instead.
        Page.runUntil(() -> !activity.player.isPlaying(), 5000);
        assertFalse(activity.player.getPlayWhenReady());
        bridge.setAspect("fill");
        bridge.confirmGeneration(3);
        Page.idle();
        // -1 is MATCH_PARENT, so "fill" stretches the surface across its parent.
        assertEquals(-1, activity.surface.getLayoutParams().width);
        assertEquals(3, activity.expectedGeneration);
        bridge.stop();
        Page.idle();
        // stop() releases the player, leaves the field null, and reports "idle" for generation 3.
        assertNull(activity.player);
        assertTrue(Page.states(activity, 3).contains("idle"));
    }

    @Test
    public void httpErrorAndTheOneHlsRetry() throws Exception {
        Codecs.install(true);
        MainActivity activity = playing("/missing.m3u8", false);
        // A missing playlist ends in one error event with code "http" and status 404.
        assertTrue(Page.runUntil(() -> !Page.events(activity, "error").isEmpty(), 20000));
        JSONObject error = Page.events(activity, "error").get(0);
        assertEquals("http", error.getString("code"));
        assertEquals(404, error.getInt("status"));

        // "/playlist" has no .m3u8 ending: it fails as a plain file, then plays as HLS.
        Page.bridge(activity).play(Page.address(server, "/playlist"), "Essai", false);
        Page.idle();
        assertTrue(Page.runUntilState(activity, "ended"));
        assertTrue(activity.playbackEnded);
        // The second play produces no new error, so its first failure is not reported.
        assertEquals(1, Page.events(activity, "error").size());
    }

    @Test
    public void behindTheLiveWindowRestartsWithoutAnError() throws Exception {
        Codecs.install(true);
        MainActivity activity = playing("/index.m3u8", false);
        assertTrue(Page.runUntilState(activity, "playing"));
        // The behind-live-window code sends no error to the page, and playback goes on to the end.
        new PlayerEventListener(activity).onPlayerError(new PlaybackException("behind", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW));
        assertTrue(Page.events(activity, "error").isEmpty());
        assertTrue(Page.runUntilState(activity, "ended"));
    }

    @Test
    public void videoThatCannotBeShownIsReported() throws Exception {
        Codecs.install(false);
        MainActivity activity = playing("/index.m3u8", false);
        assertTrue(Page.runUntil(() -> !Page.events(activity, "novideo").isEmpty(), 20000));
        // The novideo event carries generation 3.
        assertEquals(3, Page.events(activity, "novideo").get(0).getInt("gen"));
    }

    @Test
    public void leavingWhilePlayingEntersPictureInPicture() throws Exception {
        Codecs.install(true);
        MainActivity activity = playing("/index.m3u8", false);
        assertTrue(Page.runUntil(() -> activity.player.isPlaying(), 20000));
        // The feature is switched on before leaving, since the app is asked to enter
        // picture-in-picture only after this.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        activity.onUserLeaveHint();
        assertTrue(activity.isInPictureInPictureMode());
        // The PIP_ACTION broadcast, limited to the app's own package, pauses the player.
        activity.sendBroadcast(new Intent(MainActivity.PIP_ACTION).setPackage(activity.getPackageName()));
        Page.idle();
        assertFalse(activity.player.getPlayWhenReady());
    }

    /** Keeps the picture-in-picture window the app asks for, which the host drops. */
    @Implements(Activity.class)
    public static class PipWindow extends ShadowActivity {
        /**
         * Static, so it keeps the last request across activities and tests.
         */
        static PictureInPictureParams asked;

        @Implementation
        @Override
        protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
            asked = params;
            return super.enterPictureInPictureMode(params);
        }
    }

    @Test
    @Config(shadows = PipWindow.class)
    public void anamorphicVideoKeepsItsDisplayedShape() {
        MainActivity activity = Page.launch();
        // The host decodes square pixels only: this player reports 720x576 shown at 64:45, that is 16:9.
        activity.player = (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class},
                (player, method, args) -> method.getName().equals("getVideoSize") ? new VideoSize(720, 576, 64f / 45) : method.getName().equals("isPlaying") ? true : null);
        // The proxied player answers only getVideoSize and isPlaying and returns null for any
        // other call. Its 720 pixels at 64:45 show as 720 × 64 / 45 = 1024 wide, and 1024 / 576
        // gives the 16:9 shape checked next.
        Page.bridge(activity).setAspect("fit");
        Page.idle();
        FrameLayout.LayoutParams surface = (FrameLayout.LayoutParams) activity.surface.getLayoutParams();
        assertEquals(16f / 9, (float) surface.width / surface.height, 0.01f);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        activity.onUserLeaveHint();
        // The picture-in-picture ratio is the displayed one, 1024:576, which reduces to 16:9, not
        // the stored 720:576.
        assertEquals(new Rational(16, 9), PipWindow.asked.getAspectRatio());
    }

    @Test
    public void startUpSendsInsetsAndLicenseAndBackAsksThePage() throws Exception {
        MainActivity activity = Page.launch();
        // The first insets event reports a left inset of 0.
        assertEquals(0, Page.events(activity, "insets").get(0).getInt("left"));
        assertEquals(1, Page.events(activity, "license").size());
        // Thirty minutes of looper time yield exactly one more licence event.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(2, Page.events(activity, "license").size());
        // Back asks the page through a script containing "onBack": an answer of "1" keeps the
        // activity, and "0" finishes it.
        activity.onBackPressed();
        Page.answer(activity, "onBack", "1");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Page.answer(activity, "onBack", "0");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rendererCrashRecreatesThenShowsTheQuitMessage() throws Exception {
        // restartTimes is static, so it is cleared first to keep earlier tests from counting.
        MainActivity.restartTimes.clear();
        MainActivity activity = Page.launch();
        // A first renderer loss records one restart time and destroys the activity so it can be
        // recreated.
        activity.web.getWebViewClient().onRenderProcessGone(activity.web, null);
        Page.idle();
        assertEquals(1, MainActivity.restartTimes.size());
        assertTrue(activity.isDestroyed());

        MainActivity second = Page.launch();
        // Adding a recent restart time makes this loss the second one.
        MainActivity.restartTimes.add(SystemClock.elapsedRealtime());
        second.web.getWebViewClient().onRenderProcessGone(second.web, null);
        Page.idle();
        // The quit message is the last child of the WebView's parent, with "Quitter" as its second
        // child, and the activity stays alive.
        FrameLayout root = (FrameLayout) second.web.getParent();
        LinearLayout box = (LinearLayout) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Quitter", ((Button) box.getChildAt(1)).getText().toString());
        assertFalse(second.isDestroyed());
    }
}

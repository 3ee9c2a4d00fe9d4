/*
 * Issue 6: casting from the page's bridge to the stand-in Cast device, on a touch-screen device
 * with or without Play services, and on a TV; issue 18: the Cast queue's edits while a callback is
 * registered.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.mediarouter.app.d_2;

import com.google.android.gms.cast.MediaInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import remote.QueueState;

/**
 * Each test starts from a touch-screen device, and installs Play services or switches to
 * television mode only where the case needs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class CastTest {
    private MainActivity activity;
    private MainActivity.Bridge bridge;

    @Before
    public void touchScreen() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
    }

    /**
     * The version code is set to Integer.MAX_VALUE so the package is at least as recent as any
     * minimum version the code asks for.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(Integer.MAX_VALUE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /**
     * A stream is played first, so the cast controller has media to load once a route connects.
     */
    private void launchAndPlay() {
        activity = Page.launch();
        bridge = Page.bridge(activity);
        bridge.play("http://127.0.0.1:9/live/index.m3u8", "Chaîne 1", true);
        Page.idle();
    }

    /**
     * The events are compared as JSON text, so a whole-list equality checks their order, their
     * count and their exact fields.
     */
    private List<String> castEvents() throws Exception {
        return Page.events(activity, "cast").stream().map(JSONObject::toString).toList();
    }

    @Test
    public void pickedRouteConnectsPlaysAndStops() throws Exception {
        installPlayServices();
        launchAndPlay();
        bridge.castPick();
        Page.idle();
        d_2 chooser = (d_2) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // Clicking the first route in the dialog's list is what connects; the two events below
        // come from that click alone.
        chooser.routes.getChildAt(0).performClick();
        Page.idle();
        assertEquals(List.of("{\"type\":\"cast\",\"state\":\"connecting\"}",
                "{\"type\":\"cast\",\"state\":\"connected\",\"device\":\"Salon\"}"), castEvents());
        MediaInfo media = activity.getCastController().remoteMediaClient.getMediaStatus().mediaInfo;
        // The loaded media keeps the stream URL and is typed as HLS, application/x-mpegURL.
        assertEquals("http://127.0.0.1:9/live/index.m3u8 application/x-mpegURL", media.contentId + " " + media.contentType);
        // Three seconds of main-looper time pass, and the controller records the playback position
        // as 3000 ms.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000L, activity.getCastController().lastPosition);
        bridge.castStop();
        Page.idle();
        JSONObject stopped = new JSONObject(castEvents().get(2));
        assertEquals("idle", stopped.getString("state"));
        // The stop event carries the position last seen, checked within 100 ms of 3000.
        assertEquals(3000, stopped.getLong("pos"), 100);
    }

    @Test
    public void withoutPlayServicesPickIsUnavailableOnce() throws Exception {
        // Without Play services, a single pick produces exactly one unavailable error and shows no
        // dialog.
        launchAndPlay();
        bridge.castPick();
        Page.idle();
        assertEquals(List.of("{\"type\":\"cast\",\"state\":\"error\",\"code\":\"unavailable\"}"), castEvents());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void televisionIsNeverOfferedCasting() throws Exception {
        // Play services are present here, so television mode alone is what makes the toggle answer
        // unavailable.
        installPlayServices();
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        launchAndPlay();
        bridge.castToggle();
        Page.idle();
        assertEquals(List.of("{\"type\":\"cast\",\"state\":\"error\",\"code\":\"unavailable\"}"), castEvents());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void queueEditsWithACallbackRegisteredCompleteTheirChange() {
        // A registered callback is added so that each edit goes through the path that notifies
        // callbacks.
        QueueState queue = new QueueState(null);
        queue.callbacks.add(new Object());
        StateDispatcher dispatcher = new StateDispatcher(queue);
        // Traced: the change sets [5, 7, 9]; inserting 8 before 9 gives [5, 7, 8, 9]; removing 7
        // gives [5, 8, 9]; moving 9 before 5 gives [9, 5, 8].
        dispatcher.onItemsChanged(new int[] {5, 7, 9});
        dispatcher.onItemsInserted(new int[] {8}, 9);
        assertEquals(List.of(5, 7, 8, 9), queue.itemIds);
        dispatcher.onItemsRemovedBatch(new int[] {7});
        assertEquals(List.of(5, 8, 9), queue.itemIds);
        dispatcher.onItemsMoved(new ArrayList<>(List.of(9, 5, 8)), new ArrayList<>(List.of(9)), 5);
        assertEquals(List.of(9, 5, 8), queue.itemIds);
        // The index map follows the moves, so item 8 sits at position 2, and a count of open
        // changes back at 0 shows each edit closed its change.
        assertEquals(2, queue.itemIndex.get(8));
        assertEquals(0, queue.openChanges);
    }
}

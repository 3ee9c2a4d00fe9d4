/*
 * Exercises the licence gate and the status beat against the local server that StandInServer
 * starts on port 8765 before each test and stops after it. Each test launches MainActivity through
 * Page and reads back the "license" events the page received. Where the page would answer, the
 * test answers its scripts itself. The beat is run directly as MainActionTask with 3, and the test
 * watches the "last" and "fail" times in the activity's secret preferences and the beatRunning
 * flag.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.widget.Button;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The licence gate and the status beat, against the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class LicenseTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The port is fixed, and the beat test starts a fresh server on the same port after
        // stopping this one.
        server = StandInServer.start(8765);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void serverRefusalReachesThePageAndTheLockStays() throws Exception {
        MainActivity activity = Page.launch();
        // The first event is already there right after launch, before any server answer, with the
        // lock at "fake" and an 8-character device code (the code MendsTest derives).
        JSONObject first = Page.events(activity, "license").get(0);
        assertEquals("fake", first.getString("lock"));
        assertEquals(8, first.getString("code").length());
        // Waits up to 10 s of real time for a second licence event, the one that follows the
        // server's answer.
        assertTrue(Page.runUntil(() -> Page.events(activity, "license").size() > 1, 10000));
        List<JSONObject> events = Page.events(activity, "license");
        JSONObject last = events.get(events.size() - 1);
        assertEquals("fake", last.getString("lock"));
        // The refusal leaves the lock at "fake" but carries a non-empty message for the page, and
        // a server response is still saved under "resp".
        assertFalse(last.getString("msg").isEmpty());
        assertNotNull(activity.getSharedPreferences("luxoria_lic2", 0).getString("resp", null));
    }

    @Test
    public void overlayWhenThePageHidesItsWall() throws Exception {
        MainActivity activity = Page.launch();
        // Answering the lxWall script with "true" builds no overlay, while "false" builds one
        // whose child 1 is the retry button and child 2 closes the activity.
        Page.answer(activity, "lxWall", "true");
        assertNull(activity.licenseOverlay);
        Page.answer(activity, "lxWall", "false");
        Button retry = (Button) activity.licenseOverlay.getChildAt(1);
        assertEquals("Réessayer", retry.getText().toString());
        int before = Page.events(activity, "license").size();
        retry.performClick();
        // A retry click adds exactly one licence event at once, with no looper run in between.
        assertEquals(before + 1, Page.events(activity, "license").size());
        activity.licenseOverlay.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooOldWebViewGetsTheOverlayAtOnce() {
        // A WebView whose version name starts at 60 gets the overlay straight from launch, without
        // any page answer.
        PackageInfo webView = new PackageInfo();
        webView.versionName = "60.0.3112.107";
        ShadowWebView.setCurrentWebViewPackage(webView);
        MainActivity activity = Page.launch();
        assertNotNull(activity.licenseOverlay);
    }

    @Test
    public void beatOnceIn12HoursAndWaitAfterAFailure() throws Exception {
        MainActivity activity = Page.launch();
        // A beat has finished once "last" holds a time and beatRunning is false again.
        assertTrue(Page.runUntil(() -> activity.getSecretPrefs().getLong("last", 0) > 0 && !activity.beatRunning, 10000));
        int sent = StandInServer.beats.size();
        JSONObject beat = new JSONObject(StandInServer.beats.get(sent - 1));
        assertEquals("player", beat.getString("app"));
        assertEquals(activity.getSecretPrefs().getString("id", null), beat.getString("id"));
        // Run again within the 12-hour window, the task sends nothing, so beatRunning never
        // becomes true.
        new MainActionTask(activity, 3).run();
        assertFalse(activity.beatRunning);

        server.stop();
        // Clearing "last" makes a beat due again, and with the server stopped it fails, which
        // records a "fail" time.
        activity.getSecretPrefs().edit().putLong("last", 0).apply();
        new MainActionTask(activity, 3).run();
        assertTrue(Page.runUntil(() -> activity.getSecretPrefs().getLong("fail", 0) > 0 && !activity.beatRunning, 10000));
        // Right after a failure the task again starts nothing.
        new MainActionTask(activity, 3).run();
        assertFalse(activity.beatRunning);
        server = StandInServer.start(8765);
        // Setting "fail" to 1,900,000 ms ago (about 31.7 minutes) lets the next run go through, so
        // exactly one more beat reaches the restarted server.
        activity.getSecretPrefs().edit().putLong("fail", System.currentTimeMillis() - 1_900_000L).apply();
        new MainActionTask(activity, 3).run();
        assertTrue(Page.runUntil(() -> StandInServer.beats.size() == sent + 1, 10000));
    }
}

/*
 * Robolectric tests that call MainActivity's page bridge the way the page script does and check
 * what comes back: events read through Page.events, replies found among the scripts run in the
 * page, activities the test shadow saw started, and whether the activity is finishing. Each test
 * launches its own activity and waits with Page.idle or Page.runUntil before checking, because the
 * bridge's work lands asynchronously. The install helper registers packages in the shadow package
 * manager partway through a test, so the same bridge call can be checked first with nothing to
 * resolve and then with a match.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** External player, voice, page requests and exit, as the page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class BridgeJobsTest {
    /**
     * Registers an activity named pkg + ".Main" under pkg and attaches the filter to it, so
     * implicit intents that match the filter resolve to that package from then on.
     */
    private static void install(String pkg, IntentFilter filter) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Returns the text that follows the reply prefix for this id in the first matching script: the
     * JSON-quoted body, a comma, the status and the closing parenthesis, for example "\"\",404)"
     * for a failed request; null while no reply for that id has run.
     */
    private static String reply(MainActivity activity, String id) {
        String prefix = "window.onNativeReply&&window.onNativeReply(\"" + id + "\",";
        return Page.of(activity).scripts.stream().filter(s -> s.startsWith(prefix)).map(s -> s.substring(prefix.length())).findFirst().orElse(null);
    }

    @Test
    public void playExternalOpensVlcWithTheStreamOrSaysItIsMissing() throws Exception {
        // As on a device: starting an activity that nothing resolves throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Page.launch();
        // A stream must be playing first so that playExternal has a URL to hand over.
        Page.bridge(activity).play("http://127.0.0.1:9/live.m3u8", "Direct", true);
        Page.bridge(activity).playExternal();
        Page.idle();
        // Only the first call has run at this point, and nothing handled the view intent yet, so
        // its event reports installed as false.
        assertFalse(Page.events(activity, "vlc").get(0).getBoolean("installed"));
        // The filter needs the http scheme, the video type and the DEFAULT category, because an
        // implicit startActivity only matches activities that declare CATEGORY_DEFAULT.
        IntentFilter vlc = IntentFilter.create(Intent.ACTION_VIEW, "video/*");
        vlc.addDataScheme("http");
        vlc.addCategory(Intent.CATEGORY_DEFAULT);
        install("org.videolan.vlc", vlc);
        Page.bridge(activity).playExternal();
        Page.idle();
        // The second call, after the install, starts the player, addressed to the installed
        // package with the stream URL as its data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.videolan.vlc http://127.0.0.1:9/live.m3u8", started.getPackage() + " " + started.getDataString());
    }

    @Test
    public void voiceTextReachesThePageOrThePageHearsThereIsNone() throws Exception {
        // This activity is launched before any recognizer is registered, so the voice call answers
        // with an error event.
        MainActivity without = Page.launch();
        Page.bridge(without).voice("Titre ?");
        Page.idle();
        assertEquals("unavailable", Page.events(without, "voice").get(0).getString("error"));
        install("org.example.voice", new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        MainActivity activity = Page.launch();
        // The generation set here is echoed as the last argument of the voice message, 4 in the
        // expected script.
        Page.bridge(activity).setGeneration(4);
        Page.bridge(activity).voice("Titre ?");
        Page.idle();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals("Titre ?", asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // The result carries two candidates, and only the first one, "arte", reaches the page.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("arte", "art"))));
        Page.idle();
        assertTrue(Page.of(activity).scripts.contains("window.onNativeMessage&&window.onNativeMessage(\"voice\",\"arte\",4)"));
    }

    @Test
    public void requestsAndASavedReportAreAnswered() throws Exception {
        MainActivity activity = Page.launch();
        MainActivity.Bridge bridge = Page.bridge(activity);
        bridge.saveDiagnosticCsv("url;outcome\nx;played");
        // Saving finishes off the main thread, so the test waits up to 5000 ms for the reportSaved
        // event before reading its uri back.
        assertTrue(Page.runUntil(() -> Page.of(activity).scripts.stream().anyMatch(s -> s.contains("reportSaved")), 5000));
        bridge.readFile(Page.events(activity, "reportSaved").get(0).getString("uri"), "f1");
        bridge.readFile("content://nowhere/none.csv", "f2");
        bridge.request("license", "l1");
        bridge.request("nope", "n1");
        // n1 is the last request issued, and the test waits for its reply before checking all
        // four.
        assertTrue(Page.runUntil(() -> reply(activity, "n1") != null, 5000));
        assertEquals(JSONObject.quote("url;outcome\nx;played") + ",200)", reply(activity, "f1"));
        assertEquals(JSONObject.quote(activity.getLicense().toJsonString()) + ",200)", reply(activity, "l1"));
        // An unreadable content uri and an unknown request name both answer with an empty body and
        // status 404, so the two replies are compared joined together.
        assertEquals("\"\",404)\"\",404)", reply(activity, "f2") + reply(activity, "n1"));
    }

    @Test
    public void pageEventAndExit() throws Exception {
        MainActivity activity = Page.launch();
        // The page's event comes back through the event channel, and exactly one echo is expected
        // once the looper is idle.
        Page.bridge(activity).sendEvent("{\"type\":\"echo\"}");
        Page.bridge(activity).exit();
        Page.idle();
        assertEquals(1, Page.events(activity, "echo").size());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests for the stream diagnostic that the page starts through the bridge, and for
 * saving and sharing its report. A local HTTP server from Page.mediaServer serves the stream, the
 * decoders from Codecs decide whether a frame can render, and results are read back as page
 * events. Time-based outcomes are driven by advancing the main looper's clock with runClock, while
 * waitFor polls with a real limit. The server is started before each test and stopped after it.
 * The last two tests save to MediaStore Downloads, once with the normal provider and once with one
 * whose insert returns no entry.
 */
package app.fenvarex.tv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The stream diagnostic and its saved report, as the page asks for them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class DiagnosticTest {
    private HttpServer server;
    private MainActivity activity;
    private MainActivity.Bridge bridge;

    @Before
    public void launch() throws Exception {
        server = Page.mediaServer();
        activity = Page.launch();
        bridge = Page.bridge(activity);
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    /**
     * Checked exceptions become an AssertionError so this can be called inside BooleanSupplier
     * lambdas.
     */
    private List<JSONObject> events(String type) {
        try {
            return Page.events(activity, type);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject first(String type) throws Exception {
        waitFor(() -> !events(type).isEmpty());
        return events(type).get(0);
    }

    /**
     * Fails the test if the condition is not met within 20000 ms.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        assertTrue(Page.runUntil(condition, 20000));
    }

    /**
     * Moves the main looper's clock forward, so timers posted on it fire without waiting in real
     * time.
     */
    private static void runClock(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playableStreamReportsFirstFrameTracksAndSizeOnce() throws Exception {
        Codecs.install(true);
        // The diagnostic gets a 10 second window to render its first frame.
        bridge.diagnosticStart(Page.address(server, "/index.m3u8"), "t1", 10);
        JSONObject report = first("diagnostic");
        assertEquals("t1", report.getString("token"));
        assertTrue(report.getLong("firstFrameMs") >= 0);
        assertEquals(1, report.getInt("videoTracks"));
        assertEquals(1, report.getInt("audioTracks"));
        assertEquals("video/avc", report.getString("videoCodec"));
        assertEquals(160, report.getInt("width"));
        assertEquals(90, report.getInt("height"));
        // Running 15 seconds, past the 10 second window, still leaves one report, so the
        // diagnostic reports once and not again when the window ends.
        runClock(15);
        assertEquals(1, events("diagnostic").size());
    }

    @Test
    public void cancelledSendsNothingThenTimeoutAndHttpError() throws Exception {
        Codecs.install(false);
        // Cancelled straight away, then given 3 seconds against a 1 second window: no report may
        // follow.
        bridge.diagnosticStart(Page.address(server, "/index.m3u8"), "a", 1);
        bridge.diagnosticCancel();
        runClock(3);
        assertTrue(events("diagnostic").isEmpty());

        // No video decoder here: no frame can render within the window.
        bridge.diagnosticStart(Page.address(server, "/index.m3u8"), "b", 1);
        // Idling first lets the second run start, and one second of clock then reaches its window.
        Page.idle();
        runClock(1);
        JSONObject timeout = first("diagnostic");
        assertEquals("b", timeout.getString("token"));
        assertEquals("timeout", timeout.getString("outcome"));
        // Without a rendered frame, firstFrameMs reports -1.
        assertEquals(-1, timeout.getLong("firstFrameMs"));

        // The missing path answers 404, and the wait asks for more than one event because the
        // timeout report is still at index 0.
        bridge.diagnosticStart(Page.address(server, "/missing.m3u8"), "c", 10);
        waitFor(() -> events("diagnostic").size() > 1);
        JSONObject error = events("diagnostic").get(1);
        assertEquals("c", error.getString("token"));
        assertEquals("error", error.getString("outcome"));
        assertEquals("Réponse HTTP 404", error.getString("message"));
    }

    @Test
    public void csvIsSavedInDownloadsByteForByte() throws Exception {
        // Mixed CRLF and LF line ends and accented text check that the file is neither converted
        // nor re-encoded on the way to disk.
        String csv = "mesure;valeur\r\npremière image;750 ms\r\ncoupures;0\n";
        bridge.saveDiagnosticCsv(csv);
        JSONObject saved = first("reportSaved");
        assertTrue(saved.getBoolean("success"));
        assertEquals("csv", saved.getString("format"));
        Uri uri = Uri.parse(saved.getString("uri"));
        // The saved uri must lie under the Downloads collection.
        assertTrue(uri.toString().startsWith(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString()));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(csv.getBytes(UTF_8), in.readAllBytes());
        }
    }

    @Test
    public void withoutADownloadsEntrySaveFailsAndShareSaysSo() throws Exception {
        // The media provider is replaced with NoDownloads, whose insert returns null, so no entry
        // can be created.
        Robolectric.setupContentProvider(NoDownloads.class, MediaStore.AUTHORITY);
        bridge.saveDiagnosticPdf("Rapport");
        assertFalse(first("reportSaved").getBoolean("success"));
        waitFor(() -> "Échec de l’enregistrement du rapport".equals(ShadowToast.getTextOfLatestToast()));

        // Sharing also needs the saved file, so it fails the same way, shows its own toast and
        // starts no chooser.
        bridge.shareDiagnosticPdf("Rapport");
        waitFor(() -> "Partage du rapport impossible".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A media provider that has no Downloads entry to give. */
    public static final class NoDownloads extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returning null here is what makes a save into Downloads fail.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

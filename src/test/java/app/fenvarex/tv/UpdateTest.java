/*
 * Drives the self-update through Bridge.downloadUpdate, Robolectric's DownloadManager shadow, a
 * content stream that stands for the downloaded file, and the DOWNLOAD_COMPLETE broadcast. A
 * PackageInstaller session callback records how each install session ends. The updates preferences
 * hold the download id, the state, the digest, the version and the version being installed from,
 * plus a flag set when the silent install is refused. That flag sends installPreparedUpdate to the
 * system installer. The last test seeds these preferences before launch to check what the app
 * decides at start-up.
 */
package app.fenvarex.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.*;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.*;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

/** The self-update: download, checks, silent install, and the system installer after a refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class UpdateTest {
    /**
     * The downloaded file's contents, whose SHA-256 the tests give as the expected digest.
     */
    private static final byte[] APK = "PK update 167".getBytes();
    /**
     * One entry per finished install session, true when it succeeded.
     */
    private final List<Boolean> sessions = new ArrayList<>();

    private MainActivity launch() {
        MainActivity activity = Page.launch();
        activity.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            public void onCreated(int id) {}
            public void onBadgingChanged(int id) {}
            public void onActiveChanged(int id, boolean active) {}
            public void onProgressChanged(int id, float progress) {}
            // Only the finish callback records anything.
            public void onFinished(int id, boolean success) { sessions.add(success); }
        }, new Handler(Looper.getMainLooper()));
        return activity;
    }

    /** The page asks for an update, the download ends well, a session ends. */
    private SharedPreferences download(MainActivity activity, String sha, int version) throws Exception {
        // Earlier downloads each finished one session, so this count also gives how many downloads
        // came before.
        int before = sessions.size();
        endDownload(activity, sha, version, DownloadManager.STATUS_SUCCESSFUL);
        // Each successful download sends two update events, so index before*2+1 is the second
        // event of this one: 1 for the first download and 3 for the next.
        assertEquals("ready", Page.events(activity, "update").get(before * 2 + 1).getString("state"));
        assertTrue(Page.runUntil(() -> sessions.size() > before, 5000));
        return activity.getPrefs();
    }

    /** The page asks for an update and DownloadManager ends it with the given status (the test serves the downloaded file). */
    private void endDownload(MainActivity activity, String sha, int version, int status) {
        Page.bridge(activity).downloadUpdate("http://127.0.0.1:9/u.apk", sha, version);
        Page.idle();
        SharedPreferences prefs = activity.getPrefs();
        long id = prefs.getLong("id", -1);
        // The download id and the "downloading" state are saved before the download ends.
        assertEquals("downloading", prefs.getString("state", ""));
        ShadowRequest request = Shadow.extract(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id));
        assertEquals("http://127.0.0.1:9/u.apk", request.getUri().toString());
        // The status set on the shadow request is what the app finds when it checks the finished
        // download.
        request.setStatus(status);
        // Serves APK for the downloads URI of this id, as if the file had been downloaded.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://downloads/all_downloads/" + id), () -> new ByteArrayInputStream(APK));
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Page.idle();
    }

    private static String sha(byte[] bytes) throws Exception {
        // Upper-case hex, while the app stores the digest in lower case, as the check below shows.
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    @Test
    public void rightFileIsCommittedAndARefusalLeadsToTheSystemInstaller() throws Exception {
        MainActivity activity = launch();
        SharedPreferences prefs = download(activity, sha(APK), 167);
        assertEquals(List.of(true), sessions);
        // One string holds three checks: the lower-case digest, version 167, and 166 as the
        // version being installed from.
        assertEquals(sha(APK).toLowerCase() + 167 + 166, prefs.getString("digest", "") + prefs.getInt("version", 0) + prefs.getInt("installingFrom", 0));
        // A failed install result makes the app give up on silent installs.
        activity.sendBroadcast(new Intent("app.fenvarex.tv.INSTALL_RESULT").setPackage(activity.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE));
        Page.idle();
        assertTrue(prefs.getBoolean("silentRefused", false));
        Page.bridge(activity).installPreparedUpdate();
        Page.idle();
        // The update then goes to the system installer as an APK-type view of the downloaded file,
        // and no second session starts.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("content://downloads/all_downloads/" + prefs.getLong("id", -1), view.getDataString());
        assertEquals(1, sessions.size());
    }

    @Test
    public void wrongDigestOrNoNewerVersionIsRefused() throws Exception {
        MainActivity activity = launch();
        // A wrong digest, or a version that is not newer (166), still reaches "ready" but ends its
        // session without success.
        assertEquals("ready", download(activity, sha(new byte[1]), 167).getString("state", ""));
        assertEquals("ready", download(activity, sha(APK), 166).getString("state", ""));
        assertEquals(List.of(false, false), sessions);
    }

    @Test
    public void failedDownloadIsAnErrorAndNeverReady() throws Exception {
        MainActivity activity = launch();
        endDownload(activity, sha(APK), 167, DownloadManager.STATUS_FAILED);
        // A failed download sends "error" as the second update event, and the saved state stays
        // "downloading".
        assertEquals("error", Page.events(activity, "update").get(1).getString("state"));
        assertEquals("downloading", activity.getPrefs().getString("state", ""));
    }

    @Test
    public void installingBecomesInstalledOnlyOnANewerVersion() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("luxoria_updates", 0);
        // commit() writes the preferences at once, so the launch right after sees them.
        prefs.edit().putString("state", "installing").putInt("installingFrom", 165).commit();
        Page.launch();
        // Installing from 165 counts as done, while 166, the running version by these two checks,
        // stays "installing".
        assertEquals("installed", prefs.getString("state", ""));
        prefs.edit().putString("state", "installing").putInt("installingFrom", 166).commit();
        Page.launch();
        assertEquals("installing", prefs.getString("state", ""));
    }
}

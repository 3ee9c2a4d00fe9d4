/*
 * Checks what NetworkRetryTask does for attempt 3 of an upload job, with Robolectric faking the
 * network state. With an active Wi-Fi network it should upload the job at attempt 3 and schedule
 * nothing. With no network it should upload nothing and ask the scheduler for attempt 4. When the
 * guard's lock is already held it should also schedule attempt 4, yet skip the clean-up step. The
 * steps list records the order in which the clean-up step ("clean") and the completion callback
 * ("done") ran.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** NetworkRetryTask kind 2: one upload step of the transport's uploader. */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> steps = new ArrayList<>();
    private final g0.h_2 guard = new g0.h_2();
    /**
     * The uploader shares the guard the tests lock. It records uploads in uploaded and retry
     * requests in d.scheduled, and its clean-up step appends "clean".
     */
    private final f0.h_2 uploader = new f0.h_2(context, () -> steps.add("clean"), new f0.RetryScheduler(), guard);

    private void runAttempt3(boolean connected) {
        // A null active NetworkInfo makes the device look offline to code that asks
        // ConnectivityManager.
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        new NetworkRetryTask(uploader, new Y.j_2(), 3, () -> steps.add("done")).run();
    }

    @Test
    public void uploadsWhenConnected() {
        runAttempt3(true);
        // Each uploaded entry is {job, attempt}, so index 1 is the attempt number passed on.
        assertEquals(3, uploader.uploaded.get(0)[1]);
        assertTrue(uploader.d.scheduled.isEmpty());
        assertEquals(Arrays.asList("clean", "done"), steps);
    }

    @Test
    public void schedulesRetryWhenOffline() {
        runAttempt3(false);
        assertTrue(uploader.uploaded.isEmpty());
        // Scheduled entries are {job, attempt, force}; 3 + 1 gives 4.
        assertEquals(4, uploader.d.scheduled.get(0)[1]);
        assertEquals(Arrays.asList("clean", "done"), steps);
    }

    @Test
    public void guardFailureSchedulesNextAttempt() {
        // Taking the guard's single permit makes its tryAcquire fail, so g0.h_2.e throws h0.a_2.
        // The test expects "done" to run anyway, without "clean".
        guard.lock.acquireUninterruptibly();
        runAttempt3(true);
        assertTrue(uploader.uploaded.isEmpty());
        assertEquals(4, uploader.d.scheduled.get(0)[1]);
        assertEquals(Arrays.asList("done"), steps);
    }
}

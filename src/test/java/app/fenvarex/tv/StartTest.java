/*
 * Starts MainActivity from its launcher while the StandInServer on port 8765 runs, waits for the
 * first beat to record its time, and checks that the loaded page is the index.html asset. The
 * address of the loaded page and every script sent to it are printed to the test output for
 * reading.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The README's start command: the app from its launcher, with the stand-in server running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class StartTest {
    @Test
    public void startsFromTheLauncherAndLoadsThePage() throws Exception {
        StandInServer server = StandInServer.start(8765);
        try {
            MainActivity activity = Page.launch();
            // A time under "last" in the secret preferences shows the beat reached the server.
            assertTrue(Page.runUntil(() -> activity.getSecretPrefs().getLong("last", 0) > 0, 10000));
            String page = shadowOf(activity.web).getLastLoadedUrl();
            System.out.println("Page loaded: " + page);
            for (String script : Page.of(activity).scripts) {
                System.out.println("Sent to the page: " + script);
            }
            // The page is loaded from the WebView asset host, not from a file URL.
            assertEquals("https://appassets.androidplatform.net/index.html", page);
        } finally {
            server.stop();
        }
    }
}

/*
 * Calls the activity's WebViewClient with hand-built requests and checks what it returns. Assets
 * come back with their MIME types and exact bytes, and the health path has a fixed JSON answer.
 * Unknown names get 404, and other hosts get null, so the WebView loads them itself. The proxy
 * path rewrites playlists, passes segments through, and answers 403 to main-frame or script
 * requests. A last test covers URL overriding: javascript: links are swallowed and web links open
 * in another activity.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's own address space, as the WebView asks AssetWebViewClient for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class PageTest {
    /**
     * The main-frame flag and the sec-fetch-dest header are the inputs the assertions below vary,
     * and every other request property is fixed.
     */
    private static WebResourceResponse get(MainActivity activity, String url, boolean mainFrame, String dest) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                // Map.of throws on a null value, so every caller passes a destination.
                return Map.of("sec-fetch-dest", dest);
            }
        };
        return activity.web.getWebViewClient().shouldInterceptRequest(activity.web, request);
    }

    /**
     * Reads the body stream to its end, so it can be read once per response.
     */
    private static String text(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void pageArtAndHealthAnswerWithTheirTypes() throws Exception {
        MainActivity activity = Page.launch();
        String base = "https://appassets.androidplatform.net/";
        // Each asset name with the MIME type expected for its extension.
        String[][] files = {{"index.html", "text/html"}, {"luxoria-core.js", "application/javascript"},
                {"python-cinema-bg.svg", "image/svg+xml"}, {"luxoria-home-tv.svg", "image/svg+xml"},
                {"luxoria-home-corner.png", "image/png"}, {"luxoria-login-reference.png", "image/png"},
                {"luxoria-login-logo.png", "image/png"}, {"luxoria-home-artwork.jpg", "image/jpeg"},
                {"python-poster-sport.jpg", "image/jpeg"}, {"python-poster-films.jpg", "image/jpeg"},
                {"python-poster-series.jpg", "image/jpeg"}, {"luxoria-sports-reference.jpg", "image/jpeg"}};
        for (String[] file : files) {
            // Every asset is asked for with destination "image", HTML and script included, so the
            // type shown comes from the name.
            WebResourceResponse response = get(activity, base + file[0], false, "image");
            assertEquals(file[0], file[1], response.getMimeType());
            // The served bytes must equal the packaged asset byte for byte.
            assertArrayEquals(file[0], activity.getAssets().open(file[0]).readAllBytes(), response.getData().readAllBytes());
        }
        // The main document carries the lxWall element whose visibility the licence gate asks
        // about.
        assertTrue(text(get(activity, base + "index.html", true, "document")).contains("id=\"lxWall\""));
        WebResourceResponse health = get(activity, base + "__fenvarex/health", false, "empty");
        assertEquals(200, health.getStatusCode());
        assertEquals("{\"lunova\":true,\"native\":true}", text(health));
        WebResourceResponse missing = get(activity, base + "nothing.html", false, "document");
        assertEquals(404, missing.getStatusCode());
        assertEquals("Introuvable", text(missing));
        // Null hands the request back to the WebView instead of answering it.
        assertNull(get(activity, "http://127.0.0.1:9/elsewhere", false, "image"));
    }

    @Test
    public void proxyRewritesPlaylistsAndPassesSegments() throws Exception {
        HttpServer server = Page.mediaServer();
        try {
            MainActivity activity = Page.launch();
            String proxy = "https://appassets.androidplatform.net/__fenvarex/proxy?u=";
            String playlistUrl = Page.address(server, "/index.m3u8");
            // The upstream playlist address travels URL-encoded in the "u" parameter.
            WebResourceResponse playlist = get(activity, proxy + Uri.encode(playlistUrl), false, "empty");
            assertEquals(200, playlist.getStatusCode());
            String rewritten = text(playlist);
            // The rewritten segment line holds the encoded absolute segment address, with ':' and
            // '/' escaped.
            String segment = "/__fenvarex/proxy?u=" + Uri.encode(Page.address(server, "/seg0.ts"), "").replace("%2E", ".");
            // The line must stand between two newlines, so it has to be a whole line of the
            // playlist.
            assertTrue(rewritten, rewritten.contains("\n" + segment + "\n"));
            // The #EXTM3U header stays the first line.
            assertTrue(rewritten.startsWith("#EXTM3U\n"));
            // Segments are passed through unchanged, byte for byte.
            WebResourceResponse bytes = get(activity, proxy + Uri.encode(Page.address(server, "/seg0.ts")), false, "video");
            assertArrayEquals(Page.class.getResourceAsStream("/media/seg0.ts").readAllBytes(), bytes.getData().readAllBytes());
            // An upstream 404 is passed on as 404.
            assertEquals(404, get(activity, proxy + Uri.encode(Page.address(server, "/none.ts")), false, "video").getStatusCode());
            // A proxy request made as the main frame, or with destination "script", is refused
            // with 403 and "Interdit".
            for (WebResourceResponse refused : new WebResourceResponse[]{
                    get(activity, proxy + Uri.encode(playlistUrl), true, "empty"), get(activity, proxy + Uri.encode(playlistUrl), false, "script")}) {
                assertEquals(403, refused.getStatusCode());
                assertEquals("Interdit", text(refused));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void webLinksOpenOutsideAndScriptLinksAreRefused() {
        MainActivity activity = Page.launch();
        WebViewClient client = activity.web.getWebViewClient();
        // javascript: links report true, meaning handled, but start nothing.
        assertTrue(client.shouldOverrideUrlLoading(activity.web, "javascript:alert(1)"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A web link also reports true and opens an ACTION_VIEW activity with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.web, "https://example.org/aide"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/aide", opened.getDataString());
    }
}

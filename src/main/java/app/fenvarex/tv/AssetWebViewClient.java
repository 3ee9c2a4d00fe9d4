/*
 * Serves the web UI to a WebView from bundled assets under the appassets.androidplatform.net
 * virtual host, mapping each known path to an asset and MIME type. It also answers a fixed JSON
 * health probe and a proxy endpoint that hands sub-resource fetches to MainActivity.fetchProxied.
 * Navigation to any other host is kept out of the WebView. Page-finish events go to the activity,
 * and renderer crashes post action 19 on the main handler.
 */
package app.fenvarex.tv;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class AssetWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AssetWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean shouldHandleExternally(Uri uri) {
        if (Intrinsics.areEqual(uri.getHost(), "appassets.androidplatform.net")) {
            return false;
        }
        String scheme = uri.getScheme();
        // Locale.ROOT keeps the lower-casing independent of the device language.
        Locale locale = Locale.ROOT;
        if (scheme != null) {
            scheme = scheme.toLowerCase(locale);
        }
        if (!Intrinsics.areEqual(scheme, "http") && !Intrinsics.areEqual(scheme, "https") && !Intrinsics.areEqual(scheme, "mailto")) {
            return true;
        }
        // If no app handles the intent, the exception is ignored and the load is still cancelled.
        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Exception unused) {
        }
        return true;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        this.activity.updateInsets();
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        MainActivity mainActivity = this.activity;
        // Returning true tells the WebView the crash is handled so the app process is not killed;
        // recovery runs later as action 19 on the main thread.
        mainActivity.mainHandler.post(new MainActionTask(mainActivity, 19));
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        MainActivity mainActivity = this.activity;
        // Returning null lets the WebView perform the network request itself for every other host.
        if (!Intrinsics.areEqual(webResourceRequest.getUrl().getHost(), "appassets.androidplatform.net")) {
            return null;
        }
        try {
            String path = webResourceRequest.getUrl().getPath();
            // A URI with no path is treated as the root and so gets index.html.
            if (path == null) {
                path = "/";
            }
            switch (path) {
                case "/":
                case "/index.html":
                    return new WebResourceResponse("text/html", "utf-8", mainActivity.getAssets().open("index.html"));
                case "/python-cinema-bg.svg":
                    return new WebResourceResponse("image/svg+xml", "utf-8", mainActivity.getAssets().open("python-cinema-bg.svg"));
                case "/luxoria-home-tv.svg":
                    return new WebResourceResponse("image/svg+xml", "utf-8", mainActivity.getAssets().open("luxoria-home-tv.svg"));
                case "/luxoria-home-corner.png":
                    // Binary images get a null encoding, because the charset only matters for
                    // text.
                    return new WebResourceResponse("image/png", null, mainActivity.getAssets().open("luxoria-home-corner.png"));
                case "/luxoria-home-artwork.jpg":
                    String artworkPath = webResourceRequest.getUrl().getPath();
                    Intrinsics.checkNotNull(artworkPath);
                    // The asset name is the request path minus its leading slash, so it equals the
                    // file named in the case label.
                    String artworkAsset = StringsKt.removePrefix(artworkPath, "/");
                    return new WebResourceResponse("image/jpeg", null, mainActivity.getAssets().open(artworkAsset));
                case "/luxoria-login-reference.png":
                    AssetManager assets = mainActivity.getAssets();
                    String path2 = webResourceRequest.getUrl().getPath();
                    Intrinsics.checkNotNull(path2);
                    return new WebResourceResponse("image/png", null, assets.open(path2.substring(1)));
                case "/luxoria-login-logo.png":
                    return new WebResourceResponse("image/png", null, mainActivity.getAssets().open("luxoria-login-logo.png"));
                case "/python-poster-sport.jpg":
                case "/python-poster-films.jpg":
                case "/python-poster-series.jpg":
                case "/luxoria-sports-reference.jpg":
                    String posterPath = webResourceRequest.getUrl().getPath();
                    Intrinsics.checkNotNull(posterPath);
                    String posterAsset = StringsKt.removePrefix(posterPath, "/");
                    return new WebResourceResponse("image/jpeg", null, mainActivity.getAssets().open(posterAsset));
                case "/luxoria-core.js":
                case "/luxoria-lot2.js":
                case "/luxoria-lot3.js":
                case "/python-sports-ui.js":
                case "/python-refinements.js":
                case "/luxoria-navigation.js":
                case "/luxoria-upgrade.js":
                case "/python-matchday.js":
                    // Only these exact paths reach this branch, so the opened asset is always one
                    // of the listed scripts.
                    return new WebResourceResponse("application/javascript", "utf-8", mainActivity.getAssets().open(webResourceRequest.getUrl().getPath().substring(1)));
                case "/__fenvarex/health":
                    // The body is a constant JSON object with status 200 for every call.
                    byte[] bytes = "{\"lunova\":true,\"native\":true}".getBytes(Charsets.UTF_8);
                    return MainActivity.textResponse("application/json", 200, bytes);
                case "/__fenvarex/proxy":
                    Map<String, String> requestHeaders = webResourceRequest.getRequestHeaders();
                    // The fetch destination defaults to empty when the header map or the
                    // Sec-Fetch-Dest header is missing.
                    String fetchDest = "";
                    if (requestHeaders != null) {
                        // Header names are matched case-insensitively
                        Map.Entry<String, String> destEntry = null;
                        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                            String key = entry.getKey();
                            if (key != null && key.equalsIgnoreCase("Sec-Fetch-Dest")) {
                                destEntry = entry;
                                break;
                            }
                        }
                        if (destEntry != null && destEntry.getValue() != null) {
                            fetchDest = destEntry.getValue().toLowerCase(Locale.ROOT);
                        }
                    }
                    // Main-frame requests, and destinations that are a document, frame, embed,
                    // object, script or any worker type, get 403. Everything else, including
                    // image, fetch or an empty destination, is forwarded with query parameter u as
                    // the target and the original headers. For example, Sec-Fetch-Dest: image
                    // passes, while Sec-Fetch-Dest: script is refused.
                    if (!webResourceRequest.isForMainFrame()) {
                        String[] blockedDestinations = {"document", "iframe", "frame", "embed", "object", "script", "worker", "sharedworker", "serviceworker"};
                        // The capacity is sized for the nine entries, so filling the set does not
                        // rehash.
                        int capacity = MapsKt.mapCapacity(9);
                        LinkedHashSet<String> blockedSet = new LinkedHashSet<>(capacity);
                        for (int index = 0; index < 9; index++) {
                            blockedSet.add(blockedDestinations[index]);
                        }
                        if (!blockedSet.contains(fetchDest)) {
                            return MainActivity.fetchProxied(mainActivity, webResourceRequest.getUrl().getQueryParameter("u"), webResourceRequest.getRequestHeaders());
                        }
                    }
                    byte[] bytes2 = "Interdit".getBytes(Charsets.UTF_8);
                    return MainActivity.textResponse("text/plain", 403, bytes2);
                default:
                    String fontPath = webResourceRequest.getUrl().getPath();
                    if (fontPath == null) {
                        fontPath = "/";
                    }
                    // Font names may hold only lower-case letters, digits and hyphens.
                    // /fonts/inter-bold.woff2 matches, but paths with extra slashes or dots fall
                    // through to the 404 below.
                    if (Pattern.compile("/fonts/[a-z0-9-]+\\.woff2").matcher(fontPath).matches()) {
                        AssetManager assets2 = mainActivity.getAssets();
                        String fontAsset = StringsKt.removePrefix(fontPath, "/");
                        return new WebResourceResponse("font/woff2", null, assets2.open(fontAsset));
                    }
                    byte[] bytes3 = "Introuvable".getBytes(Charsets.UTF_8);
                    return MainActivity.textResponse("text/plain", 404, bytes3);
            }
        } catch (Exception unused) {
            // Any failure, such as an asset missing from the package, becomes a plain-text 500
            // instead of a WebView error.
            byte[] bytes4 = "Erreur interne".getBytes(Charsets.UTF_8);
            return MainActivity.textResponse("text/plain", 500, bytes4);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // This string overload and the request overload below share the same decision in
        // shouldHandleExternally.
        Uri uri = Uri.parse(str);
        return shouldHandleExternally(uri);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        return shouldHandleExternally(url);
    }
}

/*
 * Test side of the page: a Robolectric WebView shadow records every script the app evaluates along
 * with its callback. Static helpers use that record to read back the JSON events sent to
 * window.onNative, to answer a script as the page would, and to list the playback states for one
 * generation. Other helpers launch MainActivity from its launcher intent and run the main looper,
 * either until it is idle or in 10 ms steps until a condition holds. A small JDK HttpServer serves
 * the "media" test resources. Tests must name Page in @Config(shadows) for of() and events() to
 * work.
 */
package app.fenvarex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test side of the page: a WebView shadow that keeps every script the app runs in the page, so
 * the events sent to window.onNative can be read back, and the app started from its launcher.
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {
    /**
     * The scripts list and the callbacks list are filled in the same call, so index i in both
     * belongs to one evaluateJavascript, and a callback may be null.
     */
    public final List<String> scripts = new ArrayList<>();
    public final List<ValueCallback<String>> callbacks = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        callbacks.add(callback);
        // Still calls the base shadow so Robolectric's own WebView record stays intact.
        super.evaluateJavascript(script, callback);
    }

    /** Answers the last script that contains the given text, as the page would. */
    public static void answer(MainActivity activity, String scriptPart, String value) {
        Page page = of(activity);
        // Searches from the newest script, so when the same script was sent more than once, the
        // latest one is answered.
        for (int i = page.scripts.size() - 1; i >= 0; i--) {
            if (page.scripts.get(i).contains(scriptPart)) {
                page.callbacks.get(i).onReceiveValue(value);
                return;
            }
        }
        throw new AssertionError("no script with " + scriptPart);
    }

    public static MainActivity launch() {
        // Starting from the launcher intent gives the activity the intent a home screen would
        // send, and setup() runs create, start and resume before idle() drains posted work.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.fenvarex.tv");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    public static Page of(MainActivity activity) {
        // The cast holds only because the test class names Page as the WebView shadow.
        return (Page) Shadow.extract(activity.web);
    }

    public static MainActivity.Bridge bridge(MainActivity activity) {
        return (MainActivity.Bridge) shadowOf(activity.web).getJavascriptInterface("Fenvarex");
    }

    /** The events the page received through window.onNative, oldest first. */
    public static List<JSONObject> events(MainActivity activity, String type) {
        List<JSONObject> events = new ArrayList<>();
        String prefix = "window.onNative&&window.onNative(";
        // Iterates over a copy, so a script added while the loop runs cannot break the iteration.
        for (String script : new ArrayList<>(of(activity).scripts)) {
            if (script.startsWith(prefix)) {
                JSONObject event;
                try {
                    // Drops the prefix and the last character, taking the closing parenthesis. For
                    // example "window.onNative&&window.onNative({\"type\":\"size\"})" yields
                    // {"type":"size"}, and anything that does not parse fails the test.
                    event = new JSONObject(script.substring(prefix.length(), script.length() - 1));
                } catch (JSONException e) {
                    throw new AssertionError(script, e);
                }
                // A null type keeps every event.
                if (type == null || type.equals(event.optString("type"))) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /** The states the page was sent for a generation, in order. */
    public static List<String> states(MainActivity activity, int generation) {
        List<String> states = new ArrayList<>();
        for (JSONObject event : events(activity, "state")) {
            // optInt gives 0 when "gen" is missing, so asking for generation 0 would also match
            // events without a generation.
            if (event.optInt("gen") == generation) {
                states.add(event.optString("state"));
            }
        }
        return states;
    }

    public static boolean runUntilState(MainActivity activity, String state) throws InterruptedException {
        // Uses the activity's current generation and waits up to 20 s of real time.
        return runUntil(() -> states(activity, activity.generation).contains(state), 20000);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the clock run, 10 ms at a time, until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long realMillis) throws InterruptedException {
        // The deadline is wall-clock time, not the Robolectric clock.
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the main looper's clock 10 ms and then sleeps 2 ms of real time so
            // server and player threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        return true;
    }

    /** A server on this machine that serves the files under the test resource folder "media". */
    public static HttpServer mediaServer() throws IOException {
        // Port 0 lets the system choose a free port, which address() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request path maps straight onto the resource "/media" + path, and a missing
            // resource answers 404 with -1, meaning no body.
            try (InputStream in = Page.class.getResourceAsStream("/media" + path)) {
                if (in == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] bytes = in.readAllBytes();
                    // Only names ending in ".ts" are sent as MPEG-TS, and everything else,
                    // "/playlist" included, is sent as an HLS playlist.
                    exchange.getResponseHeaders().set("Content-Type", path.endsWith(".ts") ? "video/mp2t" : "application/vnd.apple.mpegurl");
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                }
            }
            // Closes each exchange so the client sees the response end.
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String address(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}

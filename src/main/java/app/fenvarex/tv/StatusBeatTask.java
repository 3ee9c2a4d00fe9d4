/*
 * The status beat: posts the JSON payload that MainActionTask case 3 built to the beat_url setting.
 * A 2xx answer records "last" = now in the secret preferences, anything else (or no answer)
 * records "fail" = now; either way the activity's beat-in-progress flag is cleared.
 */
package app.fenvarex.tv;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class StatusBeatTask implements Runnable {
    public final MainActivity activity;
    public final long now;
    public final String payload;

    public StatusBeatTask(MainActivity activity, long now, String payload) {
        this.activity = activity;
        this.now = now;
        this.payload = payload;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(activity.getString(R.string.beat_url)).openConnection();
            try {
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                ok = code >= 200 && code < 300;
            } finally {
                conn.disconnect();
            }
        } catch (Exception ignored) {
        }
        activity.getSecretPrefs().edit().putLong(ok ? "last" : "fail", now).apply();
        activity.beatRunning = false;
    }
}

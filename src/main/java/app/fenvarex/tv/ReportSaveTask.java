/*
 * Writes a diagnostic report into the public Downloads folder through MediaStore and then tells
 * the page the outcome. The report is a PDF when success is true and UTF-8 CSV otherwise. The
 * entry is inserted as pending, written, and only then marked not pending. A failure deletes the
 * entry, sends reportSaved with success false and posts action 5; success sends the format and URI
 * and posts action 4.
 */
package app.fenvarex.tv;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

public final class ReportSaveTask implements Runnable {

    public ReportSaveTask(boolean success, MainActivity activity, String content) {
        this.success = success;
        this.activity = activity;
        this.content = content;
    }

    public final boolean success;

    public final MainActivity activity;

    public final String content;

    @Override
    public final void run() {
        boolean success = this.success;
        MainActivity mainActivity = this.activity;
        String content = this.content;
        Handler handler = mainActivity.mainHandler;
        Uri uri = null;
        try {
            // Here the success flag only picks the format: true gives pdf, false gives csv.
            String format = success ? "pdf" : "csv";
            ContentValues contentValues = new ContentValues();
            StringBuilder sb = new StringBuilder();
            sb.append("python-tv-diagnostic-");
            // A millisecond timestamp in the display name keeps successive reports from sharing a
            // name.
            sb.append(System.currentTimeMillis());
            sb.append(".");
            sb.append(format);
            contentValues.put("_display_name", sb.toString());
            contentValues.put("mime_type", success ? "application/pdf" : "text/csv");
            // relative_path, is_pending and MediaStore.Downloads need Android 10 or later.
            contentValues.put("relative_path", String.valueOf(Environment.DIRECTORY_DOWNLOADS) + "/LuxoriaTV");
            // Other apps do not see a pending entry until the flag is cleared after writing.
            contentValues.put("is_pending", 1);
            uri = mainActivity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            // A null insert becomes an exception so the shared failure path reports it.
            if (uri == null) {
                throw new IOException("T\u00e9l\u00e9chargements indisponibles");
            }
            if (success) {
                // PDF rendering and writing are left to the activity, given the target URI.
                mainActivity.exportPdf(content, uri);
            } else {
                OutputStream outputStream = mainActivity.getContentResolver().openOutputStream(uri);
                if (outputStream == null) {
                    throw new IOException("Destination inaccessible");
                }
                Charset charset = Charsets.UTF_8;
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, charset);
                // The writer wraps the MediaStore stream, so closing it also closes that stream.
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter, 8192);
                try {
                    bufferedWriter.write(content);
                } catch (Throwable writeError) {
                    // Close the writer while keeping the write failure as the primary error
                    CloseableKt.closeFinally(bufferedWriter, writeError);
                    throw writeError;
                }
                // The normal close flushes the 8192-character buffer; without it, short reports
                // would stay unwritten.
                CloseableKt.closeFinally(bufferedWriter, null);
            }
            // Clearing the values means the update changes only is_pending, not the name, type or
            // path.
            contentValues.clear();
            contentValues.put("is_pending", 0);
            mainActivity.getContentResolver().update(uri, contentValues, null, null);
            String json = new JSONObject().put("type", "reportSaved").put("success", true).put("format", format).put("uri", uri.toString()).toString();
            mainActivity.sendEvent(json);
            handler.post(new MainActionTask(mainActivity, 4));
        } catch (Exception unused) {
            // The pending entry is removed so no partial file is left in Downloads; a failing
            // delete is ignored.
            if (uri != null) {
                try {
                    mainActivity.getContentResolver().delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            String failureJson;
            try {
                // put only throws for a null name or non-finite number, and neither occurs with
                // these values.
                failureJson = new JSONObject().put("type", "reportSaved").put("success", false).toString();
            } catch (JSONException e) {
                throw rethrowUnchecked(e);
            }
            mainActivity.sendEvent(failureJson);
            handler.post(new MainActionTask(mainActivity, 5));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Runs one action on MainActivity, chosen by the integer given at construction, so one Runnable
 * class serves many posted callbacks. Case 0 starts a silent install of a downloaded update once
 * preferences mark it ready. Case 2 checks whether the license wall is showing in the web page,
 * and case 3 sends a rate-limited status beat on a background thread. Case 19 recreates the
 * activity unless it has restarted too often, in which case it shows a blocking message. The other
 * cases show toasts or forward to MainActivity.Bridge, and flags on the activity stop the same
 * work from starting twice.
 */
package app.fenvarex.tv

import android.graphics.Color
import android.widget.Toast
import org.json.JSONObject

class MainActionTask(
        private val config: MainActivity,
        private val sdkInt: Int
    ) : Runnable {
        override fun run() {
            when (sdkInt) {
                0 -> {
                    // installing stays true while an install runs, and ApkInstallTask clears it on
                    // failure, so a second post cannot start a parallel install.
                    if (config.installing) return
if (!config.canSilentInstall()) return
if (config.getPrefs().getString("state", "") != "ready") return
// The download id, the expected SHA-256 hex digest and the target version code come from the same
// preferences that hold the ready state.
val dl = config.getPrefs().getLong("id", -1L)
val digest = config.getPrefs().getString("digest", "") ?: ""
val version = config.getPrefs().getInt("version", 0)
// Set before the thread starts, so the flag is already up if another case-0 task runs first.
config.installing = true
Thread(ApkInstallTask(config, dl, digest, version)).start()
                }
                1 -> {
                    config.stopDiagnostic()
config.workerThread.quitSafely()
                }
                2 -> {
                    if (config.isFinishing || config.isDestroyed) return
    if (!config.getLicense().isLicensed()) return // Only check if gate is locked
    // When the activity is finishing or the WebView is flagged as too old, the native overlay is
    // shown directly instead of asking the page.
    if (config.finishing || config.webViewTooOld) {
        config.showLicenseOverlay()
        return
    }
    // The script returns true only if an element with id lxWall is attached, not hidden,
    // displayed, visible and more than half opaque. The result goes to JsResultCallback with
    // selector 1.
    config.web.evaluateJavascript(
        "(function(){var w=document.getElementById('lxWall');if(!w||!w.isConnected||w.hidden)return false;var s=getComputedStyle(w);return s.display!=='none'&&s.visibility!=='hidden'&&+s.opacity>0.5})()",
        JsResultCallback(config, 1)
    )
                }
                3 -> {
                    val now = System.currentTimeMillis()
                    // 43200000 ms is 12 hours since the last recorded beat.
                    if ((now - config.getSecretPrefs().getLong("last", 0L)) < 43200000L) return
if (config.beatRunning) return
// 1800000 ms is 30 minutes since a recorded failure.
if ((now - config.getSecretPrefs().getLong("fail", 0L)) < 1800000L) return
config.beatRunning = true // One beat in progress.
// The UUID is created once and kept in the secret preferences, so every beat carries the same id.
var id = config.getSecretPrefs().getString("id", null)
if (id == null) {
    id = java.util.UUID.randomUUID().toString()
    config.getSecretPrefs().edit().putString("id", id).apply()
}
// k is "tv" only when the UI mode service reports television mode.
val tv = (config.getSystemService(android.content.Context.UI_MODE_SERVICE) as android.app.UiModeManager).currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
val payload = JSONObject()
    .put("id", id)
    .put("v", "1.6.6")
    .put("m", android.os.Build.MODEL ?: "")
    .put("a", android.os.Build.VERSION.RELEASE ?: "")
    .put("k", if (tv) "tv" else "phone")
    .put("app", "player")
    .put("vc", config.getVersionCode())
    .toString()
Thread(StatusBeatTask(config, now, payload)).start()
                }
                4 -> {
                    Toast.makeText(config, "Rapport enregistré dans Téléchargements / LuxoriaTV", Toast.LENGTH_LONG).show()
                }
                5 -> {
                    Toast.makeText(config, "Échec de l’enregistrement du rapport", Toast.LENGTH_LONG).show()
                }
                // Cases 6 to 18 pass the activity to the MainActivity.Bridge method named in each
                // branch.
                6 -> { MainActivity.Bridge.castStop2(config) }
                7 -> { MainActivity.Bridge.stop2(config) }
                8 -> { MainActivity.Bridge.castPick2(config) }
                9 -> { MainActivity.Bridge.exit2(config) }
                10 -> { MainActivity.Bridge.pause2(config) }
                11 -> { MainActivity.Bridge.shareDiagnosticPdfFailed(config) }
                12 -> { MainActivity.Bridge.installPreparedUpdate2(config) }
                13 -> { MainActivity.Bridge.playExternalRefresh(config) }
                14 -> { MainActivity.Bridge.resume2(config) }
                15 -> { MainActivity.Bridge.vlcInstall2(config) }
                16 -> { MainActivity.Bridge.castToggle2(config) }
                17 -> { MainActivity.Bridge.licRefresh2(config) }
                18 -> { MainActivity.Bridge.diagnosticCancel2(config) }
                19 -> {
                    // Once finishing is set, further restart requests return here, and case 2
                    // shows the overlay instead of querying the page.
                    if (config.isFinishing || config.isDestroyed || config.finishing) return
    config.finishing = true
    // Playback errors are ignored so the restart still goes ahead.
    try { config.stopPlayback() } catch (e: Exception) { }
    val now = android.os.SystemClock.elapsedRealtime()
    // restartTimes belongs to MainActivity's companion, so it survives recreate and counts restarts
    // across instances in elapsed-realtime milliseconds.
    val recent = MainActivity.restartTimes
    // Only timestamps from the last 60 seconds are kept. For example, restarts at 0 s, 20 s and 50
    // s leave three entries, which triggers the message.
    recent.removeAll { now - it > 60_000L }
    recent.add(now)
    // More than two restarts within a minute: show a message instead of recreating again.
    if (recent.size > 2) {
        // If the WebView has no ViewGroup parent, nothing is shown and the activity is not
        // recreated.
        val contentLayout = config.web.parent as? android.view.ViewGroup ?: return
        val density = config.resources.displayMetrics.density
        val box = android.widget.LinearLayout(config).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER
            setBackgroundColor(MainActivity.BG_COLOR)
            val horizontalPad = (32 * density).toInt()
            setPadding(horizontalPad, (24 * density).toInt(), horizontalPad, (24 * density).toInt())
        }
        box.addView(android.widget.TextView(config).apply {
            text = "L’affichage de l’application s’est arrêté de façon répétée. Fermez puis relancez l’application."
            setTextColor(Color.WHITE)
            textSize = 20f
            gravity = android.view.Gravity.CENTER
        }, android.widget.LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        val retry = android.widget.Button(config).apply {
            text = "Quitter"
            isFocusable = true
            // finishAffinity closes this activity and the ones below it in the same task.
            setOnClickListener { config.finishAffinity() }
        }
        box.addView(retry, android.widget.LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = (24 * density).toInt() })
        box.isClickable = true // Blocks clicks on the views underneath.
        // Added last at full size, the box draws above the WebView and its siblings in that
        // parent.
        contentLayout.addView(box, android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT
        ))
        retry.post(FocusButtonTask(retry, 1))
        return
    }
    // Reached only while the count of recent restarts is two or fewer.
    config.recreate()
                }
                else -> {
                    // Any selector not listed above runs MainActivity's deferred action.
                    config.runDeferredAction()
                }
            }
        }
    }

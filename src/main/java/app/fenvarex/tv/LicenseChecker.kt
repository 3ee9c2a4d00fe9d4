/*
 * Works out a license lock state from a signed server response cached in shared preferences,
 * measured against a clock that resists being set back. The constructor records the first-launch
 * time and starts a counter that updateClock extends on every call. getServerTime combines that
 * counter with the highest known server time and the wall clock. getLicenseState runs the cached
 * response through parseLicense, which rejects anything that does not match the app id, the
 * computed code and the signature, and then maps it with the grace periods to "none", "fake",
 * "net" or "pay". toJsonString exposes the same data for display, and fetchJson is a standalone
 * HTTP helper.
 */
package app.fenvarex.tv

import android.content.Context
import android.os.Build
import android.provider.Settings
import crypto.LicenseCrypto
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class LicenseChecker(@JvmField val context: Context) {
    /**
     * Keys used here are "first" (first launch, seconds), "mono", "mono_e" and "mono_b" (clock
     * state), "max_srv", and "resp" (the cached response JSON).
     */
    private val prefs = context.getSharedPreferences("luxoria_lic2", Context.MODE_PRIVATE)
    private val strict = true
    /**
     * Grace periods are in seconds: 259200 is 3 days with no usable response, 604800 is 7 days
     * offline for paid or expired licenses, and 2592000 is 30 days before a free response counts
     * as stale.
     */
    private val freeGrace = 259200L
    private val offlineGrace = 604800L
    private val staleness = 2592000L
    private val appId = "player"
    /**
     * Both values are computed once, on first access. The pin must equal the "d" field of a stored
     * response, and a false codeVerified makes every state "fake".
     */
    private val strongExpectedPin by lazy { LicenseCheck(this, 1).a() as String }
    private val codeVerified by lazy { LicenseCheck(this, 0).a() as Boolean }

    @Volatile var initialized = false
    init {
        // Written only when absent, so later launches keep the original start of the free grace
        // period.
        if (prefs.getLong("first", 0) == 0L) prefs.edit().putLong("first", System.currentTimeMillis() / 1000).apply()
        updateClock()
    }

    private fun getBootCount(): String {
        return try {
            // BOOT_COUNT exists from API 24. On older devices or on any error, the empty string
            // turns off the boot comparison in updateClock.
            if (Build.VERSION.SDK_INT >= 24) Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT).toString() else ""
        } catch (_: Exception) {
            ""
        }
    }

    // Accumulates elapsed realtime across calls; time is only added while the boot count is unchanged.
    @Synchronized
    private fun updateClock() {
        val now = android.os.SystemClock.elapsedRealtime()
        val boot = getBootCount()
        // -1 means there is no previous sample, so the first call only records a baseline.
        val lastReal = prefs.getLong("mono_e", -1L)
        val lastBoot = prefs.getString("mono_b", null)
        var mono = prefs.getLong("mono", 0L)
        // elapsedRealtime restarts at zero after a reboot, so a lower reading adds nothing. For
        // example, a stored 5000 ms and a current 65000 ms add 60000 ms.
        if (lastReal >= 0L && now >= lastReal && (boot.isEmpty() || boot == lastBoot)) {
            mono += now - lastReal
        }
        // Always written, so the next call measures from this sample. @Synchronized stops two
        // calls on this instance from adding the same interval twice.
        prefs.edit().putLong("mono", mono).putLong("mono_e", now).putString("mono_b", boot).apply()
    }

    private fun getServerTime(d: VerificationResult?): Long {
        updateClock()
        val maxs = prefs.getLong("max_srv", 0L)
        val mono = prefs.getLong("mono", 0L)
        val wall = System.currentTimeMillis() / 1000
        
        // A response's own "now" can raise the base above the stored maximum but never lower it.
        val bestSrv = kotlin.math.max(maxs, d?.now ?: 0L)
        val monoSec = kotlin.math.max(0L, mono / 1000)
        
        // The later of the wall clock and the last known server time advanced by the monotonic clock.
        val monoProjected = bestSrv + monoSec
        // For example, wall 1000, best server time 800 and 500 accumulated seconds give 1300, so
        // moving the device clock back cannot drop the result below server time plus elapsed time.
        val effective = kotlin.math.max(wall, monoProjected)
        return effective
    }

    fun getLicenseState(): String {
        if (!strict) return "none"

        if (!codeVerified) return "fake"

        // A response that fails to parse or verify is treated the same as no response.
        val resp = prefs.getString("resp", null)
        val d = if (resp != null) {
            try { parseLicense(JSONObject(resp)) } catch(e: Exception) { null }
        } else null

        val effectiveNow = getServerTime(d)
        // The default only matters if "first" was removed after init.
        val first = prefs.getLong("first", System.currentTimeMillis() / 1000)

        if (d == null) {
            // No verified response: grace period counted from the first launch.
            if (effectiveNow - first > freeGrace) return "net"
            return "none"
        }

        // licenseValue is read as an end time in seconds: the license is valid while that time is
        // still ahead of the effective clock.
        val validByTime = d.licenseValue > effectiveNow
        val expired = d.expiresAt > 0 && effectiveNow >= d.expiresAt
        val paid = d.mode == "paid"
        val verifiedAt = d.now

        // Paid or expired responses need lic still in the future and a verification within 7 days.
        // Free, unexpired ones only need a verification within 30 days, so a free response with
        // now 1000 becomes "net" once the effective time passes 1000 + 2592000.
        if (paid || expired) {
            if (!validByTime) return "pay"
            if (effectiveNow - verifiedAt > offlineGrace) return "net"
            return "none"
        } else {
            if (effectiveNow - verifiedAt > staleness) return "net"
            return "none"
        }
    }

    // Accepts a stored response only if it belongs to this app and code and carries a valid signature.
    private fun parseLicense(obj: JSONObject): VerificationResult? {
        val app = obj.optString("a"); val dCode = obj.optString("d")
        // A response whose d differs from the computed pin is rejected before the signature is
        // checked.
        if (app != appId || dCode != strongExpectedPin) return null
        val ok = obj.optBoolean("ok", false)
        val mode = obj.optString("mode")
        val exp = obj.optLong("exp", 0)
        val now = obj.optLong("now", 0)
        val lic = obj.optLong("lic", 0)
        // && binds tighter than ||, so this rejects now <= 0 or any mode other than free or paid.
        if (now <= 0 || mode != "free" && mode != "paid") return null
        val okStr = if (ok) "1" else "0"
        // The signed text is the seven fields joined by "|" in this exact order, with ok written
        // as "1" or "0". Changing the order or the number format breaks every stored signature.
        val canonical = listOf(app, dCode, okStr, mode, exp.toString(), now.toString(), lic.toString()).joinToString("|")
        if (PUBLIC_KEY.isEmpty()) return null
        if (!LicenseCrypto.verifySignature(canonical, obj.optString("sig"))) return null
        return VerificationResult(ok, mode, exp, now, lic)
    }

    /**
     * True whenever the state is anything other than "none", that is, whenever the gate is locked.
     */
    fun isLicensed(): Boolean = getLicenseState() != "none"

    fun toJsonString(): String {
        val resp = prefs.getString("resp", null)
        val d = if (resp != null) {
            try { parseLicense(JSONObject(resp)) } catch(e: Exception) { null }
        } else null
        val obj = JSONObject()
            .put("lock", getLicenseState()).put("strict", strict).put("app", appId).put("code", strongExpectedPin)
        try {
            // msg and ann come from the raw stored JSON without going through parseLicense, so
            // they are included even when d is null. A parse error just leaves them out.
            val last = prefs.getString("resp", null)
            if (last != null) {
                val lobj = JSONObject(last)
                obj.put("msg", lobj.optString("msg"))
                    .put("ann", lobj.optLong("ann", 0))
            }
        } catch (_: Exception) {}
        
        if (d != null) {
            // Here "now" is the effective clock, not the response's own timestamp.
            obj.put("exp", d.expiresAt).put("lic", d.licenseValue).put("mode", d.mode).put("now", getServerTime(d))
        }
        return obj.toString()
    }

    companion object {
        const val PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEeJX2p76S6daDLto7b/wf72FFTABgLINOpqLGukD0locN+nO+DTyhxdNhke0VM1AV3wpk1VTvsZlS4BcXVXuzww=="

        /** Returns null on a non-200 response or any error. */
        fun fetchJson(url: String): JSONObject? {
            return try {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.useCaches = false
                    conn.setRequestProperty("User-Agent", "Acme/1.0 (Android)")
                    if (conn.responseCode != 200) return null
                    // The body is cut to 8192 characters before parsing, so a longer body becomes
                    // invalid JSON and the catch returns null. Connect and read each time out
                    // after 8 s.
                    JSONObject(conn.inputStream.bufferedReader().use { it.readText() }.take(8192))
                } finally {
                    // Runs on every path, including the early non-200 return.
                    conn.disconnect()
                }
            } catch (_: Exception) {
                null
            }
        }
    }
}

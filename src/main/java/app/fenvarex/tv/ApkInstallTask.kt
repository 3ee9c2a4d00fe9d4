/*
 * Runs on its own thread, started by MainActionTask case 0 with values read from preferences. The
 * session targets this app's own package in full install mode, and from API 31 it asks for no user
 * confirmation. Every failure, from a missing file to a wrong digest or version, ends in one catch
 * that abandons the session and rolls back the running flag and the installing state. The commit
 * outcome is delivered later as a broadcast to this package.
 */
package app.fenvarex.tv

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Build

// Copies the downloaded APK into an install session while hashing it; the session is committed only
// when the SHA-256 matches the expected digest and the version is newer than the installed one.
    class ApkInstallTask(
        private val activity: MainActivity,
        private val id: Long,
        private val digest: String,
        private val version: Int
    ) : Runnable {
            override fun run() {
                // Declared outside try so the catch can abandon a session opened before the error.
                var session: android.content.pm.PackageInstaller.Session? = null
            try {
                // A download id that DownloadManager cannot resolve ends here with an IOException.
                val uri = (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                    .getUriForDownloadedFile(id) ?: throw java.io.IOException("APK absent")
                val installer = activity.packageManager.packageInstaller
                session = installer.openSession(installer.createSession(
                    android.content.pm.PackageInstaller.SessionParams(
                        android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL
                    ).apply {
                        setAppPackageName(activity.packageName)
                        // setRequireUserAction exists only from API 31, so on older versions the
                        // system alone decides whether to prompt.
                        if (Build.VERSION.SDK_INT >= 31) setRequireUserAction(
                            android.content.pm.PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED
                        )
                    }
                ))
                // The hash covers exactly the bytes written to the session, so the check below
                // applies to what gets installed.
                val md = java.security.MessageDigest.getInstance("SHA-256")
                activity.contentResolver.openInputStream(uri).use { inStream ->
                    if (inStream == null) throw java.io.IOException("APK illisible")
                    // A length of -1 means the size is not known in advance.
                    session.openWrite("acme.apk", 0, -1).use { out ->
                        val buf = ByteArray(65536)
                        var n = inStream.read(buf)
                        while (n >= 0) {
                            // Zero-length reads are skipped, and the loop stops when read returns
                            // -1 at end of stream.
                            if (n > 0) { md.update(buf, 0, n); out.write(buf, 0, n) }
                            n = inStream.read(buf)
                        }
                        // Flushes the written bytes to storage before the stream closes and the
                        // session is committed.
                        session.fsync(out)
                    }
                }
                // Each byte becomes two lowercase hex digits, and equals is case-sensitive, so the
                // stored digest must also be lowercase.
                if (!md.digest().joinToString("") { "%02x".format(it) }.equals(digest)) throw SecurityException("Fichier non validé")
                // Only a newer version is installed.
                if (version <= activity.getVersionCode()) throw SecurityException("Fichier non validé")
                // Written before commit, so if anything after this throws, the catch turns
                // "installing" back into "ready".
                activity.getPrefs().edit()
                    .putString("state", "installing")
                    .putInt("installingFrom", activity.getVersionCode())
                    .apply()
                // FLAG_MUTABLE is needed from API 31 so the installer can add its status extras to
                // the result broadcast, and setPackage keeps that broadcast within this app.
                val pi = android.app.PendingIntent.getBroadcast(
                    activity, 7,
                    Intent("app.fenvarex.tv.INSTALL_RESULT").setPackage(activity.packageName),
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT
                        or (if (Build.VERSION.SDK_INT >= 31) android.app.PendingIntent.FLAG_MUTABLE else 0)
                )
                session.commit(pi.intentSender)
                session.close()
            } catch (e: Exception) {
                // Errors from abandon are swallowed so the flag and state reset below still run.
                try { session?.abandon() } catch (_: Exception) {}
                activity.installing = false
                // Failed before commit: return to the ready state so the update can be tried again.
                if (activity.getPrefs().getString("state", "") == "installing")
                    activity.getPrefs().edit().putString("state", "ready").apply()
            }
            }
        }

/*
 * Produces one of two values for its LicenseChecker host, chosen by mode. A non-zero mode hashes
 * the Android ID into a short device code and returns it as a String, or an empty string on any
 * exception. Mode 0 returns a Boolean. It is true when no well-formed pin is configured, or when
 * the SHA-256 of one of the app's signing certificates equals a pin. Otherwise it is false,
 * including when the signers cannot be read.
 */
package app.fenvarex.tv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class LicenseCheck extends Lambda implements i1.a_2 {
    /**
     * Zero selects the signing-certificate check in a(); any other value selects the device code.
     */
    public final int mode;
    public final LicenseChecker host;

    public LicenseCheck(LicenseChecker licenseChecker, int i) {
        super(0);
        this.mode = i;
        this.host = licenseChecker;
    }

    @Override
    public Object a() {
        if (this.mode != 0) {
            // Eight-character device code derived from the Android ID.
            LicenseChecker licenseChecker = this.host;
            licenseChecker.getClass();
            try {
                String str = "x";
                String string = Settings.Secure.getString(licenseChecker.context.getContentResolver(), "android_id");
                // A null Android ID falls back to "x", so hashing still runs and a code is still
                // produced.
                if (string == null) {
                    string = str;
                }
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                byte[] bytes = "luxoria-player:".concat(string).getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                byte[] digest = instance.digest(bytes);
                IntRange range = RangesKt.until(0, 8);
                ArrayList chars = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator it = range.iterator();
                while (it.hasNext()) {
                    // Each digest byte masked with 0x1f gives an index from 0 to 31 into the
                    // 32-character alphabet. For example, byte 0xA7 gives 7, which is H.
                    chars.add(Character.valueOf("ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
                            .charAt(digest[((IntIterator) it).nextInt()] & 0x1f)));
                }
                return CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
            } catch (Exception e) {
                return "";
            }
        } else {
            // Signing certificate check against the pinned SHA-256 fingerprints.
            LicenseChecker licenseChecker2 = this.host;
            // Pins are a comma-separated list; each entry is normalized in the loop below before
            // the length filter.
            Iterable pins = StringsKt.split("4EA91E29625D3E3BC4E48813451459DA55D804B55A59EF2B6CDCD51820A19E7F", new char[]{','}, false, 0);
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(pins, 10));
            Iterator it = pins.iterator();
            while (true) {
                boolean hasPins = true;
                if (!it.hasNext()) {
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        // Only 64-character entries survive, which is the length of a SHA-256
                        // digest written as hex.
                        if (((String) next).length() == 64) {
                            arrayList2.add(next);
                        }
                    }
                    if (arrayList2.isEmpty()) {
                        hasPins = false;
                    }
                    // With no usable pin, the check passes rather than rejecting every signature.
                    if (!hasPins) {
                        return Boolean.TRUE;
                    }
                    Context context = licenseChecker2.context;
                    Collection list;
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        Signature[] signers = null;
                        // On API 28 and later, SigningInfo is read: the apk content signers when
                        // there are several, otherwise the certificate history. Older releases use
                        // the signatures field.
                        if (Build.VERSION.SDK_INT >= 28) {
                            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                            SigningInfo signingInfo = packageInfo.signingInfo;
                            if (signingInfo != null) {
                                signers = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
                            }
                        } else {
                            signers = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                        }
                        if (signers == null) {
                            signers = new Signature[0];
                        }
                        ArrayList arrayList3 = new ArrayList(signers.length);
                        for (Signature signature : signers) {
                            byte[] digest2 = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                            Intrinsics.checkNotNullExpressionValue(digest2, "digest(...)");
                            // Each certificate hash is written with HEX_UPPER, two upper-case
                            // digits per byte, so it is compared against upper-cased pins.
                            arrayList3.add(ArraysKt.joinToString(digest2, "", "", "", -1, "...", HexFormatter.HEX_UPPER));
                        }
                        list = arrayList3;
                    } catch (Exception e) {
                        // Any failure reading package info or hashing replaces the list with
                        // an empty list.
                        list = CollectionsKt.emptyList();
                    }
                    // With no certificate hashes to compare, the check fails.
                    if (list.isEmpty()) {
                        return Boolean.FALSE;
                    }
                    for (Object hash : list) {
                        if (arrayList2.contains((String) hash)) {
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                }
                // Each entry is trimmed, upper-cased with Locale.ROOT, and has every ":" replaced
                // with an empty string before being collected.
                String fingerprint = StringsKt.trim((CharSequence) it.next()).toString().toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(fingerprint, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                arrayList.add(StringsKt.replace(fingerprint, ":", "", false));
            }
        }
    }
}

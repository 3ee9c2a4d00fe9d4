/*
 * Checks four rules by calling the app classes directly. It checks the device code and the signer
 * check in LicenseCheck, rejection of a signature from any key but the pinned one, the proxy
 * rewriting of playlist lines in PlaylistUrlRewriter, and the messages PlaybackListener sends to
 * the page as "diagnostic" events. Most tests launch MainActivity first so the classes have a real
 * activity to work with.
 */
package app.fenvarex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.provider.Settings;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;

import crypto.LicenseCrypto;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first commit's own rules, run through the real classes once their names are mended. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class MendsTest {
    @Test
    public void deviceCodeAndSignerPin() throws Exception {
        MainActivity activity = Page.launch();
        // Sets a known android_id so the expected code can be computed here.
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2c3");
        // The expected code is the SHA-256 of "luxoria-player:" plus the android id, and its first
        // 8 bytes each choose a letter.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("luxoria-player:a1b2c3".getBytes("UTF-8"));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Masking with 0x1f gives 0 to 31 even for negative bytes, an index into the 32-symbol
            // alphabet without I, O, 0 or 1. For example 0x2A gives 10, which is 'L', and -1 gives
            // 31, which is '9'.
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(digest[i] & 0x1f));
        }
        LicenseChecker checker = new LicenseChecker(activity);
        // LicenseCheck with 1 returns the device code, and with 0 it returns the result of the
        // signer check.
        assertEquals(code.toString(), new LicenseCheck(checker, 1).a());
        // The host's package is not signed by the pinned certificate.
        assertEquals(Boolean.FALSE, new LicenseCheck(checker, 0).a());
        // A failed signer check leaves the checker in the "fake" state.
        assertEquals("fake", checker.getLicenseState());
    }

    @Test
    public void signatureNotOfThePinnedKeyIsRefused() throws Exception {
        // A fresh P-256 key pair, so the signature is valid ECDSA but from a key that is not
        // pinned.
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        java.security.Signature signer = java.security.Signature.getInstance("SHA256withECDSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update("player|CODE|1|paid|0|1|2".getBytes("UTF-8"));
        String signature = android.util.Base64.encodeToString(signer.sign(), android.util.Base64.NO_WRAP);
        // Both a well-formed signature from the wrong key and text that is not Base64 give false
        // rather than an exception.
        assertFalse(LicenseCrypto.verifySignature("player|CODE|1|paid|0|1|2", signature));
        assertFalse(LicenseCrypto.verifySignature("player|CODE|1|paid|0|1|2", "not base64!"));
    }

    @Test
    public void playlistLinesGoThroughTheProxy() throws Exception {
        MainActivity activity = Page.launch();
        // Relative lines resolve against this playlist address and are sent through the proxy with
        // the whole absolute URL percent-encoded.
        PlaylistUrlRewriter rewriter = new PlaylistUrlRewriter(activity, new URL("http://127.0.0.1:9/live/index.m3u8"), 1);
        String proxy = "/__fenvarex/proxy?u=";
        assertEquals("#EXT-X-KEY:METHOD=AES-128,URI=\"" + proxy + "http%3A%2F%2F127.0.0.1%3A9%2Flive%2Fkey.bin\",IV=0x1",
                rewriter.invoke("#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x1"));
        assertEquals(proxy + "http%3A%2F%2F127.0.0.1%3A9%2Flive%2Fseg1.ts", rewriter.invoke("seg1.ts"));
        // A data: URI is left as it is, and an empty line stays empty.
        assertEquals("#EXT-X-MAP:URI=\"data:text/plain,x\"", rewriter.invoke("#EXT-X-MAP:URI=\"data:text/plain,x\""));
        assertEquals("", rewriter.invoke(""));
    }

    @Test
    public void diagnosticErrorMessages() throws Exception {
        MainActivity activity = Page.launch();
        // The listener carries token "t", which matches the activity's diagToken set in the loop.
        PlaybackListener listener = new PlaybackListener(activity, "t");
        HttpDataSource.InvalidResponseCodeException notFound = new HttpDataSource.InvalidResponseCodeException(
                404, "Not Found", null, Collections.emptyMap(), new DataSpec(Uri.parse("http://127.0.0.1:9/a")), new byte[0]);
        String[] expected = {"Réponse HTTP 404", "Décodage non pris en charge sur cet appareil (4003)", "Délai réseau dépassé"};
        // Code 2004 (bad HTTP status) takes the HTTP status from the 404 cause, 4003 puts its code
        // into the message, and 2002 (network connection timeout) gets the delay message.
        PlaybackException[] errors = {
                new PlaybackException("io", new IOException(notFound), 2004),
                new PlaybackException("codec", null, 4003),
                new PlaybackException("timeout", null, 2002)};
        for (int i = 0; i < errors.length; i++) {
            // Reset before each error, so every one of the three is reported under the same token
            // as the listener.
            activity.diagToken = "t";
            listener.onPlayerError(errors[i]);
            // The event reaches the page only after the main looper runs, and events pile up in
            // order, so event i belongs to error i.
            Page.idle();
            JSONObject event = Page.events(activity, "diagnostic").get(i);
            assertEquals("error", event.getString("outcome"));
            assertEquals(expected[i], event.getString("message"));
        }
    }
}

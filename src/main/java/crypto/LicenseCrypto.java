/*
 * Verifies a licence server response: an ECDSA P-256 signature (SHA256withECDSA, base64) over the
 * UTF-8 canonical text, checked with LicenseChecker's public key (X.509, base64).
 */
package crypto;

import android.util.Base64;

import app.fenvarex.tv.LicenseChecker;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class LicenseCrypto {
    /** False on any error, including a malformed key or signature. */
    public static boolean verifySignature(String canonical, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode(LicenseChecker.PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(canonical.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Immutable value holding an outcome flag, a mode string and three long values, with equality and
 * hashing over all five fields.
 */
package app.fenvarex.tv;

import kotlin.jvm.internal.Intrinsics;

public final /* data */ class VerificationResult {
    public final boolean ok;
    public final String mode;
    public final long expiresAt;
    public final long now;
    public final long licenseValue;

    public VerificationResult(boolean ok, String mode, long expiresAt, long now, long licenseValue) {
        this.ok = ok;
        this.mode = mode;
        this.expiresAt = expiresAt;
        this.now = now;
        this.licenseValue = licenseValue;
    }

    @Override
    public String toString() {
        // Labels are abbreviated: expiresAt prints as exp and licenseValue as lic.
        return "Verified(ok=" + this.ok + ", mode=" + this.mode + ", exp=" + this.expiresAt + ", now=" + this.now + ", lic=" + this.licenseValue + ')';
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31. Each long is folded to an int by XOR of its high
        // and low halves, the same as Long.hashCode, so equal objects hash equally.
        return ((((((((Boolean.hashCode(this.ok) * 31) + this.mode.hashCode()) * 31) + (int) (this.expiresAt ^ (this.expiresAt >>> 32))) * 31) + (int) (this.now ^ (this.now >>> 32))) * 31) + (int) (this.licenseValue ^ (this.licenseValue >>> 32))) * 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerificationResult)) {
            return false;
        }
        VerificationResult verificationResult = (VerificationResult) obj;
        if (this.ok != verificationResult.ok) {
            return false;
        }
        // The mode strings are compared through Intrinsics.areEqual; the flag and the long fields compare by
        // value.
        if (!Intrinsics.areEqual(this.mode, verificationResult.mode)) {
            return false;
        }
        if (this.expiresAt != verificationResult.expiresAt) {
            return false;
        }
        if (this.now != verificationResult.now) {
            return false;
        }
        return this.licenseValue == verificationResult.licenseValue;
    }
}

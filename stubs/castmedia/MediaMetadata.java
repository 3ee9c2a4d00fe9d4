/*
 * Stand-in for the Cast media metadata: a metadata type and its values in a Bundle.
 */
package castmedia;

import android.os.Bundle;

public final class MediaMetadata {
    public final int type;
    public final Bundle bundle = new Bundle();

    public MediaMetadata(int type) {
        this.type = type;
    }

    public static void validateKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("null or empty key");
        }
    }
}

/*
 * Static wrappers that set a 256-bit key size on a key spec builder and a text direction on a
 * StaticLayout builder.
 */
package app.fenvarex.tv;

import android.security.keystore.KeyGenParameterSpec;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

public abstract class CompatBuilders {
    public static KeyGenParameterSpec.Builder setKeySize256(KeyGenParameterSpec.Builder builder) {
        return builder.setKeySize(256);
    }

    public static void setTextDirectionCompat(StaticLayout.Builder builder, TextDirectionHeuristic textDir) {
        builder.setTextDirection(textDir);
    }
}

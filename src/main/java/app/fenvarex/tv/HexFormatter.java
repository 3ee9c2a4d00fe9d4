/*
 * A single function object whose behaviour is picked by mode. It formats a byte as hex in upper or
 * lower case, tests for HttpDataSource.InvalidResponseCodeException, or steps to a throwable's
 * cause. The shared constants are the only instances created here, each built with arity argument
 * 1.
 */
package app.fenvarex.tv;

import androidx.media3.datasource.HttpDataSource;

import java.util.Arrays;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HexFormatter extends Lambda implements Function1 {
    public static final HexFormatter CAUSE_OF = new HexFormatter(1, 3);
    public static final HexFormatter HEX_LOWER = new HexFormatter(1, 1);
    public static final HexFormatter HEX_LOWER_DEFAULT = new HexFormatter(1, 4);
    public static final HexFormatter HEX_UPPER = new HexFormatter(1, 0);
    public static final HexFormatter IS_HTTP_ERROR = new HexFormatter(1, 2);
    public final int mode;

    public HexFormatter(int i, int i2) {
        super(i);
        this.mode = i2;
    }

    @Override
    public Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // Masking with 255 turns a negative byte into its unsigned value, so -1 formats as
                // FF rather than a sign-extended form.
                return String.format("%02X", Arrays.copyOf(new Object[]{Integer.valueOf(((Number) obj).byteValue() & 255)}, 1));
            case 1:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Number) obj).byteValue() & 255)}, 1));
            case 2:
                return obj instanceof HttpDataSource.InvalidResponseCodeException;
            case 3:
                Intrinsics.checkNotNullParameter((Throwable) obj, "it");
                // Returns null when the throwable has no cause.
                return ((Throwable) obj).getCause();
            default:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Number) obj).byteValue() & 255)}, 1));
        }
    }
}

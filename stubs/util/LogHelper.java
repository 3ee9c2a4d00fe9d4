/*
 * Stand-in for the Cast client library's logger: a log tag and its message formatting.
 */
package util;

import java.util.Locale;

public final class LogHelper {
    public final String tag;

    public LogHelper(String tag) {
        this.tag = tag;
    }

    public String format(String message, Object[] args) {
        return args.length == 0 ? message : String.format(Locale.ROOT, message, args);
    }
}

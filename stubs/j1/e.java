/*
 * Stand-in for the Kotlin runtime's Regex under the name the code uses: a compiled pattern whose
 * a(regex, input) finds the first match in the input, or null when there is none.
 */
package j1;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class e {
    public final Pattern pattern;

    public e(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public static m1.d_2 a(e regex, CharSequence input) {
        Matcher matcher = regex.pattern.matcher(input);
        return matcher.find() ? new m1.d_2(matcher, input) : null;
    }
}

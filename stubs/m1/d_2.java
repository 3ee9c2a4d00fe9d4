/*
 * Stand-in for the Kotlin runtime's regex match result under the name the code uses: the matcher
 * (a), the input it searched (b) and its groups, made on first use (c).
 */
package m1;

import java.util.regex.Matcher;

public final class d_2 {
    public final Matcher a;
    public final CharSequence b;
    public c_2 c;

    public d_2(Matcher matcher, CharSequence input) {
        this.a = matcher;
        this.b = input;
    }
}

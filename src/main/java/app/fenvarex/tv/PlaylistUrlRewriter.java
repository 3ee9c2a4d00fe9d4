/*
 * Rewrites playlist lines so that addresses route through the local /__fenvarex/proxy endpoint, each
 * resolved against baseUrl and URL-encoded as UTF-8. kind 1 handles a whole line. For lines
 * starting with #, it builds a kind 0 instance and uses it to rewrite each match of
 * activity.uriPattern. kind 0 turns one regex match into a URI="..." attribute. Resolution
 * failures keep the original text.
 */
package app.fenvarex.tv;

import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class PlaylistUrlRewriter extends Lambda implements Function1 {
    /**
     * Selects the behaviour in invoke: 0 rewrites one regex match, and any other value rewrites a
     * whole line.
     */
    public final int kind;
    public final URL baseUrl;
    public final MainActivity activity;

    public PlaylistUrlRewriter(MainActivity activity, URL baseUrl, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
        this.baseUrl = baseUrl;
    }

    @Override
    public Object invoke(Object arg) {
        MainActivity activity = this.activity;
        URL baseUrl = this.baseUrl;
        switch (this.kind) {
            case 0:
                return invoke0(activity, baseUrl, arg);
            default:
                return invoke1(activity, baseUrl, arg);
        }
    }

    private static String invoke1(MainActivity activity, URL baseUrl, Object obj) {
        String line = (String) obj;
        Intrinsics.checkNotNullParameter(line, "line");
        String trimmed = StringsKt.trim((CharSequence) line).toString();
        // Lines for which StringsKt.trim yields an empty result are returned unchanged.
        if (trimmed.length() == 0) {
            return line;
        }
        if (trimmed.startsWith("#")) {
            // Tag lines: rewrite every matched attribute through the proxy.
            PlaylistUrlRewriter replaceUri = new PlaylistUrlRewriter(activity, baseUrl, 0);
            j1.e pattern = activity.uriPattern;
            pattern.getClass();
            m1.d_2 match = j1.e.a(pattern, line);
            if (match == null) {
                return line.toString();
            }
            StringBuilder sb = new StringBuilder(line.length());
            int i = 0;
            while (true) {
                Matcher matcher = match.a;
                // Copies the text between the previous match and this one, then appends the
                // replacement the kind 0 rewriter builds for the match.
                sb.append(line, i, RangesKt.until(matcher.start(), matcher.end()).getFirst());
                sb.append((CharSequence) replaceUri.invoke(match));
                // Look for the next match; an empty match moves on by one character.
                int nextStart = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
                CharSequence input = match.b;
                match = null;
                // A search start past the end of the input means there are no further matches;
                // match stays null and the loop ends after this pass.
                if (nextStart <= input.length()) {
                    Matcher nextMatcher = matcher.pattern().matcher(input);
                    Intrinsics.checkNotNullExpressionValue(nextMatcher, "matcher.pattern().matcher(input)");
                    if (nextMatcher.find(nextStart)) {
                        match = new m1.d_2(nextMatcher, input);
                    }
                }
                i = RangesKt.until(matcher.start(), matcher.end()).getLast() + 1;
                if (i >= line.length() || match == null) {
                    break;
                }
            }
            // Text after the last match is appended once the loop ends.
            if (i < line.length()) {
                sb.append(line, i, line.length());
            }
            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
            return result;
        }
        try {
            // A non-tag line is resolved against baseUrl, so relative names become absolute. With
            // a base ending in /live/index.m3u8, seg1.ts resolves to the sibling path under
            // /live/, and URLEncoder then turns its colons and slashes into %3A and %2F.
            URL url = new URL(baseUrl, trimmed);
            activity.getClass();
            return "/__fenvarex/proxy?u=".concat(URLEncoder.encode(url.toString(), "UTF-8"));
        } catch (Exception e) {
            return line;
        }
    }

    private static String invoke0(MainActivity activity, URL baseUrl, Object obj) {
        m1.d_2 match = (m1.d_2) obj;
        Intrinsics.checkNotNullParameter(match, "m");
        if (match.c == null) {
            match.c = new m1.c_2(match);
        }
        m1.c_2 groups = match.c;
        Intrinsics.checkNotNull(groups);
        String attr = (String) groups.get(1);
        Intrinsics.checkNotNullParameter(attr, "<this>");
        // When StringsKt.regionMatches matches attr against "data:", the original match text is returned and the
        // embedded data is not proxied.
        if (StringsKt.regionMatches(attr, 0, "data:", 0, 5, true)) {
            String group = match.a.group();
            Intrinsics.checkNotNullExpressionValue(group, "matchResult.group()");
            return group;
        }
        try {
            URL url = new URL(baseUrl, attr);
            activity.getClass();
            String concat = "/__fenvarex/proxy?u=".concat(URLEncoder.encode(url.toString(), "UTF-8"));
            // The replacement always takes the URI="..." form with the proxied address, whatever
            // the original match text looked like.
            return "URI=\"" + concat + "\"";
        } catch (Exception e) {
            String group2 = match.a.group();
            Intrinsics.checkNotNullExpressionValue(group2, "matchResult.group()");
            return group2;
        }
    }
}

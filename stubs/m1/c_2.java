/*
 * Stand-in for the Kotlin runtime's list of a regex match's group values under the name the code
 * uses: get(i) is the text of group i, or "" when that group took no part in the match.
 */
package m1;

import java.util.AbstractList;

public final class c_2 extends AbstractList<String> {
    public final d_2 match;

    public c_2(d_2 match) {
        this.match = match;
    }

    @Override
    public String get(int index) {
        String group = match.a.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return match.a.groupCount() + 1;
    }
}

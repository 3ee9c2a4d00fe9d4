/*
 * Stand-in for the Cast client library's queue id conversions between int arrays and lists.
 */
package util;

import java.util.ArrayList;
import java.util.List;

public final class QueueUtils {
    public static ArrayList<Integer> toList(int[] ids) {
        ArrayList<Integer> list = new ArrayList<>(ids.length);
        for (int id : ids) {
            list.add(id);
        }
        return list;
    }

    public static int[] toArray(List<Integer> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }
}

/*
 * a ignores its extractor and always returns ArrayBackedList.EMPTY; b returns the extractor it is
 * given unchanged.
 */
package androidx.media3.extractor;

import java.util.List;

import collections.ArrayBackedList;
import collections.ListIteratorBase;
import collections.SharedList;

public abstract class b_2 {
    public static List a(Extractor extractor) {
        ListIteratorBase defaultIterator = SharedList.DEFAULT_ITERATOR;
        return ArrayBackedList.EMPTY;
    }

    public static Extractor b(Extractor extractor) {
        return extractor;
    }
}

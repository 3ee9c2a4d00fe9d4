/*
 * Applies one of three predicates, chosen by the integer fixed at construction, to each object
 * passed in. Each branch casts the object to the type that branch expects.
 */
package androidx.media3.datasource;

import java.util.Map;

import functions.ObjectPredicate;

public final class f_2 implements ObjectPredicate {
    public final int a;

    public f_2(int kind) {
        this.a = kind;
    }

    @Override // functions.ObjectPredicate
    public final boolean apply(Object obj) {
        switch (this.a) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((Map.Entry) obj);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.c((String) obj);
            // Any kind other than 0 or 1 lands here, so the object must then be a String or the
            // cast throws.
            default:
                return g_2.a((String) obj);
        }
    }
}

/*
 * Supplies the value returned by DataSourceBitmapLoader.b() each time get() is called.
 */
package androidx.media3.datasource;

import functions.ValueSupplier;

public final class d_2 implements ValueSupplier {
    @Override // functions.ValueSupplier
    public final Object get() {
        return DataSourceBitmapLoader.b();
    }
}

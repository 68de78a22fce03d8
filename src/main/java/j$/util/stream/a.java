/*
 * Returns a new, empty, mutable HashSet on every call, usable as a collector's supplier.
 */
package j$.util.stream;

import java.util.HashSet;
import java.util.function.Supplier;

public final class a implements Supplier {
    @Override // java.util.function.Supplier
    public final Object get() {
        return new HashSet();
    }
}

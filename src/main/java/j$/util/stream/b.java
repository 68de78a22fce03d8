/*
 * Casts the first argument to a Set and adds the second to it; adding an element the set already
 * holds leaves it unchanged.
 */
package j$.util.stream;

import java.util.Set;
import java.util.function.BiConsumer;

public final class b implements BiConsumer {
    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        ((Set) obj).add(obj2);
    }
}

/*
 * Copies the elements of any Collection into a new ArrayList that can be changed without touching
 * the source.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CollectionUtils {
    public static final ArrayList arrayList(Collection collection) {
        return new ArrayList(collection);
    }
}

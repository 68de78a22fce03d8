/*
 * Builds a set from exactly four elements by passing them as an array to SetHelpers.fromArray.
 */
package unnamed;

import java.util.Set;

public abstract class SetFactory {
    public static Set of(Object first, Object second, Object third, Object fourth) {
        return SetHelpers.fromArray(new Object[] {first, second, third, fourth});
    }
}

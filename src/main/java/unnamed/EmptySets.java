/*
 * Shares one LoadStrategy, built once by Lazies.memoize over provideSet (which returns null),
 * through getEmptySetLazy.
 */
package unnamed;

import java.util.Set;

public abstract class EmptySets {
    public static final LoadStrategy emptySetLazy = Lazies.memoize(EmptySets::provideSet);

    public static Set provideSet() {
        return null;
    }

    public static final LoadStrategy getEmptySetLazy() {
        return emptySetLazy;
    }
}

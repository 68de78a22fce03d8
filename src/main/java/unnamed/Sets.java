package unnamed;

import java.util.Set;

public abstract class Sets {
    /**
     * Passes a one-element array to SetsKt.setOf to build a set holding only obj.
     */
    public static Set singletonSet(Object obj) {
        return kotlin.collections.SetsKt.setOf(new Object[]{obj});
    }
}

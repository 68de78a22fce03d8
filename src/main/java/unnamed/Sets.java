package unnamed;

import java.util.Set;

public abstract class Sets {
    /**
     * Passes a one-element array to SetUtil.setOf to build a set holding only obj.
     */
    public static Set singletonSet(Object obj) {
        return SetUtil.setOf(new Object[]{obj});
    }
}

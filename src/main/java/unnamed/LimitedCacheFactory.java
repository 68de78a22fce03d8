/*
 * A zero-argument lambda singleton whose invoke builds a new LimitedLinkedHashmap with argument 5;
 * UiTraceCache hands INSTANCE to a lazy so one map is made on first use.
 */
package unnamed;

import ai.belmetor.library.util.collections.LimitedLinkedHashmap;
import kotlin.jvm.internal.Lambda;

public final class LimitedCacheFactory extends Lambda implements Action {
    public static final LimitedCacheFactory INSTANCE = new LimitedCacheFactory();

    public LimitedCacheFactory() {
        super(0);
    }

    @Override
    public final LimitedLinkedHashmap invoke() {
        return new LimitedLinkedHashmap(5);
    }
}

package unnamed;

import ai.belmetor.library.util.collections.LimitedLinkedHashmap;

/**
 * Supplies the trace cache. The 5 is the size limit handed to LimitedLinkedHashmap.
 */
public final class LimitedCacheFactory extends LambdaBase implements Action {
    public static final LimitedCacheFactory INSTANCE = new LimitedCacheFactory();

    public LimitedCacheFactory() {
        super(0);
    }

    @Override
    public final LimitedLinkedHashmap invoke() {
        return new LimitedLinkedHashmap(5);
    }
}

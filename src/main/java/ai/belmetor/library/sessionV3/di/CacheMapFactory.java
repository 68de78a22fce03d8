package ai.belmetor.library.sessionV3.di;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import unnamed.iq3;
import unnamed.wt2;

/**
 * Supplies the empty map behind the locator's weak-reference cache.
 */
final class CacheMapFactory extends iq3 implements wt2 {
    public CacheMapFactory() {
        super(0);
    }

    @Override
    public final HashMap<String, WeakReference<Object>> invoke() {
        return new HashMap<>();
    }
    public final static CacheMapFactory INSTANCE = new CacheMapFactory();
}

/*
 * Supplies, as a zero-argument Kotlin function, a new empty map from names to weak references,
 * which SessionServiceLocator wraps in a lazy cache map.
 */
package ai.belmetor.library.sessionV3.di;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class CacheMapFactory extends Lambda implements Function0 {
    public CacheMapFactory() {
        super(0);
    }

    @Override
    public final HashMap<String, WeakReference<Object>> invoke() {
        return new HashMap<>();
    }
    /**
     * One shared stateless instance is handed to LazyKt.lazy, and each invoke call still returns a
     * fresh map.
     */
    public final static CacheMapFactory INSTANCE = new CacheMapFactory();
}

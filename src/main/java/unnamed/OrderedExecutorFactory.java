/*
 * Lazy initializer for ServiceProvider's ordered executor. Instead of constructing one, it obtains
 * it from the shared PoolProvider instance, and ServiceProvider's lazy makes that lookup happen
 * only once.
 */
package unnamed;

import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.util.threading.PoolProvider;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OrderedExecutorFactory extends Lambda implements Function0 {

    public static final OrderedExecutorFactory INSTANCE = new OrderedExecutorFactory();

    public OrderedExecutorFactory() {
        super(0);
    }

    @Override
    public final OrderedExecutorService invoke() {
        PoolProvider poolProvider = PoolProvider.getInstance();
        return poolProvider.getOrderedExecutor();
    }
}

package unnamed;

import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.util.threading.PoolProvider;

/**
 * Supplies ServiceProvider's ordered executor. The executor comes from the shared PoolProvider and
 * is not created here.
 */
public final class OrderedExecutorFactory extends iq3 implements wt2 {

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

/*
 * Predicate handed to the node tree walk in IBGComposeLifeCycleMonitor, so that only LifecycleNode
 * instances are visited.
 */
package ai.belmetor.library.tracking;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;


final class LifecycleNodeFilter extends Lambda implements Function1 {
    public static final LifecycleNodeFilter INSTANCE = new LifecycleNodeFilter();

    public LifecycleNodeFilter() {
        super(1);
    }

    public final Boolean test(ScreenInfo screenInfo) {
        return screenInfo instanceof LifecycleNode;
    }

    @Override
    public Object invoke(Object screenInfo) {
        // Casts the walker's untyped argument; test gives false for null, because instanceof fails
        // on null.
        return test((ScreenInfo) screenInfo);
    }
}

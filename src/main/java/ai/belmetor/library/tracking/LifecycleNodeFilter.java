package ai.belmetor.library.tracking;

import unnamed.iq3;
import unnamed.yt2;

final class LifecycleNodeFilter extends iq3 implements yt2 {
    public static final LifecycleNodeFilter INSTANCE = new LifecycleNodeFilter();

    public LifecycleNodeFilter() {
        super(1);
    }

    /**
     * Limits the tree walk to lifecycle nodes; any other ScreenInfo, including null, gives false.
     */
    public final Boolean test(ScreenInfo screenInfo) {
        return screenInfo instanceof LifecycleNode;
    }

    @Override
    public Object invoke(Object screenInfo) {
        return test((ScreenInfo) screenInfo);
    }
}

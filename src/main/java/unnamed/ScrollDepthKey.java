package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Secondary sort key, consulted only when LayerOrderKey values are equal: the sort key of d().
 */
public final class ScrollDepthKey extends Lambda implements Function1 {
    public static final ScrollDepthKey INSTANCE = new ScrollDepthKey();

    public ScrollDepthKey() {
        super(1);
    }

    public final Comparable invoke(g57 scrollCaptureCandidate) {
        return scrollCaptureCandidate.d().getSortKey();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((g57) o);
    }
}

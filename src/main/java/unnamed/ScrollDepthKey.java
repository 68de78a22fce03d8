package unnamed;

/**
 * Secondary sort key, consulted only when LayerOrderKey values are equal: the sort key of d().
 */
public final class ScrollDepthKey extends LambdaBase implements yt2 {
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

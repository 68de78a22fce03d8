package unnamed;

/**
 * Primary sort key for scroll capture candidates: the value of b().
 */
public final class LayerOrderKey extends LambdaBase implements yt2 {
    public static final LayerOrderKey INSTANCE = new LayerOrderKey();

    public LayerOrderKey() {
        super(1);
    }

    public final Comparable invoke(g57 node) {
        return node.b();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((g57) o);
    }
}

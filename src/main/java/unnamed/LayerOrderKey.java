/*
 * Singleton one-argument Kotlin function that returns the Comparable from a g57 value's b() call;
 * ScrollCaptureController passes it as the first sort key.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LayerOrderKey extends Lambda implements Function1 {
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

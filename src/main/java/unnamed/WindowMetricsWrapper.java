package unnamed;

import android.graphics.Rect;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the bounds of a window.
 */
public final class WindowMetricsWrapper {

    public final BoundsHolder metricsImpl;

    /**
     * Creates an instance with the bounds of the window.
     * @param bounds The bounds of the window.
     */
    public WindowMetricsWrapper(Rect bounds) {
        this(new BoundsHolder(bounds));
    }

    /**
     *
     * @param metricsWrapperImpl implementation.
     */
    public WindowMetricsWrapper(BoundsHolder metricsWrapperImpl) {
        // A null holder throws NullPointerException.
        metricsWrapperImpl.getClass();
        metricsImpl = metricsWrapperImpl;
    }

    /**
     * Returns the bounds of the window.
     * @return a {@link Rect} which is a size of the window.
     */
    public Rect getBounds() {
        return metricsImpl.toRect();
    }

    /**
     * Equality needs the exact same class, not a subclass, and equal bounds holders. hashCode uses
     * the same holder, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !Intrinsics.areEqual(WindowMetricsWrapper.class, o.getClass())) return false;

        WindowMetricsWrapper that = (WindowMetricsWrapper) o;
        return Intrinsics.areEqual(metricsImpl, that.metricsImpl);
    }

    @Override
    public int hashCode() {
        return metricsImpl.hashCode();
    }

    @Override
    public String toString() {
        return "WindowMetrics { bounds: " + getBounds() + " }";
    }
}

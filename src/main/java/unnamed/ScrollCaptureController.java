/*
 * Tracks whether a scroll capture session is active in an observable boolean state, and builds an
 * Android ScrollCaptureTarget for one candidate. createScrollCaptureTarget collects g57 candidates
 * from the owner's root node into a Store, sorts them, takes the last one and passes the target to
 * the consumer. When there is no candidate, the consumer is never called. The
 * CaptureSessionCallback receives this controller as its listener, so session start and end toggle
 * the state.
 */
package unnamed;

import android.graphics.Point;
import android.view.ScrollCaptureTarget;
import android.view.View;

import java.util.function.Consumer;

public final class ScrollCaptureController implements CaptureSessionCallback.Listener {
    /**
     * Starts as false and is read and written only through isEnabled and setEnabled.
     */
    public final ValueState enabledState = sk7.e(false, null, 2, null);

    @Override
    public void onScrollCaptureStart() {
        setEnabled(true);
    }

    @Override
    public void onScrollCaptureEnd() {
        setEnabled(false);
    }

    public final boolean isEnabled() {
        return ((Boolean) enabledState.getValue()).booleanValue();
    }

    public final void setEnabled(boolean z) {
        enabledState.setValue(Boolean.valueOf(z));
    }

    public final void createScrollCaptureTarget(View view, NodeTree owner, JobContext context, Consumer<ScrollCaptureTarget> consumer) {
        // An empty Store with room for 16 entries, filled through NodeCollector.
        Store candidates = new Store(new g57[16], 0);
        TreeNode root = owner.getRootNode();
        CandidateCollector.collect(root, 0, new NodeCollector(candidates), 2, null);
        // Sorts by LayerOrderKey, then ScrollDepthKey, so the last entry ranks highest on these
        // keys.
        candidates.sortWith(ComparatorUtils.comparatorOf(LayerOrderKey.INSTANCE, ScrollDepthKey.INSTANCE));

        // The last candidate after sorting is the one to capture
        g57 candidate = null;
        if (candidates.getSize() != 0) {
            candidate = (g57) candidates.items[candidates.getSize() - 1];
        }
        if (candidate == null) {
            return;
        }

        // A coroutine scope built from the given context for the session callback.
        TaskScope offsetScope = CoroutineScopes.createScope(context);
        CaptureSessionCallback callback = new CaptureSessionCallback(candidate.c(), candidate.d(), offsetScope, this, view);
        Rect2 rect = BoundsUtil.windowBounds(candidate.a());
        android.graphics.Rect graphRect = RectConverters.toRect(IntRects.round(rect));
        // The position in window is the top-left corner of the viewport bounds from d().
        android.graphics.Rect viewportRect = RectConverters.toRect(candidate.d());
        Point point = new Point(viewportRect.left, viewportRect.top);
        ScrollCaptureTarget target = ScrollCaptureTargets.create(view, graphRect, point, callback);
        // The scroll bounds use the same rectangle as the position point above.
        target.setScrollBounds(RectConverters.toRect(candidate.d()));
        consumer.accept(target);
    }
}

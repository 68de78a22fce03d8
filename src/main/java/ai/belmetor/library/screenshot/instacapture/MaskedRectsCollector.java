/*
 * Collects the screen rectangles to mask for an activity, on an IO pool thread. It turns the decor
 * view, then each qualifying window root view, into a UI node tree using a freshly obtained
 * transformer, and walks each tree depth first. Nodes identified as components by the ignored view
 * ids are skipped along with their subtrees. A node the filter masks adds its own rect, shifted by
 * its root's offset, and its children are not visited. Every other node is descended into. Overlay
 * roots are kept only when dialog capture is enabled, and roots of type 1 are dropped.
 */
package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.instacapture.screenshot.FieldHelper;
import ai.belmetor.library.instacapture.screenshot.RootViewInfo;
import ai.belmetor.library.instacapture.screenshot.RootViewInfoUtils;
import ai.belmetor.library.interactionstracking.IBGUINode;
import ai.belmetor.library.interactionstracking.UINodeTransformer;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class MaskedRectsCollector implements MaskedRectsProvider {
   private final ViewsFilter filter;
   private final Provider transformerProvider;


    /**
     * The offset is the root view's position. For example, a node rect (10,20,60,80) under a root
     * at left 100, top 50 becomes (110,70,160,130); under the decor view the offset is (0,0) and
     * rects are unchanged.
     */
    private final void collectMaskedRects(IBGUINode node, List privateRects, int[] ignoredViewsIds, Point offset) {
      
        // A node matching the ignored ids ends the walk for its whole subtree, even if the filter
        // would mask a descendant.
        if (!node.isIBGComponent(ignoredViewsIds)) {
            if (this.filter.shouldMask(node)) {
               /*
                 * however, now we needs to get the exact coordinates of the view as if it is treated as a child view in root
                 * we need to offset all of its coordinates to the parent's offset.
                 */
                Rect rect = node.asRect();
               
                // A masked node without a rect adds nothing, and its children are not searched
                // either.
                if (rect != null) {
                    offsetRect(rect, offset);
                    privateRects.add(rect);
                }
            } else {
                int child = node.getChildCount();

                for(int index = 0; index < child; ++index) {
                    IBGUINode childAtIndex = node.getChildAt(index);
                  
                    if (childAtIndex != null) {
                        collectMaskedRects(childAtIndex, privateRects, ignoredViewsIds, offset);
                    }
                }
            }
        }
    }

    /**
     * Mutates the passed rect instead of creating a new one; the same object is then added to the
     * result list.
     */
    private final void offsetRect(Rect rect, Point offset) {
        rect.set(
                rect.left + offset.x,
                rect.top + offset.y,
                rect.right + offset.x,
                rect.bottom + offset.y
        );
    }

    public MaskedRectsCollector(ViewsFilter filter, Provider transformerProvider) {
        this.filter = filter;
        this.transformerProvider = transformerProvider;
    }
    
    @Override
    public Future submitMasking(Activity activity) {
        // The task's result is the List of Rects that CapturingScreenshotRequest later reads
        // through Future.get(); any exception thrown in collectRects is delivered there.
        Future maskingFuture = PoolProvider.submitIOTask((Callable)(new Callable() {
            public Object call() {
                return collectRects(activity,MaskedRectsCollector.this);
            }
        }));
        maskingFuture.getClass();
        return maskingFuture;
    }

    private static final List collectRects(Activity activity, MaskedRectsCollector collector) {
        activity.getClass();collector.getClass();
        List rects = new ArrayList();
        // The same id array is used both to fetch root views and to skip component nodes during
        // the walk.
        int[] ignoredViewsIds = CoreServiceLocator.getIgnoredViewsIds();
        Window window = activity.getWindow();

        if (window != null) {
            // peekDecorView returns null instead of creating the decor, so a window whose decor
            // does not exist yet adds no rects from this branch.
            View decorView = window.peekDecorView();
            if (decorView != null) {
                // The provider is invoked for each tree. A provider that returns something other
                // than a UINodeTransformer throws ClassCastException here, which fails the future.
                UINodeTransformer transformer = UINodeTransformer.class.cast(collector.transformerProvider.invoke());
                IBGUINode transformerDecorView = transformer.transform(decorView);
                if (transformerDecorView != null) {
                    collector.collectMaskedRects(transformerDecorView, rects, ignoredViewsIds, new Point(0, 0));
                }
            }
        }

        // Despite its name, this flag is the dialog-capture setting; it decides whether overlay
        // root views are searched.
        boolean shouldMaskDialogRootViewo = SettingsManager.getInstance().getShouldCaptureDialog();

        Iterable iterableOfRootViews = (Iterable) FieldHelper.getRootViews(activity, ignoredViewsIds);
        Collection destination = new ArrayList();
        for (Object element : iterableOfRootViews) {
            RootViewInfo rootViewInfo = (RootViewInfo) element;

            // Non-overlay roots are always kept; overlay roots are kept only when the setting is
            // true.
            if (!rootViewInfo.isOverlayViews() || shouldMaskDialogRootViewo) {
                destination.add(element);
            }
        }
        Iterable excludeRootViews = (Iterable) destination;

        Collection exlcudedRootViews = new ArrayList();
        for (Object element : excludeRootViews) {
            RootViewInfo rootViewInfo = (RootViewInfo) element;
            // Roots whose type is 1 are excluded from the walk, whatever the overlay decision
            // above.
            if (RootViewInfoUtils.getType(rootViewInfo) != 1) {
                exlcudedRootViews.add(element);
            }
        }
        Iterable rootsList = (Iterable) exlcudedRootViews;

        for (Object rootView : rootsList) {
            RootViewInfo rootViewInfor = (RootViewInfo) rootView;
            UINodeTransformer transformer = UINodeTransformer.class.cast(collector.transformerProvider.invoke());
            IBGUINode node = transformer.transform(rootViewInfor.getView());

            IBGUINode iBGUINode = (IBGUINode) node;

            if (iBGUINode != null) {
                // Rects from each root are offset by that root's left and top and appended after
                // the decor view's rects, in the order the roots were returned.
                collector.collectMaskedRects(iBGUINode, rects, ignoredViewsIds, new Point(rootViewInfor.getLeft(), rootViewInfor.getTop()));
            }
        }
        return rects;
    }
}

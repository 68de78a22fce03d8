/*
 * Base for transition back ends used by fragment transitions: the transition objects are untyped,
 * the abstract methods let a subclass act on them, and a few hooks such as scheduleOnStart,
 * setAlpha and runEnterTransitionOnNoTarget have fallback bodies. The concrete helpers work on
 * plain views: computing screen bounds, saving and clearing transition names, swapping names
 * between outgoing and incoming shared elements until the next pre-draw, and collecting named
 * views from a subtree.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FragmentTransitionImpl {

    public abstract void addTarget(Object transition, View view);

    public abstract void addTargets(Object transition, ArrayList<View> views);

    public abstract void addToTransitionGroup(Object transition, View view, ArrayList<View> views);

    public abstract void beginDelayedTransition(ViewGroup sceneRoot, Object transition);

    public abstract boolean canHandle(Object transition);

    public abstract Object cloneTransition(Object transition);

    /**
     * Builds screen bounds by hand: the view's own size, mapped by its matrix, then up each View
     * parent removing scroll, applying that parent's matrix and adding its position, and finally
     * the root view's screen location. An unattached view leaves rect untouched.
     */
    public void getBoundsOnScreen(View view, Rect rect) {
        if (view.isAttachedToWindow()) {
            RectF bounds = new RectF();
            bounds.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
            // The matrix works in the view's local space, so it is applied before offsetting by
            // left and top into parent coordinates.
            view.getMatrix().mapRect(bounds);
            bounds.offset(view.getLeft(), view.getTop());

            ViewParent parent;
            for (parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                View parentView = (View) parent;
                // Scroll comes off before this parent's matrix; e.g. a child at top 100 in a
                // parent scrolled by 40 sits at 60 before the parent's own top is added.
                bounds.offset(-parentView.getScrollX(), -parentView.getScrollY());
                parentView.getMatrix().mapRect(bounds);
                bounds.offset(parentView.getLeft(), parentView.getTop());
            }

            int[] location = new int[2];
            view.getRootView().getLocationOnScreen(location);
            bounds.offset(location[0], location[1]);
            // Each edge is rounded on its own, so the integer width can differ by one from the
            // float width.
            rect.set(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
        }
    }

    public abstract Object mergeTransitionsInSequence(Object first, Object second, Object third);

    public void scheduleOnStart(Object transition, Runnable runnable) {
    }

    public void prepareTransition(Object transition) {
    }

    public Object mergeTransitionsTogether(ViewGroup sceneRoot, Object transition) {
        // Fallback returns null, meaning no merged transition.
        return null;
    }

    public abstract Object wrapInSet(Object transition);

    public abstract boolean supportsTransitions();

    public abstract boolean hasTransition(Object transition);

    public abstract Object mergeTransitions(Object first, Object second, Object third);

    /**
     * Names come back in the same order as views, each name cleared after it is read; an unnamed
     * view adds a null entry so indexes stay aligned for a later restore.
     */
    public ArrayList<String> captureTransitionNames(ArrayList<View> views) {
        ArrayList names = new ArrayList();
        int count = views.size();

        for (int i = 0; i < count; ++i) {
            View view = (View) views.get(i);
            names.add(ViewCompat.getTransitionName(view));
            ViewCompat.setTransitionName(view, null);
        }

        return names;
    }

    public abstract void setSharedElementTargets(Object transition, View view, ArrayList<View> views);

    public abstract void setTransitionGroups(Object first, Object second, ArrayList<View> secondViews, Object third, ArrayList<View> thirdViews, Object fourth, ArrayList<View> fourthViews);

    public void setAlpha(Object transition, float alpha) {
    }

    public abstract void setEpicenterRect(Object transition, Rect rect);

    public abstract void setEpicenterView(Object transition, View view);

    public abstract void scheduleRemoveTargets(Fragment fragment, Object transition, CancellationHandle cancellation, Runnable runnable);

    public abstract void replaceTargets(Object transition, ArrayList<View> oldTargets, ArrayList<View> newTargets);

    /**
     * Fallback ignores the transition and cancellation and runs onNoTarget at once on the calling
     * thread.
     */
    public void runEnterTransitionOnNoTarget(Fragment fragment, Object transition, CancellationHandle cancellation, Runnable runnable, Runnable onNoTarget) {
        onNoTarget.run();
    }

    /**
     * Temporarily hands names across: each named outgoing view gives its name to the incoming view
     * whose name equals the override mapped from it, and all names return at the next pre-draw.
     * Both loops run to inViews.size(), so outViews and inNames must be at least that long, and
     * nameOverrides needs an entry for every named outgoing view because the lookup result is
     * dereferenced.
     */
    public void setNameOverrides(View sceneRoot, final ArrayList<View> outViews, final ArrayList<View> inViews, final ArrayList<String> inNames, Map<String, String> nameOverrides) {
        final int count = inViews.size();
        final ArrayList outNames = new ArrayList<>();

        int i;
        for (i = 0; i < count; ++i) {
            View view = (View) outViews.get(i);
            String name = ViewCompat.getTransitionName(view);
            outNames.add(name);
            // Unnamed outgoing views are still recorded as null so the restore loop can index
            // outNames by k.
            if (name != null) {
                ViewCompat.setTransitionName(view, null);
                String overrideName = nameOverrides.get(name);

                for (int j = 0; j < count; ++j) {
                    if (overrideName.equals(inNames.get(j))) {
                        ViewCompat.setTransitionName((View) inViews.get(j), name);
                        // Stops at the first match, so with duplicate incoming names only the
                        // earliest view is renamed.
                        break;
                    }
                }
            }
        }

        // restore the original names once the next frame is about to be drawn
        PreDrawRunner.schedule(sceneRoot, new Runnable() {
            @Override
            public void run() {
                for (int k = 0; k < count; ++k) {
                    // Incoming names are restored before outgoing ones, so a name handed over in
                    // the first loop ends up back on its outgoing view.
                    ViewCompat.setTransitionName((View) inViews.get(k), (String) inNames.get(k));
                    ViewCompat.setTransitionName((View) outViews.get(k), (String) outNames.get(k));
                }

            }
        });
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Appends view and its named descendants to views. Duplicates are checked only against entries
     * present before the call, so if view is already among the first startSize entries nothing is
     * added, and an unnamed root adds nothing at all.
     */
    public static void addTransitioningViews(List<View> views, View view) {
        final int startSize = views.size();
        if (!containsViewUpTo(views, view, startSize)) {
            if (ViewCompat.getTransitionName(view) != null) {
                views.add(view);
            }

            // The list grows during this loop, so size() is re-read each pass and new children are
            // expanded in turn, giving a breadth-first walk over named views only; named views
            // under an unnamed group are never reached.
            for (int index = startSize; index < views.size(); ++index) {
                View current = (View) views.get(index);
                if (current instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) current;
                    final int childCount = group.getChildCount();

                    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                        final View child = group.getChildAt(childIndex);
                        if (!containsViewUpTo(views, child, startSize) && ViewCompat.getTransitionName(child) != null) {
                            views.add(child);
                        }
                    }
                }
            }
        }

    }

    /**
     * Compares by identity, not equals, over indexes below maxIndex, which must not exceed
     * views.size().
     */
    public static boolean containsViewUpTo(List<View> views, View view, int maxIndex) {
        for (int i = 0; i < maxIndex; ++i) {
            if (views.get(i) == view) {
                return true;
            }
        }

        return false;
    }
}

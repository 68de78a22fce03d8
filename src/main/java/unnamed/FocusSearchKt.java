/*
 * Finds views for focus navigation by searching a view hierarchy outward from a starting view.
 * findFocusMatching first tests the start view's subtree. It then tests each ancestor's subtree in
 * turn, skipping the child already searched, and stops at root or at a parent that is not a View.
 * findFocusInTree does the depth-first test inside one subtree, and the id lookup and the forward
 * and backward next-focus searches are built on this predicate search.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import kotlin.jvm.functions.Function1;

public abstract class FocusSearchKt {
    public static final View findNextFocusById(View view, View startView, final int id) {
        return findFocusWithId(view, startView, id);
    }

    /**
     * The third argument is the focusable mode: 1 (touch-mode focusables) when in touch mode,
     * otherwise 0 (all focusables).
     */
    public static final void addTouchFocusables(View view, ArrayList<View> list, int direction) {
        view.addFocusables(list, direction, view.isInTouchMode() ? 1 : 0);
    }

    public static final void addFocusables(View view, ArrayList<View> list, int direction) {
        addTouchFocusables(view, list, direction);
    }

    // direction 1 is View.FOCUS_BACKWARD, 2 is View.FOCUS_FORWARD.
    public static final View findNextFocusInDirection(final View view, final View root, int direction) {
        if (direction == 1) {
            // Backward search: a view with no id (-1) cannot be any candidate's next-forward
            // target, so there is nothing to find.
            if (view.getId() == -1) {
                return null;
            }
            // Finds the view whose next-focus-forward id, resolved from that candidate, leads back
            // to this view.
            return findFocusMatching(root, view, new Function1() {
                @Override
                public Object invoke(Object o) {
                    View candidate = (View) o;
                    return Boolean.valueOf(findNextFocusById(root, candidate, candidate.getNextFocusForwardId()) == view);
                }
            });
        }
        if (direction == 2) {
            int nextFocusForwardId = view.getNextFocusForwardId();
            if (nextFocusForwardId == -1) {
                return null;
            }
            return findFocusWithId(root, view, nextFocusForwardId);
        }
        return null;
    }

    public static final View findNextFocusDirectional(View view, View startView, int direction) {
        return findNextFocusInDirection(view, startView, direction);
    }

    // Searches the subtree of each ancestor in turn, skipping the branch already searched, until root.
    public static final View findFocusMatching(View root, View view, Function1 function1) {
        View currentView = view;
        View prevChild = null;
        while (true) {
            View it = findFocusInTree(currentView, function1, prevChild);
            // Stops at root even without a match, so the search does not climb above root.
            if (it != null || currentView == root) {
                return it;
            }
            ViewParent parent = currentView.getParent();
            if (!(parent instanceof View)) {
                return null;
            }
            prevChild = currentView;
            currentView = (View) parent;
        }
    }

    public static final View findFocusInTree(View root, Function1 function1, View prevChild) {
        // The node is tested before its children, so the first match is in pre-order depth-first
        // order.
        if ((Boolean) function1.invoke(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                // Skips the child subtree that the previous, narrower round already searched.
                if (child != prevChild) {
                    View it = findFocusInTree(child, function1, prevChild);
                    if (it != null) {
                        return it;
                    }
                }
            }
        }
        return null;
    }

    public static final View findFocusWithId(View root, View view, final int id) {
        return findFocusMatching(root, view, new Function1() {
            @Override
            public Object invoke(Object o) {
                return Boolean.valueOf(((View) o).getId() == id);
            }
        });
    }
}

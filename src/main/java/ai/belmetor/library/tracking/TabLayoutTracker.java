package ai.belmetor.library.tracking;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ai.belmetor.library.util.WeakPair;
import ai.belmetor.library.visualusersteps.TabSelectionListener;

/**
 * A tracker that is responsible for track the {@link TabLayout} inside an {@link Activity} parent
 * or {@link Fragment} parent.
 */
public class TabLayoutTracker {
    /**
     * Maps a parent class name to its list of WeakPair(TabLayout, TabSelectionListener). Both
     * halves are read back as WeakReference, so entries may resolve to null once collected. Every
     * instance of the same class shares one key.
     */
    private final Map trackedListeners = new HashMap();

    /**
     * Stops tracking the {@link TabLayout} inside a given {@link Fragment}.
     *
     * @param fragment a {@link Fragment}
     */
    public void untrackFragment(Fragment fragment) {
        removeListeners(fragment.getClass().getName());
    }

    /**
     * Starts tracking the {@link TabLayout} inside a given {@link Activity}.
     *
     * @param activity a {@link Activity}
     */
    public void trackActivity(Activity activity) {
        // The decor view is the window root, so every TabLayout in the activity's hierarchy is
        // searched.
        View activityDecorView = getActivityDecorView(activity);
        List tabLayouts = findTabLayouts(activityDecorView);
        // A null result means the root was neither a TabLayout nor a ViewGroup; nothing is
        // registered then.
        if (tabLayouts != null && tabLayouts.size() > 0) {
            addListeners(tabLayouts, activity.getClass().getName());
        }
    }

    private View getFragmentView(Fragment fragment) {
        return fragment.getView();
    }

    /**
     * Depth-first search in child order. A TabLayout is collected without looking inside it, so a
     * TabLayout nested in another is never found. Returns null, not an empty list, when the root
     * is a plain view.
     */
    private List findTabLayouts(View decorView) {
        List toReturn = new ArrayList();
        if (decorView instanceof TabLayout) {
            toReturn.add((TabLayout) decorView);
            return toReturn;
        }

        if (decorView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) decorView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof TabLayout) {
                    toReturn.add((TabLayout) childAt);
                } else if (childAt instanceof ViewGroup) {
                    List tabLayouts = findTabLayouts(childAt);
                    if (tabLayouts != null) toReturn.addAll(tabLayouts);
                }
            }
        } else {
            return null;
        }

        return toReturn;
    }

    /**
     * @param activity an {@link Activity}
     * @return the top view of an {@link Activity}, that uses to get the {@link TabLayout} view.
     */
    private View getActivityDecorView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Removes all the {@link TabLayout.OnTabSelectedListener} listeners inside a {@link TabLayout}
     * from the parent {@link Activity} or {@link Fragment}.
     *
     * @param parentName the name of the {@link Activity} or {@link Fragment}
     */
    private void removeListeners(String parentName) {
        // Only listeners stored under this exact class name are detached. The map entry is then
        // removed, and pairs whose view or listener was already collected are skipped.
        List pairs = (List) trackedListeners.get(parentName);
        if (pairs != null) {
            if (pairs.size() > 0) {
                for (Object o : pairs) {
                    WeakPair pair = (WeakPair) o;
                    if (pair.first != null && pair.second != null) {
                        TabLayout tabLayout = (TabLayout) ((WeakReference) pair.first).get();
                        TabSelectionListener listener = (TabSelectionListener) ((WeakReference) pair.second).get();
                        if (tabLayout != null && listener != null) {
                            tabLayout.removeOnTabSelectedListener(listener);
                        }
                    }
                }
            }
            trackedListeners.remove(parentName);
        }
    }

    /**
     * Scans every parent's list, so a TabLayout reached from both an activity and its fragment
     * gets only one listener.
     */
    private boolean isTracked(TabLayout tabLayout) {
        Iterator lists = trackedListeners.values().iterator();
        while (lists.hasNext()) {
            for (Object o : (List) lists.next()) {
                WeakPair pair = (WeakPair) o;
                // A cleared reference yields null and never matches.
                TabLayout refrencedTabLayout = (TabLayout) ((WeakReference) pair.first).get();
                if (refrencedTabLayout != null && refrencedTabLayout.equals(tabLayout)) return true;
            }
        }

        return false;
    }

    /**
     * Adds {@link TabLayout.OnTabSelectedListener} inside a {@link TabLayout} to the parent
     * {@link Activity} or {@link Fragment}.
     *
     * @param tabLayouts a {@link List<TabLayout>}
     * @param name       the name of the {@link Activity} or {@link Fragment}
     */
    private void addListeners(List tabLayouts, String name) {
        for (Object o : tabLayouts) {
            TabLayout tabLayout = (TabLayout) o;
            if (!isTracked(tabLayout)) {
                // The tag is the text after the last dot, e.g. "com.app.MainActivity" gives
                // "MainActivity" and "a.Outer$Inner" gives "Outer$Inner". With no dot, lastIndexOf
                // gives -1, so the whole name is kept.
                String simpleName = name.substring(name.lastIndexOf(".") + 1);
                TabSelectionListener tabSelectedListener = new TabSelectionListener(simpleName);
                tabLayout.addOnTabSelectedListener(tabSelectedListener);
                // The first TabLayout for a parent creates its list. Later ones append to it.
                List subList = (List) trackedListeners.get(name);
                if (subList == null) {
                    subList = new ArrayList();
                    subList.add(new WeakPair(tabLayout, tabSelectedListener));
                    trackedListeners.put(name, subList);
                } else {
                    subList.add(new WeakPair(tabLayout, tabSelectedListener));
                }
            }
        }
    }

    /**
     * Stops tracking the {@link TabLayout} inside a given {@link Activity}.
     *
     * @param activity a {@link Activity}
     */
    public void untrackActivity(Activity activity) {
        removeListeners(activity.getClass().getName());
    }

    /**
     * Starts tracking the {@link TabLayout} inside a given {@link Fragment}.
     *
     * @param fragment a {@link Fragment}
     */
    public void trackFragment(Fragment fragment) {
        // getView() is null before the fragment's view exists or after it is destroyed, so
        // tracking is skipped then.
        View fragmentView = getFragmentView(fragment);
        if (fragmentView != null) {
            List tabLayouts = findTabLayouts(fragmentView);
            if (tabLayouts != null && tabLayouts.size() > 0) {
                addListeners(tabLayouts, fragment.getClass().getName());
            }
        }
    }
}

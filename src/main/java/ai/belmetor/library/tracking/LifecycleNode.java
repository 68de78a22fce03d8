/*
 * Node for one fragment, delegating identity, timing and active state to a wrapped ScreenInfo
 * while keeping its own children in a LinkedNodeMap. Through FragmentTracker it also owns the
 * callbacks for the fragment's child manager. The fragment is held weakly, so view hash and
 * visibility fall back to defaults once it is collected. The parent link lets activate bring an
 * inactive owning screen up first. The flags field holds the lifecycle bits StepLogger uses to
 * avoid reporting a step twice, and clear drops both references when the fragment detaches.
 */
package ai.belmetor.library.tracking;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.List;

public final class LifecycleNode
extends FragmentTracker implements NodeContainer, ScreenInfo {
    private final ScreenInfo screenInfo;
    private final boolean dialog;
    private FragmentNodeContainer parent;
    private final WeakReference fragmentRef;
    private final LinkedNodeMap nodes;
    /**
     * Starts at 0 and is written only through setFlags, which replaces the whole value instead of
     * OR-ing bits in.
     */
    private int flags;

    @Override
    public void addNode(ScreenInfo child) {
        child.getClass();
        nodes.addNode(child);
    }

    @Override
    public void removeNode(int id) {
        nodes.removeNode(id);
    }

    @Override
    public ScreenInfo getNode(int id) {
        return nodes.getNode(id);
    }

    @Override
    public List getNodes() {
        return nodes.getNodes();
    }

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final LifecycleNode create(Fragment fragment, FragmentNodeContainer parent) {
            fragment.getClass();
            parent.getClass();
            // The wrapped node gets fragment.hashCode() as its id plus the simple and full class
            // names; the DialogFragment check selects the dialog resume step name, and the child
            // manager lets nested fragments be tracked.
            return new LifecycleNode(new SimpleTrackingNode(fragment.hashCode(), fragment.getClass().getSimpleName(), fragment.getClass().getName()), fragment instanceof DialogFragment, parent, new WeakReference(fragment), fragment.getChildFragmentManager());
        }
    }

    public LifecycleNode(ScreenInfo screenInfo, boolean dialog, FragmentNodeContainer parent, WeakReference fragmentRef, FragmentManager manager) {
        // The superclass constructor runs first and already builds FragmentCallbacks(this), before
        // this node's own fields are assigned.
        super(manager);
        screenInfo.getClass();
        fragmentRef.getClass();

        this.screenInfo = screenInfo;
        this.dialog = dialog;
        this.parent = parent;
        this.fragmentRef = fragmentRef;
        this.nodes = new LinkedNodeMap();
    }

    @Override
    public int getId() {
        return screenInfo.getId();
    }

    @Override
    public String getSimpleName() {
        return screenInfo.getSimpleName();
    }

    @Override
    public String getFullName() {
        return screenInfo.getFullName();
    }

    @Override
    public long getUserDefinitionTime() {
        return screenInfo.getUserDefinitionTime();
    }

    @Override
    public long getActivationTime() {
        return screenInfo.getActivationTime();
    }

    @Override
    public void activate() {
        // The parent goes first so an owning screen becomes active before its fragment, for
        // example when a fragment resumes under an inactive activity node.
        activateOwner();
        this.screenInfo.activate();
    }

    @Override
    public void deactivate() {
        // Deactivation does not propagate to the parent.
        screenInfo.deactivate();
    }

    @Override
    public void defineByUser() {
        screenInfo.defineByUser();
    }

    @Override
    public boolean isActive() {
        return screenInfo.isActive();
    }

    /**
     * After clearing, activate no longer reaches a parent, getFragmentViewHash returns -1 and
     * isVisible returns false.
     */
    public final void clear() {
        fragmentRef.clear();
        this.parent = null;
    }

    public final boolean isDialog() {
        return dialog;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final int getFragmentViewHash() {
        View view = null;
        Fragment fragment = (Fragment) fragmentRef.get();
        if (fragment != null) {
            view = fragment.getView();
        }

        int hash;
        if (view != null) {
            hash = view.hashCode();
        } else {
            // -1 marks a fragment that has been collected or has no view.
            hash = -1;
        }

        return hash;
    }

    @Override
    public boolean isVisible() {
        Fragment fragment = (Fragment) fragmentRef.get();
        boolean visible;
        if (fragment != null) {
            visible = fragment.getUserVisibleHint();
        } else {
            visible = false;
        }

        return visible;
    }

    // Activates the owning container first if it is a screen that is not active yet.
    private final void activateOwner() {

        FragmentNodeContainer owner = parent;
        if (owner != null) {

            ScreenInfo ownerInfo;
            if (owner instanceof ScreenInfo) {
                ownerInfo = (ScreenInfo) owner;
            } else {
                ownerInfo = null;
            }

            ScreenInfo inactiveOwner;
            if (ownerInfo != null) {
                // An owner that is already active is left alone, so activate is never called twice
                // on it from here.
                inactiveOwner = ownerInfo.isActive() ? null : ownerInfo;
            } else {
                inactiveOwner = null;
            }

            if (inactiveOwner != null) {
                inactiveOwner.activate();
            }

        }
    }

}

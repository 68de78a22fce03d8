/*
 * Base for screen nodes that also track fragments: it holds the FragmentManager through a weak
 * reference and creates one FragmentCallbacks bound to itself, so fragments attached through that
 * manager are added as children of this node.
 */
package ai.belmetor.library.tracking;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

public abstract class FragmentTracker implements ScreenInfo, FragmentNodeContainer, NodeContainer {
    private final WeakReference managerRef;
    private final FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks;

    public FragmentTracker(FragmentManager manager) {
        this.managerRef = new WeakReference(manager);
        // With a null manager no callbacks exist, and both register and unregister then leave this
        // tracker alone.
        this.lifecycleCallbacks = manager != null ? (FragmentManager.FragmentLifecycleCallbacks)(new FragmentCallbacks(this)) : null;
    }

    @Override
    public final FragmentManager.FragmentLifecycleCallbacks getLifecycleCallbacks() {
        return this.lifecycleCallbacks;
    }

    @Override
    public final FragmentManager getManager() {
        // Returns null once the manager has been garbage collected.
        return (FragmentManager)this.managerRef.get();
    }
}

/*
 * A NodeContainer that also exposes a FragmentManager and the callbacks meant for it.
 * Companion.register hooks one container's callbacks onto its manager. Companion.unregister walks
 * the container's nodes depth-first and unhooks every nested container before its own, so a whole
 * subtree stops receiving fragment events.
 */
package ai.belmetor.library.tracking;

import androidx.fragment.app.FragmentManager;

import java.util.List;

public interface FragmentNodeContainer extends NodeContainer {
    FragmentManager getManager();

    FragmentManager.FragmentLifecycleCallbacks getLifecycleCallbacks();

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final void register(FragmentNodeContainer container) {
            container.getClass();
            FragmentManager manager = container.getManager();
            // The manager can be null, for example after a weakly held one is collected; nothing
            // is registered then.
            if (manager != null) {
                FragmentManager.FragmentLifecycleCallbacks callbacks = container.getLifecycleCallbacks();
                if (callbacks != null) {
                    // false makes the registration non-recursive: deeper fragments are reached
                    // through the callbacks each child node registers on its own child manager.
                    manager.registerFragmentLifecycleCallbacks(callbacks, false);
                }
            }
        }

        public final void unregister(FragmentNodeContainer container) {
            container.getClass();
            // Children are unhooked before their parent: for activity → fragment A → fragment B,
            // B's callbacks go first, then A's, then the activity's.
            for (ScreenInfo node : (List<ScreenInfo>) container.getNodes()) {
                FragmentNodeContainer childContainer;
                if (node instanceof FragmentNodeContainer) {
                    childContainer = (FragmentNodeContainer) node;
                } else {
                    childContainer = null;
                }
                if (childContainer != null) {
                    FragmentNodeContainer.Companion.INSTANCE.unregister(childContainer);
                }
            }

            FragmentManager manager = container.getManager();
            if (manager != null) {
                FragmentManager.FragmentLifecycleCallbacks callbacks = container.getLifecycleCallbacks();
                if (callbacks != null) {
                    manager.unregisterFragmentLifecycleCallbacks(callbacks);
                }
            }
        }
    }
}

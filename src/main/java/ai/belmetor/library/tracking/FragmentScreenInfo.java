/*
 * Combines a fragment tracker, built on an activity's support fragment manager, with a collection
 * of child screen infos and a wrapped screen info. Id, names, timing and activation calls are all
 * forwarded to the wrapped delegate. Child calls (addNode, removeNode, getNode, getNodes) go to a
 * LinkedNodeMap owned by this instance. Companion.create builds the delegate as a
 * SimpleTrackingNode from the activity's hashCode and class names.
 */
package ai.belmetor.library.tracking;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public final class FragmentScreenInfo extends FragmentTracker implements NodeContainer, ScreenInfo {
    private final LinkedNodeMap children;
    private final ScreenInfo delegate;

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * A plain Activity, one that is not a FragmentActivity, gets a null fragment manager,
         * which is passed straight to the FragmentTracker constructor.
         */
        public final FragmentScreenInfo create(Activity activity) {
            // The node id is the activity's own hashCode, not the identity hash that
            // ActivityRecordTracker uses as its key.
            int hashCode = activity.hashCode();
            String simpleName = activity.getClass().getSimpleName();
            String name = activity.getClass().getName();
            SimpleTrackingNode simpleTrackingNode = new SimpleTrackingNode(hashCode, simpleName, name);
            // Only FragmentActivity exposes a support fragment manager.
            return new FragmentScreenInfo(simpleTrackingNode, activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null);
        }
    }

    @Override
    public ScreenInfo getNode(int i) {
        return this.children.getNode(i);
    }

    @Override
    public List getNodes() {
        return this.children.getNodes();
    }

    public FragmentScreenInfo(ScreenInfo delegate, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.delegate = delegate;
        // Children start empty and are kept only in this object; the delegate is never handed
        // them.
        this.children = new LinkedNodeMap();
    }

    @Override
    public void addNode(ScreenInfo screenInfo) {
        this.children.addNode(screenInfo);
    }

    @Override
    public void activate() {
        this.delegate.activate();
    }

    @Override
    public void defineByUser() {
        this.delegate.defineByUser();
    }

    @Override
    public void deactivate() {
        this.delegate.deactivate();
    }

    @Override
    public long getActivationTime() {
        return this.delegate.getActivationTime();
    }

    @Override
    public String getFullName() {
        return this.delegate.getFullName();
    }

    @Override
    public int getId() {
        return this.delegate.getId();
    }

    @Override
    public String getSimpleName() {
        return this.delegate.getSimpleName();
    }

    @Override
    public long getUserDefinitionTime() {
        return this.delegate.getUserDefinitionTime();
    }

    @Override
    public boolean isActive() {
        return this.delegate.isActive();
    }

    @Override
    public boolean isVisible() {
        return this.delegate.isVisible();
    }

    @Override
    public void removeNode(int i) {
        // Removal takes the same int argument that getNode uses to look a child up in the
        // LinkedNodeMap.
        this.children.removeNode(i);
    }
}

/*
 * Builds a tree of LifecycleNode objects under one FragmentNodeContainer from FragmentManager
 * callbacks and reports each transition through StepLogger. Attaching creates a node, adds it to
 * the container and hooks the same kind of callbacks onto the fragment's child manager, so nested
 * fragments become children of that node. Later callbacks find the node again by f.hashCode().
 * Detaching reverses attaching: nested callbacks are unhooked, the step is logged, and the node is
 * removed and cleared. The steps use the single-bit flags 1, 2, 4, 8, 16, 32 and 64 in lifecycle
 * order.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class FragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    private final FragmentNodeContainer container;

    public FragmentCallbacks(FragmentNodeContainer container) {
        super();
        container.getClass();
        this.container = container;
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        fm.getClass();
        f.getClass();
        context.getClass();
        super.onFragmentAttached(fm, f, context);

        FragmentNodeContainer fmCont = this.container;

        LifecycleNode.Companion companion = LifecycleNode.Companion.INSTANCE;
        // create passes f.hashCode() as the first argument of the wrapped SimpleTrackingNode, and
        // that same value is what findNode looks up.
        LifecycleNode node = companion.create(f, fmCont);
        fmCont.addNode((ScreenInfo)node);

        // The node is itself a FragmentNodeContainer, so this hooks its callbacks onto the
        // fragment's child manager.
        FragmentNodeContainer.Companion.INSTANCE.register(node);

        StepLogger logger = StepLogger.INSTANCE;
        // logStepWithParent also reports this flag on the container when the container is itself a
        // LifecycleNode.
        logger.logStepWithParent(1, node, this.container);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        fm.getClass();
        f.getClass();
        LifecycleNode node = this.findNode(f.hashCode());
        if (node != null) {
            // Activation runs only for an inactive node, and LifecycleNode.activate first
            // activates an inactive parent screen.
            if (!node.isActive()) {
                node.activate();
            }

            LifecycleNode visibleNode;
            // The resumed step is logged only when the fragment's user-visible hint is true, so a
            // hidden fragment resumes without a step.
            if (node.isVisible()) {
                visibleNode = node;
            } else {
                visibleNode = null;
            }

            if (visibleNode != null) {
                StepLogger.INSTANCE.logStepWithParent(8, visibleNode, this.container);
            }

        }
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        fm.getClass();
        f.getClass();
        LifecycleNode node = this.findNode(f.hashCode());
        if (node != null) {

            // Unlike activation on resume, deactivation here runs without checking the current
            // state.
            node.deactivate();
            StepLogger.INSTANCE.logStepWithParent(16, node, this.container);
        }

    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        fm.getClass();
        f.getClass();

        LifecycleNode node = this.findNode(f.hashCode());
        if (node != null) {

            // Callbacks on this node's child manager and on every nested container are unhooked
            // before the node is dropped, and clear runs last to release the weak fragment
            // reference and the parent link.
            FragmentNodeContainer.Companion.INSTANCE.unregister(node);
            StepLogger.INSTANCE.logStepWithParent(64, node, this.container);
            this.container.removeNode(node.getId());
            node.clear();
        }

        // This runs even when no node is found, so the fragment is untracked whether or not its
        // attach was seen.
        CoreServiceLocator.getNavigableViewsTracker().untrackFragment(f);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        fm.getClass();
        f.getClass();
        super.onFragmentStarted(fm, f);
        LifecycleNode node = this.findNode(f.hashCode());
        if (node != null) {

            StepLogger.INSTANCE.logStepWithParent(4, node, this.container);
        }

    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        fm.getClass();
        f.getClass();
        super.onFragmentStopped(fm, f);
        LifecycleNode node = this.findNode(f.hashCode());
        if (node != null) {

            StepLogger.INSTANCE.logStepWithParent(32, node, this.container);
        }

    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        fm.getClass();
        f.getClass();
        v.getClass();
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        LifecycleNode node = this.findNode(f.hashCode());
        if (node != null) {
            StepLogger.INSTANCE.logStepWithParent(2, node, this.container);
            // Fragment view tracking uses the same repro-state check as logStepWithParent; nulling
            // node only serves to skip trackFragment.
            if (!ReproGate.isReproEnabled()) {
                node = null;
            }

            if (node != null) {
                CoreServiceLocator.getNavigableViewsTracker()
                        .trackFragment(f);
            }

        }
    }

    private LifecycleNode findNode(int id) {
        // A node of any other ScreenInfo type yields null, and every handler then ignores the
        // callback.
        ScreenInfo node = container.getNode(id);
        return (LifecycleNode) ((node instanceof LifecycleNode) ? node : null);
    }
}

/*
 * Keeps one screen node per Activity in a NodeContainer, stored under activity.hashCode(), and
 * drives it from Activity lifecycle callbacks. onActivityCreated builds the node and hooks its
 * fragment callbacks. Resumed and paused activate and deactivate the node. Destroyed unhooks the
 * callbacks of the node's whole nested tree before removing it. Any activity that is an
 * _InstabugActivity is skipped by every handler that touches nodes, so it never gets a node.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library._InstabugActivity;

import android.app.Activity;
import android.os.Bundle;

import ai.belmetor.library.internal.lifecycle.ActivityLifecycleListener;

public final class ActivityNodeTracker implements ActivityLifecycleListener {
    private final NodeContainer nodeContainer;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getClass() serves as a null check: a null activity throws NullPointerException before
        // anything is tracked.
        activity.getClass();
        if (this.isInstabugActivity(activity)) {
            return;
        }
        FragmentScreenInfo screenInfo = FragmentScreenInfo.Companion.INSTANCE.create(activity);

        nodeContainer.addNode(screenInfo);
        // Registering attaches the node's callbacks to the activity's fragment manager, so
        // fragments attached from now on become children of screenInfo rather than of
        // nodeContainer.
        FragmentNodeContainer.Companion.INSTANCE.register(screenInfo);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycleListener.super.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activity.getClass();
        if (!this.isInstabugActivity(activity)) {
            // The lookup relies on the node having been stored under activity.hashCode(); when no
            // node exists, for example because creation was skipped, nothing happens.
            ScreenInfo screenInfo = nodeContainer.getNode(activity.hashCode());
            if (screenInfo != null) {
                screenInfo.activate();
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.getClass();
        if (!isInstabugActivity(activity)) {
            ScreenInfo screenInfo = nodeContainer.getNode(activity.hashCode());
            if (screenInfo != null) {
                screenInfo.deactivate();
            }
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycleListener.super.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only the arguments are null-checked; no state is saved here.
        java.util.Objects.requireNonNull(activity, "activity"); java.util.Objects.requireNonNull(outState, "outState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activity.getClass();
        if (this.isInstabugActivity(activity)) {
            return;
        }
        NodeContainer container = nodeContainer;
        ScreenInfo screenInfo = container.getNode(activity.hashCode());
        FragmentNodeContainer node;
        // Only a node that is also a FragmentNodeContainer has callbacks to unhook, and unregister
        // walks its child nodes first.
        if (screenInfo instanceof FragmentNodeContainer) {
            node = (FragmentNodeContainer) screenInfo;
        } else {
            node = null;
        }

        if (node != null) {
            FragmentNodeContainer.Companion.INSTANCE.unregister(node);
        }

        // Removal comes after unregistering so the node's child tree is still reachable while its
        // callbacks are unhooked.
        container.removeNode(activity.hashCode());
    }

    private boolean isInstabugActivity(Activity activity) {
        return activity instanceof _InstabugActivity;
    }

    public ActivityNodeTracker(NodeContainer nodeContainer) {
        nodeContainer.getClass();
        this.nodeContainer = nodeContainer;
    }
}

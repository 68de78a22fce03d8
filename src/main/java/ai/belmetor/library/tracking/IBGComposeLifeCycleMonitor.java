package ai.belmetor.library.tracking;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.visualusersteps.ReproStepsCaptor;

import android.view.View;
import android.view.ViewParent;

import java.util.Optional;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Every callback catches Throwable, reports and logs it, then returns normally (null from
 * onEnteringComposition), so tracking failures never reach the composition.
 */
public final class IBGComposeLifeCycleMonitor implements ComposeLifeCycleMonitor {
    private final NodeContainer root;
    private final ReproStepsCaptor reproStepsCaptor;

    public IBGComposeLifeCycleMonitor(
            NodeContainer root,
            ReproStepsCaptor reproStepsCaptor
    ) {
        this.root = root;
        this.reproStepsCaptor = reproStepsCaptor;
    }

    @Override
    public ComposeNode onEnteringComposition(int view, int owner, String screenName, View parent) {
        try {
            // Null when the owner has no container node; then no node is created or added and null
            // is returned.
            NodeContainer parentNode = findParent(owner, parent);
            if (parentNode != null) {
                ComposeNode composeNode = ComposeNode.ComposeNodeFactory.INSTANCE.create(owner, screenName, parentNode);
                parentNode.addNode(composeNode);
                return composeNode;
            }

            return null;
        } catch (Throwable e) {
            logError("Something went wrong while adding started compose screen", e);
            return null;
        }
    }

    @Override
    public void onExitingComposition(ComposeNode node) {
        try {
            NodeContainer parent = node.getParent();
            if (parent != null) {
                // A node without a parent is still cleaned and reported as disposed.
                parent.removeNode(node.getId());
            }
            node.clean();
            addStep("COMPOSE_DISPOSED", node.getSimpleName());
        } catch (Throwable e) {
            logError("Something went wrong while removing disposed compose screen", e);
        }
    }

    @Override
    public void onOwnerPaused(ComposeNode composeNode) {
        try {
            composeNode.deactivate();
            addStep("COMPOSE_PAUSED", composeNode.getSimpleName());
        } catch (Throwable e) {
            logError("Something went wrong while adding pausing compose screen", e);
        }
    }

    @Override
    public void onOwnerResumed(ComposeNode composeNode) {
        try {
            composeNode.activate();
            // The parent's resume step is logged before COMPOSE_RESUMED, so it comes first in the
            // recorded steps.
            addParentResumeStep(composeNode.getParent());
            addStep("COMPOSE_RESUMED", composeNode.getSimpleName());
        } catch (Throwable e) {
            logError("Something went wrong while adding resuming compose screen", e);
        }
    }

    @Override
    public void onOwnerStarted(ComposeNode composeNode) {
        try {
            addStep("COMPOSE_STARTED", composeNode.getSimpleName());
        } catch (Throwable e) {
            logError("Something went wrong while adding started compose screen", e);
        }
    }

    @Override
    public void onOwnerStopped(ComposeNode composeNode) {
        try {
            addStep("COMPOSE_STOPPED", composeNode.getSimpleName());
        } catch (Throwable e) {
            logError("Something went wrong while adding started compose screen", e);
        }
    }

    /**
     * Reports and logs a failure that happened while tracking a compose screen.
     *
     * @param message the description of the failed operation.
     * @param throwable the failure.
     */
    private void logError(String message, Throwable throwable) {
        String errorMessage = GenericExtKt.constructErrorMessage(message, throwable);
        InstabugCore.reportError(throwable, errorMessage);
        BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, throwable);
    }

    /**
     * Adds step to Track the lifecycle of the screen
     *
     * @param type the type of the step.
     * @param data the custom message of the step.
     */
    private void addStep(String type, String data) {
        // With the gate off, every lifecycle step is dropped without error.
        if (!ReproGate.isReproEnabled()) {
            return;
        }

        // The same text is passed as both step arguments.
        reproStepsCaptor.addVisualUserStep(type, data, data, null);
    }

    /**
     * Collects the hash codes of up to five ancestors of the given view, -2 where there is none.
     */
    private int[] extractViewParentIds(View view) {
        // Slot i holds the ancestor i+1 levels up, with slot 0 as the direct parent; unreached
        // slots keep -2. A view with two ancestors gives [p1, p2, -2, -2, -2].
        int[] parentId = new int[5];
        for (int i = 0; i < 5; i++) {
            parentId[i] = -2;
        }
        if (view == null || view.getParent() == null) {
            return parentId;
        }

        ViewParent parent = view.getParent();
        parentId[0] = parent.hashCode();
        for (int i = 1; i < 5; i++) {
            parent = parent.getParent();
            if (parent == null) {
                break;
            }
            parentId[i] = parent.hashCode();
        }

        return parentId;
    }

    /**
     * Searches the nodes under the given compose owner's node for a lifecycle node whose view
     * matches one of the ancestors of the given compose view parent.
     *
     * @param currentOwnerCode The composeOwner hashcode for the currently processing compose view.
     * @param composeViewParent the compose view's parent View
     * @return {@link NodeContainer} the matching node if it exists, the owner's node otherwise,
     * or null if the owner has no container node.
     */
    private NodeContainer findParent(int currentOwnerCode, View composeViewParent) {
        // Only a container node under the owner's code can receive children; a node of any other
        // type counts as missing.
        NodeContainer currentRoot = Optional.ofNullable(root.getNode(currentOwnerCode))
                .filter(it -> it instanceof NodeContainer)
                .map(it -> (NodeContainer) it)
                .orElse(null);
        if (currentRoot == null) {
            return null;
        }

        final int[] parentId = extractViewParentIds(composeViewParent);

        // The walk fills this at the same positions as parentId, so slot 0 holds a node for the
        // nearest ancestor.
        final NodeContainer[] composeParent = new NodeContainer[5];
        for (int i = 0; i < 5; i++) {
            composeParent[i] = null;
        }


        NodeContainer.TreeWalker.INSTANCE.walk(currentRoot, LifecycleNodeFilter.INSTANCE,
                new ParentIdCollector(parentId, composeParent)
        );

        // When no ancestor matched, the owner's own node becomes the parent.
        return Optional.ofNullable((NodeContainer) CollectionsKt.firstOrNull(ArraysKt.filterNotNull(composeParent)))
                .orElse(currentRoot);
    }

    private void addParentResumeStep(NodeContainer parent) {
        // Only lifecycle parents get a resume step; a null parent or another container type adds
        // nothing.
        Optional.ofNullable(parent)
                .filter(it -> it instanceof LifecycleNode)
                .map(it -> (LifecycleNode) it)
                .ifPresent(it -> StepLogger.INSTANCE.logStep(8, it));
    }
}

/*
 * Turns fragment lifecycle flags into visual user steps and uses each node's flags so each step is
 * reported once per cycle. logStepWithParent is the entry point from FragmentCallbacks: it checks
 * the repro state, marks the node, forwards early steps to a parent node through logStep and sends
 * the step name to the repro steps proxy. mapToFlag decides which earlier steps count as passed.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

public final class StepLogger {

    public static final StepLogger INSTANCE = new StepLogger();

    private StepLogger() {
    }

    public final void logStep(int flag, LifecycleNode node) {
        node.getClass();
        // flag < 16 limits parent reporting to attached, view created, started and resumed.
        if ((node.getFlags() & flag) == 0 && flag < 16) {
            node.setFlags(mapToFlag(flag));
            String stepName = stepName(flag, node);
            if (stepName != null) {
                CoreServiceLocator.getReproStepsProxy()
                        .addVisualUserStep(stepName, node.getSimpleName(), node.getFullName(), null);
            }
        }
    }

    public final void logStepWithParent(
            int flag,
            LifecycleNode node,
            FragmentNodeContainer parentNode
    ) {
        node.getClass();
        parentNode.getClass();
        if (!ReproGate.isReproEnabled()) {
            return;
        }

        // One cycle of flags: attached 1 → 1, view created 2 → 3, started 4 → 7, resumed 8 → 15,
        // paused 16 → 16, stopped 32 → 48, detached 64 → 112. Because paused clears the lower
        // bits, a later resume gives 16 & 8 = 0 and is logged again.
        if ((node.getFlags() & flag) <= 0) {

            node.setFlags(mapToFlag(flag));

            LifecycleNode parentLifecycleNode;
            if (parentNode instanceof LifecycleNode) {
                parentLifecycleNode = (LifecycleNode) parentNode;
            } else {
                parentLifecycleNode = null;
            }

            if (parentLifecycleNode != null) {
                // The parent is only marked and reported; its own parent is not visited.
                INSTANCE.logStep(flag, parentLifecycleNode);
            }

            String stepName = stepName(flag, node);
            if (stepName != null) {
                CoreServiceLocator.getReproStepsProxy()
                        .addVisualUserStep(stepName, node.getSimpleName(), node.getFullName(), null);
            }

        }
    }

    private final int mapToFlag(int flag) {
        // Paused maps to 16 alone so the lower bits are cleared; later flags also keep 16 and the
        // bits between.
        if (flag < 16) {
            return ReproGate.withLowerBits(flag);
        } else if (flag == 16) {
            return 16;
        } else {
            return ReproGate.withUpperBits(flag);
        }
    }

    private final String stepName(int flag, LifecycleNode node) {
        switch (flag) {
            case 1:
                return "FRAGMENT_ATTACHED";
            case 2:
                return "FRAGMENT_VIEW_CREATED";
            case 3:
            case 5:
            case 6:
            case 7:
            default:
                return null;
            case 4:
                return "FRAGMENT_STARTED";
            case 8:
                return resumedStepName(node);
            case 16:
                return "FRAGMENT_PAUSED";
            case 32:
                return "FRAGMENT_STOPPED";
            case 64:
                return "FRAGMENT_DETACHED";
        }
    }

    private final String resumedStepName(LifecycleNode node) {
        String stepName;
        if (node.isDialog()) {
            stepName = "DIALOG_FRAGMENT_RESUMED";
        } else {
            stepName = null;
        }

        if (stepName == null) {
            stepName = "FRAGMENT_RESUMED";
        }

        return stepName;
    }
}

package ai.belmetor.library.interactionstracking;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Walks the node tree that the current transformer builds from the root view. Children are tried
 * from the highest z-order down, so the node drawn on top wins, and the deepest match is taken.
 */
public final class TargetUILocatorImpl implements TargetUILocator {
    /** Asked on every lookup, so a transformer set later is used. */
    private final Function0<? extends UINodeTransformer<View>> transformerProvider;

    public TargetUILocatorImpl(Function0<? extends UINodeTransformer<View>> transformerProvider) {
        this.transformerProvider = transformerProvider;
    }

    @Override
    public IBGUINode locate(View root, float x, float y) {
        IBGUINode rootNode = transformerProvider.invoke().transform(root);
        return rootNode == null ? null : find(rootNode, x, y);
    }

    private IBGUINode find(IBGUINode node, float x, float y) {
        if (!node.isValidTouchTarget(x, y)) {
            return null;
        }
        IBGUINode best = null;
        float bestZ = Float.NEGATIVE_INFINITY;
        int count = node.getChildCount();
        // Later children draw over earlier ones at equal z-order, so they are preferred on ties.
        for (int index = 0; index < count; index++) {
            IBGUINode child = node.getChildAt(index);
            if (child == null) {
                continue;
            }
            IBGUINode found = find(child, x, y);
            if (found != null && child.getZOrder() >= bestZ) {
                best = found;
                bestZ = child.getZOrder();
            }
        }
        if (best != null) {
            return best;
        }
        return node.isValidTappableTarget() ? node : null;
    }
}

/*
 * Supplies the single shared transformer that wraps Android Views as legacy nodes, giving each
 * node that same transformer for its children.
 */
package ai.belmetor.library.interactionstracking;

import android.view.View;

public final class UINodesTransformersKt {
    private static final UINodeTransformer<View> LegacyViewUINodeTransformer = (View view) -> {
        view.getClass();
        // Because the field is read when the lambda runs, not when it is created, every node and
        // all of its descendants share this one transformer instance.
        return (IBGUINode) (new IBGLegacyViewUINode(view, UINodesTransformersKt.LegacyViewUINodeTransformer));
    };

    public static final UINodeTransformer<View> getLegacyViewUINodeTransformer() {
        return LegacyViewUINodeTransformer;
    }
}

package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.interactionstracking.IBGUINode;

/** The filter in force before any screenshot types are applied: masks the views marked private. */
public final class DefaultFilterTypes implements ViewsFilter {
    public static final DefaultFilterTypes INSTANCE = new DefaultFilterTypes();

    private DefaultFilterTypes() {
    }

    @Override
    public boolean shouldMask(IBGUINode node) {
        return node.isPrivate();
    }
}

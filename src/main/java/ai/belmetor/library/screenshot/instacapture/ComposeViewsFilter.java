package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.interactionstracking.IBGUINode;

/**
 * Masks the views that host Jetpack Compose content when they are marked private: their content
 * is drawn by Compose, not by child views, so a private mark on the host cannot be honoured any
 * finer than the whole host.
 */
public final class ComposeViewsFilter implements ViewsFilter {
    public static final ComposeViewsFilter INSTANCE = new ComposeViewsFilter();

    private static final String COMPOSE_PACKAGE = "androidx.compose.ui.platform.";

    private ComposeViewsFilter() {
    }

    @Override
    public boolean shouldMask(IBGUINode node) {
        String className = node.getComponentClassName();
        return className != null && className.startsWith(COMPOSE_PACKAGE) && node.isPrivate();
    }
}

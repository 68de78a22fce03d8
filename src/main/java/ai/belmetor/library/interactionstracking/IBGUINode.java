/*
 * Defines the queries that interaction tracking asks of a UI element: geometry, children,
 * capabilities, privacy, and conversion into touched-view and user-step records. DefaultImpls
 * holds the shared behavior for the target checks, and Type lists the bit flags that getType
 * combines.
 */
package ai.belmetor.library.interactionstracking;

import ai.belmetor.library.model.UserStep;
import ai.belmetor.library.visualusersteps.TouchedView;

import android.content.Context;
import android.graphics.Rect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Future;

/**
 * Generic UI node abstraction used for interactions tracking
 */
public interface IBGUINode {
    Rect asRect();

    Future<TouchedView> asTouchedView();

    UserStep asUserStep(String type, Context context);

    IBGUINode getChildAt(int index);

    int getChildCount();

    String getComponentClassName();

    int getType();

    float getZOrder();

    boolean isAContainer();

    boolean isCheckable();

    boolean isChecked();

    boolean isClickable();

    boolean isFocusable();

    boolean isIBGComponent(int[] ibgRootViewsIDs);

    boolean isIBGView();

    boolean isLongClickable();

    boolean isMovableWithProgress();

    boolean isPotentialOverlay();

    boolean isPrivate();

    boolean isPrivateOrShouldMaskSelf();

    boolean isScrollable();

    boolean isSwipeable();

    boolean isTextField();

    boolean isTouchWithinBounds(float x, float y);

    boolean isValidTappableTarget();

    boolean isValidTouchTarget(float x, float y);

    boolean isVisible();

    final class DefaultImpls {
        public static void getType$annotations() {}

        /**
         * Accepts every node; implementations that need stricter tap targets must override the
         * interface method instead of calling this.
         */
        public static boolean isValidTappableTarget(IBGUINode node) {
            return true;
        }

        public static boolean isValidTouchTarget(IBGUINode node, float x, float y) {
            // Checks short-circuit in order, so screen bounds are read only for visible views that
            // are not part of the library's own UI.
            return !node.isIBGView() && node.isVisible() && node.isTouchWithinBounds(x, y);
        }
    }

    /**
     * Bit flags describing the kind of content a node shows
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
        /**
         * Powers of two, so a node can carry several kinds at once, as in INPUT_FIELD | LABEL = 3
         * for a text field.
         */
        int INPUT_FIELD = 2;
        int LABEL = 1;
        int MEDIA = 4;
        int UNDEFINED = 0;
        int WEB_VIEW = 8;
        Companion Companion = IBGUINode.Type.Companion.$$INSTANCE;

        /**
         * Holds the same values as the Type constants, so they can be read through the Companion
         * as well.
         */
        final class Companion {
            public static final int INPUT_FIELD = 2;
            public static final int LABEL = 1;
            public static final int MEDIA = 4;
            public static final int UNDEFINED = 0;
            public static final int WEB_VIEW = 8;
            static final Companion $$INSTANCE = new Companion();

            private Companion() {}
        }
    }
}

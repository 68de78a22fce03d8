/*
 * Concrete legacy-View node that adds child navigation, type classification and overlay detection
 * to the base wrapper. Children are wrapped by the transformer stored at construction, so a tree
 * built through one transformer stays in one node family. The type is a bit mask of the
 * IBGUINode.Type flags, computed again on every getType call. Failures in these methods, including
 * a released view, are caught and turned into 0, null, or false, except in getChildAt and
 * getChildCount, which call FailureUtilsKt.fail when the view is gone.
 */
package ai.belmetor.library.interactionstracking;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import kotlin.Result;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import unnamed.FailureUtilsKt;
import kotlin.ResultKt;

/**
 * Default/Base [IBGUINode] impl for legacy [View]
 */
 public final class IBGLegacyViewUINode extends BaseIBGLegacyViewUINode<View> {
    public IBGLegacyViewUINode(View view, UINodeTransformer<View> transformer) {
        super(view, transformer);
    }

    /**
     * The flags combine: an EditText is also a TextView and gives 1 | 2 = 3, an ImageView gives 4,
     * a WebView gives 8, and a plain View gives 0.
     */
    private final int inferType() {
        Object result;

        try {
            Result.Companion companion = Result.Companion;
            Object origin = originViewRef.get();
            if (origin == null) {
                throw new IllegalArgumentException("Origin View is null");
            }

            View view = (View)origin;
            View labelView = isOfLabelType(view) ? view : null;
            int labelMask = 0;
            if (labelView != null) {
                labelMask = labelMask | 1;
            }

            View inputView = isOfInputType(view) ? view : null;
            int mask = inputView != null ? labelMask | 2 : labelMask;
            View mediaView = isOfMediaType(view) ? view : null;
            mask = mediaView != null ? mask | 4 : mask;
            View webView = isOfWebViewType(view) ? view : null;
            result = webView != null ? mask | 8 : mask;
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        // A released view throws above and is reported as 0 (UNDEFINED), the same as a view
        // matching no category.
        Object typeOrDefault = result;
        Object fallback = 0;
        if (typeOrDefault instanceof Result.Failure) {
            typeOrDefault = fallback;
        }

        return (Integer)typeOrDefault;
    }

    /**
     * Checks both the AndroidX and the framework SearchView, since they are unrelated classes.
     */
    private final boolean isOfInputType(View view) {
        return view instanceof EditText
                || view instanceof SearchView
                || view instanceof android.widget.SearchView;
    }

    private final boolean isOfLabelType(View view) {
        return view instanceof TextView;
    }

    private final boolean isOfMediaType(View view) {
        return view instanceof ImageView
                || view instanceof ImageSwitcher
                || view instanceof SurfaceView
                || view instanceof TextureView;
    }

    private final boolean isOfWebViewType(View view) {
        return view instanceof WebView;
    }

    @Override
    public IBGUINode getChildAt(int index) {
        Object origin = originViewRef.get();
        if (origin != null) {
            View view = (View) origin;

            Object result;
            try {
                Result.Companion companion = Result.Companion;
                IBGUINode childNode;
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    // ViewGroup.getChildAt returns null for an out-of-range index, so a bad index
                    // gives null rather than an exception.
                    View originChild = group.getChildAt(index);
                    if (originChild != null) {
                        final UINodeTransformer<View> transformer = this.getNextGenTransformer();
                        // Each call builds a new node from the transformer, so the same child
                        // asked for twice yields two distinct node objects.
                        childNode = transformer.transform(originChild);
                    } else {
                        childNode = null;
                    }
                } else {
                    childNode = null;
                }

                result = childNode;
            } catch (Throwable t) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(t);
            }

            // Exceptions thrown while transforming the child are swallowed and reported as a null
            // child.
            Object childOrDefault = result;
            Object fallback = null;
            if (childOrDefault instanceof Result.Failure) {
                childOrDefault = fallback;
            }

            return (IBGUINode) childOrDefault;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return null;
        }
    }

    @Override
    public int getChildCount() {
        Object origin = originViewRef.get();
        if (origin != null) {
            int childCount;
            // Views that are not groups have no children, so they report 0 and never reach
            // getChildAt with a valid index.
            if ((View) origin instanceof ViewGroup) {
                childCount = ((ViewGroup) origin).getChildCount();
            } else {
                childCount = 0;
            }

            return childCount;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return 0;
        }
    }

    @Override
    public int getType() {
        // Not cached: the mask reflects the view's class at call time and is recomputed on each
        // call.
        return this.inferType();
    }

    @Override
    public boolean isPotentialOverlay() {
        Object result;

        try {
            Result.Companion companion = Result.Companion;
            Object origin = originViewRef.get();
            if (origin == null) {
                throw new IllegalArgumentException("Origin View is null");
            }

            View view = (View) origin;

            boolean isOverlay;
            // The insets ProtectionLayout wrapper is treated as an overlay before any structural
            // checks are made.
            if (isSystemWrapperOverlay()) {
                isOverlay = true;
            } else {
                // A non-clickable group holding at most one non-group, non-clickable child may overlay others
                boolean isOverlayGroup;
                checkChildren:
                {
                    if (view instanceof ViewGroup) {
                        int childIndex = 0;
                        int lastChildIndex = -1;

                        // Any child that is itself a ViewGroup ends the check at once with false;
                        // otherwise lastChildIndex ends on the final child, and childIndex ends
                        // equal to the child count.
                        for (int childCount = ((ViewGroup) view).getChildCount(); childIndex < childCount; ++childIndex) {
                            if (((ViewGroup) view).getChildAt(childIndex) instanceof ViewGroup) {
                                isOverlayGroup = false;
                                break checkChildren;
                            }

                            lastChildIndex = childIndex;
                        }

                        if (!view.isClickable() && !view.isLongClickable()) {
                            // A non-clickable empty FrameLayout gives true, one holding a single
                            // non-clickable TextView gives true, one holding a clickable Button
                            // gives false, and two children of any kind give false.
                            if (childIndex > 1) {
                                isOverlayGroup = false;
                            } else if (lastChildIndex == -1) {
                                isOverlayGroup = true;
                            } else {
                                View lastChild = ((ViewGroup) view).getChildAt(lastChildIndex);
                                isOverlayGroup = !lastChild.isClickable() && !lastChild.isLongClickable();
                            }
                        } else {
                            isOverlayGroup = false;
                        }
                    } else {
                        isOverlayGroup = false;
                    }
                }

                isOverlay = isOverlayGroup;
            }

            result = isOverlay;
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        Object overlayOrDefault = result;
        // Any failure, including a released view, is reported as not an overlay.
        if ((overlayOrDefault instanceof Result.Failure ? ((Result.Failure) overlayOrDefault).exception : null) != null) {
            overlayOrDefault = Boolean.FALSE;
        }

        return ((Boolean) overlayOrDefault).booleanValue();
    }

    @Override
    public boolean isPrivateOrShouldMaskSelf() {
        // The compose filter is asked first, on every call, and its answer is combined with the
        // private-scope check, so either one can require masking.
        boolean isComposeMasked = CoreServiceLocator.getComposedViewsFilter().shouldMask(this);

        return isInPrivateScope() || isComposeMasked;
    }
}

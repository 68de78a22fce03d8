/*
 * Wraps an Android View as an IBGUINode, holding it only through a WeakReference, so the node
 * never keeps the view alive. Each query reads the reference again; if the view is gone, most
 * queries call FailureUtilsKt.fail with "Origin View is null" and return false, 0, or null.
 * isIBGComponent, isInPrivateScope and isPrivate instead throw inside a try block and fall back to
 * false. Child access, type and overlay checks are left to subclasses, which use the stored
 * next-gen transformer to wrap child views. asUserStep combines the class name, resource entry
 * name and a shortened label into a UserStep, and omits the label when ContentCaptureGate disables
 * capture for this node.
 */
package ai.belmetor.library.interactionstracking;

import kotlin.collections.ArraysKt;
import kotlin.Result;
import ai.belmetor.library.model.UserStep;
import ai.belmetor.library.usersteps.UserStepsMessageGenerator;
import ai.belmetor.library.util.InstabugDateFormatter;
import ai.belmetor.library.util.StringUtility;
import ai.belmetor.library.visualusersteps.TouchedView;
import ai.belmetor.library.visualusersteps.TouchedViewProvider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import unnamed.FailureUtilsKt;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

/**
 * Base IBG wrapper for a legacy [View] that implements the [IBGUINode] interface
 * @param <CT> The input type of the next-gen transformer
 */
public abstract class BaseIBGLegacyViewUINode<CT> implements IBGUINode {

    /**
     * Passed in by the creator and exposed through getNextGenTransformer, so subclasses can turn
     * child views into nodes of the same family.
     */
    private final UINodeTransformer<CT> nextGenTransformer;

    /**
     * Weak so that tracking never delays collection of the view; every read may return null once
     * the view is released.
     */
    final WeakReference<View> originViewRef;

    public BaseIBGLegacyViewUINode(View view, UINodeTransformer<CT> nextGenViewTransformer) {
        // These calls exist only as null checks: a null view or transformer throws
        // NullPointerException at construction.
        view.getClass();
        nextGenViewTransformer.getClass();
        
        this.nextGenTransformer = nextGenViewTransformer;
        this.originViewRef = new WeakReference<>(view);
    }

    /**
     * Produces a short label for TextView content; any other view, and any TextView whose text is
     * not a plain String (for example a Spanned value), gives null.
     */
    private final String getTrimmedText(View view) {
        TextView textView;
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = null;
        }

        CharSequence text;
        if (textView != null) {
            text = ((TextView) view).getText();
        } else {
            text = null;
        }

        String textString;
        if (text instanceof String) {
            textString = (String) text;
        } else {
            textString = null;
        }

        String trimmedText;
        if (textString != null) {
            // 15 is the length limit passed to StringUtility.trimString; if the result is shorter
            // than the original text, "..." is appended below, otherwise an empty string is.
            String shortText = StringUtility.trimString((String) text, 15);
            StringBuilder builder = new StringBuilder().append(shortText);
            TextView truncatedView;
            // Comparing lengths is how truncation is detected: a 20-character text trimmed to 15
            // characters gets "...", while a 10-character text that comes back unchanged does not.
            if (shortText.length() < textString.length()) {
                truncatedView = view instanceof TextView ? (TextView) view : null;
            } else {
                truncatedView = null;
            }

            if (truncatedView != null) {
                text = "...";
            } else {
                text = "";
            }

            trimmedText = builder.append(text).toString();
        } else {
            trimmedText = null;
        }

        return trimmedText;
    }

    /**
     * View.getZ is elevation plus translationZ, so raised views report a larger value than flat
     * ones.
     */
    private float getZCompat(View view) {
        return view.getZ();
    }

    /**
     * Resolves the view's id to its resource entry name; a missing id, null resources, or an id
     * with no resource entry all end up as null through the caught failure.
     */
    private final String inspectNameById(View view, Context context) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            int id = view.getId();
            Object idOrNull = id;
            // Views without an id get no resource lookup and yield null.
            if (id == View.NO_ID) {
                idOrNull = null;
            }

            Number idNumber = (Number)idOrNull;
            String entryName = null;
            if (idNumber != null) {
                int it = idNumber.intValue();
                Resources resources = context.getResources();
                if (resources == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }

                // getResourceEntryName throws Resources.NotFoundException for ids that do not come
                // from resources (such as ids generated at runtime); the catch below turns that
                // into null.
                entryName = resources.getResourceEntryName(it);
            }

            result = entryName;
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        return (String)((result instanceof Result.Failure) ? null : result);
    }

    /**
     * AbsSeekBar covers SeekBar and its other subclasses, so any progress-bar slider counts as
     * swipeable here.
     */
    private final boolean isSwipeable(View view) {
        boolean swipeable;
        if (!(view instanceof SwitchCompat) && !(view instanceof AbsSeekBar) && !(view instanceof ViewPager)) {
            swipeable = false;
        } else {
            swipeable = true;
        }

        return swipeable;
    }

    private final boolean isScrollable(View view) {
        boolean scrollable;
        // The instanceof checks also match subclasses, but RecyclerView and TabLayout are matched
        // by exact class name, so their subclasses are not treated as scrollable.
        if (!(view instanceof ScrollView) &&
                !(view instanceof HorizontalScrollView) &&
                !(view instanceof GridView) &&
                !(view instanceof ListView) &&
                !(view instanceof WebView) &&
                !(view instanceof NestedScrollView) &&
                !view.getClass().getName().equals("androidx.recyclerview.widget.RecyclerView") &&
                !view.getClass().getName().equals("com.google.android.material.tabs.TabLayout")) {
            scrollable = false;
        } else {
            scrollable = true;
        }

        return scrollable;
    }

    @Override
    public final boolean isScrollable() {
        // Same pattern as most queries below: read the weak reference once and, if it has been
        // cleared, report the failure and return a neutral default.
        Object origin = originViewRef.get();
        if (origin != null) {
            return isScrollable((View)origin);
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final Rect asRect() {
        Object origin = originViewRef.get();
        if (origin != null) {
            boolean isVisible;
            View view = (View)origin;
            Rect rect = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is visible (clipped,
            // detached, or zero-sized), and that case is reported as null instead of an empty
            // rectangle.
            if (view.getGlobalVisibleRect(rect)) {
                isVisible = true;
            } else {
                isVisible = false;
            }

            return isVisible ? rect : null;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return null;
        }
    }

    /**
     * Returns the origin view as a touched view,
     * or null if the origin view is no longer available
     */
    @Override
    public final Future<TouchedView> asTouchedView() {
        Object origin = originViewRef.get();
        if (origin != null) {
            View view = (View)origin;
            // The view is handed to the shared TouchedViewProvider instance, which returns a
            // Future; the result is not awaited here.
            return TouchedViewProvider.Companion.getInstance().getTouchedView(view);
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return null;
        }
    }

    @Override
    public final UserStep asUserStep(String type, Context context) {
        type.getClass();
        context.getClass();
        Object origin = originViewRef.get();
        if (origin != null) {
            UserStep step = new UserStep();
            // When capture is disabled for this node, both the message and the args carry null
            // text, so no on-screen content is recorded.
            String text = ContentCaptureGate.INSTANCE.isContentCaptureDisabledFor(this) ? null : getTrimmedText((View)origin);
            step.setTimeStamp(InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds());
            step.setType(type);
            // The message is built from the action type, the view's class name, its resource entry
            // name (or null), the shortened label, and the context's class name.
            step.setMessage(
                    UserStepsMessageGenerator.generateUserActionStepMessage(type, getComponentClassName(), inspectNameById((View) origin, context), text, context.getClass().getName()));
            step.setArgs(new UserStep.Args(step.getType(), text, getComponentClassName(), context.getClass().getName()));
            return step;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return null;
        }
    }

    @Override
    public final String getComponentClassName() {
        Object origin = originViewRef.get();
        if (origin != null) {
            return ((View)origin).getClass().getName();
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return null;
        }
    }

    /**
     * Subclasses use this getter because the field is private.
     */
    public final UINodeTransformer<CT> getNextGenTransformer() {
        return nextGenTransformer;
    }

    /**
     * Unlike the interface queries, this returns null for a released view without calling
     * FailureUtilsKt.fail.
     */
    public final View getOrigin() {
        Object origin = originViewRef.get();
        View view;
        if (origin != null) {
            view = (View)origin;
        } else {
            view = null;
        }

        return view;
    }

    public final WeakReference<View> getOriginViewRef() {
        return originViewRef;
    }

    @Override
    public final float getZOrder() {
        // Returns 0 for a released view, which ties with any flat view that has no elevation.
        Object origin = originViewRef.get();
        if (origin != null) {
            return getZCompat((View)origin);
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return 0.0F;
        }
    }

    @Override
    public final boolean isAContainer() {
        Object origin = originViewRef.get();
        if (origin != null) {
            boolean isContainer;
            // Any ViewGroup counts as a container, even one with no children.
            if ((View)origin instanceof ViewGroup) {
                isContainer = true;
            } else {
                isContainer = false;
            }

            return isContainer;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isCheckable() {
        Object origin = originViewRef.get();
        if (origin != null) {
            boolean checkable;
            if ((View)origin instanceof CompoundButton) {
                checkable = true;
            } else {
                checkable = false;
            }

            return checkable;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isChecked() {
        Object origin = originViewRef.get();
        if (origin != null) {
            CompoundButton button;
            // Views that are not CompoundButtons are reported as unchecked instead of failing.
            if ((View)origin instanceof CompoundButton) {
                button = (CompoundButton)origin;
            } else {
                button = null;
            }

            return button != null ? button.isChecked() : false;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isClickable() {
        Object origin = originViewRef.get();
        if (origin != null) {
            return ((View)origin).isClickable();
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isFocusable() {
        Object origin = originViewRef.get();
        if (origin != null) {
            return ((View)origin).isFocusable();
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isIBGComponent(int[] ibgRootViewsIDs) {
        // Throws NullPointerException for a null array, since this line is outside the try block.
        ibgRootViewsIDs.getClass();

        Object result;
        try {
            Result.Companion companion = Result.Companion;
            Object origin = originViewRef.get();
            if (origin == null) {
                throw new IllegalArgumentException("Origin View is null");
            }

            // Checks only the view's own id; for ids {5, 9}, a view with id 9 gives true, but a
            // child of that view with another id gives false.
            result = ArraysKt.contains(ibgRootViewsIDs, ((View)origin).getId());
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        Object componentOrDefault = result;
        boolean fallback = false;
        // A released view or any other exception yields false rather than calling
        // FailureUtilsKt.fail.
        if (componentOrDefault instanceof Result.Failure) {
            componentOrDefault = fallback;
        }

        return ((Boolean)componentOrDefault).booleanValue();
    }

    @Override
    public final boolean isIBGView() {
        Object origin = originViewRef.get();
        if (origin != null) {
            // Matches by class-name prefix, so every class under the ai.belmetor package counts,
            // while subclasses declared elsewhere do not.
            return StringsKt.startsWith(((View)origin).getClass().getName(), "ai.belmetor", false);
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    /**
     * Delegates to ViewPrivacyChecker.isInPrivateScope; a released view or a thrown error gives
     * false.
     */
    public final boolean isInPrivateScope() {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            Object origin = originViewRef.get();
            if (origin == null) {
                throw new IllegalArgumentException("Origin View is null");
            }

            result = ViewPrivacyChecker.isInPrivateScope((View)origin);
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        boolean fallback = false;
        Object privateOrDefault = result;
        if (privateOrDefault instanceof Result.Failure) {
            privateOrDefault = fallback;
        }

        return (Boolean)privateOrDefault;
    }

    @Override
    public final boolean isLongClickable() {
        Object origin = originViewRef.get();
        if (origin != null) {
            return ((View)origin).isLongClickable();
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isMovableWithProgress() {
        Object origin = originViewRef.get();
        if (origin != null) {
            boolean movable;
            // Only SeekBar and its subclasses count, which is narrower than the AbsSeekBar check
            // used by isSwipeable.
            if ((View)origin instanceof SeekBar) {
                movable = true;
            } else {
                movable = false;
            }

            return movable;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isPrivate() {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            Object origin = originViewRef.get();
            if (origin == null) {
                throw new IllegalArgumentException("Origin View is null");
            }

            // Same fallback as isInPrivateScope: a missing view or any exception gives false.
            result = ViewPrivacyChecker.isPrivate((View)origin);
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        boolean fallback = false;
        Object privateOrDefault = result;
        if (privateOrDefault instanceof Result.Failure) {
            privateOrDefault = fallback;
        }

        return (Boolean)privateOrDefault;
    }

    @Override
    public final boolean isSwipeable() {
        Object origin = originViewRef.get();
        if (origin != null) {
            return isSwipeable((View)origin);
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    public final boolean isSystemWrapperOverlay() {
        // Matches the exact class name only; a released view makes getComponentClassName return
        // null after its failure call, which gives false here.
        return Intrinsics.areEqual(getComponentClassName(), "androidx.core.view.insets.ProtectionLayout");
    }

    @Override
    public final boolean isTextField() {
        Object origin = originViewRef.get();
        if (origin != null) {
            boolean textField;
            if ((View)origin instanceof EditText) {
                textField = true;
            } else {
                textField = false;
            }

            return textField;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public final boolean isTouchWithinBounds(final float x, final float y) {
        Object origin = originViewRef.get();
        if (origin != null) {
            View view = (View)origin;
            int[] location = new int[2];
            // Uses screen coordinates, so the x and y arguments must also be screen coordinates,
            // not coordinates within the window or view.
            view.getLocationOnScreen(location);
            int[] xyArr = location;
            int viewX = xyArr[0];
            int viewY = xyArr[1];
            int viewWidthInPx = view.getWidth();
            int viewHeightInPx = view.getHeight();
            // Both edges count as inside: a view at (100, 200), 50 wide and 30 tall, accepts x
            // from 100 to 150 and y from 200 to 230, so x = 150 is a hit.
            return !(x < (float)viewX) && !(x > (float)(viewX + viewWidthInPx)) && !(y < (float)viewY) && !(y > (float)(viewY + viewHeightInPx));
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    @Override
    public boolean isValidTappableTarget() {
        // Forwards to the interface's shared default, which accepts every node.
        return IBGUINode.DefaultImpls.isValidTappableTarget(this);
    }

    @Override
    public boolean isValidTouchTarget(float x, float y) {
        return IBGUINode.DefaultImpls.isValidTouchTarget(this, x, y);
    }

    @Override
    public final boolean isVisible() {
        Object origin = originViewRef.get();
        if (origin != null) {
            // Checks only this view's own flag, so INVISIBLE and GONE both give false, but a
            // VISIBLE view inside a hidden parent still gives true.
            return ((View)origin).getVisibility() == View.VISIBLE;
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return false;
        }
    }

    /**
     * Runs the block on the live view and returns its result through an unchecked cast to Out; for
     * a released view it calls FailureUtilsKt.fail and returns null.
     */
    public final <Out> Out onOriginOrThrow(Function1 block) {
        block.getClass();
        Object origin = originViewRef.get();
        if (origin != null) {
            return (Out)block.invoke(origin);
        } else {
            String message = "Origin View is null";
            FailureUtilsKt.fail(message);
            return null;
        }
    }
}

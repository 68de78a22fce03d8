package ai.belmetor.library.interactionstracking;

import android.text.InputType;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells whether a view's content must stay out of user steps and screenshots: views marked
 * private, password fields, and everything inside a view marked private.
 */
public final class ViewPrivacyChecker {
    /** Weak, so a marked view that goes away is dropped. */
    private static final Set<View> privateViews = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<View, Boolean>()));

    private ViewPrivacyChecker() {}

    public static void addPrivateViews(View... views) {
        Collections.addAll(privateViews, views);
    }

    public static void removePrivateViews(View... views) {
        for (View view : views) {
            privateViews.remove(view);
        }
    }

    public static boolean isPrivate(View view) {
        return privateViews.contains(view) || isPasswordField(view);
    }

    /** True for a private view or one whose ancestor views include a private view. */
    public static boolean isInPrivateScope(View view) {
        if (isPrivate(view)) {
            return true;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (privateViews.contains(parent)) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    private static boolean isPasswordField(View view) {
        if (!(view instanceof TextView)) {
            return false;
        }
        int inputType = ((TextView) view).getInputType();
        int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}

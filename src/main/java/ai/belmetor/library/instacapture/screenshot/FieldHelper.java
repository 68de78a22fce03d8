/*
 * Reaches the hidden WindowManagerGlobal singleton by reflection, copies its parallel root-view
 * and layout-params lists, and keeps the entries that are shown, not ignored and belong to the
 * given activity. Each kept view becomes a RootViewInfo with its on-screen bounds. Any failure
 * while reflecting is logged and yields an empty list.
 */
package ai.belmetor.library.instacapture.screenshot;

import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.Activity;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the root views of all windows the window manager holds for an activity (its own window,
 * dialogs, popups), by reading the window manager's view and params lists.
 */
public final class FieldHelper {
    private static final String TAG = "BELMETOR-Core";

    private FieldHelper() {}

    /**
     * The activity's visible root views in window order, bottom first. Views whose id is in
     * ignoredViewsIds are left out; ignoredViewsIds may be null. Gives an empty list when the
     * window manager cannot be read.
     */
    public static List<RootViewInfo> getRootViews(Activity activity, int[] ignoredViewsIds) {
        List<RootViewInfo> result = new ArrayList<>();
        List<View> views;
        List<WindowManager.LayoutParams> params;
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            // getInstance is static, hence the null receiver.
            Object global = globalClass.getMethod("getInstance").invoke(null);
            // asList copies both lists, so windows added or removed meanwhile cannot shift indices
            // during the loop.
            views = asList(readField(global, "mViews"));
            params = asList(readField(global, "mParams"));
        } catch (Throwable throwable) {
            BelmetorSDKLogger.e(TAG, "Couldn't read the window manager's root views", throwable);
            return result;
        }
        // A field holding neither a List nor an array comes back as null.
        if (views == null || params == null) {
            return result;
        }
        // The activity window's token ties other windows to it; without one, matching falls back
        // to the view's context.
        IBinder activityToken = activity.getWindow() != null
                ? activity.getWindow().getAttributes().token : null;
        // The lists are index-aligned; taking the shorter length keeps get(i) in range if their
        // sizes differ.
        int count = Math.min(views.size(), params.size());
        for (int i = 0; i < count; i++) {
            View view = views.get(i);
            WindowManager.LayoutParams layoutParams = params.get(i);
            if (view == null || layoutParams == null || !view.isShown() || isIgnored(view, ignoredViewsIds)) {
                continue;
            }
            if (!belongsTo(view, layoutParams, activity, activityToken)) {
                continue;
            }
            // Bounds are the screen position plus size; a 300 by 200 view at (40, 100) gets
            // Rect(40, 100, 340, 300).
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1],
                    location[0] + view.getWidth(), location[1] + view.getHeight());
            result.add(new RootViewInfo(view, rect, layoutParams));
        }
        return result;
    }

    private static boolean belongsTo(View view, WindowManager.LayoutParams layoutParams,
                                     Activity activity, IBinder activityToken) {
        // With no token, only a view whose context is this exact activity object matches.
        if (activityToken == null) {
            return view.getContext() == activity;
        }
        // Sub-windows such as popups carry their parent window's token.
        return layoutParams.token == activityToken
                || view.getApplicationWindowToken() == activityToken;
    }

    private static boolean isIgnored(View view, int[] ignoredViewsIds) {
        if (ignoredViewsIds == null) {
            return false;
        }
        for (int id : ignoredViewsIds) {
            if (view.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses; setAccessible
     * lifts the private access check.
     */
    private static Object readField(Object owner, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> asList(Object value) {
        // Copied in both branches, so the caller owns its list.
        if (value instanceof List) {
            return new ArrayList<>((List<T>) value);
        }
        if (value instanceof Object[]) {
            List<T> list = new ArrayList<>();
            Collections.addAll(list, (T[]) value);
            return list;
        }
        return null;
    }
}

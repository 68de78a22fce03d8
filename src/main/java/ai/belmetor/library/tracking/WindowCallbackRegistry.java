/*
 * Replaces an activity window's Window.Callback with a WindowCallbackWrapper around it and later
 * restores the wrapped callback. trackedActivities records the hashCode of each wrapped activity,
 * so one activity is wrapped at most once, and unwrapping only touches activities recorded there.
 */
package ai.belmetor.library.tracking;

import android.app.Activity;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public final class WindowCallbackRegistry {

    public static final WindowCallbackRegistry INSTANCE = new WindowCallbackRegistry();

    private static final List trackedActivities = (List) (new ArrayList());

    private WindowCallbackRegistry() {
    }

    public static final void wrapWindowCallback(Activity activity) {
        activity.getClass();

        Window window = activity.getWindow();
        Window.Callback originalCallback;
        if (window != null) {
            originalCallback = window.getCallback();
        } else {
            originalCallback = null;
        }

        // Wrapping is skipped when there is no window or callback, or when the callback is already
        // a WindowCallbackWrapper, so wrappers never nest.
        if ((!(originalCallback instanceof WindowCallbackWrapper) ? originalCallback : null) != null) {


            // contains(int) autoboxes to Integer, which matches the boxed hash codes stored by
            // add.
            Window.Callback callback = trackedActivities.contains(activity.hashCode()) ? null : originalCallback;
            if (callback != null) {

                Window activityWindow = activity.getWindow();
                if (activityWindow != null) {
                    activityWindow.setCallback((Window.Callback) (new WindowCallbackWrapper(callback)));
                }


                trackedActivities.add(activity.hashCode());
            }
        }
    }

    public static final void unwrapWindowCallback(Activity activity) {
        activity.getClass();
        WindowCallbackRegistry registry = WindowCallbackRegistry.INSTANCE;
        WindowCallbackRegistry trackedRegistry = (WindowCallbackRegistry) (trackedActivities.contains(activity.hashCode()) ? registry : null);
        if (trackedRegistry != null) {

            // Integer.valueOf selects remove(Object); remove(int) would treat the hash as a list
            // index.
            trackedActivities.remove(Integer.valueOf(activity.hashCode()));
            Window activityWindow = activity.getWindow();
            Window.Callback originalCallback;
            if (activityWindow != null) {
                originalCallback = activityWindow.getCallback();
            } else {
                originalCallback = null;
            }


            // If something else has replaced the callback since wrapping, the entry is still
            // removed but no callback is restored.
            WindowCallbackWrapper wrapper = (WindowCallbackWrapper) (originalCallback instanceof WindowCallbackWrapper ? originalCallback : null);
            if (wrapper != null) {

                Window.Callback callback = wrapper.getDelegate();

                if (callback != null) {

                    Window window = activity.getWindow();
                    if (window != null) {

                        window.setCallback(callback);
                    }

                }
            }
        }
    }
}

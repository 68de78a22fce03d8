/*
 * Registers a layout callback for an activity, run on a given executor, and removes it by
 * callback.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Executor;

public interface ActivityListenerRegistry {
    void addListener(Activity activity, Executor executor, LayoutCallback layoutCallback);

    void removeListener(LayoutCallback layoutCallback);
}

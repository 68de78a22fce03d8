/*
 * Contract for a host that is initialised with an app context and package name, takes a screen
 * name and exposes LiveData.
 */
package unnamed;

import android.content.Context;

public interface ScreenHost {
    void initialize(Context appContext, String packageName);
    void setScreenName(String name);
    androidx.lifecycle.LiveData getLifecycleOwner();
}

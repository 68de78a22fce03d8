/*
 * Callback contract for the SDK lifecycle: start, stop and destroy, attach and detach with a
 * Context, and delivery of core events.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;

import android.content.Context;

public interface SdkLifecycleListener {
    void onStart();

    void onEvent(IBGSdkCoreEvent sdkCoreEvent);

    void onAttach(Context context);

    void onStop();

    void onDetach(Context context);

    void onDestroy();
}

/*
 * Gives ComponentCallbacks2 callbacks do-nothing defaults so implementers override only what they
 * need; a configuration change must carry a non-null configuration.
 */
package ai.belmetor.library.internal.lifecycle;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import static java.util.Objects.requireNonNull;

public interface ComponentCallbacksListener extends ComponentCallbacks2 {

    @Override
    default void onLowMemory() {
    }

    @Override
    default void onConfigurationChanged(Configuration configuration) {
        requireNonNull(configuration, "configuration");
    }

}

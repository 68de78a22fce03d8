/*
 * Reports whether the core SDK marks "FEATURE_REQUESTS" as ENABLED; any other state counts as off.
 */
package unnamed;

import ai.belmetor.library.Feature;
import ai.belmetor.library.core.InstabugCore;

public abstract class RequestsFeatureChecker {
    public static boolean isRequestsEnabled() {
        return InstabugCore.getFeatureState("FEATURE_REQUESTS") == Feature.State.ENABLED;
    }
}

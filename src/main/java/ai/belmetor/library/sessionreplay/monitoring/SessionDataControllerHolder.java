/*
 * Exposes one FeatureSessionDataController, set at construction, through the
 * FeatureSessionDataControllerHost interface. Every call to getSessionDataController returns that
 * same instance.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost;

public final class SessionDataControllerHolder implements FeatureSessionDataControllerHost {

    private final FeatureSessionDataController controller;

    public SessionDataControllerHolder(FeatureSessionDataController controller) {
        this.controller = controller;
    }

    @Override
    public FeatureSessionDataController getSessionDataController() {
        return controller;
    }
}

package ai.belmetor.library.core.plugin;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up what the registered feature plugins offer to the rest of the SDK.
 */
public final class FeaturePluginRegistry {

    private FeaturePluginRegistry() {
    }

    /**
     * The session data controllers of the registered plugins that host one, in registration
     * lookup order. Plugins without a controller are left out.
     */
    public static List<FeatureSessionDataController> getSessionDataControllers() {
        List<FeatureSessionDataController> controllers = new ArrayList<>();
        for (Plugin plugin : InstabugCore.getPlugins()) {
            if (plugin instanceof FeatureSessionDataControllerHost) {
                FeatureSessionDataController controller =
                        ((FeatureSessionDataControllerHost) plugin).getSessionDataController();
                if (controller != null) {
                    controllers.add(controller);
                }
            }
        }
        return controllers;
    }
}

package ai.belmetor.library.core.plugin;

import ai.belmetor.library.core.InstabugCore;

/**
 * The SDK's registered plugins seen as one: its state is 1 while a screen of any registered plugin
 * is showing, 0 otherwise.
 */
public final class PluginManager extends Plugin {
    public static final PluginManager INSTANCE = new PluginManager();

    private PluginManager() {
    }

    @Override
    public int getState() {
        for (Plugin plugin : InstabugCore.getPlugins()) {
            if (plugin.getState() == 1) {
                return 1;
            }
        }
        return 0;
    }
}

package ai.belmetor.library.core;

/**
 * A part of the SDK that the core holds as a plug-in, in the list the core service locator hands
 * out.
 */
public interface PluginDelegate {
}

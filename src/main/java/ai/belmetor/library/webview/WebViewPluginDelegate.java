package ai.belmetor.library.webview;

import ai.belmetor.library.core.PluginDelegate;

/**
 * The web view monitoring's place in the core's plug-in list.
 */
public final class WebViewPluginDelegate implements PluginDelegate {
}

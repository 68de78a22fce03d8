/*
 * Lazy initializer for the one WebViewConfigurations object, which WebViewDependencies exposes
 * both as the configurations bridge and as the monitoring configurations.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.webview.configurations.WebViewConfigurations;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class WebViewConfigurationsFactory extends Lambda<Object> implements Action {

    public static final WebViewConfigurationsFactory INSTANCE = new WebViewConfigurationsFactory();

    public WebViewConfigurationsFactory() {
        super(0);
    }

    @Override
    public final WebViewConfigurations invoke() {
        return new WebViewConfigurations();
    }
}

/*
 * Lazy initializer that creates the DefaultRegistry returned by WebViewDependencies.getRegistry,
 * so every caller works on the same registry.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.registry.DefaultRegistry;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class RegistryFactory extends Lambda<Object> implements Action {

    public static final RegistryFactory INSTANCE = new RegistryFactory();

    public RegistryFactory() {
        super(0);
    }

    @Override
    public final DefaultRegistry invoke() {
        return new DefaultRegistry();
    }
}

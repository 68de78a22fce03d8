/*
 * Fans one configuration response out to handlers obtained lazily from a list of providers, in
 * list order. Each handler is isolated from the others: a failure is reported and logged, the
 * failed handler is reset, and the loop moves on to the next provider.
 */
package ai.belmetor.library.featuresflags.configs;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.List;

import org.json.JSONObject;

public final class CompositeConfigsHandler implements ConfigsHandler {
    private final List<Provider<ConfigsHandler>> providers;

    public CompositeConfigsHandler(List<Provider<ConfigsHandler>> providers) {
        this.providers = providers;
    }

    @Override
    public void applyConfigs(JSONObject responseBody) {
        for (Provider<ConfigsHandler> provider : providers) {
            ConfigsHandler configsHandler = null;
            boolean failed = false;
            try {
                // If the provider itself throws, configsHandler stays null, so the failure is
                // reported but no reset is attempted; a provider that returns null is skipped
                // without error.
                configsHandler = provider.invoke();
                if (configsHandler != null) {
                    configsHandler.applyConfigs(responseBody);
                }
            } catch (Throwable th) {
                failed = true;
                String message = GenericExtKt.constructErrorMessage(null, th);
                InstabugCore.reportError(th, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, th);
            }
            // A handler that failed to apply its configs is reset
            if (failed) {
                try {
                    if (configsHandler != null) {
                        configsHandler.reset();
                    }
                } catch (Throwable th2) {
                    // Reset failures are ignored
                }
            }
        }
    }

    @Override
    public void reset() {
        // Resetting the composite does nothing and does not reach the individual handlers.
        ConfigsHandler.DefaultImpls.reset(this);
    }
}

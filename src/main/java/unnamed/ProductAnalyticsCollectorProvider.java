/*
 * Factory for the registry's product analytics collector, combining the core locator's common
 * analytics collector with the shared repro config.
 */
package unnamed;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.screenshot.analytics.ProductAnalyticsCollector;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ProductAnalyticsCollectorProvider extends Lambda implements Function0 {
    public static final ProductAnalyticsCollectorProvider INSTANCE = new ProductAnalyticsCollectorProvider();

    public ProductAnalyticsCollectorProvider() {
        super(0);
    }

    @Override
    public final ProductAnalyticsCollector invoke() {
        // getReproConfig forces the repro config Lazy value first, so this collector and the repro
        // handlers receive the same config object.
        return new ProductAnalyticsCollector(CoreServiceLocator.getCommonAnalyticsCollector(), ServiceRegistry.getReproConfig());
    }
}

/*
 * Singleton zero-argument function that returns the fatal-hangs config from the service locator
 * each time it is invoked. FatalHangsManager uses it as a lazy initializer.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConfigProvider extends Lambda implements Function0 {
    public static final ConfigProvider INSTANCE = new ConfigProvider();

    public ConfigProvider() {
        super(0);
    }

    @Override
    public final FatalHangsConfig invoke() {
        return FatalHangsServiceLocator.INSTANCE.getConfig();
    }
}

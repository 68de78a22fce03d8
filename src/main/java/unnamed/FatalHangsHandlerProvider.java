/*
 * Singleton zero-argument function that returns the fatal-hangs config handler from the service
 * locator. FatalHangsManager wraps it in a lazy value, so the lookup runs only on first use.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FatalHangsHandlerProvider extends Lambda implements Function0 {
    public static final FatalHangsHandlerProvider INSTANCE = new FatalHangsHandlerProvider();

    public FatalHangsHandlerProvider() {
        super(0);
    }

    @Override
    public final FatalHangsConfigHandler invoke() {
        return FatalHangsServiceLocator.INSTANCE.getConfigHandler();
    }
}

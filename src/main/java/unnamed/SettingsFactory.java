/*
 * Lazy initializer for ServiceProvider's SHA cache. Each invoke creates a new DefaultShaCache,
 * which is returned there as a ShaCache.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SettingsFactory extends Lambda implements Function0 {

    public static final SettingsFactory INSTANCE = new SettingsFactory();

    public SettingsFactory() {
        super(0);
    }

    @Override
    public final DefaultShaCache invoke() {
        return new DefaultShaCache();
    }
}

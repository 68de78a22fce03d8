/*
 * Factory for the registry's repro config Lazy value; it builds a plain ReproConfig, which the
 * registry hands out typed as ReproConfigExtension.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReproConfigProvider extends Lambda implements Function0 {
    public static final ReproConfigProvider INSTANCE = new ReproConfigProvider();

    public ReproConfigProvider() {
        super(0);
    }

    @Override
    public final ReproConfig invoke() {
        return new ReproConfig();
    }
}
